/*
 * Holds one spelling-check result: the source text, a corrected version, a description, and two
 * integer fields, reason and pos. makeSpelledContent fills the fields from a JSON object, and
 * makeSpannableContent appends a styled rendering to a builder, choosing the text and color from
 * reason. Instances are Serializable, and the fixed serialVersionUID keeps serialized forms
 * compatible as long as the fields stay the same.
 */
package com.hello.tutor_ko.net.protocol.chat.model;

import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;

import com.hello.tutor_ko.R;
import com.hello.tutor_ko.application.TutorApp;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class SpelledContent implements Serializable {

    private static final long serialVersionUID = -4473516623038216757L;

    private static final String SPELLED_FN_IS_SPELLED = "isSpelled";
    private static final String SPELLED_FN_SOURCE_CONTENT = "sourceContent";
    private static final String SPELLED_FN_SPELLED_CONTENT = "spelledContent";
    private static final String SPELLED_FN_DESCRIPTION = "spelledDescription";
    private static final String SPELLED_FN_REASON = "spelledReason";
    private static final String SPELLED_FN_POS = "spelledPosition";

    /**
     * Defaults to false when the key is absent; reason and pos default to 0 in the same way.
     */
    private boolean isSpelled = false;
    private String sourceContent;
    private String spelledContent;
    private String description;
    private int reason;
    private int pos;

    public SpelledContent() {
    }

    /**
     * Parsing errors are caught inside, so the constructor doesn't throw and leaves unset fields
     * at their defaults.
     */
    public SpelledContent(JSONObject jsonObject) {
        makeSpelledContent(jsonObject);
    }

    public boolean isSpelled() {
        return isSpelled;
    }

    public void setIsSpelled(boolean isSpelled) {
        this.isSpelled = isSpelled;
    }

    public String getSourceContent() {
        return sourceContent;
    }

    public void setSourceContent(String sourceContent) {
        this.sourceContent = sourceContent;
    }

    public String getSpelledContent() {
        return spelledContent;
    }

    public void setSpelledContent(String spelledContent) {
        this.spelledContent = spelledContent;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getReason() {
        return reason;
    }

    public void setReason(int reason) {
        this.reason = reason;
    }

    public int getPos() {
        return pos;
    }

    public void setPos(int pos) {
        this.pos = pos;
    }

    /**
     * Each key is read only if present, so a partial object fills just those fields. One try wraps
     * all the reads, so a value of the wrong type, such as a non-numeric string under
     * spelledReason, stops parsing there: earlier fields are kept and later ones stay unset.
     */
    public void makeSpelledContent(JSONObject jsonObject) {
        try {
            if (jsonObject.has(SPELLED_FN_IS_SPELLED)) {
                isSpelled = jsonObject.getBoolean(SPELLED_FN_IS_SPELLED);
            }

            if (jsonObject.has(SPELLED_FN_SOURCE_CONTENT)) {
                sourceContent = jsonObject.getString(SPELLED_FN_SOURCE_CONTENT);
            }

            if (jsonObject.has(SPELLED_FN_SPELLED_CONTENT)) {
                spelledContent = jsonObject.getString(SPELLED_FN_SPELLED_CONTENT);
            }

            if (jsonObject.has(SPELLED_FN_DESCRIPTION)) {
                description = jsonObject.getString(SPELLED_FN_DESCRIPTION);
            }

            if (jsonObject.has(SPELLED_FN_REASON)) {
                reason = jsonObject.getInt(SPELLED_FN_REASON);
            }

            if (jsonObject.has(SPELLED_FN_POS)) {
                pos = jsonObject.getInt(SPELLED_FN_POS);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends to the given builder, or to a new one when it is null, and returns it so several
     * items can be rendered into one text.
     */
    private SpannableStringBuilder makeSpannableContent(SpannableStringBuilder spannableStringBuilder) {
        // Both colors are resolved from application resources on every call.
        int colorRed = TutorApp.getApplication().getResources().getColor(R.color.color_12);
        int colorBlue = TutorApp.getApplication().getResources().getColor(R.color.color_05);
        SpannableString spannableString;

        if (null == spannableStringBuilder) {
            spannableStringBuilder = new SpannableStringBuilder();
        }

        // Code -1 appends sourceContent unstyled. Codes 2, 3, 4 and 6 show spelledContent
        // underlined in the colorRed color. Any other value, including the default 0, shows
        // sourceContent underlined in colorBlue.
        switch (reason) {
            case -1 :
                spannableStringBuilder.append(sourceContent);
                break;
            case 2 :
            case 3 :
            case 4 :
            case 6 :
                // The spans cover the whole string, from 0 to its length, so spelledContent must
                // be set for these codes.
                spannableString = new SpannableString(spelledContent);
                // SPAN_EXCLUSIVE_EXCLUSIVE keeps text appended next to this piece from taking on
                // its color or underline.
                spannableString.setSpan(new ForegroundColorSpan(colorRed), 0, spelledContent.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new UnderlineSpan(), 0, spelledContent.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableStringBuilder.append(spannableString);
                break;
            default :
                spannableString = new SpannableString(sourceContent);
                spannableString.setSpan(new ForegroundColorSpan(colorBlue), 0, sourceContent.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new UnderlineSpan(), 0, sourceContent.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableStringBuilder.append(spannableString);
                break;
        }

        return spannableStringBuilder;
    }
}
