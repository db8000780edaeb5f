/*
 * Holds one app version record read from a JSON response and turns its dotted version text into an
 * integer for comparison. The JSON constructor sets saveKey for BaseLocalModel and then copies
 * each present key into its field. isUpdate is never read from JSON and only changes through
 * setIsUpdate.
 */
package com.hello.tutor_ko.net.protocol.tutor.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * UpdateInfo.java
 * 업데이트 정보 데이터 객체
 */

public class UpdateInfo extends BaseLocalModel
{
    /**
     * JSON keys of the version record, read by makeUpdateInfoFromJSONObject.
     */
    public static final String VERSION_TYPE = "app_version_type";
    public static final String VERSION_USE = "app_version_use";
    public static final String VERSION_OS = "app_version_os";
    public static final String VERSION_KEY = "app_version_key";
    public static final String VERSION_REGDATE = "app_version_regdate";
    public static final String VERSION_URL = "app_version_url";
    public static final String VERSION_ID = "app_version_id";
    public static final String VERSION_DESC = "app_version_desc";

    /**
     * Numeric fields stay 0 and text fields stay null when their key is absent or JSON null.
     */
    private int type;
    private int use;
    private String os;
    private String key;
    private String regdate;
    private String url;
    private int id;
    private String desc;

    /**
     * Not part of the JSON; false until a caller sets it through setIsUpdate.
     */
    private boolean isUpdate;

    /**
     * saveKey is a fixed string, so every instance shares one storage key.
     */
    public UpdateInfo(JSONObject jsonObject)
    {
        saveKey = "update_info";

        if(jsonObject != null)
        {
            makeUpdateInfoFromJSONObject(jsonObject);
        }
    }

    /**
     * @function  makeUpdateInfoFromJSONObject
     * @param jsonObject Object
     * @return void - json Object value read
     */
    public void makeUpdateInfoFromJSONObject(JSONObject jsonObject)
    {
        // A value of the wrong type, such as text where getInt expects a number, throws and ends
        // parsing there. Fields read before it keep their new values.
        try
        {
            if(!jsonObject.isNull(VERSION_TYPE))
            {
                type = jsonObject.getInt(VERSION_TYPE);
            }

            if(!jsonObject.isNull(VERSION_USE))
            {
                use = jsonObject.getInt(VERSION_USE);
            }

            if(!jsonObject.isNull(VERSION_OS))
            {
                os = jsonObject.getString(VERSION_OS);
            }

            if(!jsonObject.isNull(VERSION_KEY))
            {
                key = jsonObject.getString(VERSION_KEY);
            }

            if(!jsonObject.isNull(VERSION_REGDATE))
            {
                regdate = jsonObject.getString(VERSION_REGDATE);
            }

            if(!jsonObject.isNull(VERSION_ID))
            {
                id = jsonObject.getInt(VERSION_ID);
            }

            if(!jsonObject.isNull(VERSION_URL))
            {
                url = jsonObject.getString(VERSION_URL);
            }

            if(!jsonObject.isNull(VERSION_DESC))
            {
                desc = jsonObject.getString(VERSION_DESC);
            }

        }
        catch(JSONException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * @function  getType
     * @return int - 업데이트 타입
     */
    public int getType()
    {
        return type;
    }

    /**
     * @function  setType
     * @param type 업데이트 타입
     * @return void
     */
    public void setType(int type)
    {
        this.type = type;
    }

    /**
     * @function  isUse
     * @return  boolean - 공개 여부
     */
    public boolean isUse()
    {

        // Only exactly 1 counts as true; 0, 2 or a missing key give false.
        return (use == 1) ? true : false;
    }

    /**
     * @function  setUse
     * @param use 공개 여부(1 이면 공개)
     * @return void
     */
    public void setUse(int use)
    {
        this.use = use;
    }

    /**
     * @function  getOs
     * @return String - 적용 OS
     */
    public String getOs()
    {
        return os;
    }

    /**
     * @function  setOs
     * @param os 적용 OS
     * @return void
     */
    public void setOs(String os)
    {
        this.os = os;
    }

    /**
     * @function  getKey
     * @return String - 적용 버전
     */
    public String getKey()
    {
        return key;
    }

    /**
     * 점으로 구분된 버전 문자열을 이어 붙여 정수로 변환한다. 변환할 수 없으면 -1.
     */
    public int getKeyToInteger()
    {
        String version = "";
        int retKey = -1;

        if (key != null)
        {
            // Worked: "1.2.3" splits into 1, 2, 3 and joins to "123", giving 123. Both "1.10" and
            // "11.0" give 110, because the dots are dropped without padding the parts.
            String[] arrayStr = key.split("\\.");

            if (arrayStr != null)
            {
                for (String ver : arrayStr)
                {
                    version += ver;
                }

                // An empty key splits to one empty string and "." splits to no parts, so version
                // stays empty and -1 is returned.
                if (version.length() > 0)
                {
                    try
                    {
                        // Non-digit parts such as "1.0b", or joined digits beyond int range such
                        // as "3000.0000.000" (eleven digits), raise NumberFormatException and
                        // yield -1.
                        retKey = Integer.valueOf(version);
                    }
                    catch (NumberFormatException e)
                    {
                        retKey = -1;
                    }
                }
            }
        }

        return retKey;
    }

    /**
     * @function  setKey
     * @param key 적용 버전
     * @return void
     */
    public void setKey(String key)
    {
        this.key = key;
    }

    /**
     * @function  getRegdate
     * @return String - 등록일
     */
    public String getRegdate()
    {
        return regdate;
    }

    /**
     * @function  setRegdate
     * @param regdate 등록일
     * @return void
     */
    public void setRegdate(String regdate)
    {
        this.regdate = regdate;
    }

    /**
     * @function  getUrl
     * @return String - 업데이트 링크
     */
    public String getUrl()
    {
        return url;
    }

    /**
     * @function  setUrl
     * @param url 업데이트 링크
     * @return void
     */
    public void setUrl(String url)
    {
        this.url = url;
    }

    /**
     * @function  getId
     * @return int - 버전 ID
     */
    public int getId()
    {
        return id;
    }

    /**
     * @function  setId
     * @param id 버전 ID
     * @return void
     */
    public void setId(int id)
    {
        this.id = id;
    }

    /**
     * @function  getDesc
     * @return String - 업데이트 설명
     */
    public String getDesc()
    {
        return desc;
    }

    /**
     * @function  setDesc
     * @param desc 업데이트 설명
     * @return void
     */
    public void setDesc(String desc)
    {
        this.desc = desc;
    }

    /**
     * @function  isUpdate
     * @return boolean - 업데이트 여부
     */
    public boolean isUpdate()
    {
        return isUpdate;
    }

    /**
     * @function  setIsUpdate
     * @param isUpdate 업데이트 여부
     * @return void
     */
    public void setIsUpdate(boolean isUpdate)
    {
        this.isUpdate = isUpdate;
    }
}
