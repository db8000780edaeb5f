/*
 * Sends HTTP requests off the UI thread and hands the parsed result to each request's callbacks. A
 * caller passes an HttpRequest to request(), which starts an InnerRequester task at once if this
 * instance is idle and otherwise parks it in a FIFO queue. In the background the task builds the
 * URL from the current server fields, reads the body or the error body through
 * HttpURLConnectionWrapper, and records either the HTTP status or a negative error code. Back on
 * the UI thread, onPostExecute passes the body to processRequest, which subclasses override, and
 * then starts the next queued request or marks the instance idle. The static server URL fields are
 * shared by every instance and are switched between the release and debug sets by setDebugServer.
 */
package com.hello.tutor_ko.net.http;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import com.hello.tutor_ko.R;
import com.hello.tutor_ko.application.TutorApp;
import com.hello.tutor_ko.net.NetworkReceiver;
import com.hello.tutor_ko.net.exception.RequestNotInitializedException;
import com.hello.tutor_ko.utils.LogUtil;
import com.hello.tutor_ko.utils.PopupUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedList;
import java.util.Queue;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class HttpRequesterBase
{
	public static final String BASE_CONTENTS_SERVER_URL = "https://main.app-host.example";

	/**
	 * Fixed release endpoints that setDebugServer copies into the mutable fields further down when
	 * debug mode is off.
	 */
	public static final String RELEASE_TUTOR_SERVER_URL = "https://main.app-host.example:8443";
	public static final String RELEASE_TUTOR_STATIC_SEVER_URL = "https://main.app-host.example:8443/static";
	public static final String RELEASE_TUTOR_STATIC_DATA_SERVER_URL = "https://main.app-host.example:8443/static/data/";
	public static final String RELEASE_CONTENTS_SERVER_URL = "https://main.app-host.example";
	public static final String RELEASE_CONTENTS_STATIC_SEVER_URL = "https://files.app-host.example";
	public static final String RELEASE_CONTENTS_STATIC_DATA_SERVER_URL = "https://main.app-host.example/static/data/";
	public static final String RELEASE_CHAT_SERVER_URL = "https://gateway.app-host.example";
	public static final String RELEASE_CHAT_STATIC_SEVER_URL = "https://media.app-host.example/images";
	public static final String RELEASE_CHAT_STATIC_DATA_SERVER_URL = "http://media.app-host.example/data";
	
	/**
	 * Debug endpoints; several of them alias the release values, so switching to debug changes
	 * only the tutor host and some of the contents hosts.
	 */
	public static final String DEBUG_TUTOR_SERVER_URL = "http://203.0.113.15:88";
	public static final String DEBUG_TUTOR_STATIC_SEVER_URL = "http://203.0.113.15:88/static";
	public static final String DEBUG_TUTOR_STATIC_DATA_SERVER_URL = "http://203.0.113.15:88/static/data/";
	public static final String DEBUG_CONTENTS_SERVER_URL = "http://203.0.113.15:88";
	public static final String DEBUG_CONTENTS_STATIC_SEVER_URL = RELEASE_CONTENTS_STATIC_SEVER_URL;
	public static final String DEBUG_CONTENTS_STATIC_DATA_SERVER_URL = "https://files.app-host.example/static/data/";
	public static final String DEBUG_CHAT_SERVER_URL = RELEASE_CHAT_SERVER_URL;
	public static final String DEBUG_CHAT_STATIC_SEVER_URL = RELEASE_CHAT_STATIC_SEVER_URL;
	public static final String DEBUG_CHAT_STATIC_DATA_SERVER_URL = RELEASE_CHAT_STATIC_DATA_SERVER_URL;

	public static final String BOOK_STATIC_DOMAIN = "book/";
	public static final String CONTENTS_STATIC_DOMAIN = "content/";
	
	// request server
	public static final int REQUEST_TUTOR_SERVER = 0;
	/**
	 * These values are compared against request.requestServer in getRequestURL; any value other
	 * than 1 or 2 falls back to the tutor server.
	 */
	public static final int REQUEST_CONTENTS_SERVER = 1;
	public static final int REQUEST_CHAT_SERVER = 2;
	
	/**
	 * Negative codes so they can never be mistaken for HTTP statuses; the background task stores
	 * them in responseCode, and they reach the callbacks as the responseCode argument.
	 */
	public static final int CONNECTION_ERROR = -1;
	public static final int DATA_NO_READ_ERROR = -2;
	public static final int DATA_NOT_CORRECT_ERROR = -3;
	public static final int NETWORK_DEVICE_ERROR = -4;
	public static final int SOCKET_TIMEOUT_ERROR = -5;
	
	public static String PORT_TTS_SERVER = "6789";
	public static String URL_TTS_SERVER = "voice.app-host.example";
    
	public static final String ENCODE = "UTF-8";

	/**
	 * The URLs that are actually in use, read by getRequestURL each time a request runs, so a call
	 * to setDebugServer affects every request built after it.
	 */
	public static String TUTOR_SERVER_URL = RELEASE_TUTOR_SERVER_URL;
	public static String TUTOR_STATIC_SEVER_URL = RELEASE_TUTOR_STATIC_SEVER_URL;
	public static String TUTOR_STATIC_DATA_SERVER_URL = RELEASE_TUTOR_STATIC_DATA_SERVER_URL;
	public static String CONTENTS_SERVER_URL = RELEASE_CONTENTS_SERVER_URL;
	public static String CONTENTS_STATIC_SEVER_URL = RELEASE_CONTENTS_STATIC_SEVER_URL;
	public static String CONTENTS_STATIC_DATA_SERVER_URL = RELEASE_CONTENTS_STATIC_DATA_SERVER_URL;
	public static String CHAT_SERVER_URL = RELEASE_CHAT_SERVER_URL;
	public static String CHAT_STATIC_SEVER_URL = RELEASE_CHAT_STATIC_SEVER_URL;
	public static String CHAT_STATIC_DATA_SERVER_URL = RELEASE_CHAT_STATIC_DATA_SERVER_URL;

	/**
	 * Substring searched for in IOException messages in doInBackground; a match ends the request
	 * with a null body, which reaches processRequest as a failure.
	 */
	public static String EXCEPTION_UNAUTHORIZED_NULL = "authentication challenge is null";

	protected static final String TAG = HttpRequesterBase.class.getSimpleName();
	
	/**
	 * Lets the inner AsyncTask reach this instance's queue and running flag.
	 */
	private HttpRequesterBase outerRequester = this;
	
	/**
	 * running and queue together keep one request in flight per instance; others wait in arrival
	 * order and are drained by onPostExecute.
	 */
	private boolean running = false;
	private Queue<HttpRequest> queue = new LinkedList<HttpRequest>();

	private static boolean isDebugServer = false;

	public static boolean isDebugServer()
	{
		return isDebugServer;
	}

	/**
	 * Reassigns all nine current URL fields as one set, so the tutor, contents and chat hosts
	 * always come from the same mode.
	 */
	public static void setDebugServer(boolean bDebug)
	{
		isDebugServer = bDebug;

		if (isDebugServer)
		{
			TUTOR_SERVER_URL = DEBUG_TUTOR_SERVER_URL;
			TUTOR_STATIC_SEVER_URL = DEBUG_TUTOR_STATIC_SEVER_URL;
			TUTOR_STATIC_DATA_SERVER_URL = DEBUG_TUTOR_STATIC_DATA_SERVER_URL;
			CONTENTS_SERVER_URL = DEBUG_CONTENTS_SERVER_URL;
			CONTENTS_STATIC_SEVER_URL = DEBUG_CONTENTS_STATIC_SEVER_URL;
			CONTENTS_STATIC_DATA_SERVER_URL = DEBUG_CONTENTS_STATIC_DATA_SERVER_URL;
			CHAT_SERVER_URL = DEBUG_CHAT_SERVER_URL;
			CHAT_STATIC_SEVER_URL = DEBUG_CHAT_STATIC_SEVER_URL;
			CHAT_STATIC_DATA_SERVER_URL = DEBUG_CHAT_STATIC_DATA_SERVER_URL;
		}
		else
		{
			TUTOR_SERVER_URL = RELEASE_TUTOR_SERVER_URL;
			TUTOR_STATIC_SEVER_URL = RELEASE_TUTOR_STATIC_SEVER_URL;
			TUTOR_STATIC_DATA_SERVER_URL = RELEASE_TUTOR_STATIC_DATA_SERVER_URL;
			CONTENTS_SERVER_URL = RELEASE_CONTENTS_SERVER_URL;
			CONTENTS_STATIC_SEVER_URL = RELEASE_CONTENTS_STATIC_SEVER_URL;
			CONTENTS_STATIC_DATA_SERVER_URL = RELEASE_CONTENTS_STATIC_DATA_SERVER_URL;
			CHAT_SERVER_URL = RELEASE_CHAT_SERVER_URL;
			CHAT_STATIC_SEVER_URL = RELEASE_CHAT_STATIC_SEVER_URL;
			CHAT_STATIC_DATA_SERVER_URL = RELEASE_CHAT_STATIC_DATA_SERVER_URL;
		}
	}

	/**
	 * Returns absolute URLs unchanged; otherwise the server base chosen by requestServer is
	 * prefixed to the URL-encoded relative path, with /, ?, = and & restored. Example:
	 * "/user/info?id=3&name=a b" encodes to "%2Fuser%2Finfo%3Fid%3D3%26name%3Da+b" and becomes
	 * "/user/info?id=3&name=a+b"; other reserved characters such as ":" stay percent-encoded.
	 */
	protected String getRequestURL(HttpRequest request)
	{
		String url = null;

		// 이미 http 로 시작하는 전체 URL 은 그대로 사용
		if (request.getRequestURL().substring(0, 4).compareToIgnoreCase("http") == 0)
		{
			url = request.getRequestURL();
		} else
		{
			String serverURL = TUTOR_SERVER_URL;

			if (request.requestServer == REQUEST_CONTENTS_SERVER)
			{
				serverURL = CONTENTS_SERVER_URL;
			}
			else if (request.requestServer == REQUEST_CHAT_SERVER)
			{
				serverURL = CHAT_SERVER_URL;
			}

			try
			{
				url = serverURL;
				url += URLEncoder.encode(request.getRequestURL(), ENCODE).replace("%2F", "/").replace("%3F", "?").replace("%3D", "=").replace("%26", "&");
				Log.d(TAG, url);
			} catch (UnsupportedEncodingException e)
			{
				e.printStackTrace();
				// If UTF-8 encoding is rejected, the path is appended raw, without any escaping.
				url = serverURL + request.getRequestURL();
			}
		}
		return url;
	}
	
	/**
	 * A new InnerRequester is created for each call because an AsyncTask instance can be executed
	 * only once.
	 */
	public void _execute(HttpRequest req) {
		InnerRequester ir = new InnerRequester();
		/**
		 * HONEYCOMB 이상에서는 THREAD_POOL_EXECUTOR 로 실행한다.
		 */
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		{
			execute_honeycomb_over(ir, req);
		} 
		else
		{
			ir.execute(new HttpRequest[] { req });
		}
	}
	
	/**
	 * The TargetApi annotation only silences the API-level lint check; _execute calls this method
	 * only after checking the SDK level itself.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void execute_honeycomb_over(InnerRequester ir, HttpRequest req)
	{
        ir.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new HttpRequest[] { req });
	}
	
	/**
	 * Synchronized so that two callers cannot both see running as false and start two tasks on the
	 * same instance.
	 */
	public synchronized void request(HttpRequest request)
	{
		if (!running)
		{
			running = true;
			_execute(request);
		} 
		else
		{
			queue.offer(request);
		}
	}
	
	/**
	 * Default response handling for a JSON body carrying responseCode, attr, data, errorMessage
	 * and debugMessage. A responseCode other than 200 goes to onResponseError, and everything else
	 * goes to onResponse with the data array. If responseCode is absent, the getInt call in the
	 * else branch throws, so the catch reports DATA_NOT_CORRECT_ERROR. A null or empty body calls
	 * onRequestFail with the transport code.
	 */
	public void processRequest(HttpRequest request, String responseDataString, int responseCode)
	{
		try
		{
			String errorMsg = "";
			if (responseDataString != null && responseDataString.length() != 0)
			{
				JSONObject objResponse = new JSONObject(responseDataString);

				if (!objResponse.isNull("errorMessage"))
				{
					// The server's own text is read but not forwarded; the callback receives the
					// localized error_server_not_connected string instead.
					objResponse.getString("errorMessage");
					errorMsg = TutorApp.getApplication().getResources().getString(R.string.error_server_not_connected);
				}

				if (!objResponse.isNull("responseCode") && objResponse.getInt("responseCode") != 200)
				{
					// A missing attr or debugMessage throws before the callback runs, so the catch
					// below makes the only callback, with DATA_NOT_CORRECT_ERROR.
					request.onResponseError(objResponse.getInt("responseCode"), objResponse.getJSONObject("attr"), errorMsg, objResponse.getString("debugMessage"));
				}
				else
				{
					request.onResponse(objResponse.getInt("responseCode"), objResponse.getJSONObject("attr"), objResponse.getJSONArray("data"));
				}
			}
			else
			{
				request.onRequestFail(responseCode, responseDataString);
			}
		}
		catch (JSONException e)
		{
			String msg = TutorApp.getApplication().getResources().getString(R.string.error_server_not_connected);
			request.onResponseError(DATA_NOT_CORRECT_ERROR, null, msg, null);
			e.printStackTrace();
		}
	}
	
	/**
	 * One-shot background task. It returns the body text, or null on failure, and leaves the HTTP
	 * status or a negative error code in responseCode for onPostExecute to read on the UI thread.
	 */
	protected class InnerRequester extends AsyncTask<HttpRequest, Void, String>
	{
		protected HttpRequest request = null;
		/**
		 * Starts equal to CONNECTION_ERROR, so it keeps that value when the connection fails
		 * before a status is read.
		 */
		protected int responseCode = -1; // 연결 실패시 발생

		@Override
		protected String doInBackground(HttpRequest... params)
		{
			// 실제로 요청했을대 값이 넘어와야 함..
			try
			{
				if (this.request == null)
				{
					if (params[0] != null)
					{
						this.request = params[0];
					} 
					else
					{
						throw new RequestNotInitializedException();
					}
				}
			} 
			catch (RequestNotInitializedException e1)
			{
				e1.printStackTrace();
				return null;
			}
			
			String responseDataString = null;
				
			// The URL is resolved when the task runs, not when request() was called, so a server
			// switch in between takes effect.
			String serverUrl = getRequestURL(this.request);
			
			boolean useHttps = false;
			if(serverUrl.contains("https://")){
				useHttps = true;
			}else{
				useHttps = false;
			}
			
			HttpURLConnectionWrapper httpUrlConnectionWrapper = new HttpURLConnectionWrapper(useHttps);
			
			try
			{
				URL url = new URL(serverUrl);
				
				httpUrlConnectionWrapper.openConnection(url, request);
				
				// The status is read before the body, so the error-stream branch below still knows
				// it if reading the body throws.
				responseCode = httpUrlConnectionWrapper.getResponseCode();
				String feed = "";
				BufferedReader responseDataInput;
				// Lines are concatenated without separators, which drops newlines; a JSON body
				// still parses the same way.
				responseDataInput = new BufferedReader(new InputStreamReader(httpUrlConnectionWrapper.getInputStream(), "UTF-8"));
				String responseLineString = responseDataInput.readLine();
				while (responseLineString != null)
				{
					feed += responseLineString;
					responseLineString = responseDataInput.readLine();
				}
				responseDataString = feed;

				httpUrlConnectionWrapper.disconnect();
				
				LogUtil.d(TAG, "request : " + request.getRequestMethod().toString() + " " + request.getRequestURL() + ", responseCode : " + responseCode + "\n" + feed);
				
				return responseDataString;
			} catch (MalformedURLException e)
			{
				e.printStackTrace();
			} catch (UnsupportedEncodingException e)
			{
				e.printStackTrace();
			} 
			catch (SocketTimeoutException e)
			{
				e.printStackTrace();
				// A timeout leaves the result null, and processRequest gets SOCKET_TIMEOUT_ERROR
				// as the code.
				responseCode = SOCKET_TIMEOUT_ERROR;
			}
			catch (IOException e)
			{
				// 인증 challenge 가 null 인 경우 응답 없이 반환
				LogUtil.d(TAG, "IOException: " + e.getMessage() );
				if (e != null && e.getMessage() != null && e.getMessage().contains(EXCEPTION_UNAUTHORIZED_NULL)) {
					return responseDataString ;
				}
				
				// When the server sent an error body, that body is returned instead of null, so
				// processRequest can parse its JSON error fields while responseCode keeps the
				// status read earlier.
				if (httpUrlConnectionWrapper != null)
				{
					if (httpUrlConnectionWrapper.getErrorStream() != null)
					{
						try
						{
							BufferedReader responseDataInput;
							responseDataInput = new BufferedReader(new InputStreamReader(httpUrlConnectionWrapper.getErrorStream(), "UTF-8"));
							String responseLineString = responseDataInput.readLine();
							String feed = "";
							while (responseLineString != null)
							{
								feed += responseLineString;
								responseLineString = responseDataInput.readLine();
							}
							responseDataString = feed;
							LogUtil.d(TAG, responseCode + " " + feed);
							return responseDataString;
						} catch (IOException e1) 
						{
							// The code is changed only if no status was ever read, which
							// distinguishes "nothing readable" from a plain connection failure.
							if (responseCode == CONNECTION_ERROR)
							{
								responseCode = DATA_NO_READ_ERROR;
							}
							
							e1.printStackTrace();
						}
					}
					else
					{
						// There is no error body and the device is offline, so the code becomes
						// NETWORK_DEVICE_ERROR, which makes onPostExecute show a toast.
						if(NetworkReceiver.isNetConnected() == false){
							responseCode = NETWORK_DEVICE_ERROR;
							LogUtil.d(TAG, "Not Connected Network ");
						}
					}
				}
			}
			
			// Reached only on failure paths that did not return earlier; the result is null unless
			// one of those paths set it.
			LogUtil.d(TAG, "failed to parse data: " + responseDataString);
			
			return responseDataString;
		}
		
		/**
		 * Runs on the UI thread. It shows the offline toast first, then calls processRequest,
		 * which is dispatched to the subclass override, then chains the next queued request.
		 * running is cleared only when the queue is empty, so queued requests run strictly one
		 * after another.
		 */
		@Override
		protected synchronized void onPostExecute(String result)
		{
			if (responseCode == NETWORK_DEVICE_ERROR)
			{
				PopupUtil.showToast(TutorApp.getApplication().getString(R.string.error_network_not_connected), Toast.LENGTH_LONG);
				LogUtil.d(TAG, "show error toast");
			}
			
			processRequest(request, result, responseCode);
			
			if (outerRequester.queue.size() > 0)
			{
				HttpRequest request = outerRequester.queue.poll();
				_execute(request);
			} 
			else
			{
				outerRequester.running = false;
			}
		}
	}

	public static boolean getWifi()
	{
		// Reports whether the Wi-Fi network is currently connected, as seen by the system
		// ConnectivityManager.
		ConnectivityManager mConnect = (ConnectivityManager)TutorApp.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = mConnect.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		boolean isWifiAvail = ni.isConnected();
		return isWifiAvail;
	}

	public static boolean getMobile()
	{
		ConnectivityManager mConnect = (ConnectivityManager)TutorApp.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = mConnect.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		// A missing mobile NetworkInfo is treated as not connected.
		boolean isMobileAvail = ni != null && ni.isConnected();
		return isMobileAvail;
	}
}
