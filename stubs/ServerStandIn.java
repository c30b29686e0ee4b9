// STAND-IN FOR THE SERVER: the real server cannot be had here. This is a small in-memory REST service
// on loopback that answers only the calls CreateOctaneUsersWSHF makes (sign-in, workspace users,
// shared-space users), written from those calls. Its users live in memory for the life of the process.
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * The constructor loads the seed file into the shared-space user list, giving each user the next
 * numeric ID and copying those marked in_workspace into the email-keyed workspace map, then starts
 * listening. Every request then passes through the synchronized handle method, which serves only
 * sign-in to callers without a session cookie it issued and answers failures as JSON with
 * error_code and description.
 */
public class ServerStandIn {
	static final String CLIENT_ID = "tool_client";
	static final String CLIENT_SECRET = "stand-in-secret";
	static final String SHARED_SPACE = "1001";
	static final String WORKSPACE = "1002";
	static final String SEED = "stubs/seed-users.json";
	private static final Pattern QUERY = Pattern.compile("\"(\\w+) EQ \\^(.*)\\^\"");

	final List<JSONObject> users = new ArrayList<>(); // shared-space users
	final Map<String, JSONObject> workspace = new LinkedHashMap<>(); // email -> workspace user
	private final Set<String> sessions = new HashSet<>();
	boolean lookupDown; // set by a test: user lookups then answer 503
	private int nextId = 1;
	private final HttpServer server;

