/*
 * Sends user, location, track, friend and feedback operations to server scripts over HTTP, and for
 * many operations falls back to a local database helper when the server gives no answer. Each
 * public method builds a list of form fields and calls sendPost, which posts them to a base URL
 * plus the script name and leaves the raw body in the shared result field. The method then parses
 * that field as a JSON array of row objects. A null result, from a network error or an empty body,
 * means no answer; most methods then send the same request to a wd_DatabaseHelper opened on
 * "hunt.db". Because sendPost overwrites result, response and httpClient, calls on one instance
 * must run one at a time.
 */
package com.callanix.hunterelite;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import javax.net.ssl.HostnameVerifier;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the state of the latest request in fields, so every public method depends on sendPost
 * having just refreshed result before it reads it.
 */
public class wd_remoteDatabase {

	/**
	 * Holds the response of the most recent sendPost; each call replaces it.
	 */
	HttpResponse response= null;
	/**
	 * Replaced by a new client on every sendPost and null until the first one, so clearCookies and
	 * abort act on the client of the last request.
	 */
	DefaultHttpClient httpClient;
	DefaultHttpClient client;
	HttpContext localContext;
	HttpPost httpPost = null;
	HttpGet httpGet = null;
	SingleClientConnManager mgr;
	/**
	 * Recomputed at the start of every sendPost from the script name alone, so its value always
	 * reflects the latest call.
	 */
	boolean SSL = false;
	/**
	 * Filled in the constructor with port 80 for http and port 443 for https, then handed to the
	 * thread-safe connection manager.
	 */
	SchemeRegistry registry = new SchemeRegistry();
	SSLSocketFactory socketFactory;
	HostnameVerifier hostnameVerifier;
	
	/**
	 * Builds the registry, the connection parameters, a credentials provider and an HTTP context,
	 * and keeps them in the clientConnectionManager, params and context fields.
	 */
	public wd_remoteDatabase(){
		registry.register(
				new Scheme("http", PlainSocketFactory.getSocketFactory(), 80)
				);
		registry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
		
		this.params = new BasicHttpParams();
		// Caps the pool at one connection in total and one per route, so requests through this
		// manager wait for each other instead of running in parallel.
		params.setParameter("http.conn-manager.max-total", new Integer(1));
		params.setParameter("http.conn-manager.max-per-route", new ConnPerRouteBean(1));
		// Turning off expect-continue makes a request send its body at once instead of first
		// waiting for a 100 Continue reply.
		params.setParameter("http.protocol.expect-continue", false);
		
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(params, "utf8");
          
        // The username and password apply to one host on any port, and requests reach them through
        // the context attribute set below.
        CredentialsProvider credentialsProvider = new BasicCredentialsProvider();
        credentialsProvider.setCredentials(
                new AuthScope("example.com", AuthScope.ANY_PORT),
                new UsernamePasswordCredentials("UserNameHere", "UserPasswordHere")
        );
		
		clientConnectionManager = new ThreadSafeClientConnManager(params, registry);
		
		context = new BasicHttpContext();
		context.setAttribute("http.auth.credentials-provider", credentialsProvider);
	}
	
	/**
	 * Must not be called before the first sendPost, because httpClient is still null then and the
	 * call throws a NullPointerException.
	 */
	public void clearCookies() {
	    httpClient.getCookieStore().clear();
	}
	
	/**
	 * Cancels the most recent post; any exception, including one from a null httpPost, is caught
	 * and ignored, so a failed abort is silent.
	 */
	public void abort() {
	    try {
	        if(httpClient!= null) {
	            httpPost.abort();
	        }
	    } catch (Exception e) {
	    }
	}
	
    /**
     * Last response body, reset to null at the start of every sendPost; nearly every caller reads
     * this field rather than the return value, so it must not be changed between the post and the
     * parse.
     */
    private String result;       
    private ClientConnectionManager clientConnectionManager;
    private HttpContext context;
    private HttpParams params;

