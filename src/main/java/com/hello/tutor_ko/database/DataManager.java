/*
 * Serves the app's learning content and account requests by pairing a local store with calls to
 * the contents, tutor and chat servers. Most content loaders return what the database (or bundled
 * assets) holds right away, then send a request and pass the server's answer to the caller's
 * HttpResponseListener. Some answers are also written back locally: organization data after an
 * auth code check, learning results that failed to send, and finished translations. Korean text
 * goes through a spell check before translation. Static helpers read the last viewed book, chapter
 * and part names from Preferences to label voice uploads.
 */
package com.hello.tutor_ko.database;

import com.hello.tutor_ko.application.TutorApp;
import com.hello.tutor_ko.database.model.Book;
import com.hello.tutor_ko.database.model.BookMapData;
import com.hello.tutor_ko.database.model.Chapter;
import com.hello.tutor_ko.database.model.OrgData;
import com.hello.tutor_ko.database.model.Part;
import com.hello.tutor_ko.database.model.Tip;
import com.hello.tutor_ko.database.model.TranslatorData;
import com.hello.tutor_ko.net.http.HttpRequesterChat;
import com.hello.tutor_ko.net.http.HttpRequesterContents;
import com.hello.tutor_ko.net.http.HttpRequesterTutor;
import com.hello.tutor_ko.net.http.HttpResponseListener;
import com.hello.tutor_ko.net.protocol.GetBook;
import com.hello.tutor_ko.net.protocol.GetBookList;
import com.hello.tutor_ko.net.protocol.GetChapterList;
import com.hello.tutor_ko.net.protocol.GetLevelChapterList;
import com.hello.tutor_ko.net.protocol.GetPartList;
import com.hello.tutor_ko.net.protocol.GetTip;
import com.hello.tutor_ko.net.protocol.chat.PostLearnVoiceToChat;
import com.hello.tutor_ko.net.protocol.chat.PostSpeller;
import com.hello.tutor_ko.net.protocol.chat.PostTranslation;
import com.hello.tutor_ko.net.protocol.chat.model.SpelledContent;
import com.hello.tutor_ko.net.protocol.mypage.GetMyPageInfoExt;
import com.hello.tutor_ko.net.protocol.report.GetReportClassListCoinSpeech;
import com.hello.tutor_ko.net.protocol.report.GetReportClassListGrade;
import com.hello.tutor_ko.net.protocol.report.GetReportUserListCoin;
import com.hello.tutor_ko.net.protocol.report.GetReportUserListSpeech;
import com.hello.tutor_ko.net.protocol.tutor.GetBookListForClass;
import com.hello.tutor_ko.net.protocol.tutor.GetBookMap;
import com.hello.tutor_ko.net.protocol.tutor.GetClassList;
import com.hello.tutor_ko.net.protocol.tutor.GetLoginAdmin;
import com.hello.tutor_ko.net.protocol.tutor.GetLoginUser;
import com.hello.tutor_ko.net.protocol.tutor.GetOrgAuthCode;
import com.hello.tutor_ko.net.protocol.tutor.GetOrgInfo;
import com.hello.tutor_ko.net.protocol.tutor.GetReportClassList;
import com.hello.tutor_ko.net.protocol.tutor.GetReportUserInfo;
import com.hello.tutor_ko.net.protocol.tutor.GetReportUserListInClass;
import com.hello.tutor_ko.net.protocol.tutor.GetTokenTutor;
import com.hello.tutor_ko.net.protocol.tutor.GetUserListInClass;
import com.hello.tutor_ko.net.protocol.tutor.PostLearnResult2;
import com.hello.tutor_ko.net.protocol.tutor.PutPoint;
import com.hello.tutor_ko.net.protocol.tutor.model.BaseLocalModel;
import com.hello.tutor_ko.net.protocol.tutor.model.ClassInfo;
import com.hello.tutor_ko.net.protocol.tutor.model.Organization;
import com.hello.tutor_ko.net.protocol.tutor.model.PostResultData;
import com.hello.tutor_ko.net.protocol.tutor.model.TokenTutor;
import com.hello.tutor_ko.net.protocol.tutor.model.UserInfo;
import com.hello.tutor_ko.utils.LanguageManager;
import com.hello.tutor_ko.utils.LogUtil;
import com.hello.tutor_ko.utils.Preferences;
import com.hello.tutor_ko.utils.Utils;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each instance owns its own DatabaseController and AssetDataManager, while the static methods
 * work only from the application singleton and Preferences, so they can be called without an
 * instance.
 */
