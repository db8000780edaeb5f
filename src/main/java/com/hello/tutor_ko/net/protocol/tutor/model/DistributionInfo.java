/*
 * Holds coin and rank values for each learning part and reading scenario, parsed from a JSON
 * object and looked up by part, scenario and point kind. The constructor sets the base class's
 * save key and, when given a non-null object, fills the int fields through makeFromJSONObject.
 * getDistribution then reads those fields through nested switches keyed by Part.PartType,
 * Scenario.ScenarioType and PointType. Any value that was never parsed stays 0, and so does the
 * result of a lookup for any combination with no matching field.
 */
package com.hello.tutor_ko.net.protocol.tutor.model;

import com.hello.tutor_ko.activity.learn.scenario.Scenario;
import com.hello.tutor_ko.database.model.Part;

import org.json.JSONException;
import org.json.JSONObject;

public class DistributionInfo extends BaseLocalModel {
    /**
     * JSON keys read by makeFromJSONObject, in seven groups of four (word, basic, dial, echo,
     * shadow, read, quiz), each holding a repeat coin, a repeat rank and a second coin/rank pair.
     * For read the second pair uses "wcpm" keys and for quiz it uses "score" keys, not "accuracy".
     */
    public static final String WORD_REPEAT_COIN = "word_repeat_coin";
    public static final String WORD_REPEAT_RANK = "word_repeat_rank";
    public static final String WORD_ACCURACY_COIN = "word_accuracy_coin";
    public static final String WORD_ACCURACY_RANK = "word_accuracy_rank";

    public static final String BASIC_REPEAT_COIN = "basic_repeat_coin";
    public static final String BASIC_REPEAT_RANK = "basic_repeat_rank";
    public static final String BASIC_ACCURACY_COIN = "basic_accuracy_coin";
    public static final String BASIC_ACCURACY_RANK = "basic_accuracy_rank";

    public static final String DIAL_REPEAT_COIN = "dial_repeat_coin";
    public static final String DIAL_REPEAT_RANK = "dial_repeat_rank";
    public static final String DIAL_ACCURACY_COIN = "dial_accuracy_coin";
    public static final String DIAL_ACCURACY_RANK = "dial_accuracy_rank";

    public static final String ECHO_REPEAT_COIN = "echo_repeat_coin";
    public static final String ECHO_REPEAT_RANK = "echo_repeat_rank";
    public static final String ECHO_ACCURACY_COIN = "echo_accuracy_coin";
    public static final String ECHO_ACCURACY_RANK = "echo_accuracy_rank";

    public static final String SHADOW_REPEAT_COIN = "shadow_repeat_coin";
    public static final String SHADOW_REPEAT_RANK = "shadow_repeat_rank";
    public static final String SHADOW_ACCURACY_COIN = "shadow_accuracy_coin";
    public static final String SHADOW_ACCURACY_RANK = "shadow_accuracy_rank";

    public static final String READ_REPEAT_COIN = "read_repeat_coin";
    public static final String READ_REPEAT_RANK = "read_repeat_rank";
    public static final String READ_WCPM_COIN = "read_wcpm_coin";
    public static final String READ_WCPM_RANK = "read_wcpm_rank";

    public static final String QUIZ_REPEAT_COIN = "quiz_repeat_coin";
    public static final String QUIZ_REPEAT_RANK = "quiz_repeat_rank";
    public static final String QUIZ_SCORE_COIN = "quiz_score_coin";
    public static final String QUIZ_SCORE_RANK = "quiz_score_rank";

    /**
     * Filled from "point_distribution_id", which has no constant; stays 0 when that key is absent.
     */
    private int id;

    /**
     * One field per key constant above, each set only from its matching key and otherwise left at
     * 0. The read pair readWCoin/readWRank comes from the wcpm keys and quizSCoin/quizSRank from
     * the score keys.
     */
    private int wordRCoin;
    private int wordRRank;
    private int wordACoin;
    private int wordARank;
    private int basicRCoin;
    private int basicRRank;
    private int basicACoin;
    private int basicARank;
    private int dialRCoin;
    private int dialRRank;
    private int dialACoin;
    private int dialARank;
    private int echoRCoin;
    private int echoRRank;
    private int echoACoin;
    private int echoARank;
    private int shadowRCoin;
    private int shadowRRank;
    private int shadowACoin;
    private int shadowARank;
    private int readRCoin;
    private int readRRank;
    private int readWCoin;
    private int readWRank;
    private int quizRCoin;
    private int quizRRank;
    private int quizSCoin;
    private int quizSRank;

    /**
     * Selects which of a group's four values getDistribution returns. The ACCURACY kinds return
     * the wcpm values for the READ scenario and the score values for Quiz, because those groups
     * have no accuracy keys.
     */
    public enum PointType {
        REPEAT_RANK,
        REPEAT_COIN,
        ACCURACY_RANK,
        ACCURACY_COIN
    }

