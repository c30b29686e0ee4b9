/*
 * Compares the users listed in a delimited report with the users of one workspace on a REST
 * server, and can create the ones that are missing. main reads twelve positional arguments into
 * static fields, signs in, and loads every workspace user into userList through getusersdetails.
 * It then walks the report row by row, matching each row's fourth column against the stored
 * emails. A row with no match is written to a diff file and, if the create switch is set, passed
 * to createUser, which adds the user at shared-space level when the lookup finds none and then at
 * workspace level. Every request runs on the static client1, which authenticatewithOctane replaces
 * with a newly signed-in client, so it has to run before the first request.
 */
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.json.JSONArray;
import org.json.JSONObject;

public class CreateOctaneUsersWSHF {
	/**
	 * Shared by every request method; it is null until authenticatewithOctane first runs, and each
	 * later sign-in closes and replaces it.
	 */
	static CloseableHttpClient client1=null;
	static String protocol="";
	static String serverport="";
	static String OCTANE_USER="";
	/**
	 * OCTANE_USER and LWSSO_COOKIE_KEY are parsed by authenticatewithOctane and printed there; no
	 * request in this class reads them.
	 */
	static String LWSSO_COOKIE_KEY="";
	static String TOKEN_REQUEST_URL="";
	static String CLIENT_ID="";
	static String CLIENT_SECRET="";
	static String theWorkspace="";
	static String csvfile="";
	/**
	 * Passed to String.split, so it is read as a regular expression: "," works as is, but "|" or
	 * "." must be escaped in the argument.
	 */
	static String delimiter="";
	static String sharedSpace="";
	/**
	 * "EMAIL" (any case) makes createUser send the email as the shared-space user's name; any
	 * other value sends the report's third column.
	 */
	static String SSOField="";
	/**
	 * "Pro" (any case) switches the role key in the shared-space body from "roles" to
	 * "workspace_roles".
	 */
	static String roleSwitch="";
	/**
	 * Only "create" (any case) lets main call createUser; with any other value the run only
	 * reports differences.
	 */
	static String createSwitch="";
	static String DiffFile="";
	/**
	 * Filled by getusersdetails with one comma-joined entry per workspace user and searched by
	 * main for each report row.
	 */
	static ArrayList<String> userList = new ArrayList<String>(); 
	
