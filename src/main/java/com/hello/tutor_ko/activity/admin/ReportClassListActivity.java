/*
 * Shows an organization's per-class report in three tabs (grade, speech, coin), each a
 * pull-to-refresh list backed by its own ReportAdapter. Setup runs initControl, which reads the
 * organization, builds the three adapters, opens the coin tab through onTabClick (which issues the
 * first loadListData) and wires the column headers to sorting. loadListData asks DataManager for
 * one tab's rows and hands them to that tab's adapter, while sorting reorders the current tab's
 * adapter list in place. Tapping a row opens ReportUserListActivity for that class, and coming
 * back with the same request code reloads the visible tab. The tab constants double as array
 * indexes in onTabClick and stopRefresh, so their order must stay grade, speech, coin.
 */
package com.hello.tutor_ko.activity.admin;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.hello.tutor_ko.R;
import com.hello.tutor_ko.activity.BaseActivity;
import com.hello.tutor_ko.database.DataManager;
import com.hello.tutor_ko.net.http.HttpResponseListener;
import com.hello.tutor_ko.net.protocol.report.model.ReportInfo;
import com.hello.tutor_ko.net.protocol.tutor.model.BaseLocalModel;
import com.hello.tutor_ko.net.protocol.tutor.model.Organization;
import com.hello.tutor_ko.widget.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONObject;

public class ReportClassListActivity extends BaseActivity {
	/**
	 * Tab values 0–2. They are also positions in the arrays of onTabClick and stopRefresh, and the
	 * item id sent by each adapter's click handler, so they must keep this order.
	 */
	private static final int TAB_GRADE = 0;
	private static final int TAB_SPEECH = 1;
	private static final int TAB_COIN = 2;

	/**
	 * Index of the visible tab, which setSort and onActivityResult act on. onTabClick overwrites
	 * it, so the coin default only holds until the first call.
	 */
	private int mTabStatus = TAB_COIN;

	private ViewGroup mLayoutGrade;
	private ViewGroup mLayoutSpeech;
	private ViewGroup mLayoutCoin;

	private ReportAdapter mAdapterGrade;
	private ReportAdapter mAdapterSpeech;
	private ReportAdapter mAdapterCoin;

