/*
 * Holds three optional reading aids for a translation, pronunciation, direct reading and pinyin,
 * each starting as an empty string rather than null. The fixed serialVersionUID keeps stored
 * serialized instances readable as long as the field layout stays compatible.
 */
package com.hello.tutor_ko.database.model;

import java.io.Serializable;

public class TranslateExtra implements Serializable
{
	private static final long serialVersionUID = 294382615796915286L;
	private String pronunciation = "";	//발음
	private String directReading = "";	//직독
	private String pinyin = "";
	
	public void setPronunciation(String pronunciation) {
		this.pronunciation = pronunciation;
	}
	
	public String getPronunciation() {
		return this.pronunciation;
	}
	
	public void setDirectReading(String directReading) {
		this.directReading = directReading;
	}
	
	public String getDirectReading() {
		return this.directReading;
	}
	
	public void setPinyin(String pinyin) {
		this.pinyin = pinyin;
	}
	
	public String getPinyin() {
		return this.pinyin;
	}
	
}
