/*
 * Wraps two HTTP stacks: Apache HttpClient for one-shot GET and POST calls that return the whole
 * response body as text, and HttpURLConnection for callers that need the open connection itself,
 * such as a streamed download. get and post each build a fresh client through getHttpClient, add
 * headers and UTF-8 form-encoded parameters, read the body only on status 200, and shut the client
 * down before returning, so calls share no state. createHttpConn instead hands back a live
 * connection and leaves reading and disconnecting to the caller. Both paths use the same connect
 * and read timeouts.
 */
package com.ralvaria.xinxiao.util;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;

public class AppHttp {
	public static final String METHOD_POST ="POST";
	public static final String METHOD_GET ="GET";
	public static final String HTTP_USERAGENT ="Mozilla/5.0 (Linux; U; Android 2.2; en-us) AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 Mobile Safari/533.1";
	
	private static final String TAG = "App Http";
	
	/**
	 * Number of tries made by createHttpConn and post; in createHttpConn only a timeout leads to
	 * another try.
	 */
	public static final int CONNATTEMPTCOUNT = 2;
	/**
	 * Timeouts in milliseconds, used by both the HttpClient params and HttpURLConnection: 15 s to
	 * connect, 10 s waiting for data.
	 */
	public static final int CONNTIMEOUTMILLIS = 15000;
	public static final int READTIMEOUTMILLIS = 10000;
	/**
	 * Chunk size for POST bodies sent in chunked streaming mode.
	 */
	public static final int STREAMBUFFSIZE = 4096;
	
	/**
	 * Builds a new client on every call; get and post shut its connection manager down once they
	 * finish with it.
	 */
	public static HttpClient getHttpClient()
	{		
		//设置基本参数 
		HttpParams httpParams = new BasicHttpParams(); 
		//设置连接超时和 Socket 超时 
		HttpConnectionParams.setConnectionTimeout(httpParams, CONNTIMEOUTMILLIS); 
		HttpConnectionParams.setSoTimeout(httpParams, READTIMEOUTMILLIS); 
		//设置 Http 参数 
		HttpClient httpClient = new DefaultHttpClient(httpParams); 
		return httpClient;
	}
	
	/**
	 * Returns a connection, or null. For GET it already has a response status; for POST the caller
	 * writes the body to its output stream before reading the status. Null comes back if setup
	 * throws, on any non-timeout error, or after CONNATTEMPTCOUNT timeouts. Redirects are not
	 * followed, so a 3xx is returned to the caller. The caller owns the connection and must
	 * disconnect it.
	 */
	public static HttpURLConnection createHttpConn(URL url,String methodType,Map<String,String> headParameter)
	{
		boolean isConnectioned = false;
		int connectCount = CONNATTEMPTCOUNT;
		
		HttpURLConnection httpUrlConnection = null;	
		try {
			// openConnection does not contact the server. A non-HTTP URL fails the cast and an
			// unknown method fails setRequestMethod; both land in the catch and give null.
			httpUrlConnection = (HttpURLConnection) url.openConnection();
			
			//Set http connection
			httpUrlConnection.setInstanceFollowRedirects(false);//Cancel redirect 
			httpUrlConnection.setConnectTimeout(CONNTIMEOUTMILLIS);
			httpUrlConnection.setReadTimeout(READTIMEOUTMILLIS);
			httpUrlConnection.setRequestMethod(methodType);
			// Only POST is prepared for a request body. Chunked mode lets the caller stream a body
			// of unknown length without first computing Content-Length.
			if (AppHttp.METHOD_POST.equals(methodType)) {
				httpUrlConnection.setDoOutput(true);
				httpUrlConnection.setDoInput(true);
				httpUrlConnection.setUseCaches(false);
				httpUrlConnection.setChunkedStreamingMode(STREAMBUFFSIZE);				
			}
			
			//Set header parameter
			if(headParameter != null)
			{
				for (Map.Entry<String, String> entry : headParameter.entrySet()) {
					// setRequestProperty replaces any earlier value for the same key, so each map
					// entry yields exactly one header.
					httpUrlConnection.setRequestProperty(entry.getKey(),entry.getValue());
				}
			}
			
		} catch (Exception e) {
			Log.e(TAG, Log.getStackTraceString(e));
			if (httpUrlConnection != null) {
				httpUrlConnection = null;
			}
		}

		if (httpUrlConnection != null) {
			//connect http server, timeouts are retried, other errors stop the attempts
			while (!isConnectioned && (connectCount-- > 0))
			{
				try {
					httpUrlConnection.connect();
					// For GET, getResponseCode sends the request and reads the status line, so read
					// timeouts also surface here and are retried. Any status counts as connected,
					// including 4xx and 5xx. A POST is not sent here: its caller writes the body first.
					if (!AppHttp.METHOD_POST.equals(methodType)) {
						Log.i(TAG,"HttpUrlConnection connected,code:"+httpUrlConnection.getResponseCode());
					}
					isConnectioned = true;
					Log.i(TAG,"create connection success!!");
				} catch (ConnectTimeoutException ce) {
					Log.e(TAG,"Connect timeout error when create a HttpUrlConnection");
					continue;
				} catch (SocketTimeoutException se)	{
					Log.e(TAG,"Socket timeout error when create a HttpUrlConnection");
					continue;
				} catch (Exception e) {
					Log.e(TAG,"Other error when create a HttpUrlConnection");
					break;
				}
			}
			//Disconnect if connection failed, otherwise keep alive
			if (!isConnectioned ) {
				if(httpUrlConnection != null)
				{
					httpUrlConnection.disconnect();
					httpUrlConnection = null;
				}
			}			
		}
		return httpUrlConnection;
	}
	