    /**
     * Picks a base URL from the script name, posts info as a URL-encoded form, reads the whole
     * body into result and shuts the client's connections down. Returns the body text, or null on
     * any connection or read error or when the body has no lines.
     */
    public String sendPost(String script, String data, String contentType, ArrayList<NameValuePair> info)
    {
    	InputStream is=null;
    	String myUrl = "";
    	result=null;
    	
    	boolean connected = false;

    	try{
        	// Only the exact, case-sensitive names in this chain select the secure base URL; every
        	// other script name takes the plain one.
        	if (script.equals("addUserTableSsl2.php")) { 
        		SSL = true; 
        	} else if (script.equals("changePasswordSsl.php")) { 
        		SSL = true; 
        	} else if (script.equals("changeUsernameSsl.php")) { 
        		SSL = true; 
        	} else if (script.equals("getUserSsl.php")) { 
        		SSL = true; 
        	} else if (script.equals("loginCheckSsl.php")) { 
        		SSL = true; 
        	} else if (script.equals("updateUserSsl.php")) { 
        		SSL = true;
        	} else if (script.equals("getUserContactSsl.php")) { 
        		SSL = true; 
        	} else { 
        		SSL = false; 
        	}
        	
            if (SSL) { 
            	

            	httpClient = new DefaultHttpClient();
            	// A set hunter.server system property replaces both defaults, so secure and plain
            	// scripts then share one base; the script name is appended directly, so that base
            	// must end with a slash.
            	myUrl = System.getProperty("hunter.server", "https://secure.hunterapp.example/html/php2/");
            	
            	
            } else {
            	
            	httpClient = new DefaultHttpClient();
            	myUrl = System.getProperty("hunter.server", "http://hunterapp.example/php2/");
            	
            }


        httpPost = new HttpPost(myUrl +
        		script);
        // Fields are sent in list order, encoded as UTF-8; a repeated name, as in getFriendNames,
        // goes out once per value.
        httpPost.setEntity(new UrlEncodedFormEntity(info, "UTF-8"));

        response = httpClient.execute(httpPost);	        

        HttpEntity entity = response.getEntity();
        is = entity.getContent(); 
        // Set only after the content stream is obtained, so any earlier exception leaves the body
        // unread and result null.
        connected = true;
        }
        catch(Exception e)
        {
            Log.e(script, "Error in http connection "+e.toString());
            

        }
       
        //convert response to string
        if (connected) {
	        try{
	                // Decodes the body as ISO-8859-1, which maps each byte to one char and never
	                // fails on any byte sequence.
	                BufferedReader reader = new BufferedReader(new InputStreamReader(is,"iso-8859-1"),8);
	                StringBuilder sb = new StringBuilder();
	                String line = null;
	                line=reader.readLine();
	                // An empty body is no answer, so result stays null
	                if (line != null) {
	                	// Every line, the last one included, gets a newline; for example, a body
	                	// of [1] becomes "[1]\n", and the JSON parser ignores the trailing
	                	// newline.
	                	sb.append(line + "\n");
	                	while ((line = reader.readLine()) != null)
	                	{
	                        sb.append(line + "\n");
	                	}
	                	// Assigned only after the whole body is read, so an error partway through
	                	// leaves result null rather than holding a partial body.
	                	result = sb.toString();
	                }
	                reader.close();
	        }
	        catch(Exception e){
	                Log.e(script, "Erro converting result "+e.toString());
	        }
    	} 	
        // Closes this request's connections each time, since the next sendPost builds a new client
        // anyway.
        httpClient.getConnectionManager().shutdown();
        
        return result;
    }
    
    /**
     * Returns 1 if the server's stored password equals pass, 2 if it differs, and 4 if the server
     * returns no row for the user. When it cannot get a usable password from a reply, or there is
     * no reply at all, it returns whatever the local database's loginCheck returns.
     */
    public int loginCheck(String user, String pass, Context context) {
    	
    	int ret;
    	String script = "loginCheckSsl.php";
    	String dbPass = null;
    	boolean nullJson = false;
    	
    	ArrayList<NameValuePair> info = new ArrayList<NameValuePair>();
    	
    	//add the name value pairs to the post
        info.add(new BasicNameValuePair("scriptPass", "SCRIPT_PASS_PLACEHOLDER"));
    	info.add(new BasicNameValuePair("username", user));
    	
    	// Only the username is sent; the password comparison happens on this side, after the reply
    	// is parsed.
    	sendPost(script, null, null, info);
    	
    	
    	if (result != null) {
        	try{
                JSONArray jArray = new JSONArray(result);
                // isNull is true both for a null element and for an empty array, so a reply of []
                // or [null] counts as an unknown user.
                nullJson = jArray.isNull(0);
                for(int i = 0; i < jArray.length(); i++){
                    JSONObject json_data = jArray.getJSONObject(i);
                    // With several rows, the last row's password wins.
                    dbPass = json_data.getString("USER_PASSWORD");
                }
            }

            catch(JSONException e1) {
            } catch (ParseException e1){
            }
        	
        	// If the body is not a JSON array, nullJson stays false and dbPass stays null, so the
        	// local check decides.
        	if (!nullJson){
	        	if (dbPass == null) { //If they previously had not been connected to the internet then they will not be in the MySQL database.
					wd_DatabaseHelper mhDB = new wd_DatabaseHelper(context, "hunt.db", null, 1);
					ret = mhDB.loginCheck(user, pass);
				} else if (dbPass.equals(pass)) {
	    			ret = 1; //success
	    		} else { ret = 2; }//wrong password or user name
        	} else {
        		// For [null], getJSONObject(0) throws before dbPass is set, but nullJson was
        		// already set to true, so this branch still gives 4.
        		ret = 4; //username not found
        	}
        } else {
        	// Without any reply, the local database decides the login outcome.
        	wd_DatabaseHelper mhDB = new wd_DatabaseHelper(context, "hunt.db", null, 1);
        	ret = mhDB.loginCheck(user, pass);
        }
    	
    	return ret;
    }

    /**
     * Returns the new USER_ID from the last row of the reply, -1 when the array is empty or cannot
     * be parsed, and -3 when there is no reply; there is no local fallback.
     */
    public int addUserTable(User user) {
    	int ret = -1;
    	String script = "addUserTableSsl2.php";
 
    	// The timestamp is taken in milliseconds since the epoch when the call starts.
    	Long time = System.currentTimeMillis();
    	
    	ArrayList<NameValuePair> info = new ArrayList<NameValuePair>();
    	
    	//add the name value pairs to the post
        info.add(new BasicNameValuePair("scriptPass", "SCRIPT_PASS_PLACEHOLDER"));
    	info.add(new BasicNameValuePair("userIp", user.ip));
    	info.add(new BasicNameValuePair("username", user.username));
    	info.add(new BasicNameValuePair("password", user.password));
    	info.add(new BasicNameValuePair("email", user.email));
    	info.add(new BasicNameValuePair("state", user.state));
    	info.add(new BasicNameValuePair("city", user.city));
    	info.add(new BasicNameValuePair("age", user.age));
    	info.add(new BasicNameValuePair("gender", user.gender));
    	info.add(new BasicNameValuePair("contact", user.contact));
    	info.add(new BasicNameValuePair("timestamp", Long.toString(time)));
    	
    	sendPost(script, null, null, info);
    	
    	
    	if (result != null) {
    	try{
           JSONArray jArray = new JSONArray(result);
           for(int i = 0; i < jArray.length(); i++){
               JSONObject json_data = jArray.getJSONObject(i);
               ret = json_data.getInt("USER_ID");
            }
        // A parsed but empty array returns the starting -1 here.
        return ret;
       }

       catch(JSONException e1){
           Log.e(script, "No match found");
       } catch (ParseException e1){
           Log.e(script, "Parse Exception");
       }
    	} else {
    		// -3 lets callers tell a missing reply apart from the -1 given for a reply with no id.
    		ret = -3;
    	}
    	return ret;
    }

