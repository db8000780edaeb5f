/*
 * Shows a cancelable, title-less dialog listing the contents of tips given by their UIDs. A posted
 * Runnable runs loadTips, which asks DataManager for each tip. A tip returned directly and a tip
 * delivered later to the response listener both go through addTip. addTip keeps mTips free of
 * repeated UIDs and passes each new tip's contents to TipAdapter. TipAdapter flattens all contents
 * into one list, so each row shows a single Content as a title, a text paragraph or an image.
 */
package com.hello.tutor_ko.activity.learn;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.hello.tutor_ko.R;
import com.hello.tutor_ko.database.DataManager;
import com.hello.tutor_ko.database.model.Content;
import com.hello.tutor_ko.database.model.Tip;
import com.hello.tutor_ko.file.cache.ImageCacheManager;
import com.hello.tutor_ko.net.http.HttpResponseListener;

import java.util.ArrayList;

import org.json.JSONObject;

public class PopupTip extends Dialog {

    private ArrayList<Tip> mTips = new ArrayList<>();
    private ArrayList<String> mTipIDs;

    private ListView mListView;
    private TipAdapter mTipAdapter;

    /**
     * tipIDs is a raw list read as Strings in loadTips, so a non-String element fails there with a
     * ClassCastException.
     */
    public PopupTip(Context context, ArrayList tipIDs) {
        super(context);
        mTipIDs = tipIDs;
        initControl();
    }

    private void initControl(){
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A ColorDrawable of 0 is fully transparent, so only the layout's own background shows.
        this.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        setContentView(R.layout.popup_dialog_tip);
        setCancelable(true);

        findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        mListView = (ListView) findViewById(R.id.list_content);
        mTipAdapter = new TipAdapter();
        mListView.setAdapter(mTipAdapter);

        // The Handler is bound to the constructing thread's Looper. Posting defers every lookup to
        // a later pass of that message loop, after the constructor has returned.
        Handler hUpdate = new Handler();
        hUpdate.post(new Runnable() {
            @Override
            public void run() {
                loadTips();
            }
        });
    }

    private void loadTips(){
        // A null or empty ID list leaves the dialog with no rows.
        if(mTipIDs != null && mTipIDs.size() > 0){
            for(String tipID : mTipIDs){
                Tip getT = getTip(tipID);
                if(getT != null) {
                    addTip(getT, true);
                }
            }
        }
    }

    /**
     * Returns whatever DataManager.getTip returns, and loadTips adds it when non-null. A tip
     * passed to onResponse is added as well. Error and failure callbacks do nothing, so a failed
     * lookup just leaves that tip out.
     */
    private Tip getTip(String tipUID){
        DataManager dm = new DataManager();
        Tip getTip = dm.getTip(tipUID, new HttpResponseListener<Tip>() {
            @Override
            public void onResponse(int responseCode, JSONObject requestAttribute, Tip data) {
                if (data != null) {
                    addTip(data, true);
                }
            }

            @Override
            public void onResponseError(int responseCode, JSONObject requestAttribute, String errorMessage, String messageDetail) {

            }

            @Override
            public void onRequestFail(int responseCode, String errorData) {

            }
        });
        return getTip;
    }

    /**
     * Matches on UID ignoring case. A tip that arrives both as a return value and through the
     * listener is therefore stored once in mTips.
     */
    private void addTip(Tip addTip, boolean bInvalidate){
        if(mTips == null){
            mTips = new ArrayList<>();
        }

        Tip updateTip = null;
        int i = 0;
        // When a match is found the loop breaks with i at its index, which the set call below
        // reuses.
        for(; i < mTips.size(); i++){
            Tip getTip = mTips.get(i);
            if(getTip.getTipUID().equalsIgnoreCase(addTip.getTipUID())){
                updateTip = getTip;
                break;
            }
        }

        // For a repeated UID only the mTips entry is replaced. The adapter keeps the contents
        // appended for the first copy.
        if(updateTip != null){
            mTips.set(i, addTip);
        } else{
            mTips.add(addTip);
            // add tip
            mTipAdapter.addTip(addTip, false);
        }

        if(bInvalidate) mTipAdapter.notifyDataSetChanged();
    }

    /**
     * Keeps one flat list of Content taken from every added tip, in the order the tips arrived.
     * getCount and getView work on that list rather than on tips.
     */
    private class TipAdapter extends BaseAdapter{

        private ArrayList<Content> tipContents;