	/**
	 * 抽出URL的主机部分
	 */
	public static String getHost(String urlStr){
		// Stays null when the string is not a valid URL, so callers must handle null.
		String host = null;
		try {
			URL url = new URL(urlStr);
			host = url.getHost();
		} catch (MalformedURLException e) {
		}
		return host;
	}
	
	/**
	 * Sends one GET and returns the body of a 200 response; any other status or any exception
	 * returns null.
	 */
	public static StringBuffer get(String targetUrl,Map<String,String> headMap,Map<String,String> ParamsMap)
	{
		StringBuffer ret = null;
		
		HttpClient httpClient = getHttpClient();
		HttpGet httpGet = new HttpGet(targetUrl);//添加请求行  
		
		InputStream inputStream = null;
		
		try {						
			//添加请求头  
			if(headMap != null)
			{
				for (String key : headMap.keySet()) {
					if (headMap.get(key)!=null) {
						httpGet.addHeader(key, headMap.get(key));
					}
				}			
			}

			//添加参数
			if(ParamsMap != null)
			{
				// Entries with null values are dropped, and an empty list leaves the URL
				// untouched.
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				for (String key : ParamsMap.keySet()) {
					if (ParamsMap.get(key)!=null) {
						params.add(new BasicNameValuePair(key, ParamsMap.get(key)));
					}
				}
				if (!params.isEmpty()) {
					httpGet.setURI(URI.create(targetUrl + (targetUrl.contains("?") ? "&" : "?") + URLEncodedUtils.format(params, HTTP.UTF_8)));
				}
			}
			
			//执行请求  
			HttpResponse httpResponse = httpClient.execute(httpGet);
			 
			//输出响应 
			Log.i(TAG,"Post response code: "+httpResponse.getStatusLine().getStatusCode()); 
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) 
			{  
				inputStream =  httpResponse.getEntity().getContent();
			    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));  
			    ret = new StringBuffer();  
				String line = null;  
				// readLine strips line terminators, so the lines are joined with no separator. The
				// reader decodes with the platform default charset.
				while ((line=bufferedReader.readLine())!=null) {  
					ret.append(line);  
				}
			}
			
		} catch (Exception ex) {
            ex.printStackTrace();
        } finally {
        	try {
				inputStream.close();
			} catch (Exception e2) {
			}
        }
		
		// Runs after both success and failure, releasing the per-call client.
		httpClient.getConnectionManager().shutdown();
		Log.i(TAG,"Get response: "+ret);
		return ret;
	}

	
	/**
	 * Sends the map as a UTF-8 form body and returns the body of a 200 response, or null on any
	 * other status or error.
	 */
	public static StringBuffer post(String targetUrl,Map<String,String> headMap,Map<String,String> bodyMap)
	{
		StringBuffer ret = null;
		
		HttpClient httpClient = getHttpClient();
		HttpPost httpPost = new HttpPost(targetUrl);
		
		InputStream inputStream = null;
		
		//设置参数  
		boolean isParameterOk = true;
		try {
			//添加请求头  
			if(headMap != null)
			{
				for (String key : headMap.keySet()) {
					if (headMap.get(key)!=null) {
						httpPost.addHeader(key, headMap.get(key));
					}
				}			
			}
		    //添加请求参数
			List<NameValuePair> params = new ArrayList<NameValuePair>();															
			// A null or all-null map leaves the list empty, so an empty form body is sent.
			if(bodyMap != null)
			{
				for (String key : bodyMap.keySet()) {
					if (bodyMap.get(key)!=null) {						
						params.add(new BasicNameValuePair(key, bodyMap.get(key)));
					}					
				}			
			}
			httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));  
		} catch (Exception e) {
			// A failure while building headers or the entity skips the request entirely and
			// returns null.
			isParameterOk = false;
			Log.e(TAG,"Set parameters error when http client create Post object");
		}
		
		if (isParameterOk) {
			boolean isConnectioned = false;
			int connectCount = CONNATTEMPTCOUNT;
			// Each pass ends the loop: completion sets isConnectioned and any exception zeroes the
			// count, so execute runs once per call.
			while (!isConnectioned && (connectCount > 0 )){			
				try {					
					connectCount--;
					//执行请求  
					HttpResponse httpResponse = httpClient.execute(httpPost);
					 
					//输出响应 
					Log.i(TAG,"Post response code: "+httpResponse.getStatusLine().getStatusCode()); 
					if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) 
					{  
						inputStream =  httpResponse.getEntity().getContent();
					    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));  
					    ret = new StringBuffer();  
						String line = null;  
						while ((line=bufferedReader.readLine())!=null) {  
							ret.append(line);  
						}
					}
					isConnectioned = true;
				} catch (Exception ex) {
					connectCount = 0;
		            ex.printStackTrace();
		        } finally {
		        	try {
						inputStream.close();
					} catch (Exception e2) {
					}
		        }
			}
		}
		
		httpClient.getConnectionManager().shutdown();
		Log.i(TAG,"Post response: "+ret);
		return ret;
	}
}