public class DataManager {
    // Database Controller
    private DatabaseController mDbCtrl;

    /**
     * Bundled data source, read instead of the database by the book, chapter and part loaders when
     * isAsset is true.
     */
    private AssetDataManager assetMng;
    /**
     * Picks the source for the load methods: true reads assets and never contacts a server, false
     * reads the database and may also request updates.
     */
    private boolean isAsset = false;

    /**
     * Both helpers are created here, so every method can use mDbCtrl and assetMng without a null
     * check.
     */
    public DataManager() {
        mDbCtrl = new DatabaseController();
        assetMng = new AssetDataManager();
    }

    /********************************************* Get Data From Direct - Start **************************************/

    /**
     * 다이렉트
     * @param update true면 서버에 책 목록을 요청함
     * @param callback 추가된 책이 있을 때 호출
     */
    public ArrayList<Book> loadBooksForDirect(boolean update, final HttpResponseListener callback) {
        // The returned list is whatever the local source holds when the method runs; the server
        // reply never changes it. New books reach the caller only through callback.
        ArrayList<Book> booksData;
        if(isAsset) {
            booksData =  assetMng.loadBooks();
        } else {
            // 1. 데이터 베이스 확인
            booksData = mDbCtrl.getBooks();

            if(update) {
                // The request asks for the book list with 10L as its first argument and sends a
                // listener that filters the reply before callback sees it.
                new HttpRequesterContents().request(new GetBookList(10L ,new HttpResponseListener<ArrayList<Book>>() {
                    @Override
                    public void onResponse(int resultCode, JSONObject payload, ArrayList<Book> addedBooks) {
                        // A null or empty list counts as nothing new, so callback hears nothing.
                        // Together with the two empty handlers below, this means callback may
                        // never be called at all.
                        if(addedBooks != null && addedBooks.size() > 0) {
                            if(callback != null) callback.onResponse(resultCode, payload, addedBooks);
                        }
                    }

                    @Override
                    public void onResponseError(int resultCode, JSONObject payload, String message, String exception) {
                        // 응답 에러인 경우
                    }

                    @Override
                    public void onRequestFail(int resultCode, String errMessage) {
                        // 연결 실패 인 경우
                    }
                }));
            }
        }
        return booksData;
    }

    /**
     * Reads the class's books from the database only; unlike loadBooksForDirect there is no asset
     * branch. When update is true it asks the tutor server for the class list of classID and
     * userID.
     */
    public ArrayList<Book> loadBooksForClass(boolean update, int classID, int userID, final HttpResponseListener callback) {
        // 1. 데이터 베이스 확인
        ArrayList<Book> booksData = mDbCtrl.getBooksOfClass(classID);

        if(update) {
            new HttpRequesterTutor().request(new GetBookListForClass(classID, userID, new HttpResponseListener<ArrayList<Book>>() {
                @Override
                public void onResponse(int resultCode, JSONObject payload, ArrayList<Book> addedBooks) {
                    // Only a non-empty list is passed on; a null or empty reply produces no call
                    // at all. Response errors and connection failures, on the other hand, are
                    // passed through to callback unchanged.
                    if(addedBooks != null && addedBooks.size() > 0) {
                        if (callback != null) callback.onResponse(resultCode, payload, addedBooks);
                    }
                }

                @Override
                public void onResponseError(int resultCode, JSONObject payload, String message, String exception) {
                    // 응답 에러인 경우
                    if(callback != null) callback.onResponseError(resultCode, payload, message, exception);
                }

                @Override
                public void onRequestFail(int resultCode, String errMessage) {
                    // 연결 실패 인 경우
                    if(callback != null) callback.onRequestFail(resultCode, errMessage);
                }
            }));
        }
        return booksData;
    }