	/** Arguments: [port] (default 8085). */
	public static void main(String[] args) throws Exception {
		ServerStandIn standIn = new ServerStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 8085, SEED);
		System.out.println("Stand-in server on http://localhost:" + standIn.port() + ": client ID " + CLIENT_ID
				+ ", secret " + CLIENT_SECRET + ", shared space " + SHARED_SPACE + ", workspace " + WORKSPACE);
	}

	ServerStandIn(int port, String seedFile) throws IOException {
		JSONArray seed = new JSONArray(Files.readString(Path.of(seedFile)));
		for (int i = 0; i < seed.length(); i++) {
			JSONObject user = seed.getJSONObject(i);
			boolean inWorkspace = user.optBoolean("in_workspace");
			user.remove("in_workspace");
			createUser(user);
			if (inWorkspace) {
				addToWorkspace(user, user.opt("roles"));
			}
		}
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	int port() {
		return server.getAddress().getPort();
	}

	void stop() {
		server.stop(0);
	}

	private synchronized void handle(HttpExchange ex) throws IOException {
		try {
			String method = ex.getRequestMethod();
			String[] path = ex.getRequestURI().getPath().split("/");
			if (ex.getRequestURI().getPath().equals("/authentication/sign_in") && method.equals("POST")) {
				signIn(ex);
			} else if (path.length < 2 || !path[1].equals("api")) {
				send(ex, 404, error("no such resource"));
			} else if (!signedIn(ex)) {
				send(ex, 401, error("not signed in"));
			} else if (path.length < 5 || !path[2].equals("shared_spaces") || !path[3].equals(SHARED_SPACE)) {
				send(ex, 404, error("no such shared space"));
			} else if (path.length == 5 && path[4].equals("users")) {
				if (method.equals("GET")) {
					findUsers(ex);
				} else {
					createUsers(ex);
				}
			} else if (path.length == 7 && path[4].equals("workspaces") && path[6].equals("workspace_users")) {
				if (!path[5].equals(WORKSPACE)) {
					send(ex, 404, error("no such workspace"));
				} else if (method.equals("GET")) {
					listWorkspaceUsers(ex);
				} else {
					addWorkspaceUsers(ex);
				}
			} else {
				send(ex, 404, error("no such resource"));
			}
		} catch (JSONException | NumberFormatException e) {
			send(ex, 400, error(e.getMessage()));
		}
	}

	private void signIn(HttpExchange ex) throws IOException {
		JSONObject body = new JSONObject(body(ex));
		if (!CLIENT_ID.equals(body.optString("client_id")) || !CLIENT_SECRET.equals(body.optString("client_secret"))) {
			send(ex, 401, error("wrong client ID or secret"));
			return;
		}
		String session = UUID.randomUUID().toString();
		sessions.add(session);
		ex.getResponseHeaders().add("Set-Cookie", "LWSSO_COOKIE_KEY=" + session + "; Path=/");
		ex.getResponseHeaders().add("Set-Cookie", "OCTANE_USER=" + CLIENT_ID + "; Path=/");
		ex.sendResponseHeaders(200, -1);
		ex.close();
	}

	private boolean signedIn(HttpExchange ex) {
		for (String header : ex.getRequestHeaders().getOrDefault("Cookie", List.of())) {
			for (String cookie : header.split(";")) {
				String[] pair = cookie.trim().split("=", 2);
				if (pair[0].equals("LWSSO_COOKIE_KEY") && pair.length == 2 && sessions.contains(pair[1])) {
					return true;
				}
			}
		}
		return false;
	}

	/** GET .../users?query="field EQ ^value^": the shared-space users whose field equals the value. */
	private void findUsers(HttpExchange ex) throws IOException {
		if (lookupDown) {
			send(ex, 503, error("user lookup unavailable"));
			return;
		}
		Matcher m = QUERY.matcher(query(ex).getOrDefault("query", ""));
		if (!m.matches()) {
			send(ex, 400, error("query not understood"));
			return;
		}
		List<JSONObject> found = new ArrayList<>(users);
		found.removeIf(user -> !user.optString(m.group(1)).equals(m.group(2)));
		send(ex, 200, page(found.size(), found));
	}

	private void createUsers(HttpExchange ex) throws IOException {
		JSONArray data = new JSONObject(body(ex)).getJSONArray("data");
		List<JSONObject> created = new ArrayList<>();
		for (int i = 0; i < data.length(); i++) {
			created.add(new JSONObject().put("type", "user").put("id", createUser(data.getJSONObject(i))));
		}
		send(ex, 201, page(created.size(), created));
	}

	private void listWorkspaceUsers(HttpExchange ex) throws IOException {
		Map<String, String> query = query(ex);
		List<JSONObject> all = new ArrayList<>(workspace.values());
		int offset = Math.min(Integer.parseInt(query.getOrDefault("offset", "0")), all.size());
		int limit = Integer.parseInt(query.getOrDefault("limit", String.valueOf(all.size())));
		send(ex, 200, page(all.size(), all.subList(offset, Math.min(offset + limit, all.size()))));
	}

	/** POST .../workspace_users: adds the shared-space user with each email to the workspace. */
	private void addWorkspaceUsers(HttpExchange ex) throws IOException {
		JSONArray data = new JSONObject(body(ex)).getJSONArray("data");
		List<JSONObject> added = new ArrayList<>();
		for (int i = 0; i < data.length(); i++) {
			String email = data.getJSONObject(i).optString("email");
			JSONObject user = users.stream().filter(u -> u.optString("email").equals(email)).findFirst().orElse(null);
			if (user == null) {
				send(ex, 404, error("no shared-space user with email " + email));
				return;
			}
			if (workspace.containsKey(email)) {
				send(ex, 409, error("user " + email + " is already in the workspace"));
				return;
			}
			added.add(addToWorkspace(user, data.getJSONObject(i).opt("roles")));
		}
		send(ex, 201, page(added.size(), added));
	}

	private String createUser(JSONObject user) {
		user.put("id", String.valueOf(nextId++));
		users.add(user);
		return user.getString("id");
	}

	private JSONObject addToWorkspace(JSONObject user, Object roles) {
		JSONObject member = new JSONObject();
		for (String field : new String[] { "id", "email", "first_name", "last_name", "name" }) {
			member.put(field, user.opt(field));
		}
		member.put("full_name", user.optString("first_name") + " " + user.optString("last_name"));
		member.put("roles", roles != null ? roles : new JSONObject().put("data", new JSONArray()));
		workspace.put(user.getString("email"), member);
		return member;
	}

	private static JSONObject page(int total, List<JSONObject> data) {
		return new JSONObject().put("total_count", total).put("data", new JSONArray(data));
	}

	private static JSONObject error(String description) {
		return new JSONObject().put("error_code", "request_failed").put("description", description);
	}

	private static Map<String, String> query(HttpExchange ex) {
		Map<String, String> query = new HashMap<>();
		String raw = ex.getRequestURI().getRawQuery();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			String[] kv = pair.split("=", 2);
			query.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
					kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
		}
		return query;
	}

	private static String body(HttpExchange ex) throws IOException {
		return new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
	}

	private static void send(HttpExchange ex, int status, JSONObject body) throws IOException {
		byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
		ex.sendResponseHeaders(status, bytes.length);
		ex.getResponseBody().write(bytes);
		ex.close();
	}
}