    /**
     * Fills a new User from the server's row for index. A parse error partway through returns the
     * fields set so far; with no reply, the user comes from the local database instead.
     */
    public User getUser(int index, Context context){
    	User myUser = new User();
    	String script = "getUserSsl.php";

    	
    	
    	ArrayList<NameValuePair> info = new ArrayList<NameValuePair>();
    	
        info.add(new BasicNameValuePair("scriptPass", "SCRIPT_PASS_PLACEHOLDER"));
    	//add the name value pairs to the post
    	info.add(new BasicNameValuePair("userId", Integer.toString(index)));
    	
    	sendPost(script, null, null, info);
    	
    	
    	if (result != null) {
    	try{
        JSONArray jArray = new JSONArray(result);
        for(int i = 0; i < jArray.length(); i++){
            JSONObject json_data = jArray.getJSONObject(i);
            
            // The id comes from the argument rather than the reply, so it is set even when the row
            // lacks it.
            myUser.id = index;
            myUser.username = json_data.getString("USER_SCREEN_NAME");
            myUser.ip = json_data.getString("USER_IP");
            myUser.email = json_data.getString("USER_EMAIL");
            myUser.state = json_data.getString("USER_STATE_ID");
            myUser.city = json_data.getString("USER_CITY");
            myUser.age = json_data.getString("USER_AGE");
            myUser.gender = json_data.getString("USER_GENDER");
            myUser.contact = json_data.getString("USER_CONTACT");
         }
     } 

    catch(JSONException e1){
    	
    } catch (ParseException e1){
       
    }
    	} else {

   			// Replaces the blank User with the one from the local database, so no field set above
   			// survives on this path.
   			wd_DatabaseHelper mhDB = new wd_DatabaseHelper(context, "hunt.db", null, 1);
   			myUser = mhDB.getUser(index);
    		
    	}
    	return myUser;
    }
    
    /**
     * Only the username is read from the reply; an unparseable reply returns a User with no fields
     * set, and no reply means the local lookup is used.
     */
    public User getUsername(int id, Context context){
    	User myUser = new User();
    	String script = "getUsername.php";
    	
    	ArrayList<NameValuePair> info = new ArrayList<NameValuePair>();
    	
    	//add the name value pairs to the post
    	info.add(new BasicNameValuePair("userId", Integer.toString(id)));
    	
    	sendPost(script, null, null, info);
    	
    	
    	if (result != null) {
    	try{
        JSONArray jArray = new JSONArray(result);
        for(int i = 0; i < jArray.length(); i++){
            JSONObject json_data = jArray.getJSONObject(i);
            
            myUser.username = json_data.getString("USER_SCREEN_NAME");
         }
     } 

    catch(JSONException e1){
    	
    } catch (ParseException e1){
       
    }
    	} else {
    		wd_DatabaseHelper mhDB = new wd_DatabaseHelper(context, "hunt.db", null, 1);
    		myUser = mhDB.getUsername(id);
    	}
    	
    	
    	return myUser;
    }
    
    /**
     * Returns the USER_ID of the last row, -1 for an empty or unparseable reply, or the local
     * database's id when there is no reply.
     */
    public int getUserId(String user, Context context) {
    	int ret = -1;
    	String script = "getUserId.php";
    	
    	ArrayList<NameValuePair> info = new ArrayList<NameValuePair>();
    	
    	//add the name value pairs to the post
    	info.add(new BasicNameValuePair("username", user));
    	
    	sendPost(script, null, null, info);
    	
    	if (result != null) {
	    	try{
	        JSONArray jArray = new JSONArray(result);
	        for(int i = 0; i < jArray.length(); i++){
	            JSONObject json_data = jArray.getJSONObject(i);
	            ret = json_data.getInt("USER_ID");
	         }
	     } 
    	catch(JSONException e1){
    	} catch (ParseException e1){ 
    	}
    	} else {
			wd_DatabaseHelper mhDB = new wd_DatabaseHelper(context, "hunt.db", null, 1);
			ret = mhDB.getUserId(user);
     	}
    	return ret;
    }
    
    /**
     * Returns 1 when the reply parses as a JSON array whose elements are all objects, and 2
     * otherwise; for example, [{}] gives 1, while a body of ok or [1] gives 2.
     */
    public int changeUsername(int id, String user){
    	String script = "changeUsernameSsl.php";
    	
    	ArrayList<NameValuePair> info = new ArrayList<NameValuePair>();
    	
    	//add the name value pairs to the post
    	info.add(new BasicNameValuePair("scriptPass", "SCRIPT_PASS_PLACEHOLDER"));
    	info.add(new BasicNameValuePair("username", user));
    	info.add(new BasicNameValuePair("userId", Integer.toString(id)));
    	
    	sendPost(script, null, null, info);
    	 	
    	if(result != null){
    		try{
                // The loop keeps nothing; it only makes getJSONObject throw when an element is not
                // an object, which turns into 2.
                JSONArray jArray = new JSONArray(result);
                for(int i = 0; i < jArray.length(); i++){
                    JSONObject json_data = jArray.getJSONObject(i);
                    
                }
                return 1;
    		} catch(JSONException e1){
    			return 2;
    		} catch (ParseException e1){
    			return 2;
    		}
    	}
    	
    	return 2;
    }
    
