/*
 * Loads course content (books, chapters, parts and a reading part) from bundled JSON asset files.
 * Each non-empty JSON object becomes a model through DatabaseController's static factory methods,
 * and the results are stored through a DatabaseController instance. Every loader reads its asset
 * through getJsonArrayFromFile, which yields null for a missing, empty or malformed asset, and the
 * loaders then return null. Chapters and parts are filtered by their parent ID and read back from
 * the database after storing, while books are returned straight from the parsed list.
 */
package com.hello.tutor_ko.database;

import com.hello.tutor_ko.database.model.Book;
import com.hello.tutor_ko.database.model.Chapter;
import com.hello.tutor_ko.database.model.Part;
import com.hello.tutor_ko.utils.Utils;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AssetDataManager {

    private DatabaseController dbCtrl;

    public AssetDataManager() {
        dbCtrl = new DatabaseController();
    }

    public ArrayList<Book> loadBooks() {
        JSONArray arrJson = getJsonArrayFromFile("tutor_books");

        ArrayList<Book> orderBooks;

        if (arrJson == null) {
            orderBooks = null;
        } else {
            try {
                ArrayList<Book> books = new ArrayList<Book>();
                JSONObject jsonObj;
                Book book;
                for (int i = 0; i < arrJson.length(); i++) {
                    jsonObj = arrJson.getJSONObject(i);
                    // Empty objects are skipped, so the list can be shorter than the array; an
                    // array with no usable entries gives an empty list and no database write.
                    if (jsonObj != null && jsonObj.length() > 0) {
                        book = DatabaseController.makeBook(jsonObj);
                        books.add(book);
                    }
                }

                if (books.size() > 0) {
                    dbCtrl.addBooks(books);
                }
                orderBooks = books;
            } catch (JSONException e) {
                e.printStackTrace();
                orderBooks = null;
            }
        }

        return orderBooks;
    }

    public ArrayList<Chapter> loadChapters(String bookID) {
        JSONArray arrJson = getJsonArrayFromFile("tutor_book_chapters");

        ArrayList<Chapter> orderChapters = null;

        if (arrJson == null) {
            return null;
        } else {
            ArrayList<Chapter> chapters = new ArrayList<Chapter>();
            JSONObject jsonObj;
            Chapter chapter;
            for (int i = 0; i < arrJson.length(); i++) {
                try {
                    jsonObj = arrJson.getJSONObject(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                    continue;
                }

                if (jsonObj != null && jsonObj.length() > 0) {
                    chapter = DatabaseController.makeChapter(jsonObj, false);
                    // Matching ignores case, and a null bookID matches nothing; chapters of other
                    // books are not stored at all.
                    if (chapter.getBookID().equalsIgnoreCase(bookID)) {
                        chapters.add(chapter);
                    }
                }
            }

            // When something matched, the returned list is re-read through getChapters, so it
            // reflects the stored rows and their order rather than the asset order; with no match
            // an empty list is returned rather than null.
            if (chapters.size() > 0) {
                dbCtrl.addChapters(chapters);
                orderChapters = dbCtrl.getChapters(bookID);
            } else {
                orderChapters = chapters;
            }
        }

        return orderChapters;
    }

    public ArrayList<Part> loadParts(String chapterID) {
        JSONArray arrJson = getJsonArrayFromFile("tutor_book_chapter_parts");

        ArrayList<Part> orderParts = null;

        if (arrJson == null) {
            return null;
        } else {
            JSONObject jsonObj;
            Part part;
            for (int i = 0; i < arrJson.length(); i++) {
                try {
                    jsonObj = arrJson.getJSONObject(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                    continue;
                }

                if (jsonObj != null && jsonObj.length() > 0) {
                    part = DatabaseController.makePart(jsonObj);
                    if (part.getChapterID().equalsIgnoreCase(chapterID)) {
                        // Parts are stored one at a time as they match.
                        dbCtrl.addPart(part);
                    }
                }
            }

            // The result always comes from the database, so even when the asset has no part for
            // chapterID this returns whatever getParts already holds.
            orderParts = dbCtrl.getParts(chapterID);
        }

        return orderParts;
    }

    public Part loadReadPart() {
        JSONArray arrJson = getJsonArrayFromFile("tutor_book_chapter_part_reading");

        Part orderPart = null;

        if (arrJson == null) {
            return null;
        } else {
            JSONObject jsonObj;
            for (int i = 0; i < arrJson.length(); i++) {
                try {
                    jsonObj = arrJson.getJSONObject(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                    continue;
                }
                if (jsonObj != null && jsonObj.length() > 0) {
                    // Only the first non-empty object is used, and it is returned without being
                    // stored; null comes back when no such object exists.
                    return DatabaseController.makePart(jsonObj);
                }
            }
        }

        return orderPart;
    }

    public void loadTest() {
        JSONObject jsonObj = getJsonObjectFromFile("json_test");

        if (!jsonObj.isNull("array")) {
            try {
                JSONArray orderArr = jsonObj.getJSONArray("array");
                if (orderArr != null) {
                    int length = orderArr.length();
                    JSONObject firstObj = orderArr.getJSONObject(0);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (!jsonObj.isNull("obj")) {
            JSONArray orderArr = null;
            try {
                // When "obj" is not an array, getJSONArray throws and the exception is caught,
                // leaving orderArr null, so the value is read again as a string and compared to
                // "success".
                orderArr = jsonObj.getJSONArray("obj");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (orderArr == null) {
                String str = null;
                try {
                    str = jsonObj.getString("obj");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (str != null && str.equalsIgnoreCase("success")) {

                }
            }
        }
    }

    private JSONArray getJsonArrayFromFile(String fileName) {
        String strJson = "";
        try {
            // An IOException leaves strJson empty, so a missing asset is reported as null just
            // like an empty one.
            strJson = Utils.getAssetJson(fileName);
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (strJson == null || strJson.length() == 0) {
            return null;
        }

        JSONArray arrJson = null;
        try {
            // A parse failure is logged and also gives null, so callers cannot tell a malformed
            // asset from a missing one.
            arrJson = new JSONArray(strJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return arrJson;
    }

    private JSONObject getJsonObjectFromFile(String fileName) {
        String strJson = "";
        try {
            // The same null rules as getJsonArrayFromFile apply here, but the top-level value must
            // be a JSON object.
            strJson = Utils.getAssetJson(fileName);
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (strJson == null || strJson.length() == 0) {
            return null;
        }

        JSONObject objJson = null;
        try {
            objJson = new JSONObject(strJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return objJson;
    }
}