    /**
     * Makes no local lookup: it only asks the contents server for bookUID. The local book is never
     * assigned, so the caller always gets null back and must wait for callback to get the book.
     */
    public com.hello.tutor_ko.database.model.Book loadBookForDirect(String bookUID, final HttpResponseListener<Book> callback) {
        com.hello.tutor_ko.database.model.Book book = null;

        new HttpRequesterContents().request(new GetBook(bookUID, new HttpResponseListener<com.hello.tutor_ko.database.model.Book>() {
            @Override
            public void onResponse(int resultCode, JSONObject payload, com.hello.tutor_ko.database.model.Book updateBook) {
                // The reply is passed on even when updateBook is null, so callback must handle a
                // null book.
                if(callback != null) callback.onResponse(resultCode, payload, updateBook);
            }

            @Override
            public void onResponseError(int resultCode, JSONObject payload, String message, String exception) {
                // 응답 에러인 경우
                if(callback != null) callback.onResponseError(resultCode, payload, message, exception);
            }

            @Override
            public void onRequestFail(int resultCode, String errMessage) {
                // 연결 실패 인 경우
                if(callback != null) callback.onRequestFail(resultCode, errMessage);
            }
        }));

        return book;
    }

    /**
     * Returns the chapters stored locally for bookID (or from assets when isAsset is true).
     * Outside the asset branch, callback always gets some outcome except when bookType matches
     * neither DEFAULT nor LEVEL; in that case no request is sent and callback is never called.
     */
    public ArrayList<Chapter> loadChaptersForDirect(boolean update, final String bookID, String bookType, final HttpResponseListener<ArrayList<Chapter>> callback) {
        ArrayList<Chapter> chapterArray;

        if(isAsset) {
            chapterArray = assetMng.loadChapters(bookID);
        } else {
            // 1. 데이터 베이스 확인
            chapterArray = mDbCtrl.getChapters(bookID);

            if(update){
                // The class and user IDs for the request come from the serialized user info, so a
                // refresh needs a stored user.
                UserInfo userInfo = BaseLocalModel.getUserInfoFromSerialize();
                if(userInfo == null) {
                    // A missing user is reported as onResponseError with code 0 and every other
                    // argument null, the same shape the update == false branch uses.
                    if(callback != null) callback.onResponseError(0, null, null, null);
                } else if(Book.BookType.getEnum(bookType).equals(Book.BookType.DEFAULT)) {
                    new HttpRequesterTutor().request(new GetChapterList(bookID, userInfo.getClassID(), userInfo.getUserID(), new HttpResponseListener<ArrayList<Chapter>>() {
                        @Override
                        public void onResponse(int resultCode, JSONObject payload, ArrayList<Chapter> addedChapters) {
                            // A null or empty chapter list is turned into onResponseError with the
                            // server's code and payload but a null message, so callers can't count
                            // on a message being present.
                            if(addedChapters != null && addedChapters.size() > 0) {
                                if (callback != null)
                                    callback.onResponse(resultCode, payload, addedChapters);
                            } else {
                                if(callback != null) callback.onResponseError(resultCode, payload, null, null);
                            }
                        }

                        @Override
                        public void onResponseError(int resultCode, JSONObject payload, String message, String exception) {
                            if (callback != null)
                                callback.onResponseError(resultCode, payload, message, exception);
                        }

                        @Override
                        public void onRequestFail(int resultCode, String errMessage) {
                            if (callback != null) callback.onRequestFail(resultCode, errMessage);
                        }
                    }));
                } else if(Book.BookType.getEnum(bookType).equals(Book.BookType.LEVEL)) {
                    new HttpRequesterTutor().request(new GetLevelChapterList(bookID, userInfo.getClassID(), userInfo.getUserID(), new HttpResponseListener<ArrayList<Chapter>>() {
                        @Override
                        public void onResponse(int resultCode, JSONObject payload, ArrayList<Chapter> addedChapters) {
                            if(addedChapters != null && addedChapters.size() > 0) {
                                if (callback != null)
                                    callback.onResponse(resultCode, payload, addedChapters);
                            } else {
                                if(callback != null) callback.onResponseError(resultCode, payload, null, null);
                            }
                        }

                        @Override
                        public void onResponseError(int resultCode, JSONObject payload, String message, String exception) {
                            if (callback != null)
                                callback.onResponseError(resultCode, payload, message, exception);
                        }

                        @Override
                        public void onRequestFail(int resultCode, String errMessage) {
                            if (callback != null) callback.onRequestFail(resultCode, errMessage);
                        }
                    }));
                }
            } else {
                // With update false, callback still gets onResponseError(0, null, null, null)
                // after the local read. Callers therefore see the same signal for "no refresh
                // asked" as for a missing user.
                if(callback != null) callback.onResponseError(0, null, null, null);
            }
        }
        return chapterArray;
    }

