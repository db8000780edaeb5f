/*
 * Holds only compile-time constants: string keys grouped by prefix, and two nested holders of int
 * codes. Every field is static final and set from a literal, so the compiler copies each value
 * into any class that reads it, and a changed value reaches such a class only after it is
 * recompiled. Several constants in different groups share one string value. Where they meet in one
 * map, Bundle or store they name the same entry, and renaming one value leaves the others
 * unchanged.
 */
package com.hello.tutor_ko.utils;

/**
 * Being final, the class cannot be subclassed, but it still has the implicit public constructor,
 * so instances can be made even though it holds no instance state.
 */
public final class StringKey {

    /**
     * Each PREF_ value from here to PREF_ADMIN_LIST differs from the rest of that group, so no two
     * of them collide in one store. A lookup matches the exact string, including case.
     */
    public static final String PREF_DEFAULT = "key_default";
    public static final String PREF_POST_LEARN_RESULT = "post_learn_result";
    public static final String PREF_GET_LEARN_RESULT = "get_learn_result";
    /**
     * These three values are camelCase while most neighbouring PREF_ values are snake_case. Any
     * lookup must use the same casing.
     */
    public static final String PREF_LAST_BOOK_NAME="lastBookName";
    public static final String PREF_LAST_CHAPTER_NAME="lastChapterName";
    public static final String PREF_LAST_PART_NAME="lastPartName";
    public static final String PREF_SET_REPEAT = "set_repeat";             //반복학습 여부
    public static final String PREF_SET_AUTO_NEXT = "set_auto_next";       //자동다음 여부
    public static final String PREF_SET_PLAY_RECORD = "set_play_record";   //파트 자동 재생 여부
    public static final String PREF_SET_TTS_SPEED = "set_tts_speed";       //TTS 스피드
    /**
     * The same strings as CONSTANT_TRANSLATE_LANGUAGE and EXTRA_TRANSLATE_LANGUAGE, and as
     * CONSTANT_SOURCE_LANGUAGE and EXTRA_SOURCE_LANGUAGE.
     */
    public static final String PREF_TRANSLATE_LANGUAGE = "translateLanguage";
    public static final String PREF_SOURCE_LANGUAGE = "sourceLanguage";
    /**
     * Its value is not built from the words of its name. Code that reads the entry depends on the
     * value only.
     */
    public static final String PREF_TEST_KEY = "text_login";
    /**
     * PREF_TOKEN_TUTOR and KEY_TUTOR_TOKEN hold the same two words in reverse order, so they are
     * different strings and address separate entries.
     */
    public static final String PREF_TOKEN_TUTOR = "token_tutor";
    public static final String PREF_ETRI_DB_VERSION = "etri_db_ver";
    public static final String PREF_DIOTEK_DB_VERSION = "diotek_db_ver";
    public static final String PREF_NOTICE_MESSAGE = "notice_message";
    public static final String PREF_UPDATE_INFO = "update_info";
    public static final String PREF_TUTORIAL_DILAOGE_01 = "tutor_dialoge_01";

    /**
     * Any entry already written under one of these strings is found again only by that exact
     * string, so changing a value here loses access to it.
     */
    public static final String PREF_KEEP_LOGIN = "keep_login";
    public static final String PREF_USER_DATA = "user_data";
    public static final String PREF_MY_PAGE_DATA = "my_page_data";
    public static final String PREF_MY_PAGE_EXT_DATA = "my_page_ext_data";
    public static final String PREF_DISTRIBUTION = "distribution";
    public static final String PREF_SHORTCUT_INSTALL = "shortcut";
    public static final String PREF_ACHIEVE = "achieve";
    /**
     * The value begins with PREF_KEEP_LOGIN's value, but keys are compared as whole strings, so
     * the two do not overlap.
     */
    public static final String PREF_KEEP_LOGIN_ADMIN = "keep_login_admin";
    public static final String PREF_ORG_DATA = "org_data";
    public static final String PREF_CLASS_DATA = "class_data";
    public static final String PREF_SAVED_ORG = "saved_org";
    /**
     * PREF_ADMIN_DATA and PREF_ADMIN_LIST hold values that begin with teacher_, while
     * PREF_KEEP_ADMIN_ID and PREF_KEEP_ADMIN_PW hold values that begin with admin_.
     */
    public static final String PREF_ADMIN_DATA = "teacher_data";
    public static final String PREF_KEEP_ADMIN_ID = "admin_id";
    public static final String PREF_KEEP_ADMIN_PW = "admin_pw";
    public static final String PREF_ADMIN_LIST = "teacher_list";

    public static final String KEY_TUTOR_TOKEN = "tutor_token";

