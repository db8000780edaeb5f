/*
 * Shows the students of one class, passed in as a serialized ClassInfo under "classInfo", with
 * each student's coin and speech figures under a header of class averages. onCreate reads the
 * extra, then initControl wires the lock button and the list adapter and starts loadListData. A
 * non-empty response is stored in mArrUser, and updateControl then fills the averages and
 * refreshes the adapter. The adapter reads mArrUser directly, so that field is the state shared by
 * the fetch, the header and the rows. Tapping a row opens UserDetailActivity; the lock popup edits
 * a flag and sends it to the server with PutClassInfoLock.
 */
package com.hello.tutor_ko.activity.admin;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.hello.tutor_ko.R;
import com.hello.tutor_ko.activity.BaseActivity;
import com.hello.tutor_ko.database.DataManager;
import com.hello.tutor_ko.net.http.HttpRequesterTutor;
import com.hello.tutor_ko.net.http.HttpResponseListener;
import com.hello.tutor_ko.net.protocol.tutor.PutClassInfoLock;
import com.hello.tutor_ko.net.protocol.tutor.model.ClassInfo;
import com.hello.tutor_ko.net.protocol.tutor.model.MyPageInfo;
import com.hello.tutor_ko.net.protocol.tutor.model.UserInfo;
import com.hello.tutor_ko.utils.Preferences;
import com.hello.tutor_ko.utils.Utils;

import java.util.ArrayList;

import org.json.JSONObject;

public class UserListActivity extends BaseActivity {
    private UserAdapter mAdapterUser;
    private DataManager mDataManager;

    /**
     * Class being shown; null when the intent has no "classInfo" extra, in which case no title is
     * set, nothing is loaded and the lock popup does not open.
     */
    private ClassInfo mClassInfo;