    /**
     * Returns 1 for any non-empty reply, whatever its content, and 2 when there is none; the body
     * is never parsed.
     */
    public int changePassword(int id, String pass){
    	int ret;
    	String script = "changePasswordSsl.php";
    	
    	ArrayList<NameValuePair> info = new ArrayList<NameValuePair>();
    	
    	//add the name value pairs to the post
    	info.add(new BasicNameValuePair("scriptPass", "SCRIPT_PASS_PLACEHOLDER"));
    	info.add(new BasicNameValuePair("password", pass));
    	info.add(new BasicNameValuePair("userId", Integer.toString(id)));
    	
    	sendPost(script, null, null, info);
    	
    	if (result != null) {
    		ret = 1;
    	} else { ret = 2; }
    	
    	return ret;
    }
    
    /**
     * Sends the profile fields other than the username, password, IP and contact; the local
     * database is updated only when the server gives no reply.
     */
    public void updateUser(User myUser, Context context){
    	String script = "updateUserSsl.php";
    	
    	ArrayList<NameValuePair> info = new ArrayList<NameValuePair>();
    	
        info.add(new BasicNameValuePair("scriptPass", "SCRIPT_PASS_PLACEHOLDER"));
    	//add the name value pairs to the post
    	info.add(new BasicNameValuePair("email", myUser.email));
    	info.add(new BasicNameValuePair("state", myUser.state));
    	info.add(new BasicNameValuePair("city", myUser.city));
    	info.add(new BasicNameValuePair("age", myUser.age));
    	info.add(new BasicNameValuePair("gender", myUser.gender));
    	info.add(new BasicNameValuePair("userId", Integer.toString(myUser.id)));
    	
    	sendPost(script, null, null, info);
    	
    	// A reply is parsed but ignored, so neither a bad reply nor an error from the server
    	// reaches the caller.
    	if(result != null){
    		try{
                JSONArray jArray = new JSONArray(result);
                for(int i = 0; i < jArray.length(); i++){
                    JSONObject json_data = jArray.getJSONObject(i);
                    
                }
    		} catch(JSONException e1){
    		} catch (ParseException e1){
    		}
    	} else {

			wd_DatabaseHelper mhDB = new wd_DatabaseHelper(context, "hunt.db", null, 1);
			mhDB.updateUser(myUser, true);
    	}
    }
    
    /**
     * Unlike updateUser, there is no local fallback here; with no reply, the contact change is
     * simply not stored.
     */
    public void updateUserContact(User myUser, Context context) {
    	String script = "updateUserContactSsl.php";
    	
    	ArrayList<NameValuePair> info = new ArrayList<NameValuePair>();
    	
    	//add the name value pairs to the post
    	info.add(new BasicNameValuePair("scriptPass", "SCRIPT_PASS_PLACEHOLDER"));
    	info.add(new BasicNameValuePair("userId", Integer.toString(myUser.id)));
    	info.add(new BasicNameValuePair("contact", myUser.contact));
    	
    	sendPost(script, null, null, info);
    	
    	
    	if(result != null){
    		try{
                JSONArray jArray = new JSONArray(result);
                for(int i = 0; i < jArray.length(); i++){
                    JSONObject json_data = jArray.getJSONObject(i);
                    
                }
    		} catch(JSONException e1){
    		} catch (ParseException e1){
    		}
    	
    	}
    }
    
    /**
     * Returns the USER_CONTACT of the last row, or null when there is no reply, the array is
     * empty, or parsing fails.
     */
    public String getUserContact(int uId) {
    	String ret = null;
    	String script = "getUserContactSsl.php";
    	
    	ArrayList<NameValuePair> info = new ArrayList<NameValuePair>();
    	
    	//add the name value pairs to the post
    	info.add(new BasicNameValuePair("scriptPass", "SCRIPT_PASS_PLACEHOLDER"));
    	info.add(new BasicNameValuePair("userId", Integer.toString(uId)));
    	
    	sendPost(script, null, null, info);
    	
    	if(result != null){
    		try{
                JSONArray jArray = new JSONArray(result);
                for(int i = 0; i < jArray.length(); i++){
                    JSONObject json_data = jArray.getJSONObject(i);
                    ret = json_data.getString("USER_CONTACT");
                }
    		} catch(JSONException e1){
    		} catch (ParseException e1){
    		}
    	}
    	
    	return ret;
    }
    
    /**
     * Any reply counts as success; only a missing reply sends the change to the local database.
     */
    public void setEmergencyContact(int uId, String contact, Context context) {
    	String script = "setEmergencyContact.php";
    	
    	ArrayList<NameValuePair> info = new ArrayList<NameValuePair>();
    	
    	//add the name value pairs to the post
    	info.add(new BasicNameValuePair("userId", Integer.toString(uId)));
    	info.add(new BasicNameValuePair("emergencyContact", contact));
    	
    	sendPost(script, null, null, info);
    	
    	if(result != null){
    	} else {
    			wd_DatabaseHelper mhDB = new wd_DatabaseHelper(context, "hunt.db", null, 1);
    			mhDB.setEmergencyContact(uId, contact, true);
    	}
    }
    