    //교육기관 등록 시 사용
    public static final String CONSTANT_TRIAL_ORG_NAME = "HelloTutor(체험판)";
    /**
     * Forms a pair with CONSTANT_TRIAL_ORG_NAME in the registration block.
     */
    public static final String CONSTANT_TRIAL_AUTH_CODE = "tutor001";

    /**
     * Three different lowercase words, so a status string compared with equals matches at most one
     * of them.
     */
    public static final String CONSTANT_COMPLETE = "complete";
    public static final String CONSTANT_FINISH = "finish";
    public static final String CONSTANT_ING = "ing";

    public static final String CONSTANT_ALARM_RETRY_SEND = "retry_send";

    /**
     * Org values are snake_case, such as org_nm and type_id, unlike the camelCase values from the
     * book group onward. A lookup that mixes the two styles misses.
     */
    public static final String CONSTANT_TABLE_ORG = "org";
    public static final String CONSTANT_ORG_ID = "org_id";
    public static final String CONSTANT_ORG_TYPE_ID = "type_id";
    public static final String CONSTANT_ORG_TYPE_NAME = "type_nm";
    public static final String CONSTANT_ORG_NAME = "org_nm";
    public static final String CONSTANT_ORG_AUTH_CODE = "auth_code";

    public static final String CONSTANT_TABLE_CLASS = "class";
    public static final String CONSTANT_CLASS_ID = "class_id";

    public static final String CONSTANT_USERS_OF_CLASS = "users";
    public static final String CONSTANT_BOOKS_OF_CLASS = "books";

    /**
     * Differs from PREF_POST_LEARN_RESULT and PREF_GET_LEARN_RESULT, which only contain this
     * string.
     */
    public static final String CONSTANT_LEARN_RESULT = "learn_result";

    public static final String CONSTANT_LEVEL = "level";
    /**
     * Same value as EXTRA_LEVEL_GRADE.
     */
    public static final String CONSTATN_LEVEL_GRADE = "levelGrade";
    public static final String CONSTANT_BASIC = "basic";
    /**
     * CONSTANT_BOOK_TYPE and CONSTANT_BOOK_ID have the same values as EXTRA_BOOK_TYPE and
     * EXTRA_BOOK_ID. CONSTANT_SEQUENCE and CONSTANT_TITLE match EXTRA_SEQUENCE and EXTRA_TITLE in
     * the same way.
     */
    public static final String CONSTANT_TABLE_BOOK = "book";
    public static final String CONSTANT_BOOK_TYPE = "bookType";
    public static final String CONSTANT_BOOK_ID = "bookUID";
    public static final String CONSTANT_PUBLISHING_NAME ="publishingName";
    public static final String CONSTANT_BOOK_CODE = "bookCode";
    public static final String CONSTANT_PUBLISHER = "publisher";
    public static final String CONSTANT_COVER_IMAGE = "coverImage";
    public static final String CONSTANT_DESCRIPTION = "description";
    /**
     * Differs from CONSTANT_TABLE_CONTENT_GROUP only by the trailing s, so the two keys are
     * distinct.
     */
    public static final String CONSTANT_CONTENT_GROUPS = "contentGroups";
    public static final String CONSTANT_SEQUENCE = "sequence";
    public static final String CONSTANT_TITLE = "title";

    public static final String CONSTANT_TABLE_CHAPTER = "chapter";
    /**
     * Same value as EXTRA_CHAPTER_ID.
     */
    public static final String CONSTANT_CHAPTER_ID = "chapterUID";
    public static final String CONSTANT_CHAPTER_PROGRESS = "progress";
    /**
     * Not the same as PREF_DEFAULT, whose value carries a key_ prefix.
     */
    public static final String CONSTANT_DEFAULT = "default";

    public static final String CONSTANT_UNKNOWN = "unknown";
    public static final String CONSTANT_UNSUPPORT = "unsupport";

    public static final String CONSTANT_WRITER = "writer";
    public static final String CONSTANT_WRITER_ID = "writerID";
    public static final String CONSTANT_WRITER_NAME = "writerName";

    /**
     * Shares its value with KEY_CONTENT_GROUP_DATA, so both address one entry where they meet.
     */
    public static final String CONSTANT_TABLE_CONTENT_GROUP = "contentGroup";
    public static final String CONSTANT_CONTENT_TYPE = "contentType";
    public static final String CONSTANT_CONTENT_GROUP_ID = "groupUID";
    public static final String CONSTANT_CONTENT_GROUP_TYPE = "groupType";
    public static final String CONSTANT_CONTENT_GROUP_SUB_TYPE = "groupSubType";
    public static final String CONSTANT_FORM_TYPE = "formType";
    /**
     * CONSTANT_PART_UID and CONSTANT_PART_TYPE have the same values as EXTRA_PART_UID and
     * EXTRA_PART_TYPE.
     */
    public static final String CONSTANT_PART_UID = "partUID";
    public static final String CONSTANT_PART_TYPE = "partType";
    /**
     * Same value as EXTRA_CONTENT.
     */
    public static final String CONSTANT_CONTENT_DATA = "contents";
    public static final String CONSTANT_TIP_ID_LIST = "tipIDList";