    /**
     * Students as last fetched; only ever assigned a non-empty list, so it is either null or holds
     * at least one entry.
     */
    private ArrayList<UserInfo> mArrUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_user_list);

        // 데이터관리자
        mDataManager = new DataManager();

        // initExtra must run first because initControl, and the load it starts, read mClassInfo.
        initExtra();
        initControl();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initExtra() {
        if(getIntent() != null){
            mClassInfo = (ClassInfo) getIntent().getSerializableExtra("classInfo");
        }
    }

    @Override
    protected void initControl() {
        super.initControl();

        setActionBarTitleCenter();
        setActionBarTitleColor(getResources().getColor(R.color.color_01));
        setActionBarBackgroundColor(getResources().getColor(R.color.color_12));

        if( mClassInfo != null ) {
            // 타이틀 설정
            setTitle(mClassInfo.getClassName());
        }

        findViewById(R.id.btn_lock).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLockPopup();
            }
        });

        final ListView list = (ListView) findViewById(R.id.list_class);
        // 학생 목록 아답터
        mAdapterUser = new UserAdapter(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // position is the row index passed by UserAdapter's own row click listener, which
                // matches the index into mArrUser.
                final UserInfo userInfo = mArrUser.get(position);

                // 학생 상세
                Intent intent = new Intent(UserListActivity.this, UserDetailActivity.class);
                // The detail screen gets the class ID as its own extra alongside the serialized
                // student.
                intent.putExtra("classID", userInfo.getClassID());
                intent.putExtra("userInfo", userInfo);
                startActivity(intent);
            }
        });
        list.setAdapter(mAdapterUser);

        // The adapter is attached before loading starts, so updateControl can call
        // notifyDataSetChanged on it when the response arrives.
        loadListData();
    }

    @Override
    protected void updateControl() {
        int lastWeekCoin = 0;
        int thisWeekCoin = 0;
        int totalCoin = 0;
        int totalSpeech = 0;

        // Because mArrUser is never set to an empty list, the divisions below never divide by
        // zero; while it is still null, all four figures show 0.
        if( mArrUser != null ) {
            for( UserInfo userInfo: mArrUser ) {
                lastWeekCoin += userInfo.getLastWeekCoin();
                thisWeekCoin += userInfo.getThisWeekCoin();
                totalCoin += userInfo.getTotalCoin();
                totalSpeech += userInfo.getTotalSpeech();
            }

            // Integer division truncates the average: totals of 3 and 4 coins over two students
            // give 7 / 2 = 3.
            lastWeekCoin /= mArrUser.size();
            thisWeekCoin /= mArrUser.size();
            totalCoin /= mArrUser.size();
            totalSpeech /= mArrUser.size();
        }

        ((TextView)findViewById(R.id.txt_last_week_coin)).setText(String.format("%,d", lastWeekCoin));
        ((TextView)findViewById(R.id.txt_this_week_coin)).setText(String.format("%,d", thisWeekCoin));
        ((TextView)findViewById(R.id.txt_total_coin)).setText(String.format("%,d", totalCoin));
        ((TextView)findViewById(R.id.txt_total_speech)).setText(String.format("%,d", totalSpeech));

        // Rows read mArrUser through the adapter, so they are redrawn here together with the
        // header.
        mAdapterUser.notifyDataSetChanged();
    }

    @Override
    protected void loadListData() {
        super.loadListData();

        if( mClassInfo != null ) {
            // 진행상태 표시
            showProgress(true);
            // 반 학생들의 진행상황을 얻는다.
            mDataManager.loadReportUsersInClass( mClassInfo, new HttpResponseListener<ArrayList<UserInfo>>() {
                @Override
                public void onResponse(int responseCode, JSONObject requestAttribute, ArrayList<UserInfo> data) {
                    // A null or empty result leaves the previous list and figures on screen; only
                    // the progress bar is hidden.
                    if( data != null && data.size() > 0 ) {
                        mArrUser = data;
                        updateControl();
                    }
                    // 진행상태 해제
                    showProgress(false);
                }

                // Errors and failed requests only hide the progress bar; whatever was shown before
                // stays on screen.
                @Override
                public void onResponseError(int responseCode, JSONObject requestAttribute, String responseDataCode, String responseDataMessage) {
                    // 진행상태 해제
                    showProgress(false);
                }

                @Override
                public void onRequestFail(int responseCode, String responseMessage) {
                    // 진행상태 해제
                    showProgress(false);
                }
            });
        }
    }

    private void showProgress(boolean show) {
        findViewById(R.id.progressbar_loading).setVisibility((show) ? View.VISIBLE : View.GONE);
    }

    private void showLockPopup() {
        if( mClassInfo == null ) {
            return;
        }
        // A new dialog is built on each open. Its lock button starts selected when the class is
        // currently locked, taps only toggle that selection locally, and nothing is sent until
        // confirm.
        final Dialog dialog = new Dialog(UserListActivity.this);
        Preferences preferences = new Preferences();
        // No title bar
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Set transparent dialog
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Set dialog layout
        dialog.setContentView(R.layout.popup_dialog_info_lock);
        // 어두운 배경 클릭시 종료
        dialog.setCancelable(true);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.btn_lock).setSelected(mClassInfo.isLock());
        dialog.findViewById(R.id.btn_lock).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setSelected(v.isSelected() ? false : true);
            }
        });

        dialog.findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The value sent is the lock button's selected state at confirm time; the callback
                // closes the dialog whatever the outcome of the request.
                sendLockInfo(mClassInfo.getClassID(), dialog.findViewById(R.id.btn_lock).isSelected(), new Utils.Callback() {
                    @Override
                    public void result(Object data) {
                        dialog.dismiss();
                    }
                });
            }
        });
        dialog.findViewById(R.id.btn_lock).setSelected(mClassInfo.isLock());
        dialog.findViewById(R.id.btn_lock).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setSelected(v.isSelected() ? false : true);
            }
        });
        dialog.show();
    }

    /**
     * Sends the lock flag for classID and calls callback with true on success, on server error and
     * on request failure alike, so the argument does not tell the outcomes apart.
     */
    private void sendLockInfo(final int classID, final boolean isLock, final Utils.Callback callback) {
        HttpRequesterTutor requester = new HttpRequesterTutor();

        requester.request(new PutClassInfoLock( classID, isLock, new HttpResponseListener<Boolean>() {
            @Override
            public void onResponse(int responseCode, JSONObject requestAttribute, Boolean data) {
                // Only a true response updates the local ClassInfo, so the next popup starts from
                // the state the server accepted.
                if( data == true ) {
                    mClassInfo.setIsLock(isLock);
                }

                if( callback != null ) {
                    callback.result(true);
                }
            }

            @Override
            public void onResponseError(int responseCode, JSONObject requestAttribute, String responseDataCode, String responseDataMessage) {
                if( callback != null ) {
                    callback.result(true);
                }
            }

            @Override
            public void onRequestFail(int responseCode, String responseMessage) {
                if( callback != null ) {
                    callback.result(true);
                }
            }
        }));
    }

    /**
     * 학생 목록 아답터
     */
    private class UserAdapter extends BaseAdapter {
        /**
         * Supplied by the activity; rows call it from their own click listener rather than through
         * the ListView.
         */
        AdapterView.OnItemClickListener itemClickListener;

        public UserAdapter(AdapterView.OnItemClickListener itemClickListener) {
            super();
            this.itemClickListener = itemClickListener;
        }

        @Override
        public int getCount() {
            // Zero rows until the first non-empty load.
            return mArrUser == null ? 0 : mArrUser.size();
        }

        @Override
        public Object getItem(int i) {
            return mArrUser == null ? null : mArrUser.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Every row reports id 0; the click handler relies on position instead.
            return 0;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            // A recycled row is reused when the ListView passes one, and its ViewHolder comes back
            // from the tag, so the child views are looked up only once per inflated row.
            View itemView = view;
            ViewHolder viewHolder;

            // 아이템뷰를 점검한다.
            if (itemView == null) {
                itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_user, null);

                // 홀더를 생성한다.
                viewHolder = new ViewHolder(itemView);

                // 아이템뷰에 정보 보관
                itemView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) itemView.getTag();
            }

            // 정보를 추출한다.
            final UserInfo item = (UserInfo) getItem(position);

            if (item == null) {
                itemView = null;
            } else {
                // 아이템을 그린다.
                viewHolder.drawItem(item);

                // A fresh listener is set on every bind so that the captured position matches the
                // row a recycled view currently shows.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (itemClickListener != null) {
                            // parent is passed as null, so the listener must not use it; the
                            // activity's handler reads only position.
                            itemClickListener.onItemClick(null, view, position, 0);
                        }
                    }
                });
            }

            return itemView;
        }

        /**
         * Holds a row's TextViews, found once when the row is inflated.
         */
        private class ViewHolder {
            TextView txtName;
            TextView txtLastWeekCoin;
            TextView txtThisWeekCoin;
            TextView txtTotalCoin;
            TextView txtTotalSpeech;
            TextView txtRank;

            public ViewHolder(View itemView) {
                // 홀더를 초기화한다.
                this.txtName = (TextView) itemView.findViewById(R.id.txt_name);
                this.txtRank = (TextView) itemView.findViewById(R.id.txt_rank);
                this.txtLastWeekCoin = (TextView) itemView.findViewById(R.id.txt_last_week_coin);
                this.txtThisWeekCoin = (TextView) itemView.findViewById(R.id.txt_this_week_coin);
                this.txtTotalCoin = (TextView) itemView.findViewById(R.id.txt_total_coin);
                this.txtTotalSpeech = (TextView) itemView.findViewById(R.id.txt_total_speech);
            }

            public void drawItem(UserInfo item) {
                this.txtName.setText(item.getDisplayName());
                // Falls back to the user name when the display name is null or empty.
                if( item.getDisplayName() == null || item.getDisplayName().length() == 0 ) {
                    this.txtName.setText(item.getUserName());
                }
                this.txtLastWeekCoin.setText(String.format("%,d", item.getLastWeekCoin()));
                this.txtThisWeekCoin.setText(String.format("%,d", item.getThisWeekCoin()));
                this.txtTotalCoin.setText(String.format("%,d", item.getTotalCoin()));
                this.txtTotalSpeech.setText(String.format("%,d", item.getTotalSpeech()));


                MyPageInfo.RankLevel rank = item.getRankLevel();
                // A student without a rank level gets a RankLevel built from -1 values, and that
                // object's color and title are shown.
                if (rank == null) {
                    rank = new MyPageInfo.RankLevel(-1, -1, -1, -1);
                }
                this.txtRank.setTextColor(getResources().getColor(rank.getColor()));
                this.txtRank.setText(rank.getTitle());
            }
        }
    }
}
