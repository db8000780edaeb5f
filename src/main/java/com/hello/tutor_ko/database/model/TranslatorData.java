/*
 * Holds one translation record that ORMLite stores in the "translator" table: the source and
 * target languages and texts, plus a serialized list of spelling-analysis entries and serialized
 * extra data. filterSpelledData walks those entries against the source text's KSC5601 bytes. It
 * rebuilds the sentence with each flagged word coloured and underlined, and fills the two fields
 * that have no column, correctionContent and spelledDescription. Until that method succeeds,
 * getCorrectionContent falls back to the plain source text. After a reload from the table, those
 * two fields are empty until filterSpelledData runs again.
 */
package com.hello.tutor_ko.database.model;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;

import com.hello.tutor_ko.R;
import com.hello.tutor_ko.application.TutorApp;
import com.hello.tutor_ko.net.protocol.chat.model.SpelledContent;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

/**
 * 번역 기록들
 */
@DatabaseTable(tableName="translator")
public class TranslatorData implements Serializable{

	/***
	 * 미표준
	 */
	public static class SpelledContentList implements Serializable{
		/**
		 * The constructor always replaces this initial empty list with the caller's list, which
		 * may be null; filterSpelledData then skips the rebuild and returns the plain source text.
		 */
		private ArrayList<SpelledContent> 	contents = new ArrayList<SpelledContent>();
		
		public SpelledContentList(ArrayList contents){
			this.contents = contents;
		}
		public void setContents(ArrayList contents) {
			this.contents = contents;
		}
		public ArrayList getContents(){
			return contents;
		}
	}
	
	/**
	 * Stays -1 until ORMLite inserts the row and fills in the generated key.
	 */
	@DatabaseField(columnName="id" ,generatedId=true)
	private long 					id =-1;
	@DatabaseField(columnName="student_id")
	private int 					userID;
	
	// 등록 날짜
	@DatabaseField(columnName="creationDate")
	private long 					date;
	
	// 원본 언어 
	@DatabaseField(canBeNull = false,columnName="sourceLanguage")
	private String 					sourceLang;	
	// 변환 타겟언어
	@DatabaseField(canBeNull = false,columnName="targetLanguage")
	private String 					targetLang;	
	// 원본 글
	@DatabaseField(canBeNull = false,columnName="sourceContent")
	private String 					sourceContent;
	// 번역된 글
	@DatabaseField(canBeNull = false,columnName="targetContent")
	private String 					targetContent;
	// 미표준 분석 - 정표준 문장 표시를 위해
	@DatabaseField(columnName="spelledContent", dataType = DataType.SERIALIZABLE)
	private SpelledContentList		spelledContentList;
	// 미표준 표기용 문장
	private	CharSequence			correctionContent;
	// 미표준 분석 - 맞춤법 설명 
	private	String					spelledDescription;
	/**
	 * Stored as a serialized blob, like the spelling list, so its class must stay Serializable and
	 * keep a compatible form for rows already saved.
	 */
	@DatabaseField(columnName="translateExtra", dataType = DataType.SERIALIZABLE)
	private TranslateExtra 			translateExtra;
	
	public TranslatorData() {	}

	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public long getDate() {
		return date;
	}
	public void setDate(long date) {
		this.date = date;
	}
	public String getSourceLang() {
		return sourceLang;
	}
	public void setSourceLang(String sourceLang) {
		this.sourceLang = sourceLang;
	}
	public String getTargetLang() {
		return targetLang;
	}
	public void setTargetLang(String targetLang) {
		this.targetLang = targetLang;
	}
	public String getSourceContent() {
		return sourceContent;
	}
	public void setSourceContent(String sourceContent) {
		this.sourceContent = sourceContent;
	}
	public String getTargetContent() {
		return targetContent;
	}
	public void setTargetContent(String targetContent) {
		this.targetContent = targetContent;
	}
	public SpelledContentList getSpelledContentList(){
		return spelledContentList;
	}
	
	public void setSpelledContentList(SpelledContentList contentList){
		this.spelledContentList = contentList;
	}
	public TranslateExtra getTranslateExtra() {
		return translateExtra;
	}
	public void setTranslateExtra(TranslateExtra translateExtra) {
		this.translateExtra = translateExtra;
	}
	public int getUserID() {
		return userID;
	}
	public void setUserID(int userID) {
		this.userID = userID;
	}

	/**
	 * Before filterSpelledData has produced styled text, this returns the unstyled source
	 * sentence.
	 */
	public CharSequence getCorrectionContent() {
		return correctionContent == null ? sourceContent : correctionContent;
	}

	public void setCorrectionContent(CharSequence correctionContent) {
		this.correctionContent = correctionContent;
	}
	
	public String getSpelledDescription() {
		return spelledDescription;
	}

	public void setSpelledDescription(String spelledDescription) {
		this.spelledDescription = spelledDescription;
	}

