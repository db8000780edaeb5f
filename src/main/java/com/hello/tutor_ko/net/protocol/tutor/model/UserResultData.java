/*
 * Caches a user's learning results for one class: sorted sets of book, chapter and part
 * identifiers, plus a sorted map from key text to a LearnResult. The save key is derived from
 * classID and userID through makeSaveKey when the object is built. Later setClassID or setUserID
 * calls therefore leave it unchanged. UserResultDeserializer rebuilds instances from a Gson tree
 * and goes through the constructor, so saveKey is derived again. LearnResult can also be built
 * from an org.json object that uses its own key names.
 */
package com.hello.tutor_ko.net.protocol.tutor.model;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.hello.tutor_ko.utils.Utils;

import java.lang.reflect.Type;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

import org.json.JSONException;
import org.json.JSONObject;

public class UserResultData extends BaseLocalModel
{
    /**
     * Key names used by LearnResult when it reads an org.json object.
     */
    public static final String RESULT_FN_PART_TYPE = "part_type";
    public static final String RESULT_FN_PART_SEQUENCE = "part_sequence";
    public static final String RESULT_FN_GROUP_SEQUENCE = "group_sequence";
    public static final String RESULT_FN_CONTENT_IDX = "content_idx";

    private long classID;
    private long userID;
    /**
     * TreeSet keeps the identifiers sorted and drops duplicates; the sets stay null until a setter
     * or the deserializer assigns them.
     */
    private TreeSet<String> mapBook;
    private TreeSet<String> mapChapter;
    private TreeSet<String> mapPart;
    /**
     * Ordered by key as text, so "10" sorts before "9".
     */
    private TreeMap<String, LearnResult> mapGroup;

    public UserResultData(long classID, long userID)
    {
        this.classID = classID;
        this.userID = userID;
        // Computed once here; changing the ids later leaves saveKey as it was.
        saveKey = makeSaveKey(classID, userID);
    }

    /**
     * Joins the decimal ids and a fixed suffix before passing them to Utils.makeUID; classID 7 and
     * userID 42 give the input "742get_learn_result".
     */
    public static String makeSaveKey(long classID, long userID)
    {
        return Utils.makeUID(String.valueOf(classID) + String.valueOf(userID) + "get_learn_result");
    }

    public long getClassID()
    {
        return classID;
    }

    public void setClassID(long classID)
    {
        this.classID = classID;
    }

    public long getUserID()
    {
        return userID;
    }

    public void setUserID(long userID)
    {
        this.userID = userID;
    }

    public TreeSet<String> getMapBook()
    {
        return mapBook;
    }

    public void setMapBook(TreeSet<String> mapBook)
    {
        this.mapBook = mapBook;
    }

    public TreeSet<String> getMapChapter()
    {
        return mapChapter;
    }

    public void setMapChapter(TreeSet<String> mapChapter)
    {
        this.mapChapter = mapChapter;
    }

    public TreeSet<String> getMapPart()
    {
        return mapPart;
    }

    public void setMapPart(TreeSet<String> mapPart)
    {
        this.mapPart = mapPart;
    }

    public TreeMap<String, LearnResult> getMapGroup()
    {
        return mapGroup;
    }

    public void setMapGroup(TreeMap<String, LearnResult> mapGroup)
    {
        this.mapGroup = mapGroup;
    }

    /**
     * Rebuilds a UserResultData from a Gson tree whose keys match the class's field names:
     * classID, userID, mapBook, mapChapter, mapPart and mapGroup. The object is created through
     * the constructor so that saveKey is derived from the ids again.
     */
    public static class UserResultDeserializer implements JsonDeserializer<UserResultData>
    {
        @Override
        public UserResultData deserialize(JsonElement je, Type type, JsonDeserializationContext jdc) throws JsonParseException
        {
            JsonObject jsonObject = je.getAsJsonObject();
            Gson gson = new GsonBuilder().setPrettyPrinting().create();

            // Both ids default to 0 when their keys are absent.
            long classID = 0;
            long userID = 0;

            JsonElement jsonEleClassID = jsonObject.get("classID");
            if (jsonEleClassID != null)
            {
                // Read with getAsInt and then widened to long.
                classID = jsonEleClassID.getAsInt();
            }

            JsonElement jsonEleUserID = jsonObject.get("userID");
            if (jsonEleUserID != null)
            {
                userID = jsonEleUserID.getAsInt();
            }

            // Created only after both ids are known, because the constructor derives saveKey from
            // them.
            UserResultData result = new UserResultData(classID, userID);

            JsonElement jsonEleMapBook = jsonObject.get("mapBook");
            if (jsonEleMapBook != null)
            {
                JsonArray jaMapBook = jsonEleMapBook.getAsJsonArray();
                if (jaMapBook != null)
                {
                    // Each array becomes a fresh sorted set, and repeated entries collapse to one.
                    // A missing key leaves the field null, not empty. A value that is not an array
                    // makes getAsJsonArray throw IllegalStateException, which ends
                    // deserialization.
                    result.mapBook = new TreeSet<>();
                    for (int i=0; i<jaMapBook.size(); i++)
                    {
                        JsonElement eleBook = jaMapBook.get(i);
                        result.mapBook.add(eleBook.getAsString());
                    }
                }
            }

            JsonElement jsonEleMapChapter = jsonObject.get("mapChapter");
            if (jsonEleMapChapter != null)
            {
                JsonArray jaMapChapter = jsonEleMapChapter.getAsJsonArray();
                if (jaMapChapter != null)
                {
                    result.mapChapter = new TreeSet<>();
                    for (int i=0; i<jaMapChapter.size(); i++)
                    {
                        JsonElement eleChapter = jaMapChapter.get(i);
                        result.mapChapter.add(eleChapter.getAsString());
                    }
                }
            }

            JsonElement jsonEleMapPart = jsonObject.get("mapPart");
            if (jsonEleMapPart != null)
            {
                JsonArray jaMapPart = jsonEleMapPart.getAsJsonArray();
                if (jaMapPart != null)
                {
                    result.mapPart = new TreeSet<>();
                    for (int i=0; i<jaMapPart.size(); i++)
                    {
                        JsonElement elementMapGroup = jaMapPart.get(i);
                        result.mapPart.add(elementMapGroup.getAsString());
                    }
                }
            }

            JsonElement jsonElementMapGroup = jsonObject.get("mapGroup");
            if (jsonElementMapGroup != null)
            {
                JsonObject jsonEleMapGroup = jsonElementMapGroup.getAsJsonObject();
                // Each entry's value goes to Gson, which fills LearnResult by matching Java field
                // names such as bookUID and partSequence. The org.json keys read by
                // makeResultFromJSONObject, such as type_id, part_sequence and groupUID, do not
                // apply on this path.
                result.mapGroup = new TreeMap<>();
                for (Map.Entry<String,JsonElement> entry : jsonEleMapGroup.entrySet())
                {
                    result.mapGroup.put(entry.getKey(), gson.fromJson(entry.getValue(), LearnResult.class));
                }
            }

            return result;
        }
    }

