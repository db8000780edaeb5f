/*
 * Hosts a NonSwipeAbleViewPager with a five-page subclass of CacheFragmentStatePagerAdapter in a
 * FragmentActivity, and checks getItemAt against the pager's page lifecycle. The Adapter records
 * every fragment that createItem returns, so getItemAt can be compared with the exact instance the
 * pager created. The main looper is idled after setAdapter and after setCurrentItem so that the
 * pending fragment transactions run.
 */
package com.hello.tutor_ko.widget;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The quiz and word screens reach the page on show through getItemAt: it must be the live
 * fragment the pager holds, and none once the pager has let the page go.
 */
@RunWith(RobolectricTestRunner.class)
public class CacheFragmentStatePagerAdapterTest {

    /**
     * Each created fragment is appended in creation order. Pages here are created in ascending
     * order, so a list index matches the page position.
     */
    static class Adapter extends CacheFragmentStatePagerAdapter {
        final List<Fragment> created = new ArrayList<Fragment>();

        Adapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        protected Fragment createItem(int position) {
            Fragment f = new Fragment();
            created.add(f);
            return f;
        }

        @Override
        public int getCount() {
            return 5;
        }
    }

    @Test
    public void getItemAtIsTheLiveFragmentOfAPage() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        NonSwipeAbleViewPager pager = new NonSwipeAbleViewPager(activity);
        // The fragment manager attaches pages to the pager by its view ID, so the pager needs one.
        pager.setId(View.generateViewId());
        activity.setContentView(pager);
        Adapter adapter = new Adapter(activity.getSupportFragmentManager());
        pager.setAdapter(adapter);
        shadowOf(getMainLooper()).idle();

        Fragment first = adapter.getItemAt(0);
        assertSame(adapter.created.get(0), first);
        assertTrue(first.isAdded());
        // Page 3 has not been created yet, because the pager only builds pages next to the current
        // one.
        assertNull(adapter.getItemAt(3));

        // Two pages on, the first page is out of the pager's reach and is destroyed.
        pager.setCurrentItem(2, false);
        shadowOf(getMainLooper()).idle();
        // With the current page at 2, only its neighbours 1 and 3 are kept, so page 0 was released
        // and getItemAt returns null.
        assertNull(adapter.getItemAt(0));
        Fragment third = adapter.getItemAt(2);
        assertSame(adapter.created.get(2), third);
        assertTrue(third.isAdded());
    }
}
