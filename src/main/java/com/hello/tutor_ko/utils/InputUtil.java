/*
 * Static text helpers that normalise typed or recognised text, decide whether an answer counts as
 * correct, split text into sentences and words, and build padded letter sets for puzzles.
 * Correctness goes through isCorrect: while isScoreMode is set it compares the recognition score
 * with BASE_SCORE, and otherwise it compares normalised sentences. getSourceTextColor reuses the
 * same threshold to pick a colour. The fill helpers pad a given set of letters or characters with
 * unused ones in random order.
 */
package com.hello.tutor_ko.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.Patterns;

import com.hello.tutor_ko.R;
import com.hello.tutor_ko.audio.RecognizeData;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Locale;

public class InputUtil {
    // 정답 채점 기준 점수
    private static boolean isScoreMode = true;
    /**
     * Pass mark for RecognizeData.getScore(): 57 or more counts as correct in isCorrectScore and
     * gets the success colour in getSourceTextColor, while 56 fails. The field is public and not
     * final, so changing it moves both.
     */
    public static int BASE_SCORE = 57;

    private static final String[] alpha = new String[]{"A", "B", "C", "D", "E", "F",
            "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S"};

    /**
     * Drawable ids in A-to-Z order, 26 entries, so getAlphabetImage can index the array by the
     * letter minus 'A'.
     */
    private static final int arrAlphabet[] = {

            R.drawable.img_alpha_a,
            R.drawable.img_alpha_b,
            R.drawable.img_alpha_c,
            R.drawable.img_alpha_d,
            R.drawable.img_alpha_e,
            R.drawable.img_alpha_f,
            R.drawable.img_alpha_g,
            R.drawable.img_alpha_h,
            R.drawable.img_alpha_i,
            R.drawable.img_alpha_j,
            R.drawable.img_alpha_k,
            R.drawable.img_alpha_l,
            R.drawable.img_alpha_m,
            R.drawable.img_alpha_n,
            R.drawable.img_alpha_o,
            R.drawable.img_alpha_p,
            R.drawable.img_alpha_q,
            R.drawable.img_alpha_r,
            R.drawable.img_alpha_s,
            R.drawable.img_alpha_t,
            R.drawable.img_alpha_u,
            R.drawable.img_alpha_v,
            R.drawable.img_alpha_w,
            R.drawable.img_alpha_x,
            R.drawable.img_alpha_y,
            R.drawable.img_alpha_z
    };

    /**
     * Removes newlines and every run of whitespace, so an empty string or one made only of spaces,
     * tabs or line breaks gives true. For example, " \n\t" reduces to "" and returns true.
     */
    public static boolean isOnlyBlank(String str) {
        str = str.replace("\n"," ");
        str = str.replaceAll("\\s+", "");
        return str.equals("");
    }

    /**
     * Returns true only when the last character is '.', ',', '?', '!' or a newline. Any other last
     * character, or an empty string, gives false.
     */
    public static boolean finishIsLastCharacter(String str) {
        boolean isLast = false;

        if (!str.equals("")) {
            if (str != null && 0 < str.length()) {
                char lastChar = str.charAt(str.length() - 1);

                switch (lastChar) {
                    // 문장부호일 경우
                    case '.':
                    case ',':
                    case '?':
                    case '!':
                    case '\n':
                        isLast = true;
                        break;
                    default:
                        str += ".";
                        break;
                }
            }
        }

        return isLast;
    }

    // 특수문자로만 이루어진 문자열인지 확인
    public static boolean isOnlySpecialCharacter(String input) {
        // Deletes each listed punctuation mark in turn and returns true when nothing is left,
        // which includes empty input. Spaces, letters, digits, '-' and '`' are not in the list, so
        // "?! " leaves a space and returns false.
        boolean isOnly = false;
        String temp_input = input;
        String filter_word[] = {"\n", "\r", "\\.", "\\?", "\\/", "\\>", "\\~", "\\!", "\\@", "\\#",
                "\\$", "\\%", "\\^", "\\&", "\\*", "\\(", "\\)", "\\_", "\\+", "\\=", "\\|", "\\\\",
                "\\}", "\\]", "\\{", "\\[", "\\\"", "\\'", "\\:", "\\;", "\\<", "\\,", "\\>", "\\.",
                "\\?", "\\/"};

        for (int i = 0; i < filter_word.length; i++) {
            temp_input = temp_input.replaceAll(filter_word[i], "");
        }

        if (temp_input.length() <= 0) {
            isOnly = true;
        }

        return isOnly;
    }

