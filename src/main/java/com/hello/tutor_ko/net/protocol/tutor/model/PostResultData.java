/*
 * Holds one learning result for a user, part, content group and scenario type, and carries it
 * between memory, a JSON object and an outgoing HTTP request body. The two object-based
 * constructors fill the user fields from getUserInfoFromSerialize and the learning fields from the
 * Part, ContentGroup and Content passed in. The JSON constructor restores a result through
 * makeResultFromJSONObject, which reads the same key names that makeHttpRequestBody writes.
 * addPoint accumulates score and coin values on the instance before makeHttpRequestBody sends
 * them.
 */
package com.hello.tutor_ko.net.protocol.tutor.model;

import com.hello.tutor_ko.activity.learn.scenario.Scenario;
import com.hello.tutor_ko.application.TutorApp;
import com.hello.tutor_ko.database.model.Content;
import com.hello.tutor_ko.database.model.ContentGroup;
import com.hello.tutor_ko.database.model.Part;
import com.hello.tutor_ko.net.http.HttpRequestBody;
import com.hello.tutor_ko.net.http.HttpRequestBodyJson;

import org.json.JSONException;
import org.json.JSONObject;

public class PostResultData extends BaseLocalModel {
	
	/**
	 * Key names shared by makeHttpRequestBody when writing and makeResultFromJSONObject when
	 * reading, so changing one changes both sides.
	 */
	public static final String RESULT_FN_STUDENT_NAME = "student_name";
	public static final String RESULT_FN_PART_SEQUENCE = "part_sequence";
	public static final String RESULT_FN_GROUP_SEQUENCE = "group_sequence";
	public static final String RESULT_FN_CONTENT_IDX = "content_idx";
	public static final String RESULT_FN_POINT_DISTRIBUTION_ID = "point_distribution_id";
	public static final String RESULT_FN_POINT = "speaking_point";
	public static final String RESULT_FN_ACCURACY_COIN = "accuracy_coin_point";
	public static final String RESULT_FN_REPEAT_COIN = "repeat_coin_point";
	public static final String RESULT_FN_LEARN_RESULT = "learning_result";
	public static final String RESULT_FN_PART_TYPE = "part_type";
	
	/**
	 * Stamped with the current time by the two object-based constructors; the JSON constructor
	 * takes it from the "lastUpdate" key, if one is present.
	 */
	private long lastUpdate = 0;
	private int userID = 0;
	private String userName = "";
	private int typeID = 0;
	private String area = "";
	private int orgID = 0;
	private int classID = 0;
	private int gradeID = 0;
	private String birthDate = "";
	private String bookUID = "";
	private String chapterUID = "";
	private String partUID = "";
	private int partSequence = 0;
	private String partType = "";
	private String contentGroupUID = "";
	private int contentGroupSequence = 0;
	private long contentIdx = 0;
	private int learnResult = 0;
	
	/**
	 * Scoring totals: they start at 0, grow only through addPoint or the setters, and otherwise
	 * come only from JSON; no constructor derives them from its arguments.
	 */
	private int distributionID = 0;
	private int point = 0;
	private int accuracyCoin = 0;
	private int learnCoin = 0;
	
	/**
	 * Every field stays at its empty default when getUserInfoFromSerialize returns null. The part
	 * and group fields likewise stay empty for a null part or group. typeID comes from
	 * typeE.getIndex(), which is called only once user info exists.
	 */
	public PostResultData(Part part, ContentGroup group, Scenario.ScenarioType typeE) {
		saveKey = "post_learn_result";
		lastUpdate = System.currentTimeMillis();
		final UserInfo user = getUserInfoFromSerialize();
		if (user != null) {
			userID = user.getUserID();
			if (user.getUserName() != null) {
				userName = user.getUserName();	
			}
			orgID = user.getOrgID();
			classID = user.getClassID();
			if (user.getArea() != null) {
				area = user.getArea();
			}
			gradeID = user.getGradeID();
			if (user.getBirthDate() != null) {
				birthDate = user.getBirthDate();
			}
			
			if (part != null) {
				if (part.getBookUID() != null) {
					bookUID = part.getBookUID();
				}
				if (part.getChapterID() != null) {
					chapterUID = part.getChapterID();
				}
				if (part.getPartUID() != null) {
					partUID = part.getPartUID();
				}
				partSequence = part.getSequence();
				if (part.getPartType() != null) {
					partType = part.getPartType().toString();
				}
			}
			
			if (group != null) {
				if (group.getGroupUID() != null) {
					contentGroupUID = group.getGroupUID();
				}
				contentGroupSequence = group.getSequence();
			} else {
				contentGroupUID = "";
				contentGroupSequence = 0;
			}
			
			// This constructor uses getIndex() on the instance, while the other one uses the
			// static getEnumIndex(type) behind a null check.
			typeID = typeE.getIndex();
		}
	}
	
