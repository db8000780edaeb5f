/*
 * Gives local models Gson-based persistence in the app preferences. save() writes the object as
 * pretty-printed JSON under its saveKey, and the static loaders read a fixed key back and rebuild
 * a typed object, returning null when nothing is stored. The clear helpers overwrite those keys
 * with null, and one also resets the saved_org flag. A separate pair of methods stores and loads
 * string sets under a caller-given key.
 */
package com.hello.tutor_ko.net.protocol.tutor.model;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.hello.tutor_ko.application.TutorApp;
import com.hello.tutor_ko.file.FileCache;
import com.hello.tutor_ko.utils.Preferences;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.TreeSet;

public class BaseLocalModel implements Serializable{
	
	/**
	 * Subclasses replace this in their constructors; models that keep the default share one
	 * preference slot and overwrite each other.
	 */
	protected String saveKey = "key_default"; 
	
	/**
	 * Gson writes every non-static, non-transient field, including saveKey itself, and the same
	 * string is returned so callers can reuse it.
	 */
	public String save() {
		Preferences mPreferences = new Preferences();
		// Convert the object to a string
		Gson gson = new GsonBuilder()
		.setPrettyPrinting()
		.create();
		String stringObj = gson.toJson(this);
		
		// Save it in a preference Editor
		mPreferences.set( saveKey, stringObj);
		
		return stringObj;
	}
	
	@Override
	public String toString() {
		// Produces the same pretty-printed JSON that save() stores, without writing anything.
		Gson gson = new GsonBuilder()
				.setPrettyPrinting()
				.create();
				
			return gson.toJson(this);
	
	}
	/**
	 * Null input gives null with no Gson call; subclasses reach it through their own name, as in
	 * UserInfo.create, which is this same static method.
	 */
	public static <T> T create(String json, Class<T> t) {
		Object obj = null;
		if(json != null) {
			Gson gson = new GsonBuilder()
			.setPrettyPrinting()
			.create();
		
			obj = gson.fromJson(json, t);
		}
		return (T)obj;
	}
	/**
	 * Like the other loaders, this returns null whenever the preference lookup returns null for
	 * its key, so callers must handle a missing object.
	 */
	public static TokenTutor getTutorTokenFromSerialize() {
		Preferences mPreferences = new Preferences();
		String tokenSerialize = mPreferences.get( "token_tutor", null);
		TokenTutor token = null;
		if(tokenSerialize != null) {
			token = BaseLocalModel.create(tokenSerialize, TokenTutor.class);
		}
		return token;
	}
	
	public static void clearTutorToken() {
		Preferences mPreferences = new Preferences();
		mPreferences.set("token_tutor", null);
	}
	public static Organization getOrganizationFromSerialize() {
		Preferences mPreferences = new Preferences();
		String orgSerialize = mPreferences.get( "org_data", null);
		Organization org = null;

		if(orgSerialize != null) {
			org = BaseLocalModel.create(orgSerialize, Organization.class);
		}
		return org;
	}
	
	/**
	 * Besides the stored organization, this resets the saved_org flag to false.
	 */
	public static void clearOrganization() {
		Preferences mPreferences = new Preferences();
		mPreferences.set("org_data", null);
		mPreferences.set("saved_org", false);
	}

	public static ClassInfo getClassInfoFromSerialize() {
		Preferences mPreferences = new Preferences();
		String classSerialize = mPreferences.get( "class_data", null);

		ClassInfo classInfo = null;

		if(classSerialize != null) {
			classInfo = BaseLocalModel.create(classSerialize, ClassInfo.class);
		}

		return classInfo;
	}

	public static void clearClassInfo() {
		Preferences mPreferences = new Preferences();
		mPreferences.set("class_data", null);
	}
	public static UserInfo getUserInfoFromSerialize() {
		Preferences mPreferences = new Preferences();
		String userSerialize = mPreferences.get( "user_data", null);

		UserInfo userInfo = null;

		if(userSerialize != null) {
			userInfo = UserInfo.create(userSerialize, UserInfo.class);
		}

		return userInfo;
	}
	
	public static void clearUserInfo() {
		Preferences mPreferences = new Preferences();
		mPreferences.set("user_data", null);

        FileCache.deleteAllFileInDir(FileCache.getVoiceRecordOutputPath(TutorApp.getApplication()));
    }
	
