/*
 * Maps the supported languages to short codes and locales through the Language enum, and gives out
 * a lazily created singleton. Each constant's code comes from java.util.Locale ("ko", "en",
 * "zh_CN", "ja"). toString, the equals and contains overloads, and the index lookups all work on
 * that code. An unknown code falls back to UNSUPPORTED in getEnum and to -1 in getEnumIndex.
 */
package com.hello.tutor_ko.utils;

import android.content.Context;

import java.io.Serializable;
import java.util.Locale;

public class LanguageManager {
    public final static String KOR_LANGUAGE = Locale.KOREAN.getLanguage();
    public final static String ENG_LANGUAGE = Locale.ENGLISH.getLanguage();
    public final static String CHN_LANGUAGE = Locale.SIMPLIFIED_CHINESE.toString();
    public final static String JPN_LANGUAGE = Locale.JAPANESE.getLanguage();

    private final static Locale[] LANGUAGE_LOCALE = {
            new Locale(Locale.KOREAN.toString(), Locale.KOREA.toString()),
            new Locale(Locale.ENGLISH.toString(), Locale.US.toString()),
            new Locale(Locale.CHINESE.toString(), Locale.CHINA.toString()),
            new Locale(Locale.JAPANESE.toString(), Locale.JAPAN.toString())
    };

    private static LanguageManager gInstance = null;

    public static int DISPLAY_LANGUAGE_DEFAULT = -1;

    private final String TAG = getClass().getSimpleName();

    private Context context = null;

    /**
     * Creates the single instance on the first call. The method is synchronized, so concurrent
     * first calls share one object.
     */
    public static synchronized LanguageManager getInstance() {
        if (gInstance == null) {
            gInstance = new LanguageManager();
        }
        return gInstance;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Returns the enum position for an exact, case-sensitive code. For example, "en" gives 1 and
     * "EN" gives -1.
     */
    public int getDtTTSLanguageIndex(String lang) {
        return Language.getEnumIndex(lang);
    }

    public enum Language implements Serializable {
        KOR(KOR_LANGUAGE, LANGUAGE_LOCALE[0]),
        ENG(ENG_LANGUAGE, LANGUAGE_LOCALE[1]),
        CHN(CHN_LANGUAGE, LANGUAGE_LOCALE[2]),
        JPN(JPN_LANGUAGE, LANGUAGE_LOCALE[3]),
        UNSUPPORTED("unsupport", null);

        private final String value;
        private final Locale locale;

        private Language(final String value, Locale locale) {
            this.value = value;
            this.locale = locale;
        }

        /**
         * Matches the code case-insensitively, so "KO" returns KOR; null or an unknown code
         * returns UNSUPPORTED.
         */
        public static Language getEnum(String typeString) {
            for (Language type : values()) {
                if (type.toString().equalsIgnoreCase(typeString)) {
                    return type;
                }
            }

            return UNSUPPORTED;
        }

        //Enum 타입 순서정보(인덱스)를 가져온다

        public static int getEnumIndex(String type) {
            Language[] types = Language.values().clone();
            for (int i = 0; i < types.length; i++) {
                String temp = types[i].toString();
                if (temp.equals(type)) {
                    return i;
                }
            }
            return -1;
        }

        public static int getSize() {
            return Language.values().length;
        }

        @Override
        public String toString() {
            return this.value;
        }

        /**
         * These overloads do not override Object.equals, so a call whose argument is typed as
         * Object uses the enum's identity equality instead.
         */
        public boolean equals(String contentType) {
            return value.equals(contentType);
        }

        public boolean equals(Language language) {
            return value.equals(language.toString());
        }

        /**
         * A substring test on the code: CHN.contains("zh") is true because CHN's code is "zh_CN".
         */
        public boolean contains(Language type) {
            return value.contains(type.toString());
        }

        public boolean contains(String type) {
            return value.contains(type);
        }

        /**
         * Position of the first constant with this code, which equals the ordinal as long as the
         * codes stay distinct.
         */
        public int getIndex() {
            Language[] types = Language.values().clone();
            for (int i = 0; i < types.length; i++) {
                String temp = types[i].toString();
                if (temp.equals(value)) {
                    return i;
                }
            }
            return -1;
        }

        /**
         * Gives the language name from the paired Locale, in the device's default locale.
         * UNSUPPORTED has no locale, so it returns its code.
         */
        public String getDisplayName() {
            return (locale != null) ? locale.getDisplayLanguage() : value;
        }

        public boolean isUnsupported() {
            return value.equals(UNSUPPORTED.toString());
        }
    }
}