	/**
	 * Fills the same user and part fields as the first constructor, adds contentIdx and
	 * learnResult, and checks type for null before deriving typeID. With null user info nothing is
	 * filled, not even result.
	 */
	public PostResultData(Part part, ContentGroup group, Content content, Scenario.ScenarioType type, int result) {
		saveKey = "post_learn_result";
		lastUpdate = System.currentTimeMillis();
		final UserInfo user = getUserInfoFromSerialize();
		if (user != null) {
			userID = user.getUserID();
			if (user.getUserName() != null) {
				userName = user.getUserName();	
			}
			orgID = user.getOrgID();
			classID = user.getClassID();
			if (user.getArea() != null) {
				area = user.getArea();
			}
			gradeID = user.getGradeID();
			if (user.getBirthDate() != null) {
				birthDate = user.getBirthDate();
			}
			
			if (part != null) {
				if (part.getBookUID() != null) {
					bookUID = part.getBookUID();
				}
				if (part.getChapterID() != null) {
					chapterUID = part.getChapterID();
				}
				if (part.getPartUID() != null) {
					partUID = part.getPartUID();
				}
				partSequence = part.getSequence();
				if (part.getPartType() != null) {
					partType = part.getPartType().toString();
				}
			}
			
			if (type != null) {
				typeID = Scenario.ScenarioType.getEnumIndex(type);
			}
			
			if (group != null) {
				if (group.getGroupUID() != null) {
					contentGroupUID = group.getGroupUID();
				}
				contentGroupSequence = group.getSequence();
			}
			
			if (content != null) {
				contentIdx = content.getContentIdx();
			}

			learnResult = result;
		}
	}
	
	/**
	 * Starts from the field defaults; a null object leaves every field empty, and lastUpdate stays
	 * 0 because it is not stamped here.
	 */
	public PostResultData(JSONObject object) {
		saveKey = "post_learn_result";
		if (object != null) {
			makeResultFromJSONObject(object);
		}
	}
	
	public long getLastUpdate() {
		return lastUpdate;
	}

	public void setLastUpdate(long lastUpdate) {
		this.lastUpdate = lastUpdate;
	}

	public int getUserID() {
		return userID;
	}