	public static void main(String args[]) throws Exception {

		// Arguments are positional, from args[0] to args[11]; fewer than twelve throws before the
		// try block, so nothing is signed in or written.
		protocol = args[0];
		serverport = args[1];
	
		TOKEN_REQUEST_URL = protocol+"://"+serverport+"/authentication/sign_in";
	    CLIENT_ID = args[2];
		CLIENT_SECRET = args[3];
		sharedSpace=args[4];
	
		theWorkspace=args[5];
		 delimiter=args[6];
		 
		String inputReport=args[7];
		SSOField=args[8];
		roleSwitch=args[9];
		createSwitch=args[10];
		DiffFile= args[11];
		
		// Only the parameter labels are printed, not their values.
		System.out.println("****************************************");
		System.out.println("Parameters:");
		System.out.println("protocol");
		System.out.println("serverport");
		System.out.println("TOKEN_REQUEST_URL");
		System.out.println("CLIENT_ID");
		System.out.println("CLIENT_SECRET");
		System.out.println("Shared space");
		System.out.println("Work space");
		System.out.println("file delimiter");
		System.out.println("inputReport");
		System.out.println("****************************************");
		System.out.println("");

		try {
			System.out.println("Step 1: Authenticate with Client ID & Client Secret");
			System.out.println("********************************************************************************");
			// Must come before getusersdetails, because that method uses client1 without creating
			// it.
			authenticatewithOctane();

			int pos = CLIENT_ID.indexOf("_");

			CLIENT_ID.substring(0, pos<0 ? CLIENT_ID.length() : pos);

			// get users
			getusersdetails(userList);
			
			// Opened only after the user list loads, so a failed load ends the run without
			// creating the diff file.
			FileWriter diffWriter = new FileWriter(DiffFile);
		    String newLine = System.getProperty("line.separator");
		   // header:
		      diffWriter.write("key,FullName,username,emailAddress"+newLine);

		      File file = new File(inputReport);
			      
		         
		    BufferedReader br = new BufferedReader(new FileReader(file));
		 
		    // skip header
		    String st = br.readLine();
		 
		    // The first line was read and dropped as a header; each later line is one report row.
		    while ((st = br.readLine()) != null)
		    {
		      System.out.println(st);
		      try {
			    	  // Column layout used below: index 1 is the full name, 2 the user name and 3
			    	  // the email. A row with fewer than four fields throws here and is caught at
			    	  // the bottom of the row loop.
			    	  String[] Jirasplitstr = st.split(delimiter);
			    	  String Jiraemail=Jirasplitstr[3].trim();
			    	  System.out.println("Testing if "+Jiraemail+" exists in Octane workspace");
			    	  boolean Found=false;
			    	  // Linear scan of every stored entry; the first case-insensitive email match
			    	  // ends it.
			    	  for(int i=0;i<userList.size();i++) {
			    		  String theuser = userList.get(i);
			    		try {
			    		  // entries are built comma-separated in getusersdetails
				    	  String[] splitstr = theuser.split(",");
			    		  // The email is the last field, even when a name holds a comma, since the
			    		  // entry is split on every comma.
			    		  String theemail = splitstr[splitstr.length-1];
			    		  
			    		  if (theemail.equalsIgnoreCase(Jiraemail)) {
			    			  Found=true;
			    			  System.out.println("-->User "+ Jiraemail+" exists in Octane workspace");
			    			  break;
			    			  
			    		  }
			    		}
			    		catch(Exception ex) {
			    			System.out.println("Issue"+theuser);
			    		}
			    		  
			    	  }
			    	  // Unmatched rows go to the diff file whether or not creation was requested
			    	  // or succeeded.
			    	  if(Found==false) {
			    		  System.out.println("User "+ Jiraemail+" does not exist in Octane workspace");

			    		  if(createSwitch.equalsIgnoreCase("create")) {
			    			  System.out.println("Creating User....");
				    		  createUser(Jirasplitstr);
		
			    		  }
			    		String outputstr=Arrays.toString(Jirasplitstr);
				    	outputstr=outputstr.replaceAll("\\[","");
				    	outputstr=outputstr.replaceAll("\\]","");
				        diffWriter.write(outputstr+newLine);

			    		 
		    	  }
		    	  
		    	 
		    	  
		      }
		      catch(Exception ex) {
		    	  	// A failure in one row is printed and the loop moves on to the next row.
		    	  	System.out.println("Missing Data:"+ex.getMessage());
		      }
		    }
		   
		    diffWriter.close();
		    
		    br.close();
		   
		} catch (Exception e) {
			// A failure while loading users or opening either file lands here, and the writer and
			// reader are left unclosed.
			e.printStackTrace();
		}
	}