    /**
     * Returns the last row's USER_EMERGENCY_CONTACT, null for an empty or unparseable reply, or
     * the local database's value when there is no reply.
     */
    public String getEmergencyContact(int uId, Context context) {
    	String ret = null;
    	String script = "getEmergencyContact.php";
    	
    	ArrayList<NameValuePair> info = new ArrayList<NameValuePair>();
    	
    	//add the name value pairs to the post
    	info.add(new BasicNameValuePair("userId", Integer.toString(uId)));
    	
    	sendPost(script, null, null, info);
    	
    	if(result != null){
    		try{
                JSONArray jArray = new JSONArray(result);
                for(int i = 0; i < jArray.length(); i++){
                    JSONObject json_data = jArray.getJSONObject(i);
                    
                    ret = json_data.getString("USER_EMERGENCY_CONTACT");
                    
                }
    		} catch(JSONException e1){
    		} catch (ParseException e1){
    		}
    	} else {
			wd_DatabaseHelper mhDB = new wd_DatabaseHelper(context, "hunt.db", null, 1);
			ret = mhDB.getEmergencyContact(uId);
    	}
    	
    	return ret;
    }
    
    /**
     * Returns the coordinate from the last row for the user; an empty or null-first reply is
     * marked with id -1, and a missing reply is served from the local database.
     */
    public Coord getCurrentLoc(int curUserId, Context context) {
    	Coord myCoord = new Coord();
    	String script = "getCurrentLoc.php";
    	boolean nullJson = false;
    	
    	
    	ArrayList<NameValuePair> info = new ArrayList<NameValuePair>();
    	
    	//add the name value pairs to the post
    	info.add(new BasicNameValuePair("userId", Integer.toString(curUserId)));
    	
    	sendPost(script, null, null, info);
    	
    	
    	if(result != null){
    		try{
                JSONArray jArray = new JSONArray(result);
                // Read before the loop, so a reply of [] or [null] is detected even though the
                // loop would never set any field.
                nullJson = jArray.isNull(0);
                for(int i = 0; i < jArray.length(); i++){
                    JSONObject json_data = jArray.getJSONObject(i);
                    
                    myCoord.userId = curUserId;
                    myCoord.id = json_data.getInt("COORD_ID");
                    myCoord.x = json_data.getDouble("X_COORD");
                    myCoord.y = json_data.getDouble("Y_COORD");
                    myCoord.coordType = json_data.getInt("COORD_TYPE_ABBR");
                }
    		} catch(JSONException e1){
    		} catch (ParseException e1){
    		}
    		// With [] the loop does not run, so the Coord keeps its defaults apart from id -1,
    		// which marks it as not found for the caller.
    		if (nullJson) {
    			myCoord.id = -1;
    		}
    	} else {
   			wd_DatabaseHelper mhDB = new wd_DatabaseHelper(context, "hunt.db", null, 1);
   			myCoord = mhDB.getCurrentLoc(curUserId);
    	}
    	
    	return myCoord;
    }
    
    /**
     * Posts one point and returns its COORD_ID from the reply, -1 if the reply has no usable id,
     * or the id given by the local database when there is no reply.
     */
    public int addCoordTable(Coord myCoord, Context context) {
    	Long time = System.currentTimeMillis();
    	// The timestamp is written into the caller's Coord before posting, so the same value
    	// reaches both the server and the local fallback, and the caller sees it afterwards.
    	myCoord.timestamp = time;
    	String script = "addCoordTable2.php";
    	int ret = -1;
    	
    	ArrayList<NameValuePair> info = new ArrayList<NameValuePair>();
    	
    	//add the name value pairs to the post
    	info.add(new BasicNameValuePair("userId", Integer.toString(myCoord.userId)));
    	info.add(new BasicNameValuePair("xCoord", Double.toString(myCoord.x)));
    	info.add(new BasicNameValuePair("yCoord", Double.toString(myCoord.y)));
    	info.add(new BasicNameValuePair("coordType", Integer.toString(myCoord.coordType)));
    	info.add(new BasicNameValuePair("hidden", myCoord.hidden));
    	info.add(new BasicNameValuePair("timestamp", Long.toString(myCoord.timestamp)));
    	info.add(new BasicNameValuePair("markerId", Integer.toString(myCoord.markerId)));
    	
    	sendPost(script, null, null, info);
    	
    	if(result != null){
    		try{
                JSONArray jArray = new JSONArray(result);
                for(int i = 0; i < jArray.length(); i++){
                    JSONObject json_data = jArray.getJSONObject(i);
                    
                    ret = json_data.getInt("COORD_ID");
                }
    		} catch(JSONException e1){
    		} catch (ParseException e1){
    		}
    		
    	} else {
    		wd_DatabaseHelper mhDB = new wd_DatabaseHelper(context, "hunt.db", null, 1);
    		ret = mhDB.addCoordTable(myCoord, true);
    	}
    	
    	return ret;
    }
    
    /**
     * Builds one Coord per row of the reply; a parse error partway through returns the markers
     * read so far, and no reply gives the local database's list.
     */
    public ArrayList<Coord> getCoordMarkers(int myUserId, Context context) {
    	ArrayList<Coord> markerArray = new ArrayList<Coord>();
    	Coord myCoord = new Coord();
    	String script = "getCoordMarkers2.php";
    	
    	ArrayList<NameValuePair> info = new ArrayList<NameValuePair>();
    	
    	//add the name value pairs to the post
    	info.add(new BasicNameValuePair("userId", Integer.toString(myUserId)));
    	
 
    	
    	sendPost(script, null, null, info);
    	
    	
    	if(result != null){
    		try{
                JSONArray jArray = new JSONArray(result);
                for(int i = 0; i < jArray.length(); i++){
                    JSONObject json_data = jArray.getJSONObject(i);
                    // A new object for each row keeps the list entries distinct; reusing one Coord
                    // would make every entry show the last row.
                    myCoord = new Coord();
                    myCoord.userId = myUserId;
                    myCoord.id = json_data.getInt("COORD_ID");
                    myCoord.x = json_data.getDouble("X_COORD");
                    myCoord.y = json_data.getDouble("Y_COORD");
                    myCoord.coordTypeDesc = json_data.getString("COORD_TYPE_DESC");
                    myCoord.hidden = json_data.getString("HIDDEN");
                    myCoord.markerId = json_data.getInt("MARKER_ID");
                    markerArray.add(myCoord);
                }
    		} catch(JSONException e1){
    		} catch (ParseException e1){
    		}
    	
    	} else {
    		wd_DatabaseHelper mhDB = new wd_DatabaseHelper(context, "hunt.db", null, 1);
        	markerArray = mhDB.getCoordMarkers(myUserId);
    	}
    	return markerArray;
    }
    
