/*
 * Adapts a list of Part records to RecyclerView rows inflated from item_part. The adapter holds
 * the list by reference and a Context for inflation. Each ViewHolder looks up the icon button,
 * status image and title once, and its draw method fills them from a Part's type and learn status.
 */
package com.hello.tutor_ko.activity.part;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.hello.tutor_ko.R;
import com.hello.tutor_ko.database.model.Part;

import java.util.ArrayList;

public class PartRowAdapter extends RecyclerView.Adapter<PartRowAdapter.ViewHolder> {

    private ArrayList<Part> mItems;
    private Context mContext;

    public PartRowAdapter(Context contxt, ArrayList<Part> items) {
        mContext = contxt;
        mItems = items;
    }

    /**
     * Replaces the list reference rather than copying it, then refreshes every row; passing null
     * makes the list show no rows.
     */
    public void setItems(ArrayList<Part> items) {
        mItems = items;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_part, viewGroup, false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {
        View itemView = viewHolder.itemView;
    }

    @Override
    public int getItemCount() {
        return mItems == null ? 0 : mItems.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        /**
         * Stored as a plain View but cast to ImageButton in draw, so the btn_part view in
         * item_part must be an ImageButton.
         */
        private View btnPart;
        private ImageView imgFinish;
        private TextView txtTitle;

        public ViewHolder(View itemView) {
            super(itemView);
            btnPart = itemView.findViewById(R.id.btn_part);
            imgFinish = (ImageView) itemView.findViewById(R.id.img_learn_status);
            txtTitle = (TextView) itemView.findViewById(R.id.txt_title);
        }

        public void draw(Part item) {
            Part.PartType partType = item.getPartType();
            // A part of UNKNOWN type leaves the row untouched, so a reused holder keeps whatever
            // it last showed.
            if(partType.equals(Part.PartType.UNKNOWN))   return;

            int imgId = partType.getIcon();
            ((ImageButton)btnPart).setImageResource(imgId);

            String title = partType.getTitle();
            if(title!=null && title.length()>0)
                txtTitle.setText(title);

            // learn status
            imgFinish.setVisibility(View.GONE);
            if(item.getLearnStatus()==2)
                imgFinish.setVisibility(View.VISIBLE);
        }
    }
}
