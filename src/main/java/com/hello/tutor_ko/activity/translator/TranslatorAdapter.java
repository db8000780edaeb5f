/*
 * ListView adapter that shows each saved translation as a row from item_translator, holding the
 * caller's list by reference. getView reuses row views through a tagged ViewHolder, first hiding
 * every text view and then showing the source and target text for the current item. Each row's
 * buttons speak the source or target text, open the target text in FullTextActivity, or delete the
 * record from the database and from the shared list. A source text with a correction becomes
 * clickable and opens a dialog with the spelling description.
 */
package com.hello.tutor_ko.activity.translator;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.hello.tutor_ko.R;
import com.hello.tutor_ko.activity.BaseActivity;
import com.hello.tutor_ko.audio.DTTSManager;
import com.hello.tutor_ko.audio.LearnPlayer;
import com.hello.tutor_ko.database.DatabaseController;
import com.hello.tutor_ko.database.model.TranslatorData;

import java.util.ArrayList;

public class TranslatorAdapter extends BaseAdapter {

    private ArrayList<TranslatorData> mItems;
    private BaseActivity mParentActivity;

    public TranslatorAdapter(BaseActivity activity, ArrayList<TranslatorData> items) {
        mParentActivity = activity;
        mItems = items;
    }

    /**
     * Keeps the given list itself, so later additions and removals by the caller show after
     * notifyDataSetChanged.
     */
    public void setItemList(ArrayList<TranslatorData> items) {
        mItems = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mItems != null ? mItems.size() : 0;
    }

    @Override
    public TranslatorData getItem(int pos) {
        // Returns null for a position past the end or when no list is set.
        return mItems != null && mItems.size() > pos ? mItems.get(pos) : null;
    }

    @Override
    public long getItemId(int pos) {
        // Every row reports id 0, so the ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int pos, View evi, ViewGroup parent) {
        ViewHolder holder;
        View view = evi;
        // A new row is inflated only when the ListView offers none to reuse. The holder is stored
        // in the view's tag, so recycled rows skip the view lookups.
        if (view == null) {
            view = LayoutInflater.from(mParentActivity).inflate(R.layout.item_translator, null);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        TranslatorData item = getItem(pos);
        // Resetting before filling keeps a recycled row from showing the previous item's state.
        // The pinyin and pronunciation views stay hidden because processView never shows them.
        holder.initView();
        holder.processView(item);

        return view;
    }

    private class ViewHolder {

        /**
         * UI
         */
        private TextView txtSourceContent, txtSourcePinyin, txtTargetContent, txtTargetPinyin, txtTargetPronunciation;
        private View btnFullText, btnDelete;
        private View btnSourceTTS, btnTargetTTS;

        public ViewHolder(View view) {
            if (view != null) {
                txtSourceContent = (TextView) view.findViewById(R.id.txt_source_content);
                txtSourcePinyin = (TextView) view.findViewById(R.id.txt_source_pinyin);
                txtTargetContent = (TextView) view.findViewById(R.id.txt_target_content);
                txtTargetPinyin = (TextView) view.findViewById(R.id.txt_target_pinyin);
                txtTargetPronunciation = (TextView) view.findViewById(R.id.txt_target_pronunciation);
                btnFullText = view.findViewById(R.id.btn_full_text);
                btnDelete = view.findViewById(R.id.btn_delete);
                btnSourceTTS = view.findViewById(R.id.btn_source_tts);
                btnTargetTTS = view.findViewById(R.id.btn_target_tts);
            }
        }

        public void initView() {
            txtSourceContent.setVisibility(View.GONE);
            txtSourcePinyin.setVisibility(View.GONE);
            txtTargetContent.setVisibility(View.GONE);
            txtTargetPinyin.setVisibility(View.GONE);
            txtTargetPronunciation.setVisibility(View.GONE);
        }

        /**
         * When a correction exists it replaces the source text on screen, yet the source TTS
         * button still speaks the uncorrected source content.
         */
        public void processView(final TranslatorData item) {
            txtSourceContent.setVisibility(View.VISIBLE);
            if (item.getSourceContent() != null) {
                txtSourceContent.setText(item.getSourceContent());
            }
            if (item.getCorrectionContent() != null) {
                txtSourceContent.setText(item.getCorrectionContent());
                txtSourceContent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showSpellDescription(item);
                    }
                });
            } else {
                // recycled rows must not keep the previous item's listener
                txtSourceContent.setOnClickListener(null);
            }

            txtTargetContent.setVisibility(View.VISIBLE);
            if (item.getTargetContent() != null) {
                txtTargetContent.setText(item.getTargetContent());
            }

            // Listeners are replaced on every bind and capture this item, so a recycled row's
            // buttons act on the item it now shows.
            btnSourceTTS.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String content = item.getSourceContent();
                    String lang = item.getSourceLang();
                    LearnPlayer.speakTTS(content, lang, DTTSManager.SpeakerType.W, null);
                }
            });

            btnTargetTTS.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String content = item.getTargetContent();
                    String lang = item.getTargetLang();
                    LearnPlayer.speakTTS(content, lang, DTTSManager.SpeakerType.W, null);
                }
            });

            btnFullText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mParentActivity, FullTextActivity.class);
                    intent.putExtra("contents", item.getTargetContent());
                    mParentActivity.startActivity(intent);
                }
            });

            btnDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DatabaseController dbCtrl = new DatabaseController();
                    // The row is removed from the list only after the database delete succeeds.
                    // Because the list is the activity's mArrData, the activity's empty check sees
                    // the shorter list. The cast requires the host to be TranslatorActivity.
                    if (dbCtrl.removeTranslatorData(item)) {
                        mItems.remove(item); notifyDataSetChanged();
                        ((TranslatorActivity) mParentActivity).checkEmptyData();
                    }
                }
            });
        }
    }

    /**
     * The dialog is shown only when the item has a spelling description; otherwise it is built and
     * dropped.
     */
    private void showSpellDescription(TranslatorData item) {
        if (item == null) return;

        final Dialog dialog = new Dialog(mParentActivity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The transparent window background means only the popup layout's own drawing is visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.popup_dialog_spell_description);
        dialog.setCancelable(true);

        dialog.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        TextView txtContent = (TextView) dialog.findViewById(R.id.txt_content);
        if (item.getSpelledDescription() != null) {
            txtContent.setText(item.getSpelledDescription());
            dialog.show();
        }
    }

}