    public void setMarkerId(int cId, int mId, Context context) {
    	String script = "setMarkerId.php";
    	
    	ArrayList<NameValuePair> info = new ArrayList<NameValuePair>();
    	
    	//add the name value pairs to the post
    	info.add(new BasicNameValuePair("coordId", Integer.toString(cId)));
    	info.add(new BasicNameValuePair("markerId", Integer.toString(mId)));
    	
    	sendPost(script, null, null, info);
    	
    	if(result != null){
    	} else {
    		wd_DatabaseHelper mhDB = new wd_DatabaseHelper(context, "hunt.db", null, 1);
        	mhDB.setMarkerId(cId, mId, true);
    	}

    }
    
    public void hideCoord(int cId, Context context) {
    	String script = "hideCoord.php";

    	ArrayList<NameValuePair> info = new ArrayList<NameValuePair>();
    	
    	//add the name value pairs to the post
    	info.add(new BasicNameValuePair("coordId", Integer.toString(cId)));
    	
    	sendPost(script, null, null, info);
    	
    	if(result != null){
    	} else {
			wd_DatabaseHelper mhDB = new wd_DatabaseHelper(context, "hunt.db", null, 1);
        	mhDB.hideCoord(cId, true);
    	}
    }
    
    public void showCoord(int cId, Context context) {
    	String script = "showCoord.php";

    	ArrayList<NameValuePair> info = new ArrayList<NameValuePair>();
    	
    	//add the name value pairs to the post
    	info.add(new BasicNameValuePair("coordId", Integer.toString(cId)));
    	
    	sendPost(script, null, null, info);
    	
    	if(result != null){
    	} else {
    		wd_DatabaseHelper mhDB = new wd_DatabaseHelper(context, "hunt.db", null, 1);
        	mhDB.showCoord(cId, true);
    	}
    }
    
    public void deleteCoord(int cId, Context context) {
    	String script = "deleteCoord.php";
    	
    	ArrayList<NameValuePair> info = new ArrayList<NameValuePair>();
    	
    	//add the name value pairs to the post
    	info.add(new BasicNameValuePair("coordId", Integer.toString(cId)));
    	
    	sendPost(script, null, null, info);
    	
    	if(result != null){
    	} else {
    		wd_DatabaseHelper mhDB = new wd_DatabaseHelper(context, "hunt.db", null, 1);
        	mhDB.deleteCoord(cId, true);
    	}
    }
    
    public int addCoordType(String type, Context context) {
    	int ret = -1;
    	String script = "addCoordType.php";
    	
    	ArrayList<NameValuePair> info = new ArrayList<NameValuePair>();
    	
    	//add the name value pairs to the post
    	info.add(new BasicNameValuePair("coordType", type));
    	
    	sendPost(script, null, null, info);
    	
    	
    	if(result != null){
    		try{
                JSONArray jArray = new JSONArray(result);
                for(int i = 0; i < jArray.length(); i++){
                    JSONObject json_data = jArray.getJSONObject(i);
                    ret = json_data.getInt("COORD_TYPE_ABBR");
                }
    		} catch(JSONException e1){
    		} catch (ParseException e1){
    		}
    	
    	} else {
    		wd_DatabaseHelper mhDB = new wd_DatabaseHelper(context, "hunt.db", null, 1);
        	ret = mhDB.addCoordType(type, true);
    	}

    	return ret;
    }
    
    public int addNewTrack(String desc, Context context) {
    	int ret = -1;
    	String script = "addNewTrack.php";
    	
    	ArrayList<NameValuePair> info = new ArrayList<NameValuePair>();
    	
    	//add the name value pairs to the post
    	info.add(new BasicNameValuePair("coordDesc", desc));
    	
    	sendPost(script, null, null, info);
    	
    	if(result != null){
    		try{
                JSONArray jArray = new JSONArray(result);
                for(int i = 0; i < jArray.length(); i++){
                    JSONObject json_data = jArray.getJSONObject(i);
                    ret = json_data.getInt("TRACK_ID");
                }
    		} catch(JSONException e1){
    		} catch (ParseException e1){
    		}
    	
    	} else {
    		wd_DatabaseHelper mhDB = new wd_DatabaseHelper(context, "hunt.db", null, 1);
        	ret = mhDB.addNewTrack(desc, true);
    	}

    	return ret;
    }
    
    public void addToTrack (int cId, int tId, Context context) {
    	String script = "addToTrack.php";
    	
    	ArrayList<NameValuePair> info = new ArrayList<NameValuePair>();
    	
    	//add the name value pairs to the post
    	info.add(new BasicNameValuePair("coordId", Integer.toString(cId)));
    	info.add(new BasicNameValuePair("trackId", Integer.toString(tId)));
    	
    	sendPost(script, null, null, info);
    	
    	if(result != null){
    	} else {
    		wd_DatabaseHelper mhDB = new wd_DatabaseHelper(context, "hunt.db", null, 1);
        	mhDB.addToTrack(cId, tId, true);
    	
    	}
    }
    
