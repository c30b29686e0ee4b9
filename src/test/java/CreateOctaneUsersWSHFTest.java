/*
 * Runs the tool's main end to end against the in-memory REST server from stubs, then checks the
 * diff CSV it writes and the server's user lists. Each test gets a new server on a free loopback
 * port and a new temp folder. Each test first sets fields such as secret or lookupDown, then calls
 * run, which writes the report, clears the tool's static list and calls main. The shared helper
 * and the server's workspace map then show what the tool created.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Runs CreateOctaneUsersWSHF.main with its twelve arguments against the stand-in server in stubs/. */
class CreateOctaneUsersWSHFTest {
	/**
	 * Column order of every report row below. Each expected diff file begins with this exact line.
	 */
	static final String HEADER = "key,FullName,username,emailAddress";
	static final String NORA = "K-2,Nora Newman,nnewman,nora.newman@example.com";
	static final String SAM = "K-3,Sam Shared,sshared,sam.shared@example.com";

	@TempDir
	Path dir;
	ServerStandIn server;
	/**
	 * A field rather than a constant, so a test can change it before run, as the refusal test
	 * does.
	 */
	String secret = ServerStandIn.CLIENT_SECRET;

	@BeforeEach
	void startServer() throws Exception {
		// Port 0 lets the system pick a free port, which run reads back through server.port() to
		// build the host argument.
		server = new ServerStandIn(0, ServerStandIn.SEED);
	}

	@AfterEach
	void stopServer() {
		server.stop();
	}

	/** Runs the tool on a report of the given rows and returns the lines of its diff file. */
	List<String> run(String ssoField, String roleSwitch, String createSwitch, String... rows) throws Exception {
		Path report = dir.resolve("report.csv");
		Path diff = dir.resolve("diff.csv");
		List<String> lines = new ArrayList<>(List.of(HEADER));
		lines.addAll(List.of(rows));
		Files.write(report, lines);
		// userList is static, so it outlives each call to main. Clearing it gives every run an
		// empty list, including the second run inside the create test.
		CreateOctaneUsersWSHF.userList.clear();
		// Argument order: scheme, host:port, client ID, secret, shared space, workspace,
		// delimiter, report path, SSO field, role switch, mode, diff path.
		CreateOctaneUsersWSHF.main(new String[] { "http", "localhost:" + server.port(), ServerStandIn.CLIENT_ID,
				secret, ServerStandIn.SHARED_SPACE, ServerStandIn.WORKSPACE, ",",
				report.toString(), ssoField, roleSwitch, createSwitch, diff.toString() });
		// If the tool wrote no diff file, this throws NoSuchFileException, which the refusal test
		// expects.
		return Files.readAllLines(diff);
	}

	/**
	 * Exact email match over all shared-space users, so a size above 1 would reveal a duplicate
	 * create.
	 */
	List<JSONObject> shared(String email) {
		return server.users.stream().filter(u -> email.equals(u.optString("email"))).collect(Collectors.toList());
	}

	/**
	 * Expected diff rows carry a space after each comma, so "K-2,Nora" becomes "K-2, Nora".
	 */
	static String diffRow(String row) {
		return row.replace(",", ", ");
	}

	@Test
	void reportWritesOnlyUnmatchedRowsAndCreatesNothing() throws Exception {
		int users = server.users.size();
		int members = server.workspace.size();

		// The mixed-case, space-prefixed Ann email and the Raj row must count as matched. The
		// two-field K-4 row must not appear in the diff at all.
		List<String> diff = run("EMAIL", "Pro", "report", "K-1,Ann Lee,alee, ANN.Lee@Example.COM",
				"K-0,Raj Patel,rpatel,raj.patel@example.com", NORA, SAM,
				"K-4,Short Row");

		assertEquals(List.of(HEADER, diffRow(NORA), diffRow(SAM)), diff);
		// Unchanged counts show that report mode sent no create or add request.
		assertEquals(users, server.users.size());
		assertEquals(members, server.workspace.size());
	}