    /**
     * One learning position: book, chapter, part and content group identifiers with sequence
     * numbers and a content index. It is built either from an org.json object through
     * makeResultFromJSONObject or by Gson through field names.
     */
    public static class LearnResult
    {
        private int scenarioType;
        private String bookUID;
        private String chapterUID;
        private String partUID;
        private String partType;
        private int partSequence;
        private String contentGroupUID;
        private int contentGroupSequence;
        private long contentIdx;

        /**
         * A null object leaves every field at its default: 0 for numbers and null for text.
         */
        public LearnResult(JSONObject jsonObject)
        {
            if (jsonObject != null)
            {
                makeResultFromJSONObject(jsonObject);
            }
        }

        public String getBookUID()
        {
            return bookUID;
        }

        public void setBookUID(String bookUID)
        {
            this.bookUID = bookUID;
        }

        public String getChapterUID()
        {
            return chapterUID;
        }

        public void setChapterUID(String chapterUID)
        {
            this.chapterUID = chapterUID;
        }

        public String getPartUID()
        {
            return partUID;
        }

        public void setPartUID(String partUID)
        {
            this.partUID = partUID;
        }

        public int getPartSequence()
        {
            return partSequence;
        }

        public void setPartSequence(int partSequence)
        {
            this.partSequence = partSequence;
        }

        public String getPartType()
        {
            return partType;
        }

        public void setPartType(String partType)
        {
            this.partType = partType;
        }

        public String getContentGroupUID()
        {
            return contentGroupUID;
        }

        public void setContentGroupUID(String contentGroupUID)
        {
            this.contentGroupUID = contentGroupUID;
        }

        public int getContentGroupSequence()
        {
            return contentGroupSequence;
        }

        public void setContentGroupSequence(int contentGroupSequence)
        {
            this.contentGroupSequence = contentGroupSequence;
        }

        public long getContentIdx()
        {
            return contentIdx;
        }

        public void setContentIdx(long contentIdx)
        {
            this.contentIdx = contentIdx;
        }

        /**
         * Reads mixed key styles: snake case for type_id, part_sequence, group_sequence and
         * content_idx, and camel case for the identifiers. Every key is optional, since isNull
         * treats a missing key and a JSON null alike.
         */
        private void makeResultFromJSONObject(JSONObject jsonObject)
        {
            try
            {
                if(!jsonObject.isNull("type_id"))
                {
                    scenarioType = jsonObject.getInt("type_id");
                }

                if(!jsonObject.isNull("bookUID"))
                {
                    bookUID = jsonObject.getString("bookUID");
                }

                if(!jsonObject.isNull("chapterUID"))
                {
                    chapterUID = jsonObject.getString("chapterUID");
                }

                if(!jsonObject.isNull("partUID"))
                {
                    partUID = jsonObject.getString("partUID");
                }

                if(!jsonObject.isNull("partType"))
                {
                    partType = jsonObject.getString("partType");
                }

                if(!jsonObject.isNull(RESULT_FN_PART_SEQUENCE))
                {
                    partSequence = jsonObject.getInt(RESULT_FN_PART_SEQUENCE);
                }

                if(!jsonObject.isNull(RESULT_FN_GROUP_SEQUENCE))
                {
                    contentGroupSequence = jsonObject.getInt(RESULT_FN_GROUP_SEQUENCE);
                }

                if(!jsonObject.isNull("groupUID"))
                {
                    // Stored in contentGroupUID even though the JSON key is groupUID.
                    contentGroupUID = jsonObject.getString("groupUID");
                }

                if(!jsonObject.isNull(RESULT_FN_CONTENT_IDX))
                {
                    contentIdx = jsonObject.getLong(RESULT_FN_CONTENT_IDX);
                }
            }
            catch(JSONException e)
            {
                // A wrong-typed value stops reading at that key; fields assigned earlier keep
                // their values and the rest stay unchanged.
                e.printStackTrace();
            }
        }
    }
}
