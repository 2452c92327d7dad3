/*
 * Sends HTTP requests through Apache HttpClient and turns response bodies into strings or SAX
 * input sources. getStringHttpResponse calls getUrlData, which calls setupURL to build the address
 * and then executes a GET or form-encoded POST. getStringHttpResponse_JSONRequest calls
 * getUrlDataJSONRequest, which posts a JSON body. Both read the result through
 * getStringFromInputStream. Each request builds a new client from getDefaultHttpClient, and the
 * body is returned whatever the HTTP status code.
 */
package com.galvadex.icuberewards.utils;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;
import org.xml.sax.InputSource;

public class HttpRequest {
	/**
	 * Request-type selectors accepted by setupURL and getUrlData; any other value leaves
	 * getUrlData with a null result.
	 */
	public static final int HTTP_GET = 0;
	public static final int HTTP_POST = 1;
	
	public static DefaultHttpClient getDefaultHttpClient(){
		HttpParams httpParameters = new BasicHttpParams();
		
		// Set the timeout in milliseconds until a connection is established.
		HttpConnectionParams.setConnectionTimeout(httpParameters, 10000);
		
		// Set the default socket timeout (SO_TIMEOUT) 
		// in milliseconds which is the timeout for waiting for data.
		HttpConnectionParams.setSoTimeout(httpParameters, 20000);
		
		return new DefaultHttpClient(httpParameters);
	}
	
	/**
	 * Posts the JSON object as a UTF-8 body and returns the raw response content stream, which the
	 * caller must read and close.
	 */
	public static InputStream getUrlDataJSONRequest(String link, JSONObject jObj) throws URISyntaxException, ClientProtocolException, IOException{
		InputStream res = null;
		
		HttpPost httpPost = new HttpPost(link);
				
		httpPost.setEntity(new StringEntity(jObj.toString(), "UTF-8"));
		httpPost.setHeader("Accept", "application/json");
		httpPost.setHeader("Content-type", "application/json; charset=UTF-8");
		
		res = getDefaultHttpClient().execute(httpPost).getEntity().getContent();
		
		return res;
	}
		
	/**
	 * For GET, a "?" is appended unless already present and the parameters are URL-encoded after
	 * it. Example: root "a.php" with action=REG and id=7 gives "a.php?action=REG&id=7"; null
	 * params leave "a.php?". For POST the URL is unchanged because the parameters travel in the
	 * body.
	 */
	public static String setupURL(String root_url, List<NameValuePair> params, int type_of_request){
		String url = root_url;
		
		switch(type_of_request){
			case HTTP_GET:
				if (!url.endsWith("?")){
					url += "?";
				}
				
				if (params != null){
					url += URLEncodedUtils.format(params, "UTF-8");
				}
				break;
			case HTTP_POST:
				break;
		}
		
		Log.d("url", url);
		return url;
	}

	public static InputStream getUrlData(String root_url, List<NameValuePair> params, int type_of_request) throws URISyntaxException, ClientProtocolException, IOException{
		InputStream res = null;
		
		String url = setupURL(root_url, params, type_of_request);
		
		switch(type_of_request){
			case HTTP_GET:
				HttpGet httpGet = new HttpGet(new URI(url));
				res = getDefaultHttpClient().execute(httpGet).getEntity().getContent();
				break;
			case HTTP_POST:
				HttpPost httpPost = new HttpPost(url);
				
				// For POST the same parameter list is sent as a UTF-8 form-encoded body.
				httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
				
				res = getDefaultHttpClient().execute(httpPost).getEntity().getContent();
				break;
		}
		
		return res;
	}
	
	public static String getStringFromInputStream(InputStream is) throws IOException {
		BufferedReader br = null;
		StringBuilder sb = new StringBuilder();

		String line;
		
		try {
			br = new BufferedReader(new InputStreamReader(is, "UTF-8"));
			// readLine strips line terminators, so the lines are joined with nothing between them.
			// Example: a body "a\nb" comes back as "ab".
			while ((line = br.readLine()) != null) {
				sb.append(line);
			}
		} catch (IOException e) {
			e.printStackTrace();
			// A read that fails midway is not returned as if it were the whole response.
			throw e;
		} finally {
			// Closing the reader also closes the underlying response stream; a failure while
			// closing is only printed and does not hide the text already read.
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return sb.toString();
	}
	
	public static String getStringHttpResponse_JSONRequest(String link, JSONObject jObj) throws ClientProtocolException, URISyntaxException, IOException{
		return getStringFromInputStream(getUrlDataJSONRequest(link, jObj));
	}
	
	public static String getStringHttpResponse(String link, List<NameValuePair> params, int type_of_request) throws ClientProtocolException, URISyntaxException, IOException{
		return getStringFromInputStream(getUrlData(link, params, type_of_request));
	}
	
	/**
	 * Wraps a response string for a SAX parser. Because a character stream is supplied, the text
	 * is read as characters and the encoding setting does not change how it is decoded.
	 */
	public static InputSource getInputSourceFromString(String response){
		InputSource inputSource = new InputSource();
		inputSource.setEncoding("UTF-8"); 
		inputSource.setCharacterStream(new StringReader(response));
		return inputSource;
	}
}
