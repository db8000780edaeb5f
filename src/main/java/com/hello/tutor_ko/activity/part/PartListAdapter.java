/*
 * Binds a chapter's parts to a spannable grid whose cells repeat a five-item pattern, with a
 * full-width footer added once in the constructor. onBindView picks each cell's row and column
 * span from its position and the list size, then ViewHolder.setLayout aligns the inner layout and
 * draw fills in the icon, title and learn status. setItems replaces the list and redraws every
 * item.
 */
package com.hello.tutor_ko.activity.part;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hello.tutor_ko.R;
import com.hello.tutor_ko.database.model.Part;
import com.hello.tutor_ko.widget.RecyclerViewAdapter;

import java.util.ArrayList;

import org.lucasr.twowayview.widget.SpannableGridLayoutManager;

public class PartListAdapter extends RecyclerViewAdapter<PartListAdapter.ViewHolder> {

    private String mBookID;
    private Context mContext;
    /**
     * May be null until setItems is called; getCount then reports 0.
     */
    protected ArrayList<Part> mItems;

    public PartListAdapter(Context context, String bookID, ArrayList<Part> items) {
        super(context);

        mContext = context;
        mBookID = bookID;
        mItems = items;

        // The footer spans 6 columns in one row, the full width that the item spans below add up
        // to (3+3 or 2+2+2).
        View footerView = LayoutInflater.from(mContext).inflate(R.layout.item_part_footer, null, false);
        SpannableGridLayoutManager.LayoutParams lpSpan = new SpannableGridLayoutManager.LayoutParams(SpannableGridLayoutManager.LayoutParams.WRAP_CONTENT, SpannableGridLayoutManager.LayoutParams.WRAP_CONTENT);
        lpSpan.rowSpan = 1;
        lpSpan.colSpan = 6;
        footerView.setLayoutParams(lpSpan);
        RecyclerViewAdapter.ExtraItem footer = new RecyclerViewAdapter.ExtraItem(100, footerView);
        addFooterView(footer);
    }

    public void setItems(ArrayList items) {
        mItems = items;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateView(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_part, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindView(ViewHolder viewHolder, int position) {
        final View itemView = viewHolder.itemView;
        Part item = mItems.get(position);
        if (item != null) {
            SpannableGridLayoutManager.LayoutParams lpSpan = (SpannableGridLayoutManager.LayoutParams) itemView.getLayoutParams();
            // Positions repeat in groups of five: idx 0 and 1 take 3 columns each, a row of two,
            // and idx 2 to 4 take 2 each, a row of three; every cell is 3 rows high.
            int rowSpan = 3, colSpan = 3;
            int idx = position % 5;
            switch (idx) {
                case 0:
                    colSpan = 3;
                    break;
                case 1:
                    colSpan = 3;
                    break;
                case 2:
                    colSpan = 2;
                    break;
                case 3:
                    colSpan = 2;
                    break;
                case 4:
                    colSpan = 2;
                    break;
            }

            // Lists under five items use two 3-wide cells per row; with exactly three, the third
            // fills its row.
            if (mItems.size() < 5) {
                rowSpan = 3;
                colSpan = 3;

                if (mItems.size() == 3 && position == 2) {
                    colSpan = 6;
                }
            } else {
                // A last item that starts a row alone (idx 0 or 2) stretches to 6 columns; e.g.
                // with 6 items, position 5 has idx 0 and spans the full row, while a last item at
                // idx 1, 3 or 4 keeps its span.
                if (position == mItems.size() - 1) {
                    if (idx == 0 || idx == 2)
                        colSpan = 6;
                }
            }

            // Layout params are only reassigned when a span changes, so recycled views that
            // already match do not request a new layout.
            if (lpSpan.rowSpan != rowSpan || lpSpan.colSpan != colSpan) {
                lpSpan.rowSpan = rowSpan;
                lpSpan.colSpan = colSpan;
                itemView.setLayoutParams(lpSpan);
            }
            viewHolder.setLayout(position);
            viewHolder.draw(item);
        }
    }

    @Override
    public int getCount() {
        return mItems == null ? 0 : mItems.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private View layoutPart, btnPart;
        private ImageView imgLearnStatus;
        private TextView txtTitle;

        public ViewHolder(View itemView) {
            super(itemView);
            layoutPart = itemView.findViewById(R.id.layout_part);
            btnPart = itemView.findViewById(R.id.btn_part);
            imgLearnStatus = (ImageView) itemView.findViewById(R.id.img_learn_status);
            txtTitle = (TextView) itemView.findViewById(R.id.txt_title);
        }

        public void draw(Part item) {
            Part.PartType partType = item.getPartType();
            if (!partType.equals(Part.PartType.UNKNOWN)) {
                int resId = partType.getIcon();
                ((ImageButton) btnPart).setImageResource(resId);

                String name = item.getTitle();
                if (name != null && name.length() > 0) {
                    txtTitle.setText(name);
                }

                imgLearnStatus.setVisibility(View.VISIBLE);
                // Learn status 2 shows the selected state, 0 hides the indicator, and any other
                // value shows it unselected; visibility is set first because holders are recycled.
                imgLearnStatus.setSelected(item.getLearnStatus() == 2);
                if (item.getLearnStatus() == 0) {
                    imgLearnStatus.setVisibility(View.GONE);
                }
            }
        }

        public void setLayout(int position) {
            int idx = position % 5;
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) layoutPart.getLayoutParams();
            // A subject of 0 removes a rule, so rules left by an earlier binding of this recycled
            // holder are cleared before new ones are added.
            lp.addRule(RelativeLayout.CENTER_IN_PARENT, 0);
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
            lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
            lp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);

            if (mItems.size() < 5) {
                lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            } else {
                // In lists of five or more, idx 0 aligns right and idx 1 aligns left; every other
                // cell, including a last idx 0 item that spans the full row, is centered.
                if (idx == 0 && position != mItems.size() - 1) {
                    lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                } else {
                    if (idx == 1) {
                        lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
                    } else {
                        lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                    }
                }
            }

            layoutPart.setLayoutParams(lp);
        }
    }
}
