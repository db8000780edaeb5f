package com.hello.tutor_ko.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListAdapter;

/**
 * A list that scrolls sideways and takes a plain ListAdapter. It is a RecyclerView with a
 * horizontal LinearLayoutManager; the ListAdapter's getView fills one holder per visible entry.
 */
public class HorizontalListView extends RecyclerView {

	public interface OnScrollStateChangedListener {

		enum ScrollState {
			SCROLL_STATE_IDLE,
			/** the finger is moving the list */
			SCROLL_STATE_TOUCH_SCROLL,
			/** the list goes on moving after the finger left it */
			SCROLL_STATE_FLING
		}

		void onScrollStateChanged(ScrollState scrollState);
	}

	private LinearLayoutManager mLayoutManager;
	private OnScrollStateChangedListener mScrollStateListener;

	public HorizontalListView(Context context) {
		this(context, null);
	}

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);

		mLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
		setLayoutManager(mLayoutManager);

		addOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				if (mScrollStateListener == null) {
					return;
				}
				OnScrollStateChangedListener.ScrollState state = OnScrollStateChangedListener.ScrollState.SCROLL_STATE_IDLE;
				if (newState == SCROLL_STATE_DRAGGING) {
					state = OnScrollStateChangedListener.ScrollState.SCROLL_STATE_TOUCH_SCROLL;
				} else if (newState == SCROLL_STATE_SETTLING) {
					state = OnScrollStateChangedListener.ScrollState.SCROLL_STATE_FLING;
				}
				mScrollStateListener.onScrollStateChanged(state);
			}
		});
	}

	public void setOnScrollStateChangedListener(OnScrollStateChangedListener listener) {
		mScrollStateListener = listener;
	}

	public void setAdapter(ListAdapter adapter) {
		setAdapter(adapter == null ? null : new ListAdapterWrapper(adapter));
	}

	/**
	 * Shows the entry at position at the start of the list, without animation.
	 */
	public void setSelection(int position) {
		mLayoutManager.scrollToPositionWithOffset(position, 0);
	}

	public int getFirstVisiblePosition() {
		return mLayoutManager.findFirstVisibleItemPosition();
	}

	public int getLastVisiblePosition() {
		return mLayoutManager.findLastVisibleItemPosition();
	}

	private static class ItemHolder extends ViewHolder {
		ItemHolder(View itemView) {
			super(itemView);
		}
	}

	/**
	 * Hands the RecyclerView's requests to the ListAdapter. Each holder is a frame that keeps the
	 * view getView last returned for it, which goes back to getView as its convertView.
	 */
	private static class ListAdapterWrapper extends Adapter<ItemHolder> {

		private final ListAdapter mAdapter;

		ListAdapterWrapper(ListAdapter adapter) {
			mAdapter = adapter;
			mAdapter.registerDataSetObserver(new DataSetObserver() {
				@Override
				public void onChanged() {
					notifyDataSetChanged();
				}

				@Override
				public void onInvalidated() {
					notifyDataSetChanged();
				}
			});
		}

		@Override
		public int getItemCount() {
			return mAdapter.getCount();
		}

		@Override
		public int getItemViewType(int position) {
			return mAdapter.getItemViewType(position);
		}

		@Override
		public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			FrameLayout frame = new FrameLayout(parent.getContext());
			frame.setLayoutParams(new RecyclerView.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
			return new ItemHolder(frame);
		}

		@Override
		public void onBindViewHolder(ItemHolder holder, int position) {
			FrameLayout frame = (FrameLayout) holder.itemView;
			View convertView = frame.getChildCount() > 0 ? frame.getChildAt(0) : null;
			View view = mAdapter.getView(position, convertView, frame);
			if (view != convertView) {
				frame.removeAllViews();
				frame.addView(view);
			}
		}
	}
}