    /**
     * Returns the parts stored for chapterID. bookID is used only in the server request, not in
     * the local lookup. The listener is typed with a raw ArrayList, so callers get the server's
     * list without a checked element type.
     */
    public ArrayList<Part> loadParts(boolean update, String bookID, final String chapterID, final HttpResponseListener<ArrayList> callback) {
        ArrayList<Part> partArray;

        if(isAsset) {
            partArray = assetMng.loadParts(chapterID);
        } else {
            partArray = mDbCtrl.getParts(chapterID);

            if(update) {
                UserInfo userInfo = BaseLocalModel.getUserInfoFromSerialize();

                if(userInfo == null) {
                    // Unlike the chapter loader, a missing user does not notify callback. Instead
                    // the already loaded local parts are dropped and null is returned, so callers
                    // must handle a null result.
                    partArray = null;
                } else {
                    new HttpRequesterTutor().request(new GetPartList(bookID, chapterID, userInfo.getClassID(), userInfo.getUserID(), new HttpResponseListener<ArrayList>() {
                        @Override
                        public void onResponse(int resultCode, JSONObject payload, ArrayList newParts) {
                            if(newParts != null && newParts.size() > 0) {
                                if (callback != null)
                                    callback.onResponse(resultCode, payload, newParts);
                            } else {
                                // An empty or null part list is reported as an error with a null
                                // message, the same as the chapter loaders.
                                if(callback != null) callback.onResponseError(resultCode, payload, null, null);
                            }
                        }

                        @Override
                        public void onResponseError(int resultCode, JSONObject payload, String message, String exception) {
                            if (callback != null)
                                callback.onResponseError(resultCode, payload, message, exception);
                        }

                        @Override
                        public void onRequestFail(int resultCode, String errMessage) {
                            if (callback != null) callback.onRequestFail(resultCode, errMessage);
                        }
                    }));
                }
            } else {
                // Without update, callback receives error code 0 with null arguments, the same as
                // the chapter loader.
                if(callback != null) callback.onResponseError(0, null, null, null);
            }

        }
        return partArray;
    }

    /**
     * Sends the server request first and then returns the locally stored tip for tipUID. The
     * return value does not depend on the request's outcome, and the fetched tip is not saved
     * here.
     */
    public Tip getTip(String tipUID, HttpResponseListener<Tip> callback) {
        // getTip Content
        new HttpRequesterContents().request(new GetTip(tipUID, new HttpResponseListener<Tip>() {
            @Override
            public void onResponse(int responseCode, JSONObject requestAttribute, Tip tip) {
                // A successful response carrying a null tip is dropped, so callback gets no call
                // in that case.
                if(tip != null && callback != null) {
                    callback.onResponse(responseCode, requestAttribute, tip);
                }
            }

            @Override
            public void onResponseError(int responseCode, JSONObject requestAttribute, String errorMessage, String debugMessage) {
                // 응답 에러인 경우 확인 필요
                if(callback != null) {
                    callback.onResponseError(responseCode, requestAttribute, errorMessage, debugMessage);
                }
            }

            @Override
            public void onRequestFail(int responseCode, String errorMessage) {
                // 연결 실패 인 경우 확인 필요
                if(callback != null) {
                    callback.onRequestFail(responseCode, errorMessage);
                }
            }
        }));

        return mDbCtrl.getTip(tipUID);
    }

    /**
     * Requests a new tutor token only when none is saved or the saved one is not valid. When the
     * saved token is valid, callback is never called, so callers cannot wait on it to continue.
     */
    public void checkTokenTutor(final HttpResponseListener callback) {
        // 1. check saved token
        TokenTutor token = TutorApp.getApplication().getTokenTutor();
        if (token == null || !token.isValid()) {
            new HttpRequesterTutor().request(new GetTokenTutor(false, callback));
        }
    }

