/*
 * Reads a chapter's quiz state from JSON into public fields, treating any absent or null key as
 * the field's Java default.
 */
package com.hello.tutor_ko.net.protocol.tutor.model;

import org.json.JSONException;
import org.json.JSONObject;

public class QuizStatus {
	public String chapterUID;
	public int type_id;
	public boolean finish;
	
	public QuizStatus(JSONObject json) {
		try {
			if (json.isNull("chapterUID") == false) {
				chapterUID = json.getString("chapterUID");
			}
			if (json.isNull("type_id") == false) {
				type_id = json.getInt("type_id");
			}
			if (json.isNull("finish") == false) {
				// Only the integer 1 counts as finished; 0, 2 or any other number give false.
				finish = (json.getInt("finish") == 1) ? true : false;
			}
		} catch (JSONException e) {
			// NOP
		}
	}

	public String getChapterUID() {
		return chapterUID;
	}

	public void setChapterUID(String chapterUID) {
		this.chapterUID = chapterUID;
	}

	public int getType_id() {
		return type_id;
	}

	public void setType_id(int type_id) {
		this.type_id = type_id;
	}

	public boolean isFinish() {
		return finish;
	}

	public void setFinish(boolean finish) {
		this.finish = finish;
	}
}
