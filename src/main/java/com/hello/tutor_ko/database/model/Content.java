/*
 * Content is a plain Serializable value, with no table mapping, that describes one learning item.
 * An item has a content type, a form type, source and translated text with their languages, a
 * speaker, a sequence number and an extra JSON string. Enum-valued properties are kept as strings,
 * and each getter converts back through the matching getEnum. getExtraWords parses the "words"
 * array inside extra into Word objects through DatabaseController.makeWord.
 */
package com.hello.tutor_ko.database.model;

import com.hello.tutor_ko.audio.DTTSManager;
import com.hello.tutor_ko.audio.DTTSManager.SpeakerType;
import com.hello.tutor_ko.database.DatabaseController;
import com.hello.tutor_ko.utils.LanguageManager.Language;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Content implements Serializable {

    /**
     * Keeps the serialised form compatible across builds. Changing it makes previously serialised
     * instances fail to deserialise.
     */
    private static final long serialVersionUID = 8204163482665195836L;

    public enum ContentType implements Serializable {
        Image("image"),
        Text("text"),
        Audio("audio"),
        Ext("ext"),
        UNKNOWN("unknown");

        private final String value;

        ContentType(final String value) {
            this.value = value;
        }

        @Override
        public String toString() {
            return value;
        }

        /**
         * A case-insensitive linear scan. Null or any unmatched string returns UNKNOWN, never
         * null.
         */
        public static ContentType getEnum(final String value) {
            ContentType contentType = null;
            if (value != null) {
                for (ContentType val : values()) {
                    if (val.toString().equalsIgnoreCase(value)) {
                        contentType = val;
                        break;
                    }
                }
            }
            if (contentType == null) {
                contentType = UNKNOWN;
            }
            return contentType;
        }

        /**
         * An overload rather than an override of Object.equals. It compares string values
         * case-insensitively and throws NullPointerException on null.
         */
        public boolean equals(final ContentType value) {
            return this.value.equalsIgnoreCase(value.toString());
        }

        public boolean contains(final ContentType value) {
            return this.value.equalsIgnoreCase(value.toString());
        }
    }

    /**
     * Some values contain a slash, such as "subExample/tts", and contains relies on these
     * spellings.
     */
    public enum FormType implements Serializable {
        EXAMPLE("example"),
        SUB_EXAMPLE("subExample"),
        SUB_EXAMPLE_TTS("subExample/tts"),
        OBJ_ITEM_TTS("objItem/tts"),
        OBJ_ITEM("objItem"),
        BLANK_EX("blankEx"),
        BLANK("blank"),
        CORRECT("correct"),
        TITLE("title"),        UNKNOWN("unknown");

        private final String value;

        FormType(final String value) {
            this.value = value;
        }

        @Override
        public String toString() {
            return value;
        }

        public static FormType getEnum(final String value) {
            FormType formType = null;
            if (value != null) {
                for (FormType val : values()) {
                    if (val.toString().equalsIgnoreCase(value)) {
                        formType = val;
                        break;
                    }
                }
            }
            if (formType == null) {
                formType = UNKNOWN;
            }
            return formType;
        }

        public boolean equals(final FormType value) {
            return this.value.equalsIgnoreCase(value.toString());
        }

        /**
         * Unlike equals, this is a case-sensitive substring test.
         * SUB_EXAMPLE_TTS.contains(SUB_EXAMPLE) and BLANK_EX.contains(BLANK) are true, but
         * SUB_EXAMPLE.contains(EXAMPLE) is false because "subExample" has a capital E.
         */
        public boolean contains(final FormType value) {
            return this.value.contains(value.toString());
        }
    }
    /**
     * A holder with public fields. getExtraWords fills it through DatabaseController.makeWord.
     */
    public static class Word implements Serializable {
        public String lang;
        public String word;
        public String source;
        public String image;
    }

    private CharSequence spannableString;

    private long   contentIdx;

    /**
     * Type and form start as "unknown" and the languages as the empty string. The speaker starts
     * as index -1 with type M.
     */
    private String contentType   = ContentType.UNKNOWN.toString();
    private String formType      = FormType.UNKNOWN.toString();
    private String srcContent    = "";
    private String srcLang       = "";
    private String transContent  = "";
    private String transLang     = "";

    private int    speakerIdx    = -1;
    private String speakerType   = DTTSManager.SpeakerType.M.toString();

    private TranslateExtra transExtra = null;

    private int    sequence      = 0;
    private String extra         = "";

    public long getContentIdx() {
        return this.contentIdx;
    }

    public void setContentIdx(long idx) {
        contentIdx = idx;
    }

    /**
     * Null is stored as UNKNOWN, so the field never becomes null through this setter.
     */
    public void setContentType(final ContentType contentType) {
        if (contentType == null) {
            this.contentType = ContentType.UNKNOWN.toString();
        } else {
            this.contentType = contentType.toString();
        }
    }

    /**
     * Normalises through getEnum, so "TEXT" is stored as "text" and unmatched input as "unknown".
     */
    public void setContentType(final String contentType) {
        this.contentType = ContentType.getEnum(contentType).toString();
    }

    /**
     * Returns UNKNOWN for a null field without writing to it.
     */
    public ContentType getContentType() {
        if (this.contentType == null) {
            return ContentType.UNKNOWN;
        }
        return ContentType.getEnum(this.contentType);
    }

    public void setFormType(final FormType formType) {
        if (formType == null) {
            this.formType = FormType.UNKNOWN.toString();
        } else {
            this.formType = formType.toString();
        }
    }

    public void setFormType(final String formType) {
        this.formType = FormType.getEnum(formType).toString();
    }

    public FormType getFormType() {
        if (this.formType == null) {
            return FormType.UNKNOWN;
        }
        return FormType.getEnum(this.formType);
    }

    public void setSourceContent(final String text) {
        srcContent = text;
    }

    public String getSourceContent() {
        return this.srcContent;
    }

    /**
     * Passes even null straight to Language.getEnum, whereas the Language overload maps null to
     * UNSUPPORTED itself.
     */
    public void setSourceLanguage(final String language) {
        this.srcLang = Language.getEnum(language).toString();
    }

    public void setSourceLanguage(final Language language) {
        if (language == null) {
            this.srcLang = Language.UNSUPPORTED.toString();
        } else {
            this.srcLang = language.toString();
        }
    }

    public Language getSourceLanguage() {
        return Language.getEnum(this.srcLang);
    }

    public void setTranslateContent(final String text) {
        transContent = text;
    }

    public String getTranslateContent() {
        return this.transContent;
    }

    public void setTranslateLanguage(final String language) {
        this.transLang = Language.getEnum(language).toString();
    }

    public void setTranslateLanguage(final Language language) {
        if (language == null) {
            this.transLang = Language.UNSUPPORTED.toString();
        } else {
            this.transLang = language.toString();
        }
    }

    public Language getTranslateLanguage() {
        return Language.getEnum(this.transLang);
    }

    public void setSpeakerIdx(final int speakerIdx) {
        this.speakerIdx = speakerIdx;
    }

    public int getSpeakerIdx() {
        return this.speakerIdx;
    }

    /**
     * Null becomes SpeakerType.UNKNOWN, not the initial default M.
     */
    public void setSpeakerType(final SpeakerType speakerType) {
        if (speakerType == null) {
            this.speakerType = SpeakerType.UNKNOWN.toString();
        } else {
            this.speakerType = speakerType.toString();
        }
    }

    public void setSpeakerType(final String speakerType) {
        this.speakerType = SpeakerType.getEnum(speakerType).toString();
    }

    public SpeakerType getSpeakerType() {
        return SpeakerType.getEnum(this.speakerType);
    }

    public void setSequence(final int sequence) {
        this.sequence = sequence;
    }

    public int getSequence() {
        return this.sequence;
    }

    public void setSpannableString(final CharSequence spannableString) {
        this.spannableString = spannableString;
    }

    public CharSequence getSpannableString() {
        return this.spannableString;
    }

    public void setTransExtra(final TranslateExtra transExtra) {
        this.transExtra = transExtra;
    }

    public TranslateExtra getTransExtra() {
        return this.transExtra;
    }

    public void setExtra(final String extra) {
        this.extra = extra;
    }

    public String getExtra() {
        return this.extra;
    }

    /**
     * Returns null, not an empty list, when extra is null or empty, when "words" is absent or
     * null, or when it holds no non-empty objects. The list is created before makeWord is called,
     * so it can be empty but non-null if makeWord returns null for each object. For example,
     * {"words":[{"word":"a"}]} yields one Word when makeWord accepts it. A JSON error discards any
     * words already collected and returns null.
     */
    public ArrayList<Word> getExtraWords() {
        ArrayList<Word> arrWords = null;
        if (this.extra != null && this.extra.length() != 0) {
            try {
                JSONObject objExtra = new JSONObject(this.extra);
                if (objExtra.isNull("words") == false) {
                    // The words value is read as text and then parsed as a JSON array.
                    String strWords = objExtra.getString("words");
                    if (strWords.length() > 0) {
                        JSONArray arrWord = new JSONArray(strWords);
                        if (arrWord.length() > 0) {
                            for (int i = 0; i < arrWord.length(); i++) {
                                JSONObject objWord = arrWord.getJSONObject(i);
                                // Empty objects are skipped before the list is created, so input
                                // holding only empty objects returns null.
                                if (objWord.length() > 0) {
                                    if (arrWords == null) {
                                        arrWords = new ArrayList<>();
                                    }
                                    //word, lang, source, image
                                    Word word = DatabaseController.makeWord(objWord);
                                    if (word != null)
                                        arrWords.add(word);
                                }
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                arrWords = null;
            }
        }
        return arrWords;
    }
}