    @SuppressLint("DefaultLocale")
    public static String getOnlyAlphaAndDigits(String input) {
        // Keeps only the characters in the bracket class, which covers Hangul syllables, digits
        // and ASCII letters, then lower-cases the result. For example, "Hello, World!" becomes
        // "helloworld".
        return input.replaceAll("[^가-힣xfe0-9a-zA-Z]+", "").toLowerCase().trim();
    }

    public static String getOnlyDigits(String input) {
        // Deletes every non-digit, so "a1-b2" gives "12" and input with no digits gives "".
        return input.replaceAll("\\D", "").toLowerCase(Locale.getDefault());
    }

    @SuppressLint("DefaultLocale")
    public static String getCharacterAndSomeSpecial(String input) {
        // Replaces each run of characters outside the class (Hangul, digits, ASCII letters, ! ? ,
        // . ' and whitespace) with one space, then trims the ends. For example, "hi~~there#"
        // becomes "hi there".
        return input.replaceAll("[^가-힣xfe0-9a-zA-Z!?,.'\\s]+", " ").trim();
    }

    public static boolean isCorrect(RecognizeData recognizeData) {
        boolean is = false;

        if (recognizeData != null) {
            if (isScoreMode) {
                is = isCorrectScore(recognizeData);
            } else {
                is = isCorrectSentence(recognizeData, false);
            }
        }

        return is;
    }

    public static boolean isCorrectSentence(RecognizeData recognizeData, boolean isAddBlank) {
        String src = recognizeData.getSourceContent();
        // A missing recognition result becomes an empty string, which the overload below treats as
        // incorrect.
        String dst = (recognizeData.getResultContent() != null) ? recognizeData.getResultContent() : "";

        return isCorrectSentence(src, dst, isAddBlank);
    }

    /**
     * Both strings must be non-empty. With isAddBlank, only spaces are removed before a
     * case-insensitive compare, so punctuation must match and "Hello." against "hello" is false.
     * Without it, both strings pass through getOnlyAlphaAndDigits, so "Hello, world!" and "hello
     * world" both reduce to "helloworld" and match.
     */
    public static boolean isCorrectSentence(String src, String dst, boolean isAddBlank) {
        boolean is = false;

        if ((src != null && 0 != src.length()) &&
                (dst != null && 0 != dst.length())) {
            if (isAddBlank) {
                if (src.replace(" ", "").equalsIgnoreCase(dst.replace(" ", ""))) {
                    is = true;
                }
            } else {
                if (getOnlyAlphaAndDigits(src).equalsIgnoreCase(getOnlyAlphaAndDigits(dst))) {
                    is = true;
                }
            }
        }

        return is;
    }

    /**
     * Decides by score alone; the recognised text is not compared.
     */
    public static boolean isCorrectScore(RecognizeData recognizeData) {
        boolean is = false;

        if (recognizeData != null) {
            LogUtil.d("isCorrect", "Score : " + recognizeData.getScore());
            if (recognizeData.getScore() >= BASE_SCORE) {
                is = true;
            }
        }

        return is;
    }

    /**
     * True when whitespace splitting gives more than one token. split drops trailing empty tokens
     * but keeps a leading one, so " hi" counts as two tokens and returns true.
     */
    public static boolean isSentence(String content) {
        boolean is = false;

        if (content != null && 0 != content.length()) {
            String words[] = content.toString().split("\\s+");

            if (1 < words.length) {
                is = true;
            }
        }

        return is;
    }

    /**
     * Uses the same tokenising as isSentence. Null or empty input gives 0, and "a b " gives 2.
     */
    public static int getWordCount(String content) {
        String words[] = null;
        int length = 0;

        if (content != null && 0 != content.length()) {
            words = content.toString().split("\\s+");

            length = words.length;
        }

        return length;
    }

    /**
     * Compares the two texts word by word, ignoring case, up to the shorter word count. It returns
     * an empty builder once any position differs, and null when every compared word matches.
     */
    public static SpannableStringBuilder checkAnswer(String translated, String content) {
        String arrTrans[] = translated.split("\\s+");
        String arrContent[] = content.split("\\s+");

        SpannableStringBuilder spBuilder = null;

        for (int i = 0; i < arrContent.length; i++) {
            if (arrTrans.length > i && !(arrContent[i].equalsIgnoreCase(arrTrans[i]))) {
                if (null == spBuilder) {
                    spBuilder = new SpannableStringBuilder();
                }
            }
        }

        return spBuilder;
    }