    public static final String CONSTANT_CREATION_DATE = "creationDate";
    public static final String CONSTANT_LAST_UPDATE = "lastUpdate";

    public static final String CONSTANT_PART_RAW_ID = "partRawID";

    public static final String CONSTANT_TABLE_FAILED_SEND_RESULT ="failedSendResult";

    public static final String CONSTANT_TABLE_TRANSLATOR = "translator";
    /**
     * The value equals PREF_SOURCE_LANGUAGE and EXTRA_SOURCE_LANGUAGE. CONSTANT_TARGET_LANGUAGE is
     * a separate string from the translateLanguage constants.
     */
    public static final String CONSTANT_SOURCE_LANGUAGE = "sourceLanguage";
    public static final String CONSTANT_SOURCE_CONTENT = "sourceContent";
    public static final String CONSTANT_TARGET_LANGUAGE = "targetLanguage";
    public static final String CONSTANT_TARGET_CONTENT = "targetContent";

    public static final String CONSTANT_TABLE_PART = "part";
    /**
     * Despite the TABLE in its name, the value has the same camelCase form as the UID fields, such
     * as partUID.
     */
    public static final String CONSTANT_TABLE_CONTENT_UID = "contentUID";
    public static final String CONSTANT_LEARN_CONTENT = "learnContent";

    public static final String CONSTANT_TABLE_TIP_GROUP = "tipGroup";
    public static final String CONSTANT_TABLE_TIP = "tip";

    /**
     * A very short, generic value, so it can meet other "id" entries in any shared map.
     */
    public static final String CONSTANT_AUTO_INCREMENT_ID = "id";

    public static final String CONSTANT_SPEAKER_TYPE = "speakerType";
    public static final String CONSTANT_SPEAKER_IDX = "speakerIdx";

    /**
     * CONSTANT_WORD and CONSTANT_WORDS differ only by the final s. Mixing them up gives a
     * different key that still looks valid.
     */
    public static final String CONSTANT_DIALOGUE = "dialogue";
    public static final String CONSTANT_QUIZ = "quiz";
    public static final String CONSTANT_DIRECT_READING = "directReading";
    public static final String CONSTANT_READING = "reading";
    public static final String CONSTANT_WORD = "word";
    public static final String CONSTANT_WORDS = "words";

    public static final String CONSTANT_PRONUNCIATION = "pronunciation";
    public static final String CONSTANT_SCENARIO_TYPE = "scenarioType";
    public static final String CONSTANT_SPELLED_CONTENT = "spelledContent";
    public static final String CONSTANT_ORIGIN_LANGUAGE = "originLanguage";
    public static final String CONSTANT_IMAGE = "image";
    /**
     * The value equals PREF_TRANSLATE_LANGUAGE and EXTRA_TRANSLATE_LANGUAGE.
     */
    public static final String CONSTANT_TRANSLATE_LANGUAGE = "translateLanguage";
    public static final String CONSTANT_TRANSLATE_CONTENT = "translateContent";
    public static final String CONSTANT_TRANSLATE_EXTRA = "translateExtra";
    /**
     * Separate from CONSTANT_TRANSLATE_EXTRA, which only contains this word.
     */
    public static final String CONSTANT_EXTRA = "extra";

    //Part 번들 데이터에서 사용할 구분자
    public static final String CONSTANT_PINYIN = "pinyin";
    public static final String CONSTANT_SOURCE = "source";
    /**
     * CONSTANT_TIP_UID and CONSTANT_TIP_ID are different strings. CONSTANT_TIP_DATA is a third
     * key.
     */
    public static final String CONSTANT_TIP_UID = "tipUID";
    public static final String CONSTANT_TIP_ID = "tipID";
    public static final String CONSTANT_TIP_DATA = "tips";

    public static final String CONSTANT_UID_MAP_PARTS = "parts";
    public static final String CONSTANT_UID_MAP_COUNT = "count";
    public static final String CONSTANT_IDX = "idx";

    public static final String CONSTANT_TABLE_BOOK_MAP_DATA = "bookMapData";