    /**
     * Checks an organization auth code with the tutor server and, on success, stores the
     * organization locally as an OrgData row.
     */
    public void getOrgAuth(String authCode, final HttpResponseListener callback) {
        new HttpRequesterTutor().request(new GetOrgAuthCode(authCode, new HttpResponseListener<Organization>() {
            @Override
            public void onResponse(int resultCode, JSONObject payload, Organization org) {
                // callback runs before the OrgData row is written below, so code inside callback
                // that reads organization data from the database runs ahead of this write.
                if(callback != null) callback.onResponse(resultCode, payload, org);
                // 성공 시에 데이터베이스에 정보 저장
                if(org != null) {
                    OrgData orgData = new OrgData();
                    orgData.setOrgID(org.getOrgID());
                    orgData.setOrgName(org.getOrgName());
                    orgData.setOrgAuthCode(org.getAuthCode());
                    orgData.setTypeID(org.getTypeID());
                    orgData.setTypeName(org.getTypeName());

                    mDbCtrl.addOrgData(orgData);
                }
            }

            @Override
            public void onResponseError(int resultCode, JSONObject payload, String message, String exception) {
                if(callback != null) callback.onResponseError(resultCode, payload, message, exception);
            }

            @Override
            public void onRequestFail(int resultCode, String errMessage) {
                if(callback != null) callback.onRequestFail(resultCode, errMessage);
            }
        }));
    }

    /**
     * Passes all three outcomes to callback unchanged; nothing is stored locally.
     */
    public void getOrgInfo(int orgID, final HttpResponseListener callback) {
        new HttpRequesterTutor().request(new GetOrgInfo(orgID, new HttpResponseListener<Organization>() {
            @Override
            public void onResponse(int resultCode, JSONObject payload, Organization org) {
                if(callback != null) callback.onResponse(resultCode, payload, org);
            }

            @Override
            public void onResponseError(int resultCode, JSONObject payload, String message, String exception) {
                if(callback != null) callback.onResponseError(resultCode, payload, message, exception);
            }

            @Override
            public void onRequestFail(int resultCode, String errMessage) {
                if(callback != null) callback.onRequestFail(resultCode, errMessage);
            }
        }));
    }

    /**
     * Always returns null; the class list arrives only through callback, which goes straight to
     * the request object without any filtering.
     */
    public ArrayList<ClassInfo> loadClasses(int orgID, final HttpResponseListener callback) {
        new HttpRequesterTutor().request(new GetClassList(orgID, callback));
        return null;
    }

    /**
     * Like loadClasses, but for the report variant of the class list; the return value is always
     * null.
     */
    public ArrayList<ClassInfo> loadReportClasses(int orgID, final HttpResponseListener callback) {
        new HttpRequesterTutor().request(new GetReportClassList(orgID, callback));
        return null;
    }

    /**
     * type 0 asks for the grade report. Any other value, including negatives, asks for the
     * coin/speech report and passes type along to it.
     */
    public void loadReportForClass(int orgID, int type, final HttpResponseListener callback) {
        if(type == 0) {
            new HttpRequesterTutor().request(new GetReportClassListGrade(orgID, callback));
        } else {
            new HttpRequesterTutor().request(new GetReportClassListCoinSpeech(orgID, type, callback));
        }
    }
    /**
     * type 0 asks for the coin report and 1 for the speech report. Any other value sends nothing
     * and callback is never called.
     */
    public void loadReportForUser(int classID, int type, final HttpResponseListener callback) {
        if(type == 0) {
            new HttpRequesterTutor().request(new GetReportUserListCoin(classID, callback));
        } else if(type == 1){
            new HttpRequesterTutor().request(new GetReportUserListSpeech(classID, callback));
        }
    }

    /**
     * Always returns null; the users of classID reach the caller only through callback.
     */
    public ArrayList<UserInfo> loadUsersInClass(int classID, final HttpResponseListener callback) {
        new HttpRequesterTutor().request(new GetUserListInClass(classID, callback));
        return null;
    }

