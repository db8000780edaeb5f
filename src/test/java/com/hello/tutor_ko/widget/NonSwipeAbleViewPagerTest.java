package com.hello.tutor_ko.widget;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v4.view.PagerAdapter;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A quiz turns swiping off so that only the app moves its pages; a drag then leaves the page. */
@RunWith(RobolectricTestRunner.class)
public class NonSwipeAbleViewPagerTest {

    private static void dragLeft(NonSwipeAbleViewPager pager) {
        long t = SystemClock.uptimeMillis();
        float y = pager.getHeight() / 2f;
        float from = pager.getWidth() * 0.9f;
        float to = pager.getWidth() * 0.1f;
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
        for (int i = 1; i <= 10; i++) {
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, from + (to - from) * i / 10, y, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, to, y, 0));
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void dragChangesThePageOnlyWhileSwipeIsOn() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NonSwipeAbleViewPager pager = new NonSwipeAbleViewPager(activity);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return 3;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View page = new View(container.getContext());
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        activity.setContentView(pager);
        shadowOf(getMainLooper()).idle();

        pager.setSwipeEnable(false);
        dragLeft(pager);
        assertEquals(0, pager.getCurrentItem());

        pager.setSwipeEnable(true);
        dragLeft(pager);
        assertEquals(1, pager.getCurrentItem());
    }
}