	public void setUserID(int userID) {
		this.userID = userID;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public int getTypeID() {
		return typeID;
	}

	public void setTypeID(int typeID) {
		this.typeID = typeID;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public int getOrgID() {
		return orgID;
	}

	public void setOrgID(int orgID) {
		this.orgID = orgID;
	}

	public int getClassID() {
		return classID;
	}

	public void setClassID(int classID) {
		this.classID = classID;
	}

	public int getGradeID() {
		return gradeID;
	}

	public void setGradeID(int gradeID) {
		this.gradeID = gradeID;
	}

	public String getBirthDate() {
		return birthDate;
	}

	public void setBirthDate(String birthDate) {
		this.birthDate = birthDate;
	}

	public String getBookUID() {
		return bookUID;
	}

	public void setBookUID(String bookUID) {
		this.bookUID = bookUID;
	}

	public String getChapterUID() {
		return chapterUID;
	}

	public void setChapterUID(String chapterUID) {
		this.chapterUID = chapterUID;
	}

	public String getPartUID() {
		return partUID;
	}

	public void setPartUID(String partUID) {
		this.partUID = partUID;
	}

	public int getPartSequence() {
		return partSequence;
	}

	public void setPartSequence(int partSequence) {
		this.partSequence = partSequence;
	}

	public String getPartType() {
		return partType;
	}

	public void setPartType(String partType) {
		this.partType = partType;
	}

	public String getContentGroupUID() {
		return contentGroupUID;
	}

	public void setContentGroupUID(String contentGroupUID) {
		this.contentGroupUID = contentGroupUID;
	}

	public int getContentGroupSequence() {
		return contentGroupSequence;
	}

	public void setContentGroupSequence(int contentGroupSequence) {
		this.contentGroupSequence = contentGroupSequence;
	}

	public long getContentIdx() {
		return contentIdx;
	}

	public void setContentIdx(long contentIdx) {
		this.contentIdx = contentIdx;
	}

	public int getLearnResult() {
		return learnResult;
	}

	public void setLearnResult(int learnResult) {
		this.learnResult = learnResult;
	}
	
	/**
	 * Sends the user, book, chapter, part, group, scoring and result fields under the listed keys.
	 * lastUpdate and contentIdx are not among them, so those two values do not reach the body.
	 */
	public HttpRequestBody makeHttpRequestBody() {
		final HttpRequestBodyJson body = new HttpRequestBodyJson();
		body.addData(new HttpRequestBodyJson.FormData("student_id", userID));
		body.addData(new HttpRequestBodyJson.FormData(RESULT_FN_STUDENT_NAME, userName));
		body.addData(new HttpRequestBodyJson.FormData("type_id", typeID));
		body.addData(new HttpRequestBodyJson.FormData("org_id", orgID));
		body.addData(new HttpRequestBodyJson.FormData("class_id", classID));
		body.addData(new HttpRequestBodyJson.FormData("area", area));
		body.addData(new HttpRequestBodyJson.FormData("grade_id", gradeID));
		body.addData(new HttpRequestBodyJson.FormData("birth_dt", birthDate));
		body.addData(new HttpRequestBodyJson.FormData("bookUID", bookUID));
		body.addData(new HttpRequestBodyJson.FormData("chapterUID", chapterUID));
		body.addData(new HttpRequestBodyJson.FormData("partUID", partUID));
		body.addData(new HttpRequestBodyJson.FormData(RESULT_FN_PART_SEQUENCE, partSequence));
		body.addData(new HttpRequestBodyJson.FormData(RESULT_FN_PART_TYPE, partType));
		body.addData(new HttpRequestBodyJson.FormData("groupUID", contentGroupUID));
		body.addData(new HttpRequestBodyJson.FormData(RESULT_FN_GROUP_SEQUENCE, contentGroupSequence));
		body.addData(new HttpRequestBodyJson.FormData(RESULT_FN_POINT_DISTRIBUTION_ID, distributionID));
		body.addData(new HttpRequestBodyJson.FormData(RESULT_FN_POINT, point));
		body.addData(new HttpRequestBodyJson.FormData(RESULT_FN_ACCURACY_COIN, accuracyCoin));
		body.addData(new HttpRequestBodyJson.FormData(RESULT_FN_REPEAT_COIN, learnCoin));
		body.addData(new HttpRequestBodyJson.FormData(RESULT_FN_LEARN_RESULT, learnResult));
		return body;
	}
	
	/**
	 * Only keys that are present and non-null overwrite a field. Missing keys keep the defaults
	 * set at declaration. A JSONException, for example from a non-numeric value under an int key,
	 * stops parsing at that key: fields read earlier keep their values, later ones stay at
	 * default, and the stack trace is printed.
	 */
	private void makeResultFromJSONObject(JSONObject object) {
		try {
			if (object.isNull("lastUpdate") == false) {
				lastUpdate = object.getLong("lastUpdate");
			}
			if (object.isNull("student_id") == false) {
				userID = object.getInt("student_id");
			}
			if (object.isNull(RESULT_FN_STUDENT_NAME) == false) {
				userName = object.getString(RESULT_FN_STUDENT_NAME);
			}
			if (object.isNull("type_id") == false) {
				typeID = object.getInt("type_id");
			}
			if (object.isNull("org_id") == false) {
				orgID = object.getInt("org_id");
			}
			if (object.isNull("class_id") == false) {
				classID = object.getInt("class_id");
			}
			if (object.isNull("area") == false) {
				area = object.getString("area");
			}
			if (object.isNull("grade_id") == false) {
				gradeID = object.getInt("grade_id");
			}
			if (object.isNull("birth_dt") == false) {
				birthDate = object.getString("birth_dt");
			}
			if (object.isNull("bookUID") == false) {
				bookUID = object.getString("bookUID");
			}
			if (object.isNull("chapterUID") == false) {
				chapterUID = object.getString("chapterUID");
			}
			if (object.isNull("partUID") == false) {
				partUID = object.getString("partUID");
			}
			// "partType" is read first and "part_type" second, so when both are present the value
			// under "part_type" wins.
			if (object.isNull("partType") == false) {
				partType = object.getString("partType");
			}
			if (object.isNull(RESULT_FN_PART_TYPE) == false) {
				partType = object.getString(RESULT_FN_PART_TYPE);
			}
			if (object.isNull(RESULT_FN_PART_SEQUENCE) == false) {
				partSequence = object.getInt(RESULT_FN_PART_SEQUENCE);
			}
			if (object.isNull(RESULT_FN_GROUP_SEQUENCE) == false) {
				contentGroupSequence = object.getInt(RESULT_FN_GROUP_SEQUENCE);
			}
			if (object.isNull("groupUID") == false) {
				contentGroupUID = object.getString("groupUID");
			}
			if (object.isNull(RESULT_FN_CONTENT_IDX) == false) {
				contentIdx = object.getLong(RESULT_FN_CONTENT_IDX);
			}
			if (object.isNull(RESULT_FN_LEARN_RESULT) == false) {
				learnResult = object.getInt(RESULT_FN_LEARN_RESULT);
			}
			if (object.isNull(RESULT_FN_POINT_DISTRIBUTION_ID) == false) {
				distributionID = object.getInt(RESULT_FN_POINT_DISTRIBUTION_ID);
			}
			if (object.isNull(RESULT_FN_POINT) == false) {
				point = object.getInt(RESULT_FN_POINT);
			}
			if (object.isNull(RESULT_FN_ACCURACY_COIN) == false) {
				accuracyCoin = object.getInt(RESULT_FN_ACCURACY_COIN);
			}
			if (object.isNull(RESULT_FN_REPEAT_COIN) == false) {
				learnCoin = object.getInt(RESULT_FN_REPEAT_COIN);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Plain holder whose two flags are false unless set.
	 */
	public static class ResultResponse {
		public boolean isSuccess = false;
		public boolean isPass = false;
	}
	
	/**
	 * Adds one round of scores on top of the current totals, so repeated calls accumulate. Each
	 * value comes from the distribution table for this part type and typeID. Example: repeat rank
	 * 10, accuracy rank 2 and shootCount 3 give point += 10 + 2*3 = 16; a repeat coin of 1 gives
	 * learnCoin += 1; an accuracy coin of 5 gives accuracyCoin += 5*3 = 15.
	 */
	public void addPoint(int shootCount) {
		DistributionInfo info = TutorApp.getApplication().getDistribution();
		// Without distribution info nothing changes.
		if (info != null) {
			point += info.getDistribution(Part.PartType.getEnum(partType), typeID, DistributionInfo.PointType.REPEAT_RANK)
					+ info.getDistribution(Part.PartType.getEnum(partType), typeID, DistributionInfo.PointType.ACCURACY_RANK)*shootCount;
			learnCoin += info.getDistribution(Part.PartType.getEnum(partType), typeID, DistributionInfo.PointType.REPEAT_COIN);
			accuracyCoin += info.getDistribution(Part.PartType.getEnum(partType), typeID, DistributionInfo.PointType.ACCURACY_COIN)*shootCount;
		}
	}

	public int getPoint() {
		return point;
	}

	public void setPoint(int point) {
		this.point = point;
	}

	public int getAccuracyCoin() {
		return accuracyCoin;
	}

	public void setAccuracyCoin(int accuracyCoin) {
		this.accuracyCoin = accuracyCoin;
	}

	public int getLearnCoin() {
		return learnCoin;
	}

	public void setLearnCoin(int learnCoin) {
		this.learnCoin = learnCoin;
	}

	public int getDistributionID() {
		return distributionID;
	}

	public void setDistributionID(int distributionID) {
		this.distributionID = distributionID;
	}
	
}
