/*
 * Abstract base for the app's fragments. It holds paging state (`mIndex`, `mTotal`, `mIsLastPage`)
 * and a list of speaker indexes that the activity can read. It also offers action bar size and
 * screen height lookups that return 0 when the fragment is detached. Most playback, recording and
 * popup methods are empty hooks for subclasses; only `showRetryPopup` has a body.
 */
package com.hello.tutor_ko.activity;

import android.app.Activity;
import android.content.res.TypedArray;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ListView;

import com.hello.tutor_ko.R;
import com.hello.tutor_ko.database.model.Part;
import com.hello.tutor_ko.utils.PopupUtil;

import java.util.ArrayList;

/**
 * Base fragment shared by the app's screens.
 */
public abstract class BaseFragment extends Fragment {

  protected boolean mIsFirstCreate = true;
  protected ArrayList<Integer> mSpeakerIndexes = new ArrayList<>();

  protected int mIndex = 0; //fragment index
  protected int mTotal = 0; //A total of fragment
  protected boolean mIsLastPage = false; //whether this is the last page
  protected Part.PartType mPartType;

  /**
   * Delegates to `BaseActivity`, whose inclusive loop gives 21 rows, "Chapter.0" to "Chapter.20".
   */
  public static ArrayList<String> getDummyData() {
    return BaseActivity.getDummyData(20);
  }

  protected int getActionBarSize() {

    int actionBarSize = 0;

    Activity activity = getActivity();
    if (activity != null) {
      TypedValue typedValue = new TypedValue();
      // Uses the app's own `actionBarSize` attribute, not the platform one. It yields -1 if the
      // theme does not define it, and 0 when detached.
      int[] textSizeAttr = new int[]{R.attr.actionBarSize};
      int indexOfAttrTextSize = 0;

      TypedArray typedArray = activity.obtainStyledAttributes(typedValue.data, textSizeAttr);
      actionBarSize = typedArray.getDimensionPixelSize(indexOfAttrTextSize, -1);
      typedArray.recycle();
    }

    return actionBarSize;
  }

  protected int getScreenHeight() {
    Activity activity = getActivity();
    if (activity == null) {
      return 0;
    }

    return activity.findViewById(android.R.id.content).getHeight();
  }

  protected void setDummyData(ListView listView) {
    listView.setAdapter(new ArrayAdapter(getActivity(), android.R.layout.simple_list_item_1, getDummyData()));
  }

  protected void setDummyDataWithHeader(ListView listView, View header) {
    // The header is added before the adapter is set, which older `ListView` versions require.
    listView.addHeaderView(header);
    setDummyData(listView);
  }

  protected void setDummyData(GridView gridView) {
    gridView.setAdapter(new ArrayAdapter(getActivity(), android.R.layout.simple_list_item_1, getDummyData()));
  }

  public void startRecord(String srcLang, String transLang, String content, String unique) {

  }

  public void refresh() {
  }

  /**
   * Release resources held by the fragment
   */
  public void release() {

  }

  public void startAutoPlay(){

  }

  public void stopAutoPlay(){

  }

  /**
   * show prediction result in voice record
   */
  public void showCorrectPopup(boolean isCorrect){

  }

  public void hideCorrectPopup(){

  }

  /**
   * show retry popup
   */
  public void showRetryPopup( View.OnClickListener callback){
    // Shows a popup with no title and the retry guide text; the caller's listener is passed on for
    // the popup's button.
    PopupUtil.showPopup(getActivity(), null, getString(R.string.guide_retry), true, true, callback);
  }

  public void showAutoPlay(boolean bShow){

  }

  public void showInput(boolean bShow){

  }

  public int getIndex() {
    return mIndex;
  }

  public void setIndex(int index) {
    this.mIndex = index;
  }

  public boolean isLastPage() {
    return mIsLastPage;
  }

  public void setIsLastPage(boolean lastPage) {
    mIsLastPage = lastPage;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Makes the hardware volume keys adjust media volume while the host activity is shown. This
    // assumes the fragment is attached when it is created.
    getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
  }

  public ArrayList getSpeakerIndexes() {
    return mSpeakerIndexes;
  }
}