	public static MyPageInfoExt getMyPageInfoExtFromSerialize() {
		Preferences mPreferences = new Preferences();
		String info = mPreferences.get( "my_page_ext_data", null);

		MyPageInfoExt pageInfo = null;

		if(info != null) {
			pageInfo =  MyPageInfoExt.create(info, MyPageInfoExt.class);
		}

		return pageInfo;
	}
	public static void clearMyPageInfo() {
		Preferences mPreferences = new Preferences();
		mPreferences.set("my_page_data", null);
	}
	/**
	 * The key is built from the current user's class and user IDs, so each user in each class has
	 * a separate stored result. With no current user, nothing is read and null is returned. The
	 * stored JSON is parsed by the registered UserResultDeserializer rather than by Gson's default
	 * field mapping.
	 */
	public static UserResultData getUserResultDataFromSerialize() {
		Preferences mPreferences = new Preferences();

		UserResultData result = null;

		UserInfo userInfo = TutorApp.getApplication().getUserInfo();
		if (userInfo!=null) {
			String resultKey = UserResultData.makeSaveKey(userInfo.getClassID(), userInfo.getUserID());
			String resultSerial = mPreferences.get(resultKey, null);
			if(resultSerial != null) {
				GsonBuilder builder = new GsonBuilder();
				builder.registerTypeAdapter(UserResultData.class, new UserResultData.UserResultDeserializer());
				Gson gson = builder.create();
				result = gson.fromJson(resultSerial, UserResultData.class);
			}
		}

		return result;
	}

	public static UpdateInfo getUpdateInfoFromSerialize() {
		Preferences preferences = new Preferences();
		UpdateInfo updateInfo = null;

		String updateSerialize = preferences.get("update_info", null);
		if (updateSerialize!=null) {
			updateInfo = BaseLocalModel.create(updateSerialize, UpdateInfo.class);
		}

		return updateInfo;
	}

    public static DistributionInfo getDistributionFromSerialize() {
        Preferences preferences = new Preferences();
        DistributionInfo distInfo = null;

        String updateSerialize = preferences.get("distribution", null);
        if (updateSerialize!=null) {
            distInfo = DistributionInfo.create(updateSerialize, DistributionInfo.class);
        }

        return distInfo;
    }

    public static AchieveInfo getAchieveFromSerialize() {
        Preferences preferences = new Preferences();
        AchieveInfo distInfo = null;

        String updateSerialize = preferences.get("achieve", null);
        if (updateSerialize!=null) {
            // DistributionInfo.create is the inherited static create, so the result is still an
            // AchieveInfo, built from the achieve key that AchieveInfo uses when saving.
            distInfo = DistributionInfo.create(updateSerialize, AchieveInfo.class);
        }

        return distInfo;
    }
	
	public static void clearUpdateInfo() {
		Preferences preferences = new Preferences();
		preferences.set("update_info", null);
	}

    public static String saveList(String key, TreeSet<String> listStringObj) {
        Preferences mPreferences = new Preferences();
        // Convert the object to a string
        Gson gson = new GsonBuilder()
                .setPrettyPrinting()
                .create();
        // The TypeToken keeps the TreeSet<String> element type for Gson; the JSON is stored under
        // the caller's key and returned.
        Type listOfTestObject = new TypeToken<TreeSet<String>>(){}.getType();
        String stringObj = gson.toJson(listStringObj, listOfTestObject);

        // Save it in a preference Editor
        mPreferences.set(key, stringObj);

        return stringObj;
    }

    public static TreeSet<String> loadList(String key) {
        TreeSet<String> resultList = null;
        Preferences mPreferences = new Preferences();
        Gson gson = new GsonBuilder()
                .setPrettyPrinting()
                .create();

        String stringData = mPreferences.get(key, null);
        if(stringData != null) {
            // With the same type token, Gson rebuilds a TreeSet, so loaded strings come back
            // sorted and without duplicates; an unset key gives null rather than an empty set.
            Type listOfTestObject = new TypeToken<TreeSet<String>>(){}.getType();
            resultList = gson.fromJson(stringData, listOfTestObject);
        }

        return resultList;
    }

    public static void clearList(String key) {
    }
}
