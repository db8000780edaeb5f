/*
 * Robolectric tests that feed books, chapters and parts with learn status 0, 1 and 2 straight into
 * the list adapters and read the status mark of each row they build. A last test runs end to end
 * through a level book to the level-pass popup. state() folds a view's visibility, selection and
 * enabled flags into one word so that a whole list of rows can be compared at once. drawable()
 * reports which resource an ImageView's drawable was created from.
 */
package com.hello.tutor_ko.activity;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.hello.tutor_ko.R;
import com.hello.tutor_ko.activity.book.BookListAdapter;
import com.hello.tutor_ko.activity.chapter.ChapterListAdapter;
import com.hello.tutor_ko.activity.part.PartActivity;
import com.hello.tutor_ko.activity.part.PartListAdapter;
import com.hello.tutor_ko.application.TutorApp;
import com.hello.tutor_ko.database.model.Book;
import com.hello.tutor_ko.database.model.Chapter;
import com.hello.tutor_ko.database.model.Part;
import com.hello.tutor_ko.utils.StringKey;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.lucasr.twowayview.widget.TwoWayView;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

import host.AppHost;
import host.AppStart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Learn-status rules of books, chapters and parts, the level-book lock, the level-pass popup. */
@RunWith(RobolectricTestRunner.class)
public class BookRulesTest {

    /**
     * Built for each test instance. The adapters use the activity as their context and the
     * ListView as the parent in getView.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final ListView list = new ListView(activity);

    /** "new" = enabled, not selected; "progress" = selected; "done" = disabled (and for parts: selected). */
    private static String state(View v) {
        // Visibility is checked first, so a hidden view reports hidden whatever its other flags
        // are.
        if (v.getVisibility() != View.VISIBLE) return "hidden";
        // Selection wins over the enabled flag, so a view that is selected but disabled still
        // reports selected.
        return v.isSelected() ? "selected" : v.isEnabled() ? "plain" : "disabled";
    }

    private static int drawable(View v) {
        // The cast fails for any view that is not an ImageView.
        return shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void bookStatusOneIsSelectedAndTwoIsDisabled() {
        ArrayList<Book> books = new ArrayList<>();
        for (int status = 0; status < 3; status++) {
            Book b = new Book();
            b.setBookID("B" + status);
            b.setLearnStatus(status);
            books.add(b);
        }
        BookListAdapter adapter = new BookListAdapter(books, null);
        String[] states = new String[3];
        // Each row is inflated fresh with a null convertView, so no recycled state carries over
        // from one status to the next.
        for (int i = 0; i < 3; i++) {
            states[i] = state(adapter.getView(i, null, list).findViewById(R.id.img_learn_status));
        }
        assertEquals(Arrays.asList("plain", "selected", "disabled"), Arrays.asList(states));
    }

    private static ArrayList<Chapter> chapters(int... status) {
        ArrayList<Chapter> list = new ArrayList<>();
        for (int s : status) {
            Chapter c = new Chapter();
            c.setLearnStatus(s);
            list.add(c);
        }
        return list;
    }

    @Test
    public void plainBookChaptersShowStatusAndAllOpen() {
        // Not a level book, so statuses 0, 1 and 2 map to plain, selected and disabled, and every
        // row stays clickable.
        ChapterListAdapter adapter = new ChapterListAdapter(activity, "B", chapters(0, 1, 2), null);
        String[] states = new String[3];
        for (int i = 0; i < 3; i++) {
            View row = adapter.getView(i, null, list);
            states[i] = state(row.findViewById(R.id.btn_learn_status));
            assertTrue(row.hasOnClickListeners());
        }
        assertEquals(Arrays.asList("plain", "selected", "disabled"), Arrays.asList(states));
    }

    @Test
    public void levelBookChapterOpensOnlyAfterThePreviousIsDone() {
        // Statuses 2, 1 and 0 make the rows done, begun and new, so whether each row opens depends
        // on the row before it.
        ChapterListAdapter adapter = new ChapterListAdapter(activity, "L", chapters(2, 1, 0), null);
        // Turns the adapter into a level book; the done row is then expected to show the e4 status
        // image.
        adapter.setLevel(Book.BookType.LEVEL.toString(), 4);
        View done = adapter.getView(0, null, list), second = adapter.getView(1, null, list), third = adapter.getView(2, null, list);

        // The first chapter opens even though it has no chapter before it.
        assertTrue(done.hasOnClickListeners());
        assertEquals(R.drawable.btn_e4_status, drawable(done.findViewById(R.id.btn_learn_status)));
        assertTrue(done.findViewById(R.id.btn_learn_status).isSelected());
        assertTrue(second.hasOnClickListeners());                     // the one before it is done
        assertFalse(third.hasOnClickListeners());                     // the one before it is only begun
        assertEquals(R.drawable.img_list_lock, drawable(third.findViewById(R.id.btn_learn_status)));
    }

    @Test
    public void partStatusZeroHidesTheMarkAndTwoSelectsIt() {
        ArrayList<Part> parts = new ArrayList<>();
        for (int status = 0; status < 3; status++) {
            Part p = new Part();
            p.setPartType(Part.PartType.WORD);
            p.setLearnStatus(status);
            parts.add(p);
        }
        TwoWayView grid = new TwoWayView(activity);
        PartListAdapter adapter = new PartListAdapter(activity, "B", parts);
        String[] states = new String[3];
        for (int i = 0; i < 3; i++) {
            // The holder is created and bound by hand for each position, as the grid would do
            // during layout, so the test needs no layout pass.
            RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(grid, adapter.getItemViewType(i));
            adapter.onBindViewHolder(holder, i);
            states[i] = state(holder.itemView.findViewById(R.id.img_learn_status));
        }
        // Parts map statuses differently from books: 0 hides the mark, 1 shows it plain and 2
        // selects it.
        assertEquals(Arrays.asList("hidden", "plain", "selected"), Arrays.asList(states));
    }

    @Test
    public void levelPassPopupShowsTheImageOfTheBooksGrade() {
        // The trial organization's trial class and a seeded student; the last argument false
        // leaves keep-login off.
        AppHost host = AppStart.student(StringKey.CONSTANT_TRIAL_AUTH_CODE, StringKey.CONSTANT_TRIAL_ORG_NAME, "체험반", "김하늘", false);
        try {
            host.pick(R.id.list_book, 1).pick(R.id.list_chapter, 0);  // level 3 book, first chapter
            PartActivity part = host.top(PartActivity.class);
            shadowOf(part).callOnActivityResult(114, 200, null);     // a quiz of the chapter passed
            // Lets the popup's posted work run before its views are read.
            host.idle();
            assertEquals(R.drawable.img_level_e3_popup, drawable(host.view(R.id.img_level)));
            assertEquals("1", host.text(R.id.txt_level));
            // The expected coins come from the app's own achievement info, so the lvpass reward is
            // not hard-coded.
            assertEquals(String.valueOf(TutorApp.getApplication().getAchieveInfo().getLvpass()), host.text(R.id.txt_coin));
        } finally {
            // Closing in finally means that a failed assertion still leaves no app running for the
            // next test.
            host.close();
        }
    }
}