    /**
     * A null classInfo sends no request and callback is never called.
     */
    public void loadReportUsersInClass(ClassInfo classInfo, final HttpResponseListener callback) {
        if(classInfo != null) {
            new HttpRequesterTutor().request(new GetReportUserListInClass(classInfo, callback));
        }
    }

    /**
     * Student login by numeric user ID; the outcome goes directly to callback.
     */
    public void login(int userID, final HttpResponseListener callback) {
        new HttpRequesterTutor().request(new GetLoginUser(userID, callback));
    }

    /**
     * Teacher login with an ID and password; callback is passed straight to the request object.
     */
    public void loginTeacher(String id, String password, final HttpResponseListener callback) {
        new HttpRequesterTutor().request(new GetLoginAdmin(id, password, callback));
    }

    /**
     * Fetches extended my-page data for the given org, class and user; no local caching.
     */
    public void getMyPageInfoExt(int orgID, int classID, int userID, final HttpResponseListener callback) {
        new HttpRequesterTutor().request(new GetMyPageInfoExt(orgID, classID, userID, callback));
    }

    /**
     * Fetches one user's report; callback receives whatever the request object delivers.
     */
    public void getReportUserInfo(UserInfo userInfo, final HttpResponseListener callback) {
        new HttpRequesterTutor().request(new GetReportUserInfo(userInfo, callback));
    }

    /**
     * Works as a read-through cache: the server is asked only when the database returns null. A
     * non-null empty list counts as cached, so no request is sent for it. The fetched map is not
     * stored here and goes only to callback.
     */
    public ArrayList<BookMapData> getBookMap(String bookUID, HttpResponseListener<ArrayList<BookMapData>> callback) {
        ArrayList<BookMapData> bookMapData = mDbCtrl.getBookMap(bookUID);
        if(bookMapData == null) {
            new HttpRequesterTutor().request(new GetBookMap(bookUID, callback));
        }
        return bookMapData;
    }

    /********************************************* Get Data From Direct - End **************************************/

    /********************************************* Tutor  - Start **************************************/

    public static void sendPoint(final int point) {
        // Sends a point value for the user held by the application without reporting back: with no
        // current user nothing is sent, and every outcome of the request is ignored.
        UserInfo user = TutorApp.getApplication().getUserInfo();
        if(user != null)
            new HttpRequesterTutor().request(new PutPoint(user.getUserID(), point, new HttpResponseListener<Boolean>() {
                @Override
                public void onResponse(int resultCode, JSONObject payload, Boolean responseData) {
                }

                @Override
                public void onResponseError(int resultCode, JSONObject payload, String message, String exception) {

                }

                @Override
                public void onRequestFail(int resultCode, String errMessage) {

                }
            }));
    }

    /**
     * Sends a learning result to the tutor server and keeps a local copy whenever delivery can't
     * be confirmed, so it can be sent again later.
     */
    public void sendResultToTutor(final PostResultData learnResult, final Utils.Callback callback) {
        // Logging calls toString on learnResult before anything else, so learnResult must not be
        // null.
        LogUtil.d("LearnResult", learnResult.toString());

        new HttpRequesterTutor().request(new PostLearnResult2(learnResult, new HttpResponseListener<PostResultData.ResultResponse>() {
            @Override
            public void onResponse(int resultCode, JSONObject payload, PostResultData.ResultResponse response) {

                // Both a null response and a response with isSuccess false count as failures and
                // are stored. The response, which may be null or unsuccessful, is still handed to
                // callback.
                if(response == null || !response.isSuccess){
                    mDbCtrl.addResultFailToSend(learnResult);
                }
                if(callback != null) callback.result(response);
            }

            @Override
            public void onResponseError(int resultCode, JSONObject payload, String message, String exception) {
                // Response errors and connection failures store the result and report null.
                // Callers can tell a server-side rejection from a transport failure only by
                // whether the object they get is null.
                mDbCtrl.addResultFailToSend(learnResult);
                if (callback != null) callback.result(null);
            }

            @Override
            public void onRequestFail(int resultCode, String errMessage) {
                mDbCtrl.addResultFailToSend(learnResult);
                if (callback != null) callback.result(null);
            }
        }));
    }

