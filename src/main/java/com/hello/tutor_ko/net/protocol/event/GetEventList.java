/*
 * Fetches the events of one organization by GET and parses the response into an EventInfo.
 */
package com.hello.tutor_ko.net.protocol.event;

import com.hello.tutor_ko.net.http.HttpMethod;
import com.hello.tutor_ko.net.http.HttpRequestTutor;
import com.hello.tutor_ko.net.http.HttpResponseListener;

import org.json.JSONArray;
import org.json.JSONException;

public class GetEventList extends HttpRequestTutor
{

	public GetEventList(long orgID, HttpResponseListener<EventInfo> listener)
	{
		super("/api/device/event/" + String.valueOf(orgID) + "/", HttpMethod.GET, listener);
	}



	@Override
	protected EventInfo refactorResponseData(JSONArray arr)
	{
		EventInfo info = null;
		try
		{
			if (arr != null)
			{
				// Only the first element is read; an empty array makes getJSONObject(0) throw, so
				// null is returned.
				info = new EventInfo(arr.getJSONObject(0));
			}
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
		return info;
	}


}