	private DataManager mDataManager;
	/**
	 * Read in initControl. Its name titles the screen and its id goes with each report request.
	 */
	private Organization mOrgInfo;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_report_class_list);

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

		mOrgInfo = BaseLocalModel.getOrganizationFromSerialize();

		setActionBarTitleCenter();
		setActionBarTitleColor(getResources().getColor(R.color.color_01));
		setActionBarBackgroundColor(getResources().getColor(R.color.color_12));

		setTitle(mOrgInfo.getOrgName());

		mLayoutCoin = (ViewGroup) findViewById(R.id.layout_coin);
		mLayoutSpeech = (ViewGroup) findViewById(R.id.layout_speech);
		mLayoutGrade = (ViewGroup) findViewById(R.id.layout_grade);

		// onTabClick starts a load whose response calls setData on these adapters, so initListView
		// has to run first.
		initListView();
		
		// Opens the coin tab first. This also sets mTabStatus and issues the first load.
		onTabClick(R.id.btn_coin);
		intiHeaderView();

		findViewById(R.id.btn_event).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ReportClassListActivity.this, EventListActivity.class);
				startActivity(intent);
			}
		});
	}

	@Override
	protected void updateControl() {
	}

	/**
	 * tab is a boxed tab index (0–2), unboxed by the casts below. It picks both the adapter that
	 * receives the rows and the list whose refresh is ended. Nothing is requested when no
	 * organization was read.
	 */
	@Override
	protected void loadListData(Object tab) {
		super.loadListData();

		if (mOrgInfo != null) {

			showProgress(true);

			// The tab index is sent with the organization id, so each tab requests its own report.
			mDataManager.loadReportForClass(mOrgInfo.getOrgID(),(int) tab,
					
					new HttpResponseListener<ArrayList<ReportInfo>>() {
						@Override
						public void onResponse(int responseCode, JSONObject requestAttribute, ArrayList<ReportInfo> reportInfos) {
							int type = (int) tab;
							// A null or empty reply leaves the adapter's previous rows in place,
							// and the refresh for that tab is ended either way.
							if (reportInfos != null && reportInfos.size() > 0) {

								switch (type) {
									case TAB_GRADE:
										mAdapterGrade.setData(reportInfos);
										break;

									case TAB_SPEECH:
										mAdapterSpeech.setData(reportInfos);
										break;

									case TAB_COIN:
										mAdapterCoin.setData(reportInfos);
										break;
								}
							}

							stopRefresh(type);
						}

						@Override
						public void onResponseError(int responseCode, JSONObject requestAttribute, String errorMessage, String debugMessage) {
							// Both failure callbacks clear progress and end the pull-to-refresh
							// for the tab that was requested.
							showProgress(false);
							stopRefresh((int) tab);
						}

						@Override
						public void onRequestFail(int responseCode, String responseData) {
							showProgress(false);
							stopRefresh((int) tab);
						}
					});



		}
	}

	/**
	 * Shows the layout matching idButton and hides the other two, then bolds and selects its
	 * button and loads that tab. Because arrID is ordered like the tab constants, index i is the
	 * tab value: btn_speech sits at i = 1 = TAB_SPEECH. Each call re-attaches listeners to all
	 * three buttons, and each listener calls back here with its own id, so tapping the current tab
	 * reloads it.
	 */
	private void onTabClick(int idButton) {
		int[] arrID = {R.id.btn_grade, R.id.btn_speech, R.id.btn_coin};
		int[] arrLayout = {R.id.layout_grade, R.id.layout_speech, R.id.layout_coin};

		for (int i = 0; i < arrID.length; i++) {
			int id = arrID[i];
			findViewById(arrLayout[i]).setVisibility(id == idButton ? View.VISIBLE : View.GONE);
			((TextView) findViewById(arrID[i])).setTypeface(id == idButton ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
			findViewById(arrID[i]).setSelected(id == idButton);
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

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Must match the request code given to startActivityForResult in onItemClickListener. The
		// visible tab is reloaded whatever the result code is.
		if (requestCode == 116) {
			loadListData(mTabStatus);
		}
	}

	/**
	 * Builds one adapter per tab, each sharing onItemClickListener and tagged with its tab
	 * constant, and makes pulling down on a list reload only that tab.
	 */
	private void initListView() {
		mAdapterCoin = new ReportAdapter(onItemClickListener, TAB_COIN);
		((PullToRefreshListView) mLayoutCoin.findViewById(R.id.list)).setAdapter(mAdapterCoin);
		((PullToRefreshListView) mLayoutCoin.findViewById(R.id.list)).addPullHeaderView();
		((PullToRefreshListView) mLayoutCoin.findViewById(R.id.list)).setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				loadListData(TAB_COIN);
			}
		});

		mAdapterSpeech = new ReportAdapter(onItemClickListener, TAB_SPEECH);
		((ListView) mLayoutSpeech.findViewById(R.id.list)).setAdapter(mAdapterSpeech);
		((PullToRefreshListView) mLayoutSpeech.findViewById(R.id.list)).addPullHeaderView();
		((PullToRefreshListView) mLayoutSpeech.findViewById(R.id.list)).setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				loadListData(TAB_SPEECH);
			}
		});

		mAdapterGrade = new ReportAdapter(onItemClickListener, TAB_GRADE);
		((PullToRefreshListView) mLayoutGrade.findViewById(R.id.list)).setAdapter(mAdapterGrade);
		((PullToRefreshListView) mLayoutGrade.findViewById(R.id.list)).addPullHeaderView();
		((PullToRefreshListView) mLayoutGrade.findViewById(R.id.list)).setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				loadListData(TAB_GRADE);
			}
		});

	}

	/**
	 * List adapter for one tab. type selects the row layout and is passed as the id of item
	 * clicks. It keeps the list it is given rather than a copy, so setSort's in-place sort changes
	 * what it shows.
	 */
	private class ReportAdapter extends BaseAdapter {
		int type = TAB_GRADE;
		ArrayList<ReportInfo> arrInfo;
		AdapterView.OnItemClickListener itemClickListener;
		public ReportAdapter(AdapterView.OnItemClickListener onItemClickListener, int type) {
			itemClickListener = onItemClickListener;
			this.type = type;
		}

		/**
		 * Replaces the list reference and redraws. setSort passes the same list back only to
		 * trigger the redraw.
		 */
		public void setData(ArrayList<ReportInfo> data) {
			arrInfo = data;
			notifyDataSetChanged();
		}

		public ArrayList<ReportInfo> getData() {
			return arrInfo;
		}

		@Override
		public int getCount() {
			// A null list shows as empty until setData runs.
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
		public View getView(final int position, View convertView, final ViewGroup parent) {
			ViewHolder holder = null;

			// New rows inflate the grade layout for TAB_GRADE and the shared coin/speech layout
			// otherwise. Recycled rows reuse the holder stored in their tag. Each list has a
			// single adapter with a fixed type, so a recycled row already has this adapter's
			// layout.
			if (convertView == null) {

				if (type == TAB_GRADE) {
					convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_report_class_grade, null);
				} else {
					convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_report_class_coin_or_speech, null);
				}
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);

			} else {

				holder = (ViewHolder) convertView.getTag();
			}

			final ReportInfo info = (ReportInfo) getItem(position);

			if (info == null) { return null;
			} else { holder.drawItem(info); }

			// The adapter type is passed as the item id so the listener knows which tab was clicked
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (itemClickListener != null) { itemClickListener.onItemClick((AdapterView<?>) parent, v, position, type); }
				}
			});

			return convertView;
		}

		/**
		 * Caches a row's views once per inflated row so getView skips repeated lookups.
		 */
		private class ViewHolder {
			ImageView
					imgLock;

			TextView
					txtName,
					txtLastWeek,
					txtThisWeek,
					txtTotal,
					txtThisMonth,
					txtOlive,
					txtAqua,
					txtRose,
					txtSilver,
					txtGold;

			/**
			 * Looks up the fields for both layouts. Views the inflated layout lacks come back
			 * null, which is why drawItem checks each one.
			 */
			public ViewHolder(View itemView) {
				imgLock = (ImageView) itemView.findViewById(R.id.img_lock);

				txtName = (TextView) itemView.findViewById(R.id.txt_name);
				txtLastWeek = (TextView) itemView.findViewById(R.id.txt_last_week);
				txtThisWeek = (TextView) itemView.findViewById(R.id.txt_this_week);
				txtTotal = (TextView) itemView.findViewById(R.id.txt_total);
				txtThisMonth = (TextView) itemView.findViewById(R.id.txt_this_month);

				txtOlive = (TextView) itemView.findViewById(R.id.txt_olive);
				txtAqua = (TextView) itemView.findViewById(R.id.txt_aqua);
				txtRose = (TextView) itemView.findViewById(R.id.txt_rose);
				txtSilver = (TextView) itemView.findViewById(R.id.txt_silver);
				txtGold = (TextView) itemView.findViewById(R.id.txt_gold);
			}

			public void drawItem(ReportInfo info) {
				if (imgLock != null) {
					// A student_display_lock of 1 shows the closed lock; any other value shows the
					// open one.
					imgLock.setImageResource(info.student_display_lock == 1 ? R.drawable.img_info_lock_close : R.drawable.img_info_lock_open);
				}
				if (txtName != null) { txtName.setText(info.name); }
				// %,d adds the locale's grouping separators, e.g. 1234567 becomes 1,234,567 under
				// an English locale.
				if (txtLastWeek != null) { txtLastWeek.setText(String.format("%,d", info.last_week_sum)); }
				if (txtThisWeek != null) { txtThisWeek.setText(String.format("%,d", info.this_week_sum)); }
				if (txtThisMonth != null) { txtThisMonth.setText(String.format("%,d", info.this_month_sum)); }
				if (txtTotal != null) { txtTotal.setText(String.format("%,d", info.total_sum_point)); }
				if (txtOlive != null) { txtOlive.setText(String.format("%,d", info.olive)); }
				if (txtAqua != null) { txtAqua.setText(String.format("%,d", info.aqua)); }
				if (txtRose != null) { txtRose.setText(String.format("%,d", info.rose)); }
				if (txtSilver != null) { txtSilver.setText(String.format("%,d", info.silver)); }
				if (txtGold != null) { txtGold.setText(String.format("%,d", info.gold)); }
			}
		}

	}

	/**
	 * Receives clicks from every adapter. The id argument carries the adapter's type, which picks
	 * the adapter whose row at position is sent to ReportUserListActivity as the classInfo extra.
	 */
	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			ReportAdapter adapter = null;
			switch ((int) id) {
				case TAB_GRADE:
					adapter = mAdapterGrade;
					break;
				case TAB_SPEECH:
					adapter = mAdapterSpeech;
					break;
				case TAB_COIN:
					adapter = mAdapterCoin;
					break;
			}

			// position indexes the same list getView drew from, so the row tapped is the one
			// opened.
			ArrayList<ReportInfo> arrInfo = adapter.getData();

			ReportInfo info = arrInfo.get(position);

			Intent intent = new Intent(ReportClassListActivity.this, ReportUserListActivity.class);
			intent.putExtra("classInfo", info);

			// The result for this request code arrives in onActivityResult, which reloads the
			// current tab.
			startActivityForResult(intent, 116);
		}
	};

	/**
	 * Coin and speech tabs get name, weekly, monthly and total headers, and the grade tab gets
	 * name and the five colour columns. All share OnSortClickListener, which sorts whichever tab
	 * is current.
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

		mLayoutGrade.findViewById(R.id.txt_header_name).setOnClickListener(OnSortClickListener);
		mLayoutGrade.findViewById(R.id.txt_header_olive).setOnClickListener(OnSortClickListener);
		mLayoutGrade.findViewById(R.id.txt_header_aqua).setOnClickListener(OnSortClickListener);
		mLayoutGrade.findViewById(R.id.txt_header_rose).setOnClickListener(OnSortClickListener);
		mLayoutGrade.findViewById(R.id.txt_header_silver).setOnClickListener(OnSortClickListener);
		mLayoutGrade.findViewById(R.id.txt_header_gold).setOnClickListener(OnSortClickListener);
	}

	View.OnClickListener OnSortClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			setSort(v);
		}
	};

	/**
	 * type must be 0–2, because it indexes this array, whose order matches TAB_GRADE, TAB_SPEECH
	 * and TAB_COIN.
	 */
	private void stopRefresh(int type) {

		PullToRefreshListView[] arrListView = {
				(PullToRefreshListView) mLayoutGrade.findViewById(R.id.list),
				(PullToRefreshListView) mLayoutSpeech.findViewById(R.id.list),
				(PullToRefreshListView) mLayoutCoin.findViewById(R.id.list)
		};

		arrListView[type].refreshComplete();
	}

	/**
	 * Sorts the visible tab's list in place with the comparator for the tapped header's id, then
	 * hands the same list back so the adapter redraws. Nothing happens before that tab has data.
	 * Collections.sort is stable, so rows with equal values keep the order of the previous sort.
	 */
	private void setSort(View v) {
		ReportAdapter adapter = null;
		switch (mTabStatus) {
			case TAB_GRADE:
				adapter = mAdapterGrade;
				break;
			case TAB_SPEECH:
				adapter = mAdapterSpeech;
				break;
			case TAB_COIN:
				adapter = mAdapterCoin;
				break;
		}

		ArrayList<ReportInfo> arrReport = adapter != null ? adapter.getData() : null;

		if (arrReport != null) {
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
				case R.id.txt_header_gold:
					Collections.sort(arrReport, compGold);
					break;
				case R.id.txt_header_silver:
					Collections.sort(arrReport, compSilver);
					break;
				case R.id.txt_header_rose:
					Collections.sort(arrReport, compRose);
					break;
				case R.id.txt_header_aqua:
					Collections.sort(arrReport, compAqua);
					break;
				case R.id.txt_header_olive:
					Collections.sort(arrReport, compOlive);
					break;
			}

			if (adapter != null)
				adapter.setData(arrReport);
		}
	}


	/**
	 * Numeric comparators sort descending. For sums 5 and 9, compare returns 1, so the row with 9
	 * goes first, and equal values return 0. Comparing with < and > rather than subtracting avoids
	 * overflow on large values.
	 */
	public static Comparator<ReportInfo> compLastWeek = new Comparator<ReportInfo>() {
		@Override
		public int compare(ReportInfo info1, ReportInfo info2) {
			return info1.last_week_sum < info2.last_week_sum ? 1 : (info1.last_week_sum > info2.last_week_sum ? -1 : 0);
		}
	};

	public static Comparator<ReportInfo> compThisWeek = new Comparator<ReportInfo>() {
		@Override
		public int compare(ReportInfo info1, ReportInfo info2) {
			return info1.this_week_sum < info2.this_week_sum ? 1 : (info1.this_week_sum > info2.this_week_sum ? -1 : 0);
		}
	};

	public static Comparator<ReportInfo> compThisMonth = new Comparator<ReportInfo>() {
		@Override
		public int compare(ReportInfo info1, ReportInfo info2) {
			return info1.this_month_sum < info2.this_month_sum ? 1 : (info1.this_month_sum > info2.this_month_sum ? -1 : 0);
		}
	};

	public static Comparator<ReportInfo> compTotal = new Comparator<ReportInfo>() {
		@Override
		public int compare(ReportInfo info1, ReportInfo info2) {
			return info1.total_sum_point < info2.total_sum_point ? 1 : (info1.total_sum_point > info2.total_sum_point ? -1 : 0);
		}
	};

	/**
	 * Names sort ascending and ignore case, so "abc" and "ABC" tie, unlike the descending numeric
	 * columns.
	 */
	public static Comparator<ReportInfo> compName = new Comparator<ReportInfo>() {
		@Override
		public int compare(ReportInfo info1, ReportInfo info2) {
			return info1.name.compareToIgnoreCase(info2.name);
		}
	};

	public static Comparator<ReportInfo> compOlive = new Comparator<ReportInfo>() {
		@Override
		public int compare(ReportInfo info1, ReportInfo info2) {
			return info1.olive < info2.olive ? 1 : (info1.olive > info2.olive ? -1 : 0);
		}
	};

	public static Comparator<ReportInfo> compAqua = new Comparator<ReportInfo>() {
		@Override
		public int compare(ReportInfo info1, ReportInfo info2) {
			return info1.aqua < info2.aqua ? 1 : (info1.aqua > info2.aqua ? -1 : 0);
		}
	};

	public static Comparator<ReportInfo> compRose = new Comparator<ReportInfo>() {
		@Override
		public int compare(ReportInfo info1, ReportInfo info2) {
			return info1.rose < info2.rose ? 1 : (info1.rose > info2.rose ? -1 : 0);
		}
	};

	public static Comparator<ReportInfo> compSilver = new Comparator<ReportInfo>() {
		@Override
		public int compare(ReportInfo info1, ReportInfo info2) {
			return info1.silver < info2.silver ? 1 : (info1.silver > info2.silver ? -1 : 0);
		}
	};

	public static Comparator<ReportInfo> compGold = new Comparator<ReportInfo>() {
		@Override
		public int compare(ReportInfo info1, ReportInfo info2) {
			return info1.gold < info2.gold ? 1 : (info1.gold > info2.gold ? -1 : 0);
		}
	};

	private void showProgress(boolean isShow) {
	}
}