	/***
	 * spelled 정보로 오답체크 및 text 합성, 오답인 text 속성변경
	 */
	public String filterSpelledData(){
		// Returned as null when there is nothing to analyse; the field values from any earlier run
		// are then left untouched.
		String 					noneErrText = null;
		byte[]					text = null;
		
		// Indexed by the reason code of each spelling entry and used only to label the description
		// text.
		final String arrReasonType [] = { 
				"에러 없음"
				,"형태소 분석 실패"
				,"오용어 분석"
				,"다수어절 오류"
				,"의미 문체 오류, 순화용어"
				,"문장 부호 오류"
				,"통계 정보 이용 붙여쓰기"
				,"영어 오용어"
				,"태깅 오류"
				,"복합명사 언더바 오류"
				,"오류 형태에 따라 붙여쓰기"
				};
		
		if(spelledContentList == null || sourceContent == null || sourceContent.length() == 0) {
			return noneErrText;			
		}
			
		try {
			// Entry positions count bytes in this encoding, not characters, so the text is sliced
			// as bytes; a Hangul syllable is two bytes here.
			text = sourceContent.getBytes("KSC5601");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		noneErrText = sourceContent;
		SpannableStringBuilder 	content = null;
		ArrayList<SpelledContent>	contents = spelledContentList.getContents();
		String	description			= "";
		
		int	correctionColor = TutorApp.getApplication().getResources().getColor(R.color.color_25);
		int	errorColor		= TutorApp.getApplication().getResources().getColor(R.color.color_08);
		if(contents != null){
			content = new SpannableStringBuilder();
			// Counts how many source bytes have already been copied into the rebuilt text.
			int byteIndex = 0;
			for(SpelledContent spelled : contents){
				int		reason	= spelled.getReason();
				int		pos 	= spelled.getPos();
				String	spelledContent = spelled.getSpelledContent();
				String	sourceContent  = spelled.getSourceContent();
				int		byteLen	= 0;
				try {
					byteLen = sourceContent.getBytes("KSC5601").length;
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				
				// Copies the unflagged bytes between the last copied point and this entry. For
				// example, with byteIndex 4 and pos 10, bytes 4 to 9 are decoded and appended
				// unstyled, and byteIndex becomes 10. If the slice falls outside the text, the
				// exception is logged and neither the text nor byteIndex advances.
				if(pos != 0){
					int	nextLen = pos - byteIndex;
					String		word;
					try {
						word = new String(text, byteIndex, nextLen, "KSC5601"); 
						content.append(word);
						byteIndex += nextLen;
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}catch (StringIndexOutOfBoundsException e) {
						e.printStackTrace();
					}
				}
				SpannableString spanWord = null;
				// Reason codes 2, 3, 4 and 6 show the candidate word in the correction colour;
				// every other code shows the original word in the error colour. Either way,
				// byteIndex skips the original word's byte length. A two-syllable original
				// therefore moves it by 4 bytes, even when the candidate differs in length.
				if(reason == 2 || reason == 3 || reason == 4 || reason == 6){
					spanWord = new SpannableString(spelledContent);
					spanWord.setSpan(new ForegroundColorSpan(correctionColor), 0, spelledContent.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					spanWord.setSpan(new UnderlineSpan(), 0, spelledContent.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					content.append(spanWord);

					byteIndex += byteLen;
				}
				else{
					spanWord = new SpannableString(sourceContent);
					spanWord.setSpan(new ForegroundColorSpan(errorColor), 0, sourceContent.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					spanWord.setSpan(new UnderlineSpan(), 0, sourceContent.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					content.append(spanWord);

					byteIndex += byteLen;
				}

				// A reason code outside the label table only drops the type line from that entry's
				// block.
				String errorName = null;
				if(reason >= 0 && reason < arrReasonType.length){
					errorName = arrReasonType[reason];
				}
				// Each entry adds a block with the input word, the type label if there is one, the
				// candidate, the entry's own explanation and a dashed separator.
				description += "[입력문 : " + sourceContent +"]" + "\r\n\r\n";
				if(errorName != null) {
					description += "[오류 유형 : " + errorName +"]" + "\r\n\r\n";
				}
				
				description += "<<후보어절>>" +"\r\n";
				description += spelledContent + "\r\n\r\n";
		
				description += spelled.getDescription() +"\r\n";
				description += "---------------------" +"\r\n\r\n";
			}
			
			// text 마지막 부분 
			if(byteIndex < text.length){
				// Appends whatever source bytes remain after the last flagged entry, so the
				// sentence ends as it did in the input.
				int	nextLen = text.length - byteIndex;
				String		word;
				try {
					word = new String(text, byteIndex, nextLen, "KSC5601"); 
					content.append(word);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}catch (StringIndexOutOfBoundsException e) {
					e.printStackTrace();
				}
			}
			
		}
		// Set even when the entry list is null, in which case it becomes an empty string.
		spelledDescription = description;
		// The styled builder is kept for display, while the return value is its plain string
		// without spans.
		if(content != null){
			correctionContent	= content;
			noneErrText	= content.toString();
			
		}
		return noneErrText;
	}

}
