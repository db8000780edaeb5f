/*
 * Holds the ordered list of learning items shown by a scenario list and the scenario's state flags
 * (type, complete, retry, listening) for subclasses to read when building rows. New items are
 * appended and the attached ListView is scrolled to them, so the newest item stays in view.
 */
package com.hello.tutor_ko.activity.learn;

import android.widget.BaseAdapter;
import android.widget.ListView;

import com.hello.tutor_ko.activity.learn.scenario.Scenario;
import com.hello.tutor_ko.database.model.LearnItem;

import java.util.ArrayList;

public abstract class BaseScenarioAdapter extends BaseAdapter {

    protected ArrayList<LearnItem> mLearnItems = new ArrayList<LearnItem>();

    protected ListView mListParent;

    protected Scenario.ScenarioType mScenarioType;

    protected boolean mIsComplete = false;
    protected boolean mIsRetry = false;

    protected boolean mIsListen = false;

    public Scenario.ScenarioType getScenarioType() {
        return mScenarioType;
    }

    public void setScenarioType(Scenario.ScenarioType iScenarioType) {
        this.mScenarioType = iScenarioType;
    }

    public boolean isComplete() {
        return mIsComplete;
    }

    public void setIsComplete(boolean isComplete) {
        this.mIsComplete = isComplete;
    }

    public boolean isIsRetry() {
        return mIsRetry;
    }

    public void setIsRetry(boolean mIsRetry) {
        this.mIsRetry = mIsRetry;
    }

    public void setLearnItems(ArrayList<LearnItem> items){
        if(items != null) {
            mLearnItems = items;
            notifyDataSetChanged();
        }
    }

    /**
     * Each added item records its own index, so with two items already present the new one gets
     * position 2 and the list scrolls to row 2.
     */
    public void addLearnItem(LearnItem item){
        if(item != null){
            mLearnItems.add(item);
            item.setPosition(mLearnItems.size() - 1);
            notifyDataSetChanged();
            setSelection(mLearnItems.size() - 1);
        }
    }

    /**
     * Replaces the newest item by removing the last entry and re-adding. On an empty list
     * remove(-1) throws IndexOutOfBoundsException, so at least one item must exist.
     */
    public void updateLearnItem(LearnItem item) {
        int lastIndex = mLearnItems.size() - 1;
        mLearnItems.remove(lastIndex);
        addLearnItem(item);
    }

    /**
     * Does nothing while mListParent is null. Otherwise it jumps to the row and then scrolls
     * smoothly to the same position.
     */
    public void setSelection(int groupPosition){
        if(mListParent != null){
            mListParent.setSelection(groupPosition);
            mListParent.smoothScrollToPosition(groupPosition);
        }
    }

    public void clearItem(){
        if(mLearnItems != null)
            mLearnItems.clear();
    }

    public void startListen(){
        mIsListen = true;
    }

    public void stopListen(){
        mIsListen = false;
    }
}
