/*
 * Static HTTP helpers used by the JSON classes. The network helpers POST to a URL with an Apache
 * HttpClient and return the reply as a JSONObject or a String. The client is created once, with
 * 10-second connect and read timeouts, and stored in SingletonParametersBridge under "httpclient".
 * Later calls reuse it and its connections until logout shuts it down and removes it. login and
 * verificaLogin wrap these calls to send credentials and to check that the server answers
 * RESULT_OK.
 */
package com.norrarel.segen.json;

import android.os.Build;
import android.util.Log;

import com.norrarel.segen.utils.SingletonParametersBridge;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class json {

	/**
	 * Local copy of the client kept in the bridge. Each request method reassigns it from the
	 * bridge, and logout uses it to shut the connections down.
	 */
	private static HttpClient httpclient = null;
	private static SingletonParametersBridge bridge = SingletonParametersBridge.getInstance();
	private static  String RESULT_KO = "RESULT_KO";
	private static  String RESULT_OK = "RESULT_OK";

	public static JSONObject getJSONfromURL( final String phploc) {

		InputStream is = null;
		String result = "";
		
		// On platform versions older than Froyo, HTTP keep-alive is turned off for the whole
		// process through a system property before any request is made.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
			 System.setProperty("http.keepAlive", "false");
		}

		try {
			// The first call creates the client and stores it in the bridge. Later calls reuse it
			// and first close expired connections, so a stale pooled connection is not picked for
			// this request.
			if( !bridge.findParameter("httpclient")){
				HttpParams defaultHttpParameters = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout( defaultHttpParameters, 10000);
				HttpConnectionParams.setSoTimeout( defaultHttpParameters, 10000);
				httpclient = new DefaultHttpClient( defaultHttpParameters);
				bridge.addParameter("httpclient", httpclient);
			}else{
				httpclient = (HttpClient) bridge.getParameter("httpclient");
				ClientConnectionManager manager = httpclient.getConnectionManager();
				manager.closeExpiredConnections();
			}
			// The POST has no body, so any parameters must already be in the URL.
			HttpPost httppost = new HttpPost( phploc);
			HttpResponse response = httpclient.execute(httppost);
			HttpEntity entity = response.getEntity();
			is = entity.getContent();
		} catch (Exception e) {
			// Network errors are only logged. The stream stays null, so the read step below also
			// fails and only logs, which leaves result empty.
			Log.e("log_tag", "Error in http connection " + e.toString());
		}
		try {
			// The reply is decoded as ISO-8859-1 and rebuilt line by line, with a newline added
			// after each line, so "{}" becomes "{}\n".
			BufferedReader reader = new BufferedReader( new InputStreamReader( is, "iso-8859-1"), 8);
			StringBuilder sb = new StringBuilder();
			String line = null;
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
			is.close();
			result = sb.toString();
		} catch (Exception e) {
			Log.e("log_tag", "Error converting result " + e.toString());
		}
		JSONObject jsonObject = null;
		try {
			// An empty or non-JSON reply makes this parse fail, so callers get null instead of an
			// exception.
			jsonObject = new JSONObject(result);
			
		} catch (JSONException e) {
			Log.e("log_tag", "Error parsing data " + e.toString());
		}
		return jsonObject;
	}
	
	/**
	 * Unlike the other request methods, this one sends mParams as a UTF-8 URL-encoded form body
	 * and returns the raw reply text. On an encoding or I/O error it returns an empty string. It
	 * does not close expired connections before reusing the client.
	 */
	public static String getJSONToURLV( final String phploc, final List<NameValuePair> mParams) {

		String result = "";
		
		if( !bridge.findParameter("httpclient")){
			HttpParams defaultHttpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout( defaultHttpParameters, 10000);
			HttpConnectionParams.setSoTimeout( defaultHttpParameters, 10000);
			httpclient = new DefaultHttpClient( defaultHttpParameters);
			bridge.addParameter("httpclient", httpclient);
		}else{
			httpclient = (HttpClient) bridge.getParameter("httpclient");
		}
		HttpPost httppostTarimpakApp = new HttpPost( phploc);
		try {
			httppostTarimpakApp.setEntity( new UrlEncodedFormEntity( mParams, HTTP.UTF_8));
			try {
				HttpResponse response = httpclient.execute( httppostTarimpakApp);
				HttpEntity respEntity = response.getEntity();
				result = EntityUtils.toString( respEntity);
			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Sends the same request and decodes the reply the same way as getJSONfromURL, but returns the
	 * text without parsing it. On failure the result is an empty string, never null.
	 */
	public static String getJSONToURLVV1( final String phploc) {

		InputStream is = null;
		String result = "";
		
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
			 System.setProperty("http.keepAlive", "false");
		}

		try {
			if( !bridge.findParameter("httpclient")){
				HttpParams defaultHttpParameters = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout( defaultHttpParameters, 10000);
				HttpConnectionParams.setSoTimeout( defaultHttpParameters, 10000);
				httpclient = new DefaultHttpClient( defaultHttpParameters);
				bridge.addParameter("httpclient", httpclient);
			}else{
				httpclient = (HttpClient) bridge.getParameter("httpclient");
				ClientConnectionManager manager = httpclient.getConnectionManager();
				manager.closeExpiredConnections();
			}
			HttpPost httppost = new HttpPost( phploc);
			HttpResponse response = httpclient.execute(httppost);
			HttpEntity entity = response.getEntity();
			is = entity.getContent();
		} catch (Exception e) {
			Log.e("log_tag", "Error in http connection " + e.toString());
		}
		try {
			BufferedReader reader = new BufferedReader( new InputStreamReader( is, "iso-8859-1"), 8);
			StringBuilder sb = new StringBuilder();
			String line = null;
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
			is.close();
			result = sb.toString();
		} catch (Exception e) {
			Log.e("log_tag", "Error converting result " + e.toString());
		}
		return result;
	}
	
	/**
	 * Returns null instead of throwing when the text is not a JSON object, for example an empty
	 * reply left by a failed request.
	 */
	public static JSONObject getJSONfromString( final String phpresult) {
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject( phpresult);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}
	
	/**
	 * Shuts down the cached client's connection manager and removes the bridge entry, so the next
	 * request builds a new client. If no request has ever been made, only the bridge entry is
	 * removed.
	 */
	public static void logout(){
		if( httpclient != null){
			ClientConnectionManager manager = httpclient.getConnectionManager();
			manager.shutdown();
		}
		if (bridge != null) bridge.removeParameter("httpclient");
	}

	/**
	 * Sends the credentials as "email" and "password" form fields through getJSONToURLV. The
	 * result is false when the reply cannot be parsed as a JSON object, for example an empty reply
	 * after a network error.
	 */
	public static boolean login(String phploc, String username, String password) {
		boolean result = true;
		// Sent as a form in the POST body, so the password stays out of the URL.
		List<NameValuePair> form = new ArrayList<NameValuePair>();
		form.add( new BasicNameValuePair( "email", String.valueOf( username)));
		form.add( new BasicNameValuePair( "password", String.valueOf( password)));
		JSONObject json = getJSONfromString( getJSONToURLV( phploc, form));
		if (json == null || json.equals( RESULT_KO)) result = false;
		return result;
	}
	
	/**
	 * Sends a POST with no body. Returns true only when the reply, trimmed of surrounding
	 * whitespace such as the newline added while reading, is exactly RESULT_OK.
	 */
	public static boolean verificaLogin(String phploc) {
		String json = getJSONToURLVV1( phploc);
		if (json == null || !json.trim().equals( RESULT_OK)) return false;
		else return true;
	}
}