    /**
     * With a null argument no parsing happens, so every value and the id read as 0 until
     * makeFromJSONObject is called directly.
     */
    public DistributionInfo(JSONObject data) {
        super();
        // saveKey is inherited from BaseLocalModel, so its use is decided there; this class only
        // sets it to "distribution".
        saveKey = "distribution";

        if (data != null) {
            makeFromJSONObject(data);
        }
    }

    /**
     * Can be called again on an existing instance. Keys that are absent or JSON null are skipped,
     * so the earlier value of that field is kept rather than reset to 0.
     */
    public void makeFromJSONObject(JSONObject data) {
        try {
            // isNull is true both for a missing key and for an explicit JSON null, so this one
            // check covers both cases before getInt runs.
            if (!data.isNull(WORD_REPEAT_COIN)) {
                // getInt also accepts a numeric string such as "7" and truncates a double such as
                // 7.9 to 7; other values throw JSONException.
                wordRCoin = data.getInt(WORD_REPEAT_COIN);
            }
            if (!data.isNull(WORD_REPEAT_RANK)) {
                wordRRank = data.getInt(WORD_REPEAT_RANK);
            }
            if (!data.isNull(WORD_ACCURACY_COIN)) {
                wordACoin = data.getInt(WORD_ACCURACY_COIN);
            }
            if (!data.isNull(WORD_ACCURACY_RANK)) {
                wordARank = data.getInt(WORD_ACCURACY_RANK);
            }

            if (!data.isNull(BASIC_REPEAT_COIN)) {
                basicRCoin = data.getInt(BASIC_REPEAT_COIN);
            }
            if (!data.isNull(BASIC_REPEAT_RANK)) {
                basicRRank = data.getInt(BASIC_REPEAT_RANK);
            }
            if (!data.isNull(BASIC_ACCURACY_COIN)) {
                basicACoin = data.getInt(BASIC_ACCURACY_COIN);
            }
            if (!data.isNull(BASIC_ACCURACY_RANK)) {
                basicARank = data.getInt(BASIC_ACCURACY_RANK);
            }

            if (!data.isNull(DIAL_REPEAT_COIN)) {
                dialRCoin = data.getInt(DIAL_REPEAT_COIN);
            }
            if (!data.isNull(DIAL_REPEAT_RANK)) {
                dialRRank = data.getInt(DIAL_REPEAT_RANK);
            }
            if (!data.isNull(DIAL_ACCURACY_COIN)) {
                dialACoin = data.getInt(DIAL_ACCURACY_COIN);
            }
            if (!data.isNull(DIAL_ACCURACY_RANK)) {
                dialARank = data.getInt(DIAL_ACCURACY_RANK);
            }

            if (!data.isNull(ECHO_REPEAT_COIN)) {
                echoRCoin = data.getInt(ECHO_REPEAT_COIN);
            }
            if (!data.isNull(ECHO_REPEAT_RANK)) {
                echoRRank = data.getInt(ECHO_REPEAT_RANK);
            }
            if (!data.isNull(ECHO_ACCURACY_COIN)) {
                echoACoin = data.getInt(ECHO_ACCURACY_COIN);
            }
            if (!data.isNull(ECHO_ACCURACY_RANK)) {
                echoARank = data.getInt(ECHO_ACCURACY_RANK);
            }

            if (!data.isNull(SHADOW_REPEAT_COIN)) {
                shadowRCoin = data.getInt(SHADOW_REPEAT_COIN);
            }
            if (!data.isNull(SHADOW_REPEAT_RANK)) {
                shadowRRank = data.getInt(SHADOW_REPEAT_RANK);
            }
            if (!data.isNull(SHADOW_ACCURACY_COIN)) {
                shadowACoin = data.getInt(SHADOW_ACCURACY_COIN);
            }
            if (!data.isNull(SHADOW_ACCURACY_RANK)) {
                shadowARank = data.getInt(SHADOW_ACCURACY_RANK);
            }

            if (!data.isNull(READ_REPEAT_COIN)) {
                readRCoin = data.getInt(READ_REPEAT_COIN);
            }
            if (!data.isNull(READ_REPEAT_RANK)) {
                readRRank = data.getInt(READ_REPEAT_RANK);
            }
            if (!data.isNull(READ_WCPM_COIN)) {
                readWCoin = data.getInt(READ_WCPM_COIN);
            }
            if (!data.isNull(READ_WCPM_RANK)) {
                readWRank = data.getInt(READ_WCPM_RANK);
            }

            if (!data.isNull(QUIZ_REPEAT_COIN)) {
                quizRCoin = data.getInt(QUIZ_REPEAT_COIN);
            }
            if (!data.isNull(QUIZ_REPEAT_RANK)) {
                quizRRank = data.getInt(QUIZ_REPEAT_RANK);
            }
            if (!data.isNull(QUIZ_SCORE_COIN)) {
                quizSCoin = data.getInt(QUIZ_SCORE_COIN);
            }
            if (!data.isNull(QUIZ_SCORE_RANK)) {
                quizSRank = data.getInt(QUIZ_SCORE_RANK);
            }

            // The id is read last, so a JSONException from any earlier key leaves it unset.
            if (!data.isNull("point_distribution_id")) {
                id = data.getInt("point_distribution_id");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the stored value for the given part and point kind; scenarioTypeID matters only when
     * part is Reading. Example: (Reading, ID of READ, ACCURACY_COIN) returns readWCoin, parsed
     * from "read_wcpm_coin". Any unmatched combination returns 0, which cannot be told apart from
     * a parsed 0.
     */
    public int getDistribution(Part.PartType part, int scenarioTypeID, PointType type) {
        // The ID is converted for every part, even though only the Reading branch uses the result.
        Scenario.ScenarioType scenarioType = Scenario.ScenarioType.getEnum(scenarioTypeID);
        // Default result, returned whenever no case below assigns a value.
        int distribution = 0;

        // A part type outside the five cases here leaves the result at 0. A null part would throw
        // NullPointerException, since switching on a null enum does.
        switch (part) {
            case WORD:
                switch (type) {
                    case REPEAT_RANK:
                        distribution = wordRRank;
                        break;
                    case REPEAT_COIN:
                        distribution = wordRCoin;
                        break;
                    case ACCURACY_RANK:
                        distribution = wordARank;
                        break;
                    case ACCURACY_COIN:
                        distribution = wordACoin;
                        break;
                }
                break;
            case BASIC:
                switch (type) {
                    case REPEAT_RANK:
                        distribution = basicRRank;
                        break;
                    case REPEAT_COIN:
                        distribution = basicRCoin;
                        break;
                    case ACCURACY_RANK:
                        distribution = basicARank;
                        break;
                    case ACCURACY_COIN:
                        distribution = basicACoin;
                        break;
                }
                break;
            case Dialogue:
                switch (type) {
                    case REPEAT_RANK:
                        distribution = dialRRank;
                        break;
                    case REPEAT_COIN:
                        distribution = dialRCoin;
                        break;
                    case ACCURACY_RANK:
                        distribution = dialARank;
                        break;
                    case ACCURACY_COIN:
                        distribution = dialACoin;
                        break;
                }
                break;
            case Reading:
                // Switching on a null scenarioType throws NullPointerException, so for Reading the
                // ID must convert to a non-null ScenarioType. A scenario type other than ECHO,
                // SHADOW or READ leaves the result at 0.
                switch (scenarioType) {
                    case ECHO:
                        switch (type) {
                            case REPEAT_RANK:
                                distribution = echoRRank;
                                break;
                            case REPEAT_COIN:
                                distribution = echoRCoin;
                                break;
                            case ACCURACY_RANK:
                                distribution = echoARank;
                                break;
                            case ACCURACY_COIN:
                                distribution = echoACoin;
                                break;
                        }
                        break;
                    case SHADOW:
                        switch (type) {
                            case REPEAT_RANK:
                                distribution = shadowRRank;
                                break;
                            case REPEAT_COIN:
                                distribution = shadowRCoin;
                                break;
                            case ACCURACY_RANK:
                                distribution = shadowARank;
                                break;
                            case ACCURACY_COIN:
                                distribution = shadowACoin;
                                break;
                        }
                        break;
                    case READ:
                        switch (type) {
                            case REPEAT_RANK:
                                distribution = readRRank;
                                break;
                            case REPEAT_COIN:
                                distribution = readRCoin;
                                break;
                            // For READ the accuracy kinds map to the wcpm fields.
                            case ACCURACY_RANK:
                                distribution = readWRank;
                                break;
                            case ACCURACY_COIN:
                                distribution = readWCoin;
                                break;
                        }
                        break;
                }
                break;
            case Quiz:
                switch (type) {
                    case REPEAT_RANK:
                        distribution = quizRRank;
                        break;
                    case REPEAT_COIN:
                        distribution = quizRCoin;
                        break;
                    // For Quiz the accuracy kinds map to the score fields.
                    case ACCURACY_RANK:
                        distribution = quizSRank;
                        break;
                    case ACCURACY_COIN:
                        distribution = quizSCoin;
                        break;
                }
                break;
        }

        return distribution;
    }

    /**
     * Returns the parsed "point_distribution_id", or 0 if that key was never read.
     */
    public int getId() {
        return id;
    }
}
