package com.hello.tutor_ko.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * RecyclerView.Adapter that shows extra views (footers) after the getCount() items of the
 * subclass. Items keep positions 0..getCount()-1; the footers follow in the order they were added.
 */
public abstract class RecyclerViewAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	/**
	 * A view shown as one whole entry of the list. The type is its view type, so it must differ
	 * from the types of the subclass's items.
	 */
	public static class ExtraItem {
		public final int type;
		public final View view;

		public ExtraItem(int type, View view) {
			this.type = type;
			this.view = view;
		}
	}

	private static class ExtraViewHolder extends RecyclerView.ViewHolder {
		ExtraViewHolder(View itemView) {
			super(itemView);
		}
	}

	protected Context mContext;
	private ArrayList<ExtraItem> mFooters = new ArrayList<ExtraItem>();

	public RecyclerViewAdapter(Context context) {
		mContext = context;
	}

	public void addFooterView(ExtraItem footer) {
		mFooters.add(footer);
		notifyDataSetChanged();
	}

	public abstract VH onCreateView(ViewGroup parent, int viewType);

	public abstract void onBindView(VH holder, int position);

	/**
	 * Number of the subclass's own items, without the footers.
	 */
	public abstract int getCount();

	@Override
	public int getItemCount() {
		return getCount() + mFooters.size();
	}

	@Override
	public int getItemViewType(int position) {
		int count = getCount();
		if (position >= count) {
			return mFooters.get(position - count).type;
		}
		return super.getItemViewType(position);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		for (ExtraItem footer : mFooters) {
			if (footer.type == viewType) {
				return new ExtraViewHolder(footer.view);
			}
		}
		return onCreateView(parent, viewType);
	}

	@Override
	@SuppressWarnings("unchecked")
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// Footers are bound once, when they are made.
		if (!(holder instanceof ExtraViewHolder)) {
			onBindView((VH) holder, position);
		}
	}
}