    /**
     * Splits on runs of '!', '?' and '.', then reattaches the one character that follows each
     * piece in the original text. For "Hi! How are you?", the pieces "Hi" and " How are you"
     * become "Hi!" and " How are you?". "Wow!!" keeps a single '!', and text made only of these
     * marks yields no pieces, so the method returns null.
     */
    public static String[] getSplitSentence(String allSentence) {
        String regex = "[\\!\\?\\.]+";

        String[] split = allSentence.split(regex);

        if (null == split || 0 == split.length) {
            split = null;
        } else {
            int index = 0;
            String temp;
            // 문장부호를 찾아 해당 문장 뒤에 추가
            for (int i = 0; i < split.length; i++) {
                temp = split[i];

                index = allSentence.indexOf(temp, index);

                int end = index + temp.length();
                // 마지막 문장이 문장부호로 끝나지 않을 수 있음
                if (end < allSentence.length()) {
                    char puncture = allSentence.charAt(end);
                    temp += puncture;
                }

                split[i] = temp;
            }
        }

        return split;
    }

    /**
     * Null or empty input comes back as is; otherwise only the first character changes case, so
     * "Apple" becomes "apple".
     */
    public static final String asLowerCaseFirstChar(String target) {
        if (target != null && target.length() != 0) {
            return new StringBuilder()
                    .append(Character.toLowerCase(target.charAt(0)))
                    .append(target.length() > 1 ? target.substring(1) : "")
                    .toString();
        }

        return target;
    }

    public static final String asUpperCaseFirstChar(String target) {
        if (target != null && target.length() != 0) {
            return new StringBuilder()
                    .append(Character.toUpperCase(target.charAt(0)))
                    .append(target.length() > 1 ? target.substring(1) : "")
                    .toString();
        }
        return target;
    }

    /**
     * Rewrites each '%' that is not followed by two hex digits as "%25" before URL-decoding, so
     * stray percent signs survive as text: "50% off" becomes "50%25 off" and decodes back to "50%
     * off". URLDecoder also turns '+' into a space. Null or empty input is returned unchanged.
     */
    public static String decodeUTF8(String txt) throws UnsupportedEncodingException {
        if (null != txt && 0 != txt.length()) {
            txt = txt.replaceAll("%(?![0-9a-fA-F]{2})", "%25");
            txt = URLDecoder.decode(txt, "UTF-8");
        }

        return txt;
    }

    // convert : 0 = 그대로, 1 = 소문자, 2 = 대문자, 그 외 = 대문자
    public static final String[] stringToCharArray(String str, int convert) {
        // Returns one single-character string per char, or null for an empty string. For example,
        // "aB" with convert 1 gives ["a", "b"].
        char chrArr[] = str.toCharArray();
        String strArr[] = null;

        if (null != chrArr && 0 < chrArr.length) {
            strArr = new String[chrArr.length];

            int index = 0;
            for (char chr : chrArr) {
                switch (convert) {
                    case 0:
                        strArr[index] = String.valueOf(chr);
                        break;
                    case 1:
                        strArr[index] = String.valueOf(chr).toLowerCase(Locale.getDefault());
                        break;
                    case 2:
                        strArr[index] = String.valueOf(chr).toUpperCase(Locale.getDefault());
                        break;
                    default:
                        strArr[index] = String.valueOf(chr).toUpperCase(Locale.getDefault());
                }

                index++;
            }
        }

        return strArr;
    }

    // 전달받은 알파벳 배열을 사용되지 않은 다른 알파벳으로 필요한 길이만큼 채움
    public static final ArrayList<String> fillAlphabetWord(String[] arrAlpha, int needSize) {
        // 사용 중인 알파벳 체크해두기
        LinkedHashSet<String> existAlpha = new LinkedHashSet<>(Arrays.asList(arrAlpha));

        // For ["C","A","T"] and needSize 5, two of the 23 letters not in the input are appended
        // after a copy of the input. If needSize is at or below the input length, the copy comes
        // back unchanged. needSize must not exceed the input length plus the count of unused
        // letters, or the get call runs past arrExchange.
        ArrayList<String> arrExchange = new ArrayList<>();
        // A : 65 ~ Z : 90
        for (char i = 'A'; i <= 'Z'; i++) {
            if (existAlpha.add(Character.toString(i))) {
                arrExchange.add(Character.toString(i));
            }
        }
        // 사용되지 않은 알파벳 배열 섞기
        Collections.shuffle(arrExchange);

        ArrayList<String> arrWord = new ArrayList<>(Arrays.asList(arrAlpha));

        // 기존 단어의 길이
        int basicLen = arrWord.size();
        // 필요한 길이만큼 변경한 알파벳 삽입하기
        for (int i = arrWord.size(); i < needSize; i++) {
            // 길이 만큼 삽입
            arrWord.add(arrExchange.get(i - basicLen));
        }

        return arrWord;
    }

