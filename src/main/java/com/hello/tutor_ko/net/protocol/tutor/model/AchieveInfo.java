/*
 * Holds a student's achievement counters, parsed from a server JSON object and stored locally as
 * JSON under the key achieve, the same key the achievement loader in the base model reads. The
 * constructor sets that key and, given non-null JSON, fills the counters. The parser can also be
 * called again later on the same object to merge in another reply. Saving and reloading go through
 * the inherited Gson serialization, which also carries the id, registration time, login and grade
 * counters that have no accessors here.
 */
package com.hello.tutor_ko.net.protocol.tutor.model;

import org.json.JSONException;
import org.json.JSONObject;

public class AchieveInfo extends BaseLocalModel{
    /**
     * JSON key names read by the parser; the word, speak and sentence counts each have a plain and
     * a level variant.
     */
    public static final String ACHIEVE_FN_WORD = "achieve_word";
    public static final String ACHIEVE_FN_SPEAK = "achieve_speak";
    public static final String ACHIEVE_FN_SENTENCE = "achieve_sentence";
    public static final String ACHIEVE_FN_LV_WORD = "achieve_level_word";
    public static final String ACHIEVE_FN_LV_SPEAK = "achieve_level_speak";
    public static final String ACHIEVE_FN_LV_SENTENCE = "achieve_level_sentence";
    public static final String ACHIEVE_FN_LV_PASS = "achieve_level_pass";
    public static final String ACHIEVE_FN_EXCELLENT = "achieve_excellent";
    public static final String ACHIEVE_FN_OOPSGOOD = "achieve_oopsgood";
    /**
     * Misspelled variant of the level-word key; when both it and the correct key are present, the
     * parser reads it second, so its value wins.
     */
    public static final String ACHIEVE_FN_VL_WORD = "achieve_levle_word";

    private int speak;
    private int word;
    private int sentence;
    private int lvspeak;
    private int lvword;
    private int lvsentence;
    private int lvpass;
    private int excellent;
    private int goodoops;
    private int achieve_id;
    /**
     * Read with getLong, unlike the other parsed fields, so it can hold values beyond the int
     * range.
     */
    private long achieve_regdate;
    private int achieve_login;
    private int achieve_grade1;
    private int achieve_grade2;
    private int achieve_grade3;
    private int achieve_grade4;
    private int achieve_grade5;

    public AchieveInfo(JSONObject jsonData) {
        super();
        // Set before parsing so that a later save() writes under the key that
        // getAchieveFromSerialize reads.
        saveKey = "achieve";
        if(jsonData != null) {
            makeAchieveListFromJSONObject(jsonData);
        }
    }

    /**
     * Each key is read only when present and not JSON null, so absent keys keep the current value,
     * which is zero on a fresh object. All reads share one try block. If a value can't be read as
     * a number, say achieve_oopsgood holds the text abc, speak through excellent are already set.
     * In that case goodoops and the achieve_id through achieve_grade5 fields keep their old
     * values.
     */
    public void makeAchieveListFromJSONObject(JSONObject jsonObject){
        try {
            if(!jsonObject.isNull(ACHIEVE_FN_SPEAK)) {
                speak = jsonObject.getInt(ACHIEVE_FN_SPEAK);
            }
            if(!jsonObject.isNull(ACHIEVE_FN_WORD)) {
                word = jsonObject.getInt(ACHIEVE_FN_WORD);
            }
            if(!jsonObject.isNull(ACHIEVE_FN_SENTENCE)) {
                sentence = jsonObject.getInt(ACHIEVE_FN_SENTENCE);
            }
            if(!jsonObject.isNull(ACHIEVE_FN_LV_SPEAK)) {
                lvspeak = jsonObject.getInt(ACHIEVE_FN_LV_SPEAK);
            }
            if(!jsonObject.isNull(ACHIEVE_FN_LV_WORD)) {
                lvword = jsonObject.getInt(ACHIEVE_FN_LV_WORD);
            }
            // Misspelled key variant of the level word count
            if(!jsonObject.isNull(ACHIEVE_FN_VL_WORD)) {
                lvword = jsonObject.getInt(ACHIEVE_FN_VL_WORD);
            }
            if(!jsonObject.isNull(ACHIEVE_FN_LV_SENTENCE)) {
                lvsentence = jsonObject.getInt(ACHIEVE_FN_LV_SENTENCE);
            }
            if(!jsonObject.isNull(ACHIEVE_FN_LV_PASS)) {
                lvpass = jsonObject.getInt(ACHIEVE_FN_LV_PASS);
            }
            if(!jsonObject.isNull(ACHIEVE_FN_EXCELLENT)) {
                excellent = jsonObject.getInt(ACHIEVE_FN_EXCELLENT);
            }
            if(!jsonObject.isNull(ACHIEVE_FN_OOPSGOOD)) {
                goodoops = jsonObject.getInt(ACHIEVE_FN_OOPSGOOD);
            }
            if(!jsonObject.isNull("achieve_id")) {
                achieve_id = jsonObject.getInt("achieve_id");
            }
            if(!jsonObject.isNull("achieve_regdate")) {
                achieve_regdate = jsonObject.getLong("achieve_regdate");
            }
            if(!jsonObject.isNull("achieve_login")) {
                achieve_login = jsonObject.getInt("achieve_login");
            }
            if(!jsonObject.isNull("achieve_grade1")) {
                achieve_grade1 = jsonObject.getInt("achieve_grade1");
            }
            if(!jsonObject.isNull("achieve_grade2")) {
                achieve_grade2 = jsonObject.getInt("achieve_grade2");
            }
            if(!jsonObject.isNull("achieve_grade3")) {
                achieve_grade3 = jsonObject.getInt("achieve_grade3");
            }
            if(!jsonObject.isNull("achieve_grade4")) {
                achieve_grade4 = jsonObject.getInt("achieve_grade4");
            }
            if(!jsonObject.isNull("achieve_grade5")) {
                achieve_grade5 = jsonObject.getInt("achieve_grade5");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public int getSpeak() {
        return speak;
    }

    public void setSpeak(int speak) {
        this.speak = speak;
    }

    public int getWord() {
        return word;
    }

    public void setWord(int word) {
        this.word = word;
    }

    public int getSentence() {
        return sentence;
    }

    public void setSentence(int sentence) {
        this.sentence = sentence;
    }

    public int getLvspeak() {
        return lvspeak;
    }

    public void setLvspeak(int lvspeak) {
        this.lvspeak = lvspeak;
    }

    public int getLvword() {
        return lvword;
    }

    public void setLvword(int lvword) {
        this.lvword = lvword;
    }

    public int getLvsentence() {
        return lvsentence;
    }

    public void setLvsentence(int lvsentence) {
        this.lvsentence = lvsentence;
    }

    public int getLvpass() {
        return lvpass;
    }

    public void setLvpass(int lvpass) {
        this.lvpass = lvpass;
    }

    public int getExcellent() {
        return excellent;
    }

    public void setExcellent(int excellent) {
        this.excellent = excellent;
    }

    public int getGoodoops() {
        return goodoops;
    }

    /**
     * The parameter name differs from the field, but the value goes to goodoops, which the parser
     * fills from the achieve_oopsgood key.
     */
    public void setGoodoops(int oopsgood) {
        this.goodoops = oopsgood;
    }

}
