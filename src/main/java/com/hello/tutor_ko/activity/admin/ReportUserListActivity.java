/*
 * Shows a per-student report for one class, passed in as the "classInfo" intent extra, across four
 * switchable tabs: coin and speech lists from DataManager, a book list, and a level list built on
 * top of the coin list's entries. onTabClick shows one tab's layout and calls loadListData with
 * that tab's index; the asynchronous callbacks fill the matching adapter and then call stopRefresh
 * to end that tab's pull-to-refresh. Column headers sort the visible tab's list in place with the
 * static comparators, using mTabStatus to pick the adapter. A lock button opens a dialog that
 * sends the class's student display lock flag to the server and keeps it locally when the server
 * accepts it.
 */
package com.hello.tutor_ko.activity.admin;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.hello.tutor_ko.R;
import com.hello.tutor_ko.activity.BaseActivity;
import com.hello.tutor_ko.database.DataManager;
import com.hello.tutor_ko.database.model.Book;
import com.hello.tutor_ko.file.cache.ImageCacheManager;
import com.hello.tutor_ko.net.http.HttpRequesterTutor;
import com.hello.tutor_ko.net.http.HttpResponseListener;
import com.hello.tutor_ko.net.protocol.report.GetReportBookListForClass;
import com.hello.tutor_ko.net.protocol.report.GetReportUserListLevel;
import com.hello.tutor_ko.net.protocol.report.model.ReportInfo;
import com.hello.tutor_ko.net.protocol.tutor.PutClassInfoLock;
import com.hello.tutor_ko.net.protocol.tutor.model.MyPageInfoExt;
import com.hello.tutor_ko.utils.Preferences;
import com.hello.tutor_ko.utils.Utils;
import com.hello.tutor_ko.widget.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * Activity holding four list tabs, each with a PullToRefreshListView under the id list inside its
 * own layout, plus the lock dialog for the class shown.
 */
public class ReportUserListActivity extends BaseActivity {
    private DataManager mDataManager;
    /**
     * Class being reported, read from the intent: its id keys every request, its name becomes the
     * title, and its student_display_lock seeds and receives the lock dialog's state.
     */
    private ReportInfo mClassReportInfo;

    private ViewGroup mLayoutCoin;
    private ViewGroup mLayoutSpeech;
    private ViewGroup mLayoutLearn;
    private ViewGroup mLayoutLevel;

    private ReportAdapter mAdapterCoin;
    private ReportAdapter mAdapterSpeech;
    private BookAdapter mAdapterLearn;
    private ReportAdapter mAdapterLevel;

    /**
     * Each tab constant serves as three things at once: the loop index in onTabClick, the type
     * passed to loadListData, and the index into stopRefresh's list array. The order coin, speech,
     * learn, level must therefore match the button, layout and list arrays.
     */
    private final static int TAB_COIN = 0;
    private final static int TAB_SPEECH = 1;
    private final static int TAB_LEARN = 2;
    private final static int TAB_LEVEL = 3;