    /**
     * Groups the reply's rows into one list per run of equal TRACK_ID values, in reply order; with
     * no reply, the grouping comes from the local database.
     */
    public ArrayList<ArrayList<Coord>> getTracks(int uId, Context context) {
    	ArrayList<ArrayList<Coord>> tracks = new ArrayList<ArrayList<Coord>>();
    	ArrayList<Coord> track = new ArrayList<Coord>();
    	Coord myCoord = new Coord();
    	// -1 means no track has been started yet; the first row then opens the first group instead
    	// of closing one.
    	int curId = -1;
    	String script = "getTracks.php";
    	
    	ArrayList<NameValuePair> info = new ArrayList<NameValuePair>();
    	
    	//add the name value pairs to the post
    	info.add(new BasicNameValuePair("userId", Integer.toString(uId)));
  
    	sendPost(script, null, null, info);
    	
    	
    	if(result != null){
    		try{
                JSONArray jArray = new JSONArray(result);
                for(int i = 0; i < jArray.length(); i++){
                    JSONObject json_data = jArray.getJSONObject(i);
                    myCoord = new Coord();
                    myCoord.userId = uId;
                    myCoord.id = json_data.getInt("COORD_ID");
                    myCoord.x = json_data.getDouble("X_COORD");
                    myCoord.y = json_data.getDouble("Y_COORD");
                    myCoord.trackId = json_data.getInt("TRACK_ID");
                    myCoord.coordTypeDesc = json_data.getString("TRACK_DESC");
                    myCoord.hidden = json_data.getString("HIDDEN");
                    // Only consecutive rows are grouped, so the server must send rows sorted by
                    // track; for example, track ids 5,5,7 give [[a,b],[c]], but 5,7,5 give three
                    // groups.
                    if (curId != myCoord.trackId) {
                    	if (curId == -1) {
                    		curId = myCoord.trackId;
                    		track.add(myCoord);
                    	} else {
                    		// The finished group is added before a new list starts, so each row
                    		// lands in exactly one group.
                    		tracks.add(track);
                    		track = new ArrayList<Coord>();
                    		curId = myCoord.trackId;
                    		track.add(myCoord);
                    	}
                    } else {
                    	track.add(myCoord);
                    }
                }
                // Adds the last open group; for an empty array this adds one empty list, giving
                // [[]]. If parsing fails, this line is skipped and the open group is lost, while
                // groups closed earlier are kept.
                tracks.add(track);
    		} catch(JSONException e1){
    		} catch (ParseException e1){
    		}
    	
    	} else {
    		wd_DatabaseHelper mhDB = new wd_DatabaseHelper(context, "hunt.db", null, 1);
        	tracks = mhDB.getTracks(uId);
    	}
	    	
    	return tracks;
    }
    
    public void hideTrack(int tId, Context context) {
    	String script = "hideTrack.php";

    	ArrayList<NameValuePair> info = new ArrayList<NameValuePair>();
    	
    	//add the name value pairs to the post
    	info.add(new BasicNameValuePair("trackId", Integer.toString(tId)));
    	
    	sendPost(script, null, null, info);
    	
    	if(result != null){
    	} else {
    		wd_DatabaseHelper mhDB = new wd_DatabaseHelper(context, "hunt.db", null, 1);
        	mhDB.hideTrack(tId, true);
    	}
    }
    
    public void showTrack(int tId, Context context) {
    	String script = "showTrack.php";

    	ArrayList<NameValuePair> info = new ArrayList<NameValuePair>();
    	
    	//add the name value pairs to the post
    	info.add(new BasicNameValuePair("trackId", Integer.toString(tId)));
    	
    	sendPost(script, null, null, info);
    	
    	if(result != null){
    	} else {
    		wd_DatabaseHelper mhDB = new wd_DatabaseHelper(context, "hunt.db", null, 1);
        	mhDB.showTrack(tId, true);
    	}
    }
    
    public void deleteTrack(int tId, Context context) {
    	String script = "deleteTrack.php";
    	
    	ArrayList<NameValuePair> info = new ArrayList<NameValuePair>();
    	
    	//add the name value pairs to the post
    	info.add(new BasicNameValuePair("trackId", Integer.toString(tId)));
    	
    	sendPost(script, null, null, info);
    	
    	if(result != null){
    	} else {
    		wd_DatabaseHelper mhDB = new wd_DatabaseHelper(context, "hunt.db", null, 1);
        	mhDB.deleteTrack(tId, true);
    	}
    }
    
    /**
     * Returns 1 for any reply and 2 for none, without parsing the body or falling back to the
     * local database.
     */
    public int addFriend(int myId, int theirId) {
    	String script = "addFriend.php";
    	int ret;
    	
    	Long time = System.currentTimeMillis();
    	
    	ArrayList<NameValuePair> info = new ArrayList<NameValuePair>();
    	
    	//add the name value pairs to the post
    	info.add(new BasicNameValuePair("myUserId", Integer.toString(myId)));
    	info.add(new BasicNameValuePair("theirUserId", Integer.toString(theirId)));
    	info.add(new BasicNameValuePair("relAbbr", "1"));
    	info.add(new BasicNameValuePair("timestamp", Long.toString(time)));
    	
    	sendPost(script, null, null, info);
    	
    	if (result != null) {
    		ret = 1;
    	} else { 
    		ret = 2;
    	}
    	
    	return ret;
    }
    