    /********************************************* Tutor  - End **************************************/

    /********************************************* Chat  - Start **************************************/

    public static void sendLearnVoiceToChat(String file, String description, final Utils.Callback callback) {
        // Uploads a voice file to the chat server, labelled with the user's name and the last
        // viewed book, chapter and part. callback gets true or false.
        UserInfo userInfo = TutorApp.getApplication().getUserInfo();
        // A user with a null or empty member UID can't be addressed on the chat server, so the
        // method reports false without sending anything.
        if(userInfo != null && userInfo.getMemberUID() != null && userInfo.getMemberUID().length() > 0) {
            String userUid = userInfo.getMemberUID();
            LogUtil.d("WAVE", file);
            // An empty or null description falls back to the last part name saved in Preferences,
            // which is itself "" when never set.
            if(description == null || description.length() == 0)
                description = getLastPartName();

            String userName = userInfo.getDisplayName();
            // The display name is preferred; a null or empty one falls back to the account user
            // name.
            if(userInfo.getDisplayName() == null || userInfo.getDisplayName().length() == 0) {
                userName = userInfo.getUserName();
            } else {
                userName = userInfo.getDisplayName();
            }

            String bookName =  DataManager.getLastBookName();
            // The label puts the description in parentheses on a second line: chapter "Unit 2" and
            // description "Part 1" give "Unit 2\n(Part 1)". When nothing was ever saved, the
            // chapter part is "".
            String chapterName = getLastChapterName() + "\n(" + description + ")";
            LogUtil.d("SendResult", "UserName : " + userName + "memberUID : " + userUid + "chapter : " + getLastChapterName() + "desc : " + description);

            new HttpRequesterChat().request(new PostLearnVoiceToChat(userUid, file, userName, bookName, chapterName, new HttpResponseListener<String>() {
                @Override
                public void onResponse(int resultCode, JSONObject payload, String responseData) {
                    // Any response counts as success: responseData is not checked, so callback
                    // gets true even if it is null.
                    if (callback != null) callback.result(true);
                }

                @Override
                public void onResponseError(int resultCode, JSONObject payload, String message, String exception) {
                    if(callback != null) callback.result(false);
                }

                @Override
                public void onRequestFail(int resultCode, String errMessage) {
                    if(callback != null) callback.result(false);
                }
            }));
        } else {
            if(callback != null) callback.result(false);
        }
    }
    /**
     * A null translatorData does nothing and callback is never called. getSourceLang must not
     * return null, because equals is called on it. On success, the same translatorData object is
     * filled in, stored and returned.
     */
    public void processTranslate(final TranslatorData translatorData, final Utils.Callback callback) {
        if(translatorData != null) {
            final String sourceLang = translatorData.getSourceLang();
            final String targetLang = translatorData.getTargetLang();
            final String content;
            // Source text in Korean, matched against the string form of
            // LanguageManager.Language.KOR, is spell-checked first; any other source language is
            // translated directly.
            if (sourceLang.equals(LanguageManager.Language.KOR.toString())) {
                content = translatorData.getSourceContent();
                requestSpell(sourceLang, content, new Utils.Callback() {
                    @Override
                    public void result(Object data) {
                        // A null spell result (error or connection failure) ends the chain with
                        // callback.result(null) and no translation is requested.
                        if (data != null) {
                            ArrayList<SpelledContent> spelledContents = (ArrayList<SpelledContent>) data;
                            translatorData.setSpelledContentList(new TranslatorData.SpelledContentList(spelledContents));
                            // The spell suggestions are attached and filtered first, and the
                            // resulting correction content is sent for translation instead of the
                            // raw source text.
                            translatorData.filterSpelledData();
                            String sendContent = translatorData.getCorrectionContent().toString();
                            requestTranslate(sourceLang, targetLang, sendContent, new Utils.Callback() {
                                @Override
                                public void result(Object data) {
                                    if(data != null) {
                                        translatorData.setTargetContent((String) data);
                                        // The timestamp is set just before the record is stored,
                                        // so the stored date marks when the translation finished,
                                        // not when it was requested.
                                        translatorData.setDate(System.currentTimeMillis());
                                        mDbCtrl.addTranslatorData(translatorData);
                                        if(callback != null) callback.result(translatorData);
                                    } else {
                                        if(callback != null) callback.result(null);
                                    }
                                }
                            });
                        } else {
                            if(callback != null) callback.result(null);
                        }
                    }
                });
            } else {
                content = translatorData.getSourceContent();
                // Non-Korean text is translated as typed, with no spell correction, and is stored
                // the same way on success.
                requestTranslate(sourceLang, targetLang, content, new Utils.Callback() {
                    @Override
                    public void result(Object data) {
                        if(data != null) {
                            translatorData.setTargetContent((String) data);
                            translatorData.setDate(System.currentTimeMillis());
                            mDbCtrl.addTranslatorData(translatorData);
                            if(callback != null) callback.result(translatorData);
                        } else {
                            if(callback != null) callback.result(null);
                        }
                    }
                });
            }
        }
    }