    /**
     * KEY_CONTENT_GROUP_DATA repeats CONSTANT_TABLE_CONTENT_GROUP's value. The other KEY_ values
     * are unique in this class.
     */
    public static final String KEY_IS_LAST = "last";
    public static final String KEY_INDEX = "index";
    public static final String KEY_CONTENT_GROUP_DATA = "contentGroup";
    public static final String KEY_TOTAL = "total";
    public static final String KEY_QUEST_DATA = "questData";
    public static final String KEY_CONFIRM_MODE = "confirmMode";


    /**
     * A non-static inner class may declare these static fields only because each one is a constant
     * variable. Callers reach them as StringKey.RequestCode.X without an instance. The codes 100
     * to 116 run without gaps, and REQUEST_CODE_CHAPTER_LIST sits apart at 99, so all eighteen
     * differ. A new code must avoid each of them.
     */
    public class RequestCode {
        public static final int REQUEST_CODE_SPEECH_TO_TEXT = 100;
        public static final int REQUEST_CODE_SPEECH_TO_TEXT_AUTO = 101;
        public static final int REQUEST_CODE_ADD_CONTENTS_LIST =102;
        public static final int REQUEST_CODE_TEST = 103;
        public static final int REQUEST_CODE_SPLASH = 104;
        public static final int REQUEST_CODE_LOGIN = 105;
        public static final int REQUEST_CODE_REGISTER_ORG = 106;
        public static final int REQUEST_CODE_MY_PAGE = 107;
        public static final int REQUEST_CODE_ACTUAL =108;
        public static final int REQUEST_CODE_EXERCISE = 109;
        public static final int REQUEST_CODE_ECHO = 110;
        public static final int REQUEST_CODE_SHADOW = 111;
        public static final int REQUEST_CODE_READ = 112;
        public static final int REQUEST_CODE_PART_LIST = 113;
        public static final int REQUEST_CODE_PART_LEARN = 114;
        public static final int REQUEST_CODE_ADMIN_LOGIN = 115;
        public static final int REQUEST_CODE_REPORT_USER_LIST = 116;
        /**
         * Lies below the 100 to 116 run, so it cannot collide with it.
         */
        public static final int REQUEST_CODE_CHAPTER_LIST = 99;

    }

    /**
     * Neither value equals Android's Activity.RESULT_OK (-1) or RESULT_CANCELED (0). -106 has the
     * magnitude of REQUEST_CODE_REGISTER_ORG but the opposite sign, so comparing against one never
     * matches the other.
     */
    public class ResultCode {
        public static final int RESULT_CODE_REREGISTER_ORG = -106;
        public static final int RESULT_CODE_QUIZ_COMPLETE = 200;
    }

    /**
     * Many EXTRA_ values repeat CONSTANT_ or PREF_ values, for example contents, title, bookUID,
     * chapterUID and sourceLanguage.
     */
    public static final String EXTRA_CONTENT = "contents";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_MODE = "mode";
    public static final String EXTRA_CLASS_INFO = "classInfo";
    public static final String EXTRA_ALARM_TYPE = "alarm_type";
    public static final String EXTRA_CLASS_ID = "classID";
    public static final String EXTRA_CHAPTER_ID = "chapterUID";
    public static final String EXTRA_PART_UID = "partUID";
    public static final String EXTRA_PART_TYPE = "partType";
    public static final String EXTRA_BOOK_ID = "bookUID";
    public static final String EXTRA_BOOK_TYPE = "bookType";
    /**
     * Starts with a capital L, unlike the camelCase values around it, so it matches only that
     * exact casing.
     */
    public static final String EXTRA_LEARN_TYPE = "LearnType";
    public static final String EXTRA_POINT = "point";
    public static final String EXTRA_COIN = "coin";
    public static final String EXTRA_FIRST_CREATE = "firstCreate";
    public static final String EXTRA_LEVEL_GRADE = "levelGrade";
    public static final String EXTRA_FILE_PATH ="filePath";
    public static final String EXTRA_PHOTO_URI = "photoUri";
    public static final String EXTRA_SEQUENCE ="sequence";
    public static final String EXTRA_USER_INFO ="userInfo";
    public static final String EXTRA_CLASS_NAME = "className";
    public static final String EXTRA_SOURCE_LANGUAGE ="sourceLanguage";
    public static final String EXTRA_TRANSLATE_LANGUAGE ="translateLanguage";
    public static final String EXTRA_SPEECH_ERROR="speechError";
    public static final String EXTRA_SPEECH_RESULTS="speechResults";
    /**
     * EXTRA_INIT_SCROLL_POSITION and EXTRA_ALARM_TYPE use snake_case values, while most EXTRA_
     * values are camelCase.
     */
    public static final String EXTRA_INIT_SCROLL_POSITION="initial_scroll_position";
}