        /**
         * Appends to any existing contents instead of replacing them. It refreshes only if the
         * combined list ends up non-empty.
         */
        public void setTips(ArrayList<Tip> tips){
            if(tips != null && tips.size() > 0){
                if(tipContents == null){
                    tipContents = new ArrayList<>();
                }
                for(Tip tip : tips){
                    ArrayList<Content> contents = tip.getContents();
                    if(contents != null) {
                        for (Content eachContent : contents) {
                            tipContents.add(eachContent);
                        }
                    }
                }
                if(tipContents.size() > 0) {
                    notifyDataSetChanged();
                }
            }
        }

        /**
         * Tips with null contents add nothing, and bInvalidate decides whether the list refreshes
         * now or waits for a later notify.
         */
        public void addTip(Tip tip, boolean bInvalidate){
            if(tip != null){
                if(tipContents == null){
                    tipContents = new ArrayList<>();
                }
                ArrayList<Content> contents = tip.getContents();
                if(contents != null) {
                    for (Content eachContent : contents) {
                        tipContents.add(eachContent);
                    }
                }
                if(bInvalidate) {
                    notifyDataSetChanged();
                }
            }
        }

        public void setTipContents(ArrayList<Content> contents){
            tipContents = contents;
            notifyDataSetChanged();
        }

        public void addTipContent(Content content, boolean bInvalidate){
            if(tipContents == null){
                tipContents = new ArrayList<>();
            }
            tipContents.add(content);
            if(bInvalidate) notifyDataSetChanged();
        }

        public void addTipContents(ArrayList<Content> newItems, boolean bInvalidate){
            if(newItems != null) {
                int size = newItems.size();
                for (int i = 0; i < size; i++) {
                    Content newItem = newItems.get(i);
                    tipContents.add(newItem);
                }

                if (bInvalidate) {
                    notifyDataSetChanged();
                }
            }
        }

        @Override
        public int getCount() {
            if(tipContents != null){
                return tipContents.size();
            }else{
                return 0;
            }
        }

        @Override
        public Object getItem(int position) {
            // A position at or past the end yields null, which getView treats as nothing to draw.
            if(tipContents != null && tipContents.size() > position){
                return tipContents.get(position);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder viewHolder = null;
            // A fresh row is inflated with its ViewHolder stored as the tag. A recycled row reuses
            // the holder and skips the view lookups.
            if(convertView == null){
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_tip, null);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else{
                viewHolder = (ViewHolder) convertView.getTag();
            }

            Content content = (Content) getItem(position);
            if(content != null){
                // All three views are hidden first because a recycled row may still show the view
                // used by a previous content of another type.
                viewHolder.initView();
                viewHolder.drawItem(content);
            }

            return convertView;
        }

        private class ViewHolder{

            TextView txtTitle;
            TextView txtDescription;
            ImageView imgPhoto;

            public ViewHolder(View itemView){
                if(itemView != null){
                    txtTitle = (TextView) itemView.findViewById(R.id.txt_title);
                    txtDescription = (TextView) itemView.findViewById(R.id.txt_description);
                    imgPhoto = (ImageView) itemView.findViewById(R.id.img_photo);
                }
            }

            public void initView(){
                txtTitle.setVisibility(View.GONE);
                txtDescription.setVisibility(View.GONE);
                imgPhoto.setVisibility(View.GONE);
            }

            public void drawItem(Content content){
                // FormType TITLE is checked before content type, so a title always renders as
                // title text. Content that is neither Text nor Image leaves every view hidden.
                if(content.getFormType().equals(Content.FormType.TITLE)){
                    txtTitle.setVisibility(View.VISIBLE);
                    txtTitle.setText(content.getSourceContent());
                }else if(content.getContentType().equals(Content.ContentType.Text)){
                    txtDescription.setVisibility(View.VISIBLE);
                    txtDescription.setText(content.getSourceContent());
                }else if(content.getContentType().equals(Content.ContentType.Image)){
                    imgPhoto.setVisibility(View.VISIBLE);
                    // The image loads asynchronously from the source content. On failure the image
                    // view is hidden again, so the row does not keep an empty image area.
                    ImageCacheManager.loadContentsImage(content.getSourceContent(), imgPhoto, "", false, new ImageCacheManager.ImageLoadListener() {
                            @Override
                            public void result(boolean bSuccess, int ref) {
                                if (bSuccess) {
                                    imgPhoto.invalidate();
                                } else {
                                    imgPhoto.setVisibility(View.GONE);
                                }
                            }
                        }
                    );
                }
            }
        }
    }
}