	@Test
	void reportEndsWithoutDiffFileWhenSignInIsRefused() {
		secret = "wrong-secret";
		// The timeout fails the test if the tool hangs after the 401 instead of ending.
		assertTimeoutPreemptively(Duration.ofSeconds(20),
				() -> assertThrows(NoSuchFileException.class, () -> run("EMAIL", "Pro", "report", NORA)));
	}

	@Test
	void createAddsMissingUsersToSharedSpaceOnceAndToWorkspace() throws Exception {
		List<String> diff = run("EMAIL", "Pro", "create", NORA, SAM);

		assertEquals(List.of(HEADER, diffRow(NORA), diffRow(SAM)), diff);
		assertEquals(1, shared("nora.newman@example.com").size());
		assertEquals(1, shared("sam.shared@example.com").size());
		assertTrue(server.workspace.containsKey("nora.newman@example.com"));
		assertTrue(server.workspace.containsKey("sam.shared@example.com"));
		// Once created, both users match, so a report run lists only the header.
		assertEquals(List.of(HEADER), run("EMAIL", "Pro", "report", NORA, SAM));
	}

	@Test
	void createLeavesARowAndGoesOnWhenTheUserLookupFails() {
		// Makes every user GET answer 503, so no row can be matched or created.
		server.lookupDown = true;
		List<String> diff = assertTimeoutPreemptively(Duration.ofSeconds(20), () -> run("EMAIL", "Pro", "create", NORA, SAM));

		assertEquals(List.of(HEADER, diffRow(NORA), diffRow(SAM)), diff);
		assertTrue(shared("nora.newman@example.com").isEmpty());
		assertFalse(server.workspace.containsKey("sam.shared@example.com"));
	}

	@Test
	void createWithEmailSsoAndProRoleSplitsNamesAndGoesOnAfterARefusal() throws Exception {
		String dup = "K-8,Dee Dup,ddup,dee.dup@example.com";
		// Six rows plus the header give the seven diff lines. The dup row appears twice but must
		// be created only once.
		List<String> diff = run("EMAIL", "Pro", "create", "K-5,Mary Ann Smith,msmith,mary.smith@example.com",
				"K-6,Chér,cher,cher@example.com", "K-7,Dan \"Danny\" Quinn,dquinn,dan.quinn@example.com", dup, dup,
				"K-9,Al After,aafter,al.after@example.com");

		JSONObject mary = shared("mary.smith@example.com").get(0);
		// The first word becomes first_name and the rest becomes last_name. A one-word name such
		// as Chér fills both fields, and quotes in "Danny" are kept.
		assertEquals("Mary", mary.get("first_name"));
		assertEquals("Ann Smith", mary.get("last_name"));
		assertEquals("mary.smith@example.com", mary.get("name"));
		// EMAIL SSO uses the email as name and sends workspace_roles, not roles.
		assertTrue(mary.has("workspace_roles"));
		assertFalse(mary.has("roles"));
		JSONObject cher = shared("cher@example.com").get(0);
		assertEquals("Chér", cher.get("first_name"));
		assertEquals("Chér", cher.get("last_name"));
		assertNotEquals(mary.get("password"), cher.get("password"));
		assertEquals("\"Danny\" Quinn", shared("dan.quinn@example.com").get(0).get("last_name"));
		assertEquals(1, shared("dee.dup@example.com").size());
		assertTrue(server.workspace.containsKey("dee.dup@example.com"));
		assertTrue(server.workspace.containsKey("al.after@example.com"));
		assertEquals(7, diff.size());
	}

	@Test
	void createWithOtherSsoAndRoleSendsUserNameAndRoles() throws Exception {
		run("LDAP", "Basic", "create", "K-10,Lee Chan,lchan,lee.chan@example.com");

		JSONObject lee = shared("lee.chan@example.com").get(0);
		// Non-EMAIL SSO uses the username as name and sends roles instead of workspace_roles.
		assertEquals("lchan", lee.get("name"));
		assertNotEquals("Welcome1", lee.get("password"));
		assertTrue(lee.has("roles"));
		assertFalse(lee.has("workspace_roles"));
		assertTrue(server.workspace.containsKey("lee.chan@example.com"));
	}
}