    /**
     * Reduces the three listener outcomes to one callback value: the translated text, or null on a
     * response error or connection failure.
     */
    public void requestTranslate(String sourceLang, String targetLang, String content, final Utils.Callback callback) {
        new HttpRequesterChat().request(new PostTranslation(sourceLang, targetLang, content, new HttpResponseListener<String>() {
            @Override
            public void onResponse(int resultCode, JSONObject payload, String translation) {
                // A successful response carrying a null translation produces no callback at all,
                // so a caller waiting for a result (including processTranslate) may never finish.
                if(translation != null && callback != null) {
                    callback.result(translation);
                }
            }

            @Override
            public void onResponseError(int resultCode, JSONObject payload, String message, String exception) {
                // 응답 에러인 경우 확인 필요
                if(callback != null) {
                    callback.result(null);
                }
            }

            @Override
            public void onRequestFail(int resultCode, String errMessage) {
                // 연결 실패 인 경우 확인 필요
                if(callback != null) {
                    callback.result(null);
                }
            }
        }));
    }

    /**
     * Asks the chat server to check content in the given language and reports the suggestion list,
     * or null on error or connection failure.
     */
    public void requestSpell(String language, String content, final Utils.Callback callback) {
        new HttpRequesterChat().request(new PostSpeller(language, content, new HttpResponseListener<ArrayList<SpelledContent>>() {
            @Override
            public void onResponse(int resultCode, JSONObject payload, ArrayList<SpelledContent> spelledContents) {
                // As with requestTranslate, a successful but null result calls nothing, so
                // processTranslate's callback would never fire in that case.
                if(spelledContents != null && callback != null) {
                    callback.result(spelledContents);
                }
            }

            @Override
            public void onResponseError(int resultCode, JSONObject payload, String message, String exception) {
                // 응답 에러인 경우 확인 필요
                if(callback != null) {
                    callback.result(null);
                }
            }

            @Override
            public void onRequestFail(int resultCode, String errMessage) {
                // 연결 실패 인 경우 확인 필요
                if(callback != null) {
                    callback.result(null);
                }
            }
        }));
    }

    /********************************************* Chat   - End **************************************/

    public static String getLastBookName(){
        // Each of these getters builds a new Preferences object and returns "" when the key was
        // never saved; they are what sendLearnVoiceToChat uses for its labels.
        return (new Preferences()).get("lastBookName", "");
    }

    public static String getLastChapterName(){
        return (new Preferences()).get("lastChapterName", "");
    }

    public static String getLastPartName(){
        return (new Preferences()).get("lastPartName", "");
    }

    // JSON 문자열을 assets에서 불러온 후, JSONArray로 변환.
    private JSONArray getJsonArrayFromFile(String fileName) {
        // Starts from "" so that an IOException while reading the asset leaves an empty string,
        // which the length check below turns into a null result.
        String strJson = "";
        try {
            strJson = Utils.getAssetJson(fileName);
        } catch (IOException e) {
            e.printStackTrace();
        }

        JSONArray arrJson = null;
        // Null or empty text skips parsing, and malformed JSON is printed and also gives null, so
        // callers must handle a null array.
        if(strJson != null && strJson.length() != 0) {
            try {
                arrJson = new JSONArray(strJson);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return arrJson;
    }
}
