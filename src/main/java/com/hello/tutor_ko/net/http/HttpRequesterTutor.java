/*
 * Handles tutor-server responses based on the HTTP status rather than a JSON responseCode. On 200
 * it parses the body and wraps it into a JSONArray in a way that depends on the request type. On
 * 401 it starts a token refresh and parks the failed request in a static buffer; a successful
 * refresh resends each buffered request through a new requester. A 400 on a token request also
 * triggers a refresh. Every non-200 response is still reported to the caller through
 * onRequestFail.
 */
package com.hello.tutor_ko.net.http;

import com.hello.tutor_ko.application.TutorApp;
import com.hello.tutor_ko.net.protocol.tutor.GetLoginUser;
import com.hello.tutor_ko.net.protocol.tutor.GetMyPageInfo;
import com.hello.tutor_ko.net.protocol.tutor.GetTokenTutor;
import com.hello.tutor_ko.net.protocol.tutor.model.TokenTutor;
import com.hello.tutor_ko.utils.TimeUtil;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class HttpRequesterTutor extends HttpRequesterBase {
    protected final static String TAG = HttpRequesterTutor.class.getSimpleName();

    public static final String DATA = "DATA";
    public static final String SUCCESS = "SUCCESS";
    public static final String ACHIEVE = "ACHIEVE";
    public static final String SEASON = "SEASON";
    public static final String ACHIEVE_LIST = "ACHIEVE_LIST";
    public static final String NO_DATA = "no_data";

    /**
     * Static, so it is shared by every instance. It is filled only by processRefreshToken for 401
     * responses and drained only by a successful token response; after failed refreshes, requests
     * stay in it until a later refresh succeeds.
     */
    private static BlockingQueue<HttpRequest> mQueueBuffer = new LinkedBlockingDeque<>();
    
	//Tutor Token expire time (20분)
    public static final long TOKEN_EXPIRATION_TIMEOUT = 20 * 60 * 1000;

    /**
     * Any null or empty body calls onRequestFail with NO_DATA, whatever the status.
     */
    public void processRequest(HttpRequest request, String responseDataString, int responseCode)
    {
        if (responseDataString != null && responseDataString.length() != 0)
        {
        	if (responseCode == 200)
            {
				// A body that fails to parse leaves jo null, and each branch below checks for
				// that.
				JSONObject jo = null;
            	try {
					jo = new JSONObject(responseDataString);
				} catch (JSONException e) {
					e.printStackTrace();
				}
            	
            	// For GetMyPageInfo, the whole body object becomes the single array element, and
            	// attr is always null.
            	if (request instanceof GetMyPageInfo) {
            		if (jo != null && jo.length() > 0) {
						JSONArray jsonArray = new JSONArray();
						try {
							jsonArray.put(new JSONObject(responseDataString));
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
						request.onResponse(responseCode, null, jsonArray);
            		} else {
            			request.onResponseError(responseCode, null, "", NO_DATA);	
            		}
            	} else if (request instanceof GetLoginUser){
            		JSONArray arr = null;
            		// A body that did not parse as JSON is reported as a failure with NO_DATA.
            		if (jo == null) {
            			request.onRequestFail(responseCode, NO_DATA);
            			return;
            		}
					try {
						if (!jo.isNull(DATA)) {
							String strData = jo.getString(DATA);
							if (strData == null || strData.length() == 0) {
								request.onRequestFail(responseCode,  NO_DATA);
								return;
							}

							JSONTokener jsonTokener = new JSONTokener(strData);
							Object object = jsonTokener.nextValue();
							if (object instanceof JSONArray) {
								arr = jo.getJSONArray(DATA);
							} else if (object instanceof JSONObject) {
								if (strData.equalsIgnoreCase(SUCCESS)) {
									arr = new JSONArray().put(object);
								}
							}

							if (arr == null) {
								request.onRequestFail(responseCode,  NO_DATA);
								return;
							}
						}

						arr = new JSONArray().put(jo);
						request.onResponse(responseCode, null, arr);
					} catch (JSONException e) {
						e.printStackTrace();
					}

				} else if (jo != null && jo.length() != 0)
            	{
					// Generic case. An array under DATA is delivered, or reported as NO_DATA if it
					// is empty. A non-array DATA equal to "SUCCESS" in any case delivers the whole
					// body as one element; for example, {"DATA":"success","n":1} gives
					// onResponse(200, null, [{"DATA":"success","n":1}]).
					if (!jo.isNull(DATA) ) {
						JSONArray arr = null;
						try {
							arr = jo.getJSONArray(DATA);
						} catch (JSONException e1) {
							e1.printStackTrace();

							try {
								String strData = jo.getString(DATA);
								if (strData != null && strData.length() > 0 && strData.equalsIgnoreCase(SUCCESS)) {
									arr = new JSONArray();
									arr.put(new JSONObject(responseDataString));
									request.onResponse(responseCode, null, arr);
									return;
								}
							} catch (JSONException e) { e.printStackTrace(); }

							request.onRequestFail(responseCode, NO_DATA);
						}

						if (arr != null) {
							if (arr.length() <= 0) {
								request.onRequestFail(responseCode, NO_DATA);
							}
							else {
								request.onResponse(responseCode, null, arr);
							}
						}
					} else if (!jo.isNull("tokenType") && !jo.isNull("refreshToken")) {

						JSONArray arr = new JSONArray();
						arr.put(jo);
						request.onResponse(responseCode, null, arr);

					} else {
						JSONArray arr = new JSONArray();
						arr.put(jo);
						request.onResponse(responseCode, null, arr);
					}
				}
				else {
					request.onResponseError(responseCode, null, "", NO_DATA);
				}
            }
            else
            {
            	// onRequestFail below still runs, so the caller sees this failure even though the
            	// request has been buffered for a resend.
            	if (responseCode == 401 ) {
					processRefreshToken(responseCode, request, true);
				}

				else if (responseCode == 400 && ( request instanceof GetTokenTutor)) {
            		if (responseCode == 400) {
						processRefreshToken(responseCode, request, false);
					}
				}
            	request.onRequestFail(responseCode, responseDataString);
            }
        }
        else
        {
        	request.onRequestFail(responseCode, NO_DATA);
        }
    }

	// Token 이 없거나 만료됬을때 갱신.
	// token expiration time 20 분.
	private void processRefreshToken(int responseCode, HttpRequest request, boolean isFromAccess) {

		// Forwarded to the GetTokenTutor constructor; it is cleared when there is no stored token
		// or when the time check below holds.
		boolean bFromAccessToken = isFromAccess; //refresh

    	if (responseCode == 401) {

		    TokenTutor tutorToken = TutorApp.getApplication().getTokenTutor();
		    if (tutorToken != null) {

			    long refreshTokenExpiration = tutorToken.getExpiration();
			    long currentTime = TimeUtil.LocalTimeToBaseTime();
			    // Both values are in milliseconds. Example: if the current time exceeds the stored
			    // expiration by 300000 (5 minutes), that is below 1200000, so the flag becomes
			    // false.
			    if (currentTime - refreshTokenExpiration < TOKEN_EXPIRATION_TIMEOUT) {
				    //less 20minutes...
			        bFromAccessToken = false;
			    }
		    } else {
			    //token not received
			    bFromAccessToken = false;
		    }

            // 갱신후 실행해야할 queue.
		    if (!(request instanceof GetTokenTutor)) {
			    // GetTokenTutor itself is never buffered, so a successful refresh does not replay
			    // the token request.
			    mQueueBuffer.add(request);
		    }
	    }

	    //token 갱신
	    HttpRequesterTutor httpRequestTutor = new HttpRequesterTutor();
	    // A new instance has its own idle queue, so the token request starts at once instead of
	    // waiting behind this instance's busy running flag.
	    httpRequestTutor.request(new GetTokenTutor(bFromAccessToken, new HttpResponseListener<TokenTutor>() {
		    @Override
		    public void onResponse(int responseCode, JSONObject requestAttribute, TokenTutor response) {

		    	// 큐에 들어있는 것 배치로 실행.
			    while (mQueueBuffer.peek() != null) {
				    try {
					    HttpRequest httpRequest = mQueueBuffer.take();
					    new HttpRequesterTutor().request(httpRequest);
				    }catch (InterruptedException e) {
					    e.printStackTrace();
				    }
			    }
		    }

		    // Errors and failures of the refresh are ignored, and buffered requests wait for the
		    // next successful refresh.
		    @Override
		    public void onResponseError(int responseCode, JSONObject requestAttribute, String errorMessage, String debugMessage) {
		    }

		    @Override
		    public void onRequestFail(int responseCode, String responseData) {
		    }
	    }));
    }
}
