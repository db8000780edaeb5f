package com.hello.tutor_ko.widget;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The part grid adds its footer before it has parts; the footer must stay after the items, where
 * the part screen's click handler ignores it, when the parts arrive.
 */
@RunWith(RobolectricTestRunner.class)
public class RecyclerViewAdapterTest {

    static class Adapter extends RecyclerViewAdapter<RecyclerView.ViewHolder> {
        int count = 0;

        Adapter(Activity activity, View footer) {
            super(activity);
            addFooterView(new ExtraItem(100, footer));
        }

        @Override
        public RecyclerView.ViewHolder onCreateView(ViewGroup parent, int viewType) {
            return new RecyclerView.ViewHolder(new TextView(parent.getContext())) {
            };
        }

        @Override
        public void onBindView(RecyclerView.ViewHolder holder, int position) {
            ((TextView) holder.itemView).setText("item " + position);
        }

        @Override
        public int getCount() {
            return count;
        }
    }

    @Test
    public void footerFollowsTheItems() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        View footer = new View(activity);
        Adapter adapter = new Adapter(activity, footer);
        list.setAdapter(adapter);
        activity.setContentView(list);
        shadowOf(getMainLooper()).idle();
        assertEquals(0, list.getChildAdapterPosition(footer));

        adapter.count = 3;
        adapter.notifyDataSetChanged();
        shadowOf(getMainLooper()).idle();

        assertEquals(4, adapter.getItemCount());
        assertEquals(3, list.getChildAdapterPosition(footer));
        assertEquals("item 2", ((TextView) list.findViewHolderForAdapterPosition(2).itemView).getText().toString());
    }
}