    /**
     * Index of the visible tab, set only by onTabClick; setSort reads it to choose which adapter
     * to reorder.
     */
    private int mTabStatus = TAB_COIN;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_user_list);
        mDataManager = new DataManager();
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

    @Override
    protected void initControl() {
        super.initControl();
        // The report must arrive as a Serializable extra named "classInfo"; the next lines read
        // its name and id directly.
        if(getIntent() != null){
            mClassReportInfo = (ReportInfo)getIntent().getSerializableExtra("classInfo");
        }
        setActionBarTitleCenter();
        setActionBarTitleColor(getResources().getColor(R.color.color_01));
        setActionBarBackgroundColor(getResources().getColor(R.color.color_12));
        setTitle(mClassReportInfo.name);
        findViewById(R.id.btn_lock).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLockPopup();
            }
        });
        // The four layouts must be looked up before initListView, which finds each tab's list
        // inside them.
        mLayoutCoin = (ViewGroup)findViewById(R.id.layout_coin);
        mLayoutSpeech = (ViewGroup)findViewById(R.id.layout_speech);
        mLayoutLearn = (ViewGroup)findViewById(R.id.layout_learn);
        mLayoutLevel = (ViewGroup)findViewById(R.id.layout_level);
        // Adapters are created before onTabClick, because onTabClick immediately calls
        // loadListData, whose callbacks write into these adapters.
        initListView();
        // Opens on the coin tab, which also starts the first coin request; the level tab later
        // reuses that coin list.
        onTabClick(R.id.btn_coin);
        // Header listeners are attached after the layouts exist; setSort resolves the target list
        // at click time, not here.
        intiHeaderView();
    }

    @Override
    protected void updateControl() {

    }

    /**
     * Starts one asynchronous load chosen by the tab index in obj: types 0 and 1 go through
     * DataManager, 2 requests the class book list, and 3 requests level states and merges them
     * into the coin list. Every outcome, whether success, error or failure, ends with
     * stopRefresh(type), so the pull header on that tab always closes.
     */
    @Override
    protected void loadListData(final Object obj) {
        super.loadListData();
        showProgress(true);
        // obj must be a boxed Integer, as passed by onTabClick and the refresh listeners; any
        // other type fails this cast.
        final int type = (int) obj;

        // Coin (0) and speech (1) share one DataManager call, and the index is passed through as
        // the report type.
        if (type < 2) {
            mDataManager.loadReportForUser(mClassReportInfo.id, (int) obj, new HttpResponseListener<ArrayList<ReportInfo>>() {
                @Override
                public void onResponse(int responseCode, JSONObject requestAttribute, ArrayList<ReportInfo> reportInfos) {
                    // An empty or null result leaves the previous rows in place, so a refresh that
                    // returns nothing does not clear the list.
                    if (reportInfos != null && reportInfos.size() > 0) {
                        switch ((int) obj) {
                            case TAB_COIN:
                                mAdapterCoin.setData(reportInfos);
                                break;
                            case TAB_SPEECH:
                                mAdapterSpeech.setData(reportInfos);
                                break;
                        }
                    }
                    stopRefresh(type);
                }

                @Override
                public void onResponseError(int responseCode, JSONObject requestAttribute, String errorMessage, String debugMessage) {
                    showProgress(false);
                    stopRefresh(type);
                }

                @Override
                public void onRequestFail(int responseCode, String responseData) {
                    showProgress(false);
                    stopRefresh(type);
                }
            });
        } else if (type == 2) {
            if (mClassReportInfo != null) {
                // No request is sent when the class is missing, so the learn tab's refresh spinner
                // is not stopped in that case.
                new HttpRequesterTutor().request(new GetReportBookListForClass(mClassReportInfo.id, new HttpResponseListener<ArrayList<Book>>() {
                    @Override
                    public void onResponse(int responseCode, JSONObject requestAttribute, ArrayList<Book> books) {
                        // Unlike the coin and speech tabs, an empty book list is applied and
                        // clears the tab; only null is ignored.
                        if (books != null) {
                            mAdapterLearn.setData(books);
                        }
                        stopRefresh(type);
                    }

                    @Override
                    public void onResponseError(int responseCode, JSONObject requestAttribute, String errorMessage, String debugMessage) {
                        stopRefresh(type);
                    }

                    @Override
                    public void onRequestFail(int responseCode, String responseData) {
                        stopRefresh(type);
                    }
                }));
            }
        } else if (type == 3) {
            if (mClassReportInfo != null) {
                // Captured when the request starts: the level tab shows the same ReportInfo
                // objects already loaded for the coin tab, enriched with level counts, not a
                // separate list from the server.
                final ArrayList<ReportInfo> arrReportInfo = mAdapterCoin.getData();
                new HttpRequesterTutor().request(new GetReportUserListLevel(mClassReportInfo.id, new HttpResponseListener<TreeMap<Integer, TreeMap<Integer, ReportInfo.LevelState>>>() {
                    @Override
                    public void onResponse(int responseCode, JSONObject requestAttribute, TreeMap<Integer, TreeMap<Integer, ReportInfo.LevelState>> mapUserLv) {
                        // The coin list may still be empty if it has not been loaded yet
                        if (arrReportInfo != null) {
                            for (ReportInfo info : arrReportInfo) {
                                // The outer map is keyed by student id; students absent from it
                                // keep whatever e3 to e6 values they already had.
                                TreeMap<Integer, ReportInfo.LevelState> mapState = mapUserLv.get(info.id);
                                if (mapState != null) {
                                    info.mapLvState = mapState;
                                    // Each level state's grade picks the field its complete_cnt
                                    // goes into, and grades other than 3 to 6 stay only in
                                    // mapLvState. For example, states {grade 3, count 7} and
                                    // {grade 5, count 2} give e3 = 7 and e5 = 2, leaving e4 and e6
                                    // unchanged.
                                    Iterator keys = info.mapLvState.keySet().iterator();
                                    ReportInfo.LevelState lv;
                                    while (keys.hasNext()) {
                                        lv = info.mapLvState.get((int)keys.next());
                                        switch (lv.levelGrade) {
                                            case 3:
                                                info.e3 = lv.complete_cnt;
                                                break;
                                            case 4:
                                                info.e4 = lv.complete_cnt;
                                                break;
                                            case 5:
                                                info.e5 = lv.complete_cnt;
                                                break;
                                            case 6:
                                                info.e6 = lv.complete_cnt;
                                                break;
                                        }
                                    }
                                }
                            }
                        }
                        // This passes the very ArrayList the coin adapter holds, so the two tabs
                        // share one list, and sorting it on the level tab also reorders the coin
                        // tab's rows.
                        mAdapterLevel.setData(arrReportInfo);
                        stopRefresh(type);
                    }

                    @Override
                    public void onResponseError(int responseCode, JSONObject requestAttribute, String errorMessage, String debugMessage) {
                        // On error or failure, the level tab still shows the coin students, with
                        // level counts left from any earlier merge or at their initial values.
                        mAdapterLevel.setData(arrReportInfo);
                        stopRefresh(type);
                    }

                    @Override
                    public void onRequestFail(int responseCode, String responseData) {
                        mAdapterLevel.setData(arrReportInfo);
                        stopRefresh(type);
                    }
                }));
            }
        }
    }

    /**
     * Marks the button whose id matches idButton as the active tab: its layout is shown, its label
     * is bold and selected, and the others are hidden and plain. Only the matching index updates
     * mTabStatus and triggers a reload, so every tab switch fetches fresh data. An id matching no
     * button hides all four layouts and loads nothing.
     */
    private void onTabClick(int idButton) {
        int[] arrID = { R.id.btn_coin, R.id.btn_speech, R.id.btn_learn_status, R.id.btn_level_status };
        int[] arrLayout ={ R.id.layout_coin, R.id.layout_speech, R.id.layout_learn, R.id.layout_level };

        for (int i = 0; i < arrID.length; i++) {
            final int id = arrID[i];
            findViewById(arrLayout[i]).setVisibility(id == idButton ? View.VISIBLE : View.GONE);
            ((TextView) findViewById(arrID[i])).setTypeface(id == idButton ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
            findViewById(arrID[i]).setSelected(id == idButton);
            // Click listeners are set again on all four buttons on every call; each one routes
            // back here with the clicked button's id.
            findViewById(arrID[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onTabClick(v.getId());
                }
            });

            if (id == idButton) {
                mTabStatus = i;
                loadListData(i);
            }
        }
    }

    /**
     * Builds one adapter per tab and hooks each list's pull-to-refresh to loadListData with that
     * tab's constant. The ReportAdapter type argument (0, 1 or 3) selects the row layout and
     * equals the tab index.
     */
    private void initListView() {
        mAdapterCoin = new ReportAdapter(onItemClickListener, 0);
        ((PullToRefreshListView)mLayoutCoin.findViewById(R.id.list)).setAdapter(mAdapterCoin);
        ((PullToRefreshListView) mLayoutCoin.findViewById(R.id.list)).addPullHeaderView();
        ((PullToRefreshListView) mLayoutCoin.findViewById(R.id.list)).setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadListData(TAB_COIN);
            }
        });

        mAdapterSpeech = new ReportAdapter(onItemClickListener, 1);
        ((ListView)mLayoutSpeech.findViewById(R.id.list)).setAdapter(mAdapterSpeech);
        ((PullToRefreshListView) mLayoutSpeech.findViewById(R.id.list)).addPullHeaderView();
        ((PullToRefreshListView) mLayoutSpeech.findViewById(R.id.list)).setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadListData(TAB_SPEECH);
            }
        });

        // Book rows open the chapter report for that book in this class. The bounds check ignores
        // a click whose position no longer exists in the current list.
        mAdapterLearn = new BookAdapter(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ArrayList<Book> arrBook = mAdapterLearn.getData();
                if (arrBook != null && arrBook.size() > position) {
                    Book book = arrBook.get(position);
                    Intent intent = new Intent(ReportUserListActivity.this, ReportChapterListActivity.class);
                    intent.putExtra("bookUID", book.getBookID());
                    // The book type is sent as its string form, together with the class name and
                    // id that the chapter screen needs.
                    intent.putExtra("bookType", book.getBookType().toString());
                    intent.putExtra("className", mClassReportInfo.name);
                    intent.putExtra("classID", mClassReportInfo.id);
                    startActivity(intent);
                }
            }
        });
        ((ListView)mLayoutLearn.findViewById(R.id.list)).setAdapter(mAdapterLearn);
        ((PullToRefreshListView) mLayoutLearn.findViewById(R.id.list)).addPullHeaderView();
        ((PullToRefreshListView) mLayoutLearn.findViewById(R.id.list)).setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadListData(TAB_LEARN);
            }
        });

        mAdapterLevel = new ReportAdapter(onItemClickListener, 3);
        ((ListView)mLayoutLevel.findViewById(R.id.list)).setAdapter(mAdapterLevel);
        ((PullToRefreshListView) mLayoutLevel.findViewById(R.id.list)).addPullHeaderView();
        ((PullToRefreshListView) mLayoutLevel.findViewById(R.id.list)).setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadListData(TAB_LEVEL);
            }
        });

    }

    /**
     * The coin and speech layouts share the same header ids, so one listener serves both; setSort
     * tells them apart by mTabStatus. The level layout sorts only on its e3 to e6 headers.
     */
    private void intiHeaderView() {
        mLayoutCoin.findViewById(R.id.txt_header_name).setOnClickListener(OnSortClickListener);
        mLayoutCoin.findViewById(R.id.txt_header_last_week).setOnClickListener(OnSortClickListener);
        mLayoutCoin.findViewById(R.id.txt_header_this_week).setOnClickListener(OnSortClickListener);
        mLayoutCoin.findViewById(R.id.txt_header_this_month).setOnClickListener(OnSortClickListener);
        mLayoutCoin.findViewById(R.id.txt_header_total).setOnClickListener(OnSortClickListener);

        mLayoutSpeech.findViewById(R.id.txt_header_name).setOnClickListener(OnSortClickListener);
        mLayoutSpeech.findViewById(R.id.txt_header_last_week).setOnClickListener(OnSortClickListener);
        mLayoutSpeech.findViewById(R.id.txt_header_this_week).setOnClickListener(OnSortClickListener);
        mLayoutSpeech.findViewById(R.id.txt_header_this_month).setOnClickListener(OnSortClickListener);
        mLayoutSpeech.findViewById(R.id.txt_header_total).setOnClickListener(OnSortClickListener);

        mLayoutLevel.findViewById(R.id.txt_header_e3).setOnClickListener(OnSortClickListener);
        mLayoutLevel.findViewById(R.id.txt_header_e4).setOnClickListener(OnSortClickListener);
        mLayoutLevel.findViewById(R.id.txt_header_e5).setOnClickListener(OnSortClickListener);
        mLayoutLevel.findViewById(R.id.txt_header_e6).setOnClickListener(OnSortClickListener);
    }

    /**
     * Ends the pull-to-refresh animation on the list of tab i, indexed in the same order as the
     * TAB constants. An index outside 0 to 3 throws ArrayIndexOutOfBoundsException.
     */
    private void stopRefresh(int i) {
        PullToRefreshListView[] arrListView = {
          (PullToRefreshListView)mLayoutCoin.findViewById(R.id.list),
          (PullToRefreshListView)mLayoutSpeech.findViewById(R.id.list),
          (PullToRefreshListView)mLayoutLearn.findViewById(R.id.list),
          (PullToRefreshListView)mLayoutLevel.findViewById(R.id.list),
        };
        arrListView[i].refreshComplete();
    }

    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {

        }
    };

    /**
     * Adapter for the learn tab, holding the book list by reference; setData replaces it and
     * redraws.
     */
    private class BookAdapter extends BaseAdapter {
        ArrayList<Book> arrBook;
        AdapterView.OnItemClickListener itemClickListener;

        public BookAdapter(AdapterView.OnItemClickListener itemClickListener) {
            this.itemClickListener = itemClickListener;
        }

        public void setData(ArrayList<Book> arr) {
            arrBook = arr;
            notifyDataSetChanged();
        }

        public ArrayList<Book> getData() {
            return arrBook;
        }

        @Override
        public int getCount() {
            return arrBook == null ? 0 : arrBook.size();
        }

        @Override
        public Object getItem(int position) {
            return arrBook == null ? null : arrBook.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            ViewHolder holder;
            // Reuses a recycled row and its ViewHolder when one is offered, and inflates
            // item_report_user_book only for new rows.
            if (view == null) {
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                view = inflater.inflate(R.layout.item_report_user_book, null);
                holder = new ViewHolder(view);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            final Book book = (Book) getItem(position);
            if (book == null) {
                view = null;
            } else {
                holder.drawItem(book);
                // Clicks are taken on the whole row view and forwarded to the listener with a null
                // parent and id 0; only the position is meaningful.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (itemClickListener != null) {
                            itemClickListener.onItemClick(null, v, position, 0);
                        }
                    }
                });
            }
            return view;
        }

        private class ViewHolder {
            ImageView img_cover;
            TextView txt_title;
            TextView txt_writer;
            TextView txt_publishing;

            public ViewHolder(View v) {
                img_cover = (ImageView) v.findViewById(R.id.img_cover);
                txt_title = (TextView) v.findViewById(R.id.txt_title);
                txt_writer = (TextView) v.findViewById(R.id.txt_writer);
                txt_publishing = (TextView) v.findViewById(R.id.txt_publishing);
            }

            public void drawItem(Book book) {
                if (img_cover != null) {
                    // The default cover is set first so a recycled row does not keep the previous
                    // book's image while the new cover loads; the load callback invalidates the
                    // view to redraw it.
                    img_cover.setImageResource(R.drawable.img_default_book);
                    ImageCacheManager.loadBookCoverImage(book.getCoverImage(), img_cover, "", true,
                            new ImageCacheManager.ImageLoadListener() {
                                @Override
                                public void result(boolean bSuccess, int index) {
                                    img_cover.invalidate();
                                }
                            });
                }
                if (txt_title != null) {
                    txt_title.setText(book.getTitle());
                }
                if (txt_writer != null) {
                    txt_writer.setText(book.getWriterName());
                }
                if (txt_publishing != null) {
                    txt_publishing.setText(book.getPublishingName());
                }
            }
        }
    }

    /**
     * Shared by all header labels; the clicked view's id decides the comparator.
     */
    View.OnClickListener OnSortClickListener= new View.OnClickListener (){
        @Override
        public void onClick(View v) {
            setSort(v);
        }
    };

    /**
     * Sorts the visible tab's list in place and then resets it on the adapter so the rows redraw.
     * The learn tab has no ReportAdapter, so headers there change nothing, and a list that has not
     * loaded yet is left alone.
     */
    private void setSort(View v) {
        ArrayList<ReportInfo> arrReport = null;
        ReportAdapter adapter = null;
        switch (mTabStatus) {
            case TAB_COIN:
                adapter  = mAdapterCoin;
                break;
            case TAB_SPEECH:
                adapter  = mAdapterSpeech;
                break;
            case TAB_LEVEL:
                adapter  = mAdapterLevel;
                break;
        }
        if (adapter != null) {
            arrReport = adapter.getData();
        }
        if (arrReport != null) {
            // Numeric columns sort highest first and the name column sorts alphabetically; an id
            // not listed here leaves the order unchanged, but the list is still redrawn.
            switch (v.getId()) {
                case R.id.txt_header_name:
                    Collections.sort(arrReport, compName);
                    break;
                case R.id.txt_header_last_week:
                    Collections.sort(arrReport, compLastWeek);
                    break;
                case R.id.txt_header_this_week:
                    Collections.sort(arrReport, compThisWeek);
                    break;
                case R.id.txt_header_this_month:
                    Collections.sort(arrReport, compThisMonth);
                    break;
                case R.id.txt_header_total:
                    Collections.sort(arrReport, compTotal);
                    break;
                case R.id.txt_header_e3:
                    Collections.sort(arrReport, compE3);
                    break;
                case R.id.txt_header_e4:
                    Collections.sort(arrReport, compE4);
                    break;
                case R.id.txt_header_e5:
                    Collections.sort(arrReport, compE5);
                    break;
                case R.id.txt_header_e6:
                    Collections.sort(arrReport, compE6);
                    break;
            }
            if (adapter != null) {
                adapter.setData(arrReport);
            }
        }
    }

    /**
     * Adapter for the coin, speech and level tabs, told apart by type, which selects the row
     * layout; the list is held by reference, so sorting the caller's list reorders these rows.
     */
    private class ReportAdapter extends BaseAdapter {
        ArrayList<ReportInfo> arrInfo;
        int type = 0;
        AdapterView.OnItemClickListener itemClickListener;

        public ReportAdapter(AdapterView.OnItemClickListener itemClickListener, int type) {
            this.itemClickListener = itemClickListener;
            this.type = type;
        }

        public void setData(ArrayList<ReportInfo> arr) {
            arrInfo = arr;
            notifyDataSetChanged();
        }

        public ArrayList<ReportInfo> getData() {
            return arrInfo;
        }

        @Override
        public int getCount() {
            return arrInfo == null ? 0 : arrInfo.size();
        }

        @Override
        public Object getItem(int position) {
            return arrInfo == null ? null : arrInfo.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            ViewHolder holder;
            if (view == null) {
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                // Type 0 uses the coin layout, 1 the speech layout and 3 the level layout; no
                // layout is chosen for other values.
                if (type ==  1) {
                    view = inflater.inflate(R.layout.item_report_user_speech, null);
                } else if(type == 0) {
                    view = inflater.inflate(R.layout.item_report_user_coin, null);
                } else if(type == 3) {
                    view = inflater.inflate(R.layout.item_report_user_level, null);
                }
                holder = new ViewHolder(view);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            final ReportInfo info = (ReportInfo) getItem(position);
            if (info == null) {
                view = null;
            } else {
                holder.drawItem(info);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (itemClickListener != null) {
                            itemClickListener.onItemClick(null, v, position, 0);
                        }
                    }
                });
            }
            return view;
        }

        /**
         * One holder serves all three row layouts: findViewById returns null for views a layout
         * lacks, and drawItem skips each null field, so every row fills only the columns it has.
         */
        private class ViewHolder {
            ImageView imgGrade;
            TextView txtRank;
            TextView txtName;
            TextView txtLastWeek;
            TextView txtThisWeek;
            TextView txtTotal;
            TextView txtThisMonth;
            TextView txtE3;
            TextView txtE4;
            TextView txtE5;
            TextView txtE6;

            public ViewHolder(View v) {
                imgGrade = (ImageView)v.findViewById(R.id.img_grade);
                txtRank = (TextView)v.findViewById(R.id.txt_rank);
                txtName = (TextView)v.findViewById(R.id.txt_name);
                txtLastWeek = (TextView)v.findViewById(R.id.txt_last_week);
                txtThisWeek = (TextView)v.findViewById(R.id.txt_this_week);
                txtTotal = (TextView)v.findViewById(R.id.txt_total);
                txtThisMonth = (TextView)v.findViewById(R.id.txt_this_month);
                txtE3 = (TextView)v.findViewById(R.id.txt_e3);
                txtE4 = (TextView)v.findViewById(R.id.txt_e4);
                txtE5 = (TextView)v.findViewById(R.id.txt_e5);
                txtE6 = (TextView)v.findViewById(R.id.txt_e6);
            }

            public void drawItem(ReportInfo info) {
                // Trophy drawables indexed by the grade's getIdx() value, which must fall in 0 to
                // 4 for this five-entry array.
                int[] arrTropy = {
                        R.drawable.img_tropy_icon_olive,
                        R.drawable.img_tropy_icon_aqua,
                        R.drawable.img_tropy_icon_rose,
                        R.drawable.img_tropy_icon_silver,
                        R.drawable.img_tropy_icon_gold,
                };

                if (imgGrade != null) {
                    imgGrade.setImageResource(arrTropy[MyPageInfoExt.Grade.getEnum(info.grade).getIdx()]);
                }
                if (txtRank != null) {
                    txtRank.setText(String.valueOf(info.ranknum));
                }
                if (txtName != null) {
                    txtName.setText(info.name);
                }
                if (txtLastWeek != null) {
                    // The "%,d" format adds grouping separators in the default locale; for
                    // example, 12345 is shown as "12,345" in an English locale.
                    txtLastWeek.setText(String.format("%,d", info.last_week_sum));
                }
                if (txtThisWeek != null) {
                    txtThisWeek.setText(String.format("%,d", info.this_week_sum));
                }
                if (txtThisMonth != null) {
                    txtThisMonth.setText(String.format("%,d", info.this_month_sum));
                }
                if (txtTotal != null) {
                    txtTotal.setText(String.format("%,d", info.total_sum_point));
                }
                if (txtE3 != null) {
                    txtE3.setText(String.valueOf(info.e3));
                }
                if (txtE4 != null) {
                    txtE4.setText(String.valueOf(info.e4));
                }
                if (txtE5 != null) {
                    txtE5.setText(String.valueOf(info.e5));
                }
                if (txtE6 != null) {
                    txtE6.setText(String.valueOf(info.e6));
                }
            }
        }
    }

    private void showProgress(boolean b) {
        return;
    }

    /**
     * Descending order: for left 5 and right 3 it returns -1, so the larger sum comes first, and
     * equal sums return 0, which the stable Collections.sort leaves in their current order. The
     * other numeric comparators below follow the same pattern on their own field.
     */
    public static Comparator<ReportInfo> compLastWeek = new Comparator<ReportInfo>() {
        public int compare(ReportInfo left, ReportInfo right) {
            return left.last_week_sum < right.last_week_sum ? 1 : (left.last_week_sum > right.last_week_sum ? -1 : 0);
        }
    };
    public static Comparator<ReportInfo> compThisWeek = new Comparator<ReportInfo>() {
        public int compare(ReportInfo left, ReportInfo right) {
            return left.this_week_sum < right.this_week_sum ? 1 : (left.this_week_sum > right.this_week_sum ? -1 : 0);
        }
    };
    public static Comparator<ReportInfo> compThisMonth = new Comparator<ReportInfo>() {
        public int compare(ReportInfo left, ReportInfo right) {
            return left.this_month_sum < right.this_month_sum ? 1 : (left.this_month_sum > right.this_month_sum ? -1 : 0);
        }
    };
    public static Comparator<ReportInfo> compTotal = new Comparator<ReportInfo>() {
        public int compare(ReportInfo left, ReportInfo right) {
            return left.total_sum_point < right.total_sum_point ? 1 : (left.total_sum_point > right.total_sum_point ? -1 : 0);
        }
    };
    /**
     * Ascending, case-insensitive order by name, and the only comparator that is not descending; a
     * null name throws during the sort.
     */
    public static Comparator<ReportInfo> compName = new Comparator<ReportInfo>() {
        public int compare(ReportInfo left, ReportInfo right) {
            return left.name.compareToIgnoreCase(right.name);
        }
    };

    /**
     * Sorts by the e3 count merged in loadListData, highest first; rows never merged keep their
     * initial value.
     */
    public static Comparator<ReportInfo> compE3 = new Comparator<ReportInfo>() {
        public int compare(ReportInfo left, ReportInfo right) {
            return left.e3 < right.e3 ? 1 : (left.e3 > right.e3 ? -1 : 0);
        }
    };

    public static Comparator<ReportInfo> compE4 = new Comparator<ReportInfo>() {
        public int compare(ReportInfo left, ReportInfo right) {
            return left.e4 < right.e4 ? 1 : (left.e4 > right.e4 ? -1 : 0);
        }
    };

    public static Comparator<ReportInfo> compE5 = new Comparator<ReportInfo>() {
        public int compare(ReportInfo left, ReportInfo right) {
            return left.e5 < right.e5 ? 1 : (left.e5 > right.e5 ? -1 : 0);
        }
    };

    public static Comparator<ReportInfo> compE6 = new Comparator<ReportInfo>() {
        public int compare(ReportInfo left, ReportInfo right) {
            return left.e6 < right.e6 ? 1 : (left.e6 > right.e6 ? -1 : 0);
        }
    };

    /**
     * Builds the lock dialog each time it is opened: the toggle starts from student_display_lock,
     * where 1 means selected, and flips on each tap. Confirm sends the toggle's current state, and
     * the dialog closes only when the request finishes, whatever the outcome.
     */
    private void showLockPopup() {
        final Dialog dialog = new Dialog(this);
        final Preferences mPref = new Preferences();

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The transparent window background lets the rounded popup layout show without the default
        // dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.popup_dialog_info_lock);
        dialog.setCancelable(true);

        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                dialog.dismiss();
            }
        });

        dialog.findViewById(R.id.btn_lock).setSelected(mClassReportInfo.student_display_lock == 1 ? true : false);
        dialog.findViewById(R.id.btn_lock).setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setSelected(!v.isSelected());
            }
        });

        dialog.findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The state is read from the toggle at confirm time, so only the final selection
                // is sent, not each tap.
                sendLockInfo(mClassReportInfo.id, dialog.findViewById(R.id.btn_lock).isSelected(), new Utils.Callback() {
                    @Override
                    public void result(Object data) {
                        dialog.dismiss();
                    }
                });
            }
        });

        dialog.findViewById(R.id.btn_lock).setSelected(mClassReportInfo.student_display_lock == 1 ? true : false);
        dialog.findViewById(R.id.btn_lock).setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setSelected(!v.isSelected());
            }
        });

        dialog.show();
    }

    /**
     * Sends the lock flag for classID and reports back through callback. The local
     * student_display_lock changes only when the server answers true, so reopening the dialog
     * after a refused or failed request shows the old state.
     */
    private void sendLockInfo(int classID, final boolean isLock, final Utils.Callback callback) {
        new HttpRequesterTutor().request(new PutClassInfoLock(classID, isLock, new HttpResponseListener<Boolean>() {
            @Override
            public void onResponse(int responseCode, JSONObject requestAttribute, Boolean responseData) {
                if (responseData) {
                    mClassReportInfo.student_display_lock = isLock ? 1 : 0;
                }
                // The callback receives true on success, error and failure alike, so it signals
                // only that the request ended, not that the lock was applied.
                if (callback != null) {
                    callback.result(true);
                }
            }

            @Override
            public void onResponseError(int responseCode, JSONObject requestAttribute, String errorMessage, String debugMessage) {
                if (callback != null) {
                    callback.result(true);
                }
            }

            @Override
            public void onRequestFail(int responseCode, String responseData) {
                if (callback != null) {
                    callback.result(true);
                }
            }
        }));
    }
}