	// end main
	private static int createUser(String[] jirasplitstr) {
		// Each call builds a fresh client and session. Earlier clients are closed.
		authenticatewithOctane();

		// Adds the user for one report row and returns the HTTP status of the first
		// workspace-level POST, or 0 if anything throws first. main does not read the result.
		int res=0;
		try {
			// Lowercased so the shared-space lookup and the request bodies use one form of the
			// address.
			String email=jirasplitstr[3].toLowerCase().trim();
						
			String FirstLast=jirasplitstr[1].trim();
			String fname=FirstLast;
			String sname=FirstLast;
			// Splits at the first space only: "Ana Maria Lopez" gives first name "Ana" and last
			// name "Maria Lopez". With no space, both names are the whole value.
			int pos=FirstLast.indexOf(" ");
			if(pos>0) {
				sname=FirstLast.substring(pos+1).trim();
				fname=FirstLast.substring(0, pos).trim();
			}
			

			String roleName="roles";
			if(roleSwitch.equalsIgnoreCase("Pro")) {
				roleName="workspace_roles";
			}
			String name=jirasplitstr[2];
			String jsonEmail=jsonText(email);
			String jsonFname=jsonText(fname);
			String jsonSname=jsonText(sname);
			String jsonName=jsonText(name);
			// A random password for each new user, so no two accounts share one.
			byte[] passwordBytes=new byte[18];
			// 18 random bytes encode to 24 URL-safe Base64 characters without padding. That
			// alphabet has only letters, digits, '-' and '_', so the password needs no JSON
			// escaping.
			new SecureRandom().nextBytes(passwordBytes);
			String password=Base64.getUrlEncoder().withoutPadding().encodeToString(passwordBytes);
			// Both branches below replace this entity, so the body actually sent is always one of
			// theirs.
			StringEntity params2 = new StringEntity("{\"data\": [{\"email\": \"" + jsonEmail +"\",\"first_name\": \""+jsonFname+"\",\"last_name\": \""+jsonSname+"\",\"name\": \""+jsonName+"\",\"password\": \""+password+"\",\"phone1\":\"555-555-0123\"" + roleName + "\": {\"data\": [{\"type\": \"user_role\",\"id\": \"1008\"}]}}]}");
			// The two bodies differ only in the name value (email or report user name) and in
			// phone1.
			if(SSOField.equalsIgnoreCase("EMAIL")) {
				
				System.out.println(protocol+"://"+serverport+"/api/shared_spaces/"+sharedSpace+"/workspaces/"+theWorkspace+"/workspace_users");
				
				System.out.println("{\"data\": [{\"email\": \"" + jsonEmail + "\",\"first_name\": \""+jsonFname+"\",\"last_name\": \""+jsonSname+"\",\"name\": \""+jsonEmail+"\",\"password\": \""+password+"\",\"phone1\": \"555-555-0123\",\"" + roleName + "\": {\"data\": [{\"type\": \"user_role\",\"id\": \"1008\"}]}}]}");

				 params2 = new StringEntity("{\"data\": [{\"email\": \"" + jsonEmail + "\",\"first_name\": \""+jsonFname+"\",\"last_name\": \""+jsonSname+"\",\"name\": \""+jsonEmail+"\",\"password\": \""+password+"\",\"phone1\": \"555-555-0123\",\"" + roleName + "\": {\"data\": [{\"type\": \"user_role\",\"id\": \"1008\"}]}}]}", "UTF-8");

			}
			else {
				System.out.println(protocol+"://"+serverport+"/api/shared_spaces/"+sharedSpace+"/workspaces/"+theWorkspace+"/workspace_users");
				System.out.println("{\"data\": [{\"email\": \"" + jsonEmail + "\",\"first_name\": \""+jsonFname+"\",\"last_name\": \""+jsonSname+"\",\"name\": \""+jsonName+"\",\"password\": \""+password+"\",\"phone1\": \"1\",\"" + roleName + "\": {\"data\": [{\"type\": \"user_role\",\"id\": \"1008\"}]}}]}");

				 params2 = new StringEntity("{\"data\": [{\"email\": \"" + jsonEmail + "\",\"first_name\": \""+jsonFname+"\",\"last_name\": \""+jsonSname+"\",\"name\": \""+jsonName+"\",\"password\": \""+password+"\",\"phone1\": \"1\",\"" + roleName + "\": {\"data\": [{\"type\": \"user_role\",\"id\": \"1008\"}]}}]}", "UTF-8");

			}
			
			 // first create the user in the shared space
			// /api/shared_spaces/{sharedspace_id}/users
			// get user_id
			String TheUserID= getOneuserdetails(sharedSpace,email);  // search for the user
			
			// getOneuserdetails leaves its result as the same "" literal when no user matched, and
			// that is the case this identity test sees.
			if(TheUserID=="") {  // need to create the user at the shared space level
					System.out.println(protocol+"://"+serverport+"/api/shared_spaces/"+sharedSpace+"/users");
					HttpPost requestSSU = new HttpPost(protocol+"://"+serverport+"/api/shared_spaces/"+sharedSpace+"/users");
					requestSSU.setEntity(params2);
					requestSSU.addHeader("content-type", "application/json;charset=UTF-8");
					// The response is read and printed but not checked; the workspace step runs
					// whatever the outcome.
					BufferedReader brss = new BufferedReader(new InputStreamReader((client1.execute(requestSSU).getEntity().getContent())));
	
					 String outputss;
				      System.out.println("Output  .... ");
				      String respStrss="";
				      while ((outputss = brss.readLine()) != null) {
				    	  		 respStrss+=outputss;
				      			 System.out.println(outputss);
					    }
				      brss.close();
										
			 }
			// now create the user at the WS level
			authenticatewithOctane();
			// This listing is read and printed only; nothing below uses respStrGet.
			HttpGet requestGet=new HttpGet(protocol+"://"+serverport+"/api/shared_spaces/"+sharedSpace+"/workspaces/"+theWorkspace+"/workspace_users"+"?fields=email,first_name,full_name,id,last_name,name,roles");
			requestGet.addHeader("content-type", "application/json;charset=UTF-8");
			BufferedReader brGet = new BufferedReader(new InputStreamReader((client1.execute(requestGet).getEntity().getContent())));
			 String outputGet;
		      System.out.println("Output  .... ");
		      String respStrGet="";
		      while ((outputGet = brGet.readLine()) != null) {
		    	  		 respStrGet+=outputGet;
		      			 System.out.println(outputGet);
			    }
		      brGet.close();
		      
								
			// Signs in again, so the POST below runs on a new client with fresh session cookies.
			authenticatewithOctane();
			System.out.println(protocol+"://"+serverport+"/api/shared_spaces/"+sharedSpace+"/workspaces/"+theWorkspace+"/workspace_users");
			HttpPost request3 = new HttpPost(protocol+"://"+serverport+"/api/shared_spaces/"+sharedSpace+"/workspaces/"+theWorkspace+"/workspace_users");
			request3.addHeader("content-type", "application/json;charset=UTF-8");
			

			System.out.println("{\"data\": [{\"last_name\": \""+jsonSname+"\",\"email\": \""+jsonEmail+"\",\"first_name\": \""+jsonFname+"\", \"phone1\": \"-1\",\"roles\": {\"data\": [{\"type\": \"user_role\",\"id\": \"1008\"}]}}]}");
			
			
 // The workspace body always uses the "roles" key and sends the email as the name, whatever
 // roleSwitch and SSOField say.
 params2 = new StringEntity("{\"data\": [{\"name\": \""+jsonEmail+"\",\"last_name\": \""+jsonSname+"\",\"email\": \""+jsonEmail+"\",\"first_name\": \""+jsonFname+"\", \"phone1\": \"-1\",\"roles\": {\"data\": [{\"type\": \"user_role\",\"id\": \"1008\"}]}}]}", "UTF-8");
		
			request3.setEntity(params2);
			HttpResponse response2 = client1.execute(request3);

			res=response2.getStatusLine().getStatusCode();
			
			
			String reasoncode=response2.getStatusLine().getReasonPhrase();
			
			System.out.println(res);
			
			// 201 (Created) is the only status treated as success.
			if (res!=HttpStatus.SC_CREATED) {
				System.out.println(res+":"+reasoncode+":"+response2.getEntity().toString());
				authenticatewithOctane();
					
					// Resends the same request once on a newly signed-in client. StringEntity is
					// repeatable, so the body can be sent again. Only the response text is
					// printed; res keeps the first status.
					BufferedReader br = new BufferedReader(new InputStreamReader((client1.execute(request3).getEntity().getContent())));
					 String output;
				      System.out.println("Output  .... ");
				      String respStr="";
				      while ((output = br.readLine()) != null) {
				    	  		 respStr+=output;
				      			 System.out.println(output);
					    }
				      br.close();
					
				
			
			}
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
			
		return(res);
		
	}

	/**
	 * Escapes a value for splicing between quotes in a hand-built JSON string. JSONObject.quote
	 * adds the quotes, which are then removed: a"b becomes "a\"b" and then a\"b.
	 */
	private static String jsonText(String value) {
		String quoted = JSONObject.quote(value);
		return quoted.substring(1, quoted.length() - 1);
	}

	/**
	 * Replaces client1 with a new client and signs in. The session cookies stay with that client
	 * for the requests that follow on it. Returns true only if both cookie values were parsed
	 * without an exception. The client it replaces is closed first.
	 */
	private static boolean authenticatewithOctane() {
		// Callers ignore the result and send their requests whether or not sign-in succeeded.
		boolean auth = false;
		try {
			
			// Closing the old client drops its cookies, so each call begins a new session.
			if(client1!=null) client1.close();
			client1 = HttpClientBuilder.create().build();
			HttpPost request1 = new HttpPost(TOKEN_REQUEST_URL);
			System.out.println("client_id:"+CLIENT_ID+","+"client_secret:"+"********");
			
			StringEntity params = new StringEntity(
					"{\"client_id\": \"" + jsonText(CLIENT_ID) + "\",\"client_secret\": \"" + jsonText(CLIENT_SECRET) + "\"}");
			request1.addHeader("content-type", "application/json");
			request1.setEntity(params);

			
			
			// The cookie values are searched for in the response's string form rather than in its
			// body.
			String responseText =client1.execute(request1).toString();
			System.out.println(responseText);

			// pull the session cookies out of the response text
			int pos = responseText.indexOf("OCTANE_USER=");
			int pos2 = responseText.indexOf(";", pos);
			// 12 is the length of "OCTANE_USER=", so the value runs from just after the '=' up to
			// the next ';'.
			OCTANE_USER = responseText.substring(pos + 12, pos2);
			System.out.println(OCTANE_USER);
			
			pos = responseText.indexOf("LWSSO_COOKIE_KEY=");
			pos2 = responseText.indexOf(";", pos);
			// 17 is the length of "LWSSO_COOKIE_KEY=".
			LWSSO_COOKIE_KEY = responseText.substring(pos + 17, pos2);
			
			
			System.out.println(LWSSO_COOKIE_KEY);
			System.out.println("*******************************************");
auth=true;
		
		} catch (Exception e) {
			System.out.println(e.getMessage());
			
		}
		return auth;
	}

	/**
	 * Looks up shared-space users whose email equals useremail. Returns the id of the last entry
	 * in "data", or "" if there is none. A failed request or a reply that is not a page of users
	 * throws, and createUser then leaves that row.
	 */
	private static String getOneuserdetails(String sharedspace,String useremail) {
		// Counters follow the same pattern as getusersdetails, but offset is not part of this URL,
		// so each pass sends the same query.
		String ID="";
		int offset = 0;
		boolean more=true;
		int total =0;
		int totalreturned=0;
		while(more==true){
			try {
				// The value is wrapped in ^ characters inside a quoted query and then URL-encoded
				// with the single-argument URLEncoder.encode.
				String thequery="\"email EQ ^"+useremail+"^\"";
				
				String urlstr=URLEncoder.encode(thequery);
				HttpGet request21 = new HttpGet(protocol+"://"+serverport+"/api/shared_spaces/"+sharedspace+"/users"+"?fields=id,workspace_roles&query="+urlstr);
				request21.addHeader("content-type", "application/json");

				BufferedReader br = new BufferedReader(new InputStreamReader((client1.execute(request21).getEntity().getContent())));
				 String output;
			      System.out.println("Output  .... ");
			      String respStr="";
			      while ((output = br.readLine()) != null) {
			    	  		 respStr+=output;
			      			 System.out.println(output);
				    }
			      br.close();
			      
	
			      JSONObject jsonObjData = new JSONObject(respStr);
	
			      System.out.println("Number of Records:"+jsonObjData.get("total_count"));
			      // Each pass counts as one record. total_count 0 or 1 stops after one request,
			      // while total_count 3 repeats the same query three times.
			      totalreturned=totalreturned+1;
			      total=Integer.parseInt(jsonObjData.get("total_count").toString());
			      if(totalreturned>=total) {
			    	  more=false;  // no more to look for
			      }
			      else {
			    	  offset=offset+1;  // get the next one
			      }
		        JSONArray jsonArray = (JSONArray) jsonObjData.get("data");
				
		        for(int i=0;i<jsonArray.length();i++) {
		        	
		            JSONObject json2 = jsonArray.getJSONObject(i);
		            // Overwritten for every entry, so the id of the last entry in the last reply
		            // is returned.
		            ID=json2.get("id").toString();
		            System.out.println(ID);  
		                           	            
		        }
				
				
			} catch (Exception e) {
				System.out.println(e.getMessage());
				// Rethrown unchecked, so a failed page stops the search instead of returning a
				// partial result.
				throw new RuntimeException(e);
			}
		}
		return(ID);
		
	}
	
	/**
	 * Same search as getOneuserdetails, but it matches on the user's name field. It returns the
	 * last id found, or "" if there is none, and throws on a failed request.
	 */
	private static String getOneusersWProlebyName(String sharedspace,String name) {
		String ID="";
		int offset = 0;
		boolean more=true;
		int total =0;
		int totalreturned=0;
		while(more==true){
			try {
				String thequery="\"name EQ ^"+name+"^\"";
				
				String urlstr=URLEncoder.encode(thequery);
				HttpGet request21 = new HttpGet(protocol+"://"+serverport+"/api/shared_spaces/"+sharedspace+"/users"+"?fields=id,workspace_roles&query="+urlstr);
				request21.addHeader("content-type", "application/json");

				BufferedReader br = new BufferedReader(new InputStreamReader((client1.execute(request21).getEntity().getContent())));
				 String output;
			      System.out.println("Output  .... ");
			      String respStr="";
			      while ((output = br.readLine()) != null) {
			    	  		 respStr+=output;
			      			 System.out.println(output);
				    }
			      br.close();
			      
	
			      JSONObject jsonObjData = new JSONObject(respStr);
	
			      System.out.println("Number of Records:"+jsonObjData.get("total_count"));
			      totalreturned=totalreturned+1;
			      total=Integer.parseInt(jsonObjData.get("total_count").toString());
			      if(totalreturned>=total) {
			    	  more=false;  // no more to look for
			      }
			      else {
			    	  offset=offset+1;  // get the next one
			      }
		        JSONArray jsonArray = (JSONArray) jsonObjData.get("data");
				
		        for(int i=0;i<jsonArray.length();i++) {
		        	
		            JSONObject json2 = jsonArray.getJSONObject(i);
		            ID=json2.get("id").toString();
		            System.out.println(ID);   
		                        
		        }
				
				
			} catch (Exception e) {
				System.out.println(e.getMessage());
				throw new RuntimeException(e);
			}
		}
		return(ID);
		
	}

	
/**
 * Appends one "id,first_name,last_name,name,email" string per workspace user to userList. The
 * returned string is always "". A failed request or a reply that is not a page of users throws, so
 * the run ends before the diff file is written.
 */
private static String getusersdetails(ArrayList<String> userList) {
		// Never changed, so the caller always gets "".
		String wrkID="";
		int offset = 0;
		boolean more=true;
		int total =0;
		int totalreturned=0;
		while(more==true){
			try {
				// limit=1 asks for one user per request and offset steps through them: with
				// total_count 3 the requests use offsets 0, 1 and 2, then the loop stops.
				HttpGet request21 = new HttpGet(protocol+"://"+serverport+"/api/shared_spaces/"+sharedSpace+"/workspaces/"+theWorkspace+"/workspace_users"+"?fields=email,first_name,full_name,id,last_name,name,roles&limit=1&offset="+offset);
				request21.addHeader("content-type", "application/json");

				BufferedReader br = new BufferedReader(new InputStreamReader((client1.execute(request21).getEntity().getContent())));
				 String output;
			      System.out.println("Output  .... ");
			      String respStr="";
			      while ((output = br.readLine()) != null) {
			    	  		 respStr+=output;
			      			 System.out.println(output);
				    }
			      br.close();
			      
	
			      JSONObject jsonObjData = new JSONObject(respStr);
	
			      System.out.println("Number of Records:"+jsonObjData.get("total_count"));
			      // One request per user, so the loop ends once the number of requests reaches
			      // total_count. A total of 0 still costs one request, whose data array is empty.
			      totalreturned=totalreturned+1;
			      total=Integer.parseInt(jsonObjData.get("total_count").toString());
			      if(totalreturned>=total) {
			    	  more=false;  // no more to look for
			      }
			      else {
			    	  offset=offset+1;  // get the next one
			      }
		        JSONArray jsonArray = (JSONArray) jsonObjData.get("data");
				
		        for(int i=0;i<jsonArray.length();i++) {
		        	
		            JSONObject json2 = jsonArray.getJSONObject(i);
		            String ID=json2.get("id").toString();
		            System.out.println(ID);  
		            // A missing field makes get throw, which ends the whole load through the
		            // rethrow below. A JSON null is stored as the text "null".
		            String firstname = json2.get("first_name").toString();
		            System.out.println(firstname);   
		            String lastname = json2.get("last_name").toString();
		            System.out.println(lastname);	
		            String name = json2.get("name").toString();
		            System.out.println(name);	
		            String email = json2.get("email").toString();
		            System.out.println(email);   
		            // The field order here is what main relies on when it reads the email as the
		            // last field.
		            userList.add(ID+","+firstname+","+lastname+","+name+","+email);
		                           	            
		        }
				
				
			} catch (Exception e) {
				System.out.println(e.getMessage());
				throw new RuntimeException(e);
			}
		}
		return(wrkID);
		
	}

}
