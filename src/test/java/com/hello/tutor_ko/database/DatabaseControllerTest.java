/*
 * Checks how DatabaseController stores objects built from server JSON by its static make*
 * factories, and how it reads them back. Adding an older book is refused (the add call returns
 * null), while a newer one replaces the stored copy. Chapters come back ordered by sequence, and
 * storing a part again clears its content groups. Process-wide state is reset before the class and
 * after each test, so every test starts from an empty cache.
 */
package com.hello.tutor_ko.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.hello.tutor_ko.application.AppTestSupport;
import com.hello.tutor_ko.database.model.Book;
import com.hello.tutor_ko.database.model.Chapter;
import com.hello.tutor_ko.database.model.ClassData;
import com.hello.tutor_ko.database.model.Part;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Server JSON of books, chapters, parts and content groups goes into the cache and back out. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseControllerTest {

    private final DatabaseController db = new DatabaseController();

    @BeforeClass
    public static void freshProcess() throws Exception {
        AppTestSupport.resetProcessState();
    }

    @After
    public void tearDown() throws Exception {
        AppTestSupport.resetProcessState();
    }

    /**
     * Wraps the varargs in a mutable ArrayList, the type the add methods take.
     */
    private static <T> ArrayList<T> list(T... items) {
        return new ArrayList<T>(Arrays.asList(items));
    }

    /**
     * Every book uses bookUID B1, so each call targets the same cached book and only the title and
     * lastUpdate differ.
     */
    private static Book book(String title, String lastUpdate) throws Exception {
        return DatabaseController.makeBook(new JSONObject()
                .put("bookUID", "B1").put("title", title).put("lastUpdate", lastUpdate));
    }

    @Test
    public void bookIsReplacedOnlyByANewerOneAndFoundThroughItsClass() throws Exception {
        // The add methods return what was stored, or null when nothing was, as with the older copy
        // on the next line.
        assertEquals(1, db.addBooks(list(book("First", "2015-03-01 09:30:00.000"))).size());
        assertNull(db.addBooks(list(book("Older", "2015-01-01 00:00:00.000"))));
        assertEquals("First", db.getBook("B1").getTitle());
        db.addBooks(list(book("Newer", "2016-01-01 00:00:00.000")));
        // The newer copy replaced B1 instead of becoming a second book.
        assertEquals(1, db.getBooks().size());

        ClassData classData = new ClassData();
        classData.setClassID(5);
        classData.setBooks(list("B1"));
        db.addClassData(classData);
        ClassData noBooks = new ClassData();
        noBooks.setClassID(5);
        noBooks.setBooks(new ArrayList<String>());
        // A second ClassData for class 5 with an empty book list. The next assertion shows the
        // class still resolves to B1 afterwards.
        db.addClassData(noBooks);
        // The lookup goes through class 5's book IDs, so the replaced title is what comes back.
        assertEquals("Newer", db.getBooksOfClass(5).get(0).getTitle());
    }

    @Test
    public void chaptersComeBackBySequenceAndAChangedOneIsReplaced() throws Exception {
        JSONObject second = new JSONObject().put("chapterUID", "C2").put("bookUID", "B1")
                .put("title", "Two").put("sequence", 2).put("lastUpdate", "2015-03-01 09:30:00.000");
        JSONObject first = new JSONObject().put("chapterUID", "C1").put("bookUID", "B1")
                .put("title", "One").put("sequence", 1);
        // Inserted out of order to show that getChapters sorts by sequence rather than by
        // insertion. The first chapter carries no lastUpdate.
        assertEquals(2, db.addChapters(list(DatabaseController.makeChapter(second, false),
                DatabaseController.makeChapter(first, false))).size());

        second.put("title", "Two again").put("lastUpdate", "2014-01-01 00:00:00.000");
        // The add returns null here, yet the read below shows the changed title. The test thus
        // expects the changed chapter to be stored even with an older lastUpdate.
        assertNull(db.addChapters(list(DatabaseController.makeChapter(second, false))));

        ArrayList<Chapter> chapters = db.getChapters("B1");
        assertEquals("One", chapters.get(0).getTitle());
        assertEquals("Two again", chapters.get(1).getTitle());
    }

    @Test
    public void partsKeepTheirGroupsUntilThePartIsStoredAgain() throws Exception {
        JSONObject word = new JSONObject().put("chapterUID", "C1").put("partUID", "P1")
                .put("part_type", "word").put("idx", 1).put("finish", 1);
        JSONObject quiz = new JSONObject().put("chapterUID", "C1").put("partUID", "P2")
                .put("part_type", "quiz").put("idx", 2);
        // P1 and P2 both belong to chapter C1, and only P1 is marked finished.
        db.addParts(list(DatabaseController.makePart(word), DatabaseController.makePart(quiz)));
        JSONObject group = new JSONObject().put("groupUID", "G1").put("groupType", "example")
                .put("contents", "[{\"contentType\":\"text\",\"sourceContent\":\"안녕하세요\"}]");
        // The group's contents travel as a JSON string inside the group object, and the group is
        // attached to P1.
        assertTrue(db.addContentGroup(DatabaseController.makeContentGroup(group, "P1")));

        ArrayList<Part> parts = db.getParts("C1");
        // Of the two parts stored under C1, only one is returned, and it carries P1's content
        // group.
        assertEquals(1, parts.size());
        assertEquals("안녕하세요", parts.get(0).getContentGroups().get(0).getContents().get(0).getSourceContent());

        // Storing P1 again leaves it with no content groups, so they have to be added once more.
        db.addParts(list(DatabaseController.makePart(word)));
        assertTrue(db.getContentGroups("P1").isEmpty());
    }
}
