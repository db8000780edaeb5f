/*
 * Stand-in for org.lucasr.twowayview.ItemClickSupport of TwoWayView 1.0, of which only snapshots
 * were ever published. Reports taps and long presses on the items of a RecyclerView, found under
 * the finger, also when the item's own views are clickable.
 */
package org.lucasr.twowayview;

import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;

public class ItemClickSupport {

	public interface OnItemClickListener {
		void onItemClick(RecyclerView parent, View child, int position, long id);
	}

	public interface OnItemLongClickListener {
		boolean onItemLongClick(RecyclerView parent, View child, int position, long id);
	}

	private final RecyclerView mRecyclerView;
	private OnItemClickListener mItemClickListener;
	private OnItemLongClickListener mItemLongClickListener;

	private ItemClickSupport(RecyclerView recyclerView) {
		mRecyclerView = recyclerView;

		final GestureDetector detector = new GestureDetector(recyclerView.getContext(), new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				View child = mRecyclerView.findChildViewUnder(e.getX(), e.getY());
				int position = child == null ? RecyclerView.NO_POSITION : mRecyclerView.getChildAdapterPosition(child);
				if (mItemClickListener == null || position == RecyclerView.NO_POSITION) {
					return false;
				}
				child.playSoundEffect(SoundEffectConstants.CLICK);
				mItemClickListener.onItemClick(mRecyclerView, child, position, mRecyclerView.getChildItemId(child));
				return true;
			}

			@Override
			public void onLongPress(MotionEvent e) {
				if (!mRecyclerView.isLongClickable() || mItemLongClickListener == null) {
					return;
				}
				View child = mRecyclerView.findChildViewUnder(e.getX(), e.getY());
				int position = child == null ? RecyclerView.NO_POSITION : mRecyclerView.getChildAdapterPosition(child);
				if (position != RecyclerView.NO_POSITION
						&& mItemLongClickListener.onItemLongClick(mRecyclerView, child, position, mRecyclerView.getChildItemId(child))) {
					child.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
				}
			}
		});

		// Watches every touch of the list without taking it, so scrolling and the items' own
		// pressed states go on as before.
		mRecyclerView.addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener() {
			@Override
			public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
				detector.onTouchEvent(e);
				return false;
			}
		});
	}

	/**
	 * Each call adds another touch listener and returns a new instance. TwoWayView's version keeps
	 * one per RecyclerView in a view tag and returns that one on later calls.
	 */
	public static ItemClickSupport addTo(RecyclerView recyclerView) {
		return new ItemClickSupport(recyclerView);
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		mItemClickListener = listener;
	}

	/**
	 * Unlike TwoWayView's version, this does not make the RecyclerView long-clickable, so
	 * onLongPress above ignores every long press until the caller does that.
	 */
	public void setOnItemLongClickListener(OnItemLongClickListener listener) {
		mItemLongClickListener = listener;
	}
}