    /**
     * Same padding as fillAlphabetWord, but drawn from the characters of sbHangle, each used once,
     * so it stops short of needSize when sbHangle has too few unused characters.
     * Returns null when either input is null or sbHangle is empty.
     */
    public static ArrayList<String> fillHangleWord(String[] arrHangle, StringBuffer sbHangle, int needSize) {
        ArrayList<String> arrWord = null;

        if (null != arrHangle && null != sbHangle && 0 != sbHangle.length()) {
            // 기존 완성된 글자 체크해두기
            LinkedHashSet<String> existHan = new LinkedHashSet<>(Arrays.asList(arrHangle));

            // 사용되지 않은 글자 모으기
            ArrayList<String> arrNot = new ArrayList<>();
            for (int i = 0; i < sbHangle.length(); i++) {
                String strHan = sbHangle.substring(i, i + 1);

                // The set add fails for any character already in arrHangle or seen earlier in
                // sbHangle, so arrNot holds each unused character once. sbHangle is read one
                // UTF-16 unit at a time.
                if (existHan.add(strHan)) {
                    arrNot.add(strHan);
                }
            }

            // 사용되지 않은 글자 섞기
            Collections.shuffle(arrNot);

            // 기존 완성된 글자
            arrWord = new ArrayList<>(Arrays.asList(arrHangle));
            // 기존 단어의 길이
            int basicLen = arrWord.size();

            // 필요한 길이만큼 사용되지 않은 글자 삽입하기
            for (int i = arrWord.size(); i < needSize && i - basicLen < arrNot.size(); i++) {
                // 길이 만큼 삽입
                arrWord.add(arrNot.get(i - basicLen));
            }
        }

        return arrWord;
    }

    /**
     * Removes the span from the first '(' to the last ')' inclusive, and also any other occurrence
     * of that exact span, so "apple (red) pie" becomes "apple  pie" with two spaces left. Text is
     * returned as is when it has fewer than two characters, no '(', or its last ')' before the
     * first '('.
     */
    public static String filterWordInBracket(String src) {
        if (null != src && src.length() >= 2) {
            int startIdx = src.indexOf("(");

            if (startIdx != -1) {
                int endIdx = src.lastIndexOf(")");

                if (endIdx > startIdx) {
                    String used = src.substring(startIdx, endIdx + 1);

                    src = src.replace(used, "");
                }
            }
        }

        return src;
    }

    /**
     * Null or empty input is rejected before the Android EMAIL_ADDRESS pattern, which must match
     * the whole text.
     */
    public static boolean isValidEmail(CharSequence target) {
        if (TextUtils.isEmpty(target)) {
            return false;
        }
        else {
            return Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }


    /**
     * Upper-cases the first character and indexes arrAlphabet by its distance from 'A', so "b" and
     * "B" both map to index 1. The first character must be a letter from A to Z. Null or empty
     * input returns 0.
     */
    public static final int getAlphabetImage(String alphabet) {
        int imgResId = 0;

        if (null != alphabet && 0 != alphabet.length()) {
            char []c = alphabet.toUpperCase().toCharArray();

            imgResId = arrAlphabet[c[0]-'A'];
        }

        return imgResId;
    }

    /**
     * Gives the fail colour when the data has a count above 0 and a score below BASE_SCORE, and
     * the success colour when it has a count and a score at or above it. Null data or a count of 0
     * gives the normal colour. For example, count 1 with score 60 is success, and with score 40 it
     * is fail.
     */
    public static int getSourceTextColor(Context context, RecognizeData recognizeData) {
        int success = context.getResources().getColor(R.color.color_14);
        int fail = context.getResources().getColor(R.color.color_24);
        int normal = context.getResources().getColor(R.color.color_05);

        int color = success;

        if (recognizeData != null && recognizeData.getCount() > 0) {
            if (recognizeData.getScore() < BASE_SCORE) {
                color = fail;
            }
        } else {
            color = normal;
        }

        return color;
    }
}