    /**
     * Collects RELATED_USER_ID from each row, in reply order; any failure, including no reply,
     * returns the ids gathered so far, possibly none.
     */
    public ArrayList<Integer> getFriends(int myId) {
    	ArrayList<Integer> friends = new ArrayList<Integer>();
    	String script = "getFriends.php";
    	
    	ArrayList<NameValuePair> info = new ArrayList<NameValuePair>();
    	
    	//add the name value pairs to the post
    	info.add(new BasicNameValuePair("myUserId", Integer.toString(myId)));
    	
    	sendPost(script, null, null, info);
    	
    	
    	if(result != null){
    		try{
                JSONArray jArray = new JSONArray(result);
                for(int i = 0; i < jArray.length(); i++){
                    JSONObject json_data = jArray.getJSONObject(i);
                    Integer theirId = json_data.getInt("RELATED_USER_ID");
                    friends.add(theirId);
                }
    		} catch(JSONException e1){

            } catch (ParseException e1){
            }
    	}
    	return friends;
    }
    
    /**
     * Same as getFriends but in the other direction, reading RELATING_USER_ID, the users whose
     * relation points at myId.
     */
    public ArrayList<Integer> getFriended(int myId) {
    	ArrayList<Integer> friends = new ArrayList<Integer>();
    	String script = "getFriended.php";
    	
    	ArrayList<NameValuePair> info = new ArrayList<NameValuePair>();
    	
    	//add the name value pairs to the post
    	info.add(new BasicNameValuePair("myUserId", Integer.toString(myId)));
    	
    	sendPost(script, null, null, info);
    	
    	
    	if(result != null){
    		try{
                JSONArray jArray = new JSONArray(result);
                for(int i = 0; i < jArray.length(); i++){
                    JSONObject json_data = jArray.getJSONObject(i);
                    Integer theirId = json_data.getInt("RELATING_USER_ID");
                    friends.add(theirId);
                }
    		} catch(JSONException e1){

            } catch (ParseException e1){
            }
    	}
    	return friends;
    }
    
    /**
     * Returns screen names in reply order for the given ids; an empty idArray sends no fields, and
     * any failure yields an empty or partial list.
     */
    public ArrayList<String> getFriendNames(ArrayList<Integer> idArray) {
    	ArrayList<String> friends = new ArrayList<String>();
    	String script = "getFriendNames.php";
    	
    	ArrayList<NameValuePair> info = new ArrayList<NameValuePair>();
    	
    	//add the name value pairs to the post
    	for (int i = 0; i < idArray.size(); i++) {
    		// The name ends in [] and is repeated once per id, so the server receives all of the
    		// ids as a single list.
    		info.add(new BasicNameValuePair("friendId[]", Integer.toString(idArray.get(i))));
    	}
    	
    	sendPost(script, null, null, info);
    	
    	
    	if(result != null){
    		try{
    			
    			// The reply must be an array of one-element arrays: [[{a}],[{b}]] becomes
    			// [{a},{b}] after both replaces. A flat reply such as [{a}] becomes {a}, which is
    			// not an array, so parsing fails and the list stays empty.
    			result = result.replace("[{", "{");
    			result = result.replace("}]", "}");
    			
                JSONArray jArray = new JSONArray(result);
                 for(int i = 0; i < jArray.length(); i++){
                     JSONObject json_data = jArray.getJSONObject(i);
                     String username = json_data.getString("USER_SCREEN_NAME");
                     friends.add(username);      	
                 }
            

    		} catch(JSONException e1){

            } catch (ParseException e1){
            }
    	}
    	return friends;
    }
    
    /**
     * Returns 1 for any reply and 2 for none; the reply is parsed but its content never changes
     * the result.
     */
    public int submitFeedback(int uId, String feedback) {
    	String script = "submitFeedback.php";
    	int ret;
    	
    	Long time = System.currentTimeMillis();
    	
    	ArrayList<NameValuePair> info = new ArrayList<NameValuePair>();
    	
    	//add the name value pairs to the post
    	info.add(new BasicNameValuePair("userId", Integer.toString(uId)));
    	info.add(new BasicNameValuePair("feedbackText", feedback));
    	info.add(new BasicNameValuePair("timestamp", Long.toString(time)));
    	
    	sendPost(script, null, null, info);
    	
    	if (result != null) {
    		ret = 1;
    		try{
                JSONArray jArray = new JSONArray(result);
                for(int i = 0; i < jArray.length(); i++){
                    JSONObject json_data = jArray.getJSONObject(i);
                }
    		} catch(JSONException e1){
            } catch (ParseException e1){
            }
    	} else { 
    		ret = 2;
    	}
    	return ret;
    }
    
    /**
     * Returns the MESSAGE from the last row, null for an empty or unparseable reply, and a fixed
     * greeting when there is no reply.
     */
    public String getHomeMessage() {
    	String ret = null;
    	String script = "getHomeMessage.php";
    	
    	// No form fields are sent; the script is posted with an empty form.
    	ArrayList<NameValuePair> info = new ArrayList<NameValuePair>();
    	sendPost(script, null, null, info);
    	
    	if (result != null) {
    		try{
                JSONArray jArray = new JSONArray(result);
                for(int i = 0; i < jArray.length(); i++){
                    JSONObject json_data = jArray.getJSONObject(i);
                    ret = json_data.getString("MESSAGE");
                }
    		} catch(JSONException e1){
            } catch (ParseException e1){
            }
    	} else {
    		// The fixed text is used only when the server gives no answer, not when its reply
    		// cannot be parsed.
    		ret = "Thank you for choosing Hunter Elite by Trailside Apps!";
    	}
    	
    	return ret;
    }
    
}
