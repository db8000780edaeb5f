/*
 * Lists an organization's classes with their last-week, this-week and total coin counts, plus
 * averages across all classes at the top. Data arrives through two chained DataManager requests: a
 * report request fills the list and an id-keyed map, then a class request copies lock flags into
 * the same objects before the screen redraws. The inner adapter and its view holder read the
 * shared list, and tapping a row opens UserListActivity for that class.
 */
package com.hello.tutor_ko.activity.admin;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.hello.tutor_ko.R;
import com.hello.tutor_ko.activity.BaseActivity;
import com.hello.tutor_ko.database.DataManager;
import com.hello.tutor_ko.net.http.HttpResponseListener;
import com.hello.tutor_ko.net.protocol.tutor.model.BaseLocalModel;
import com.hello.tutor_ko.net.protocol.tutor.model.ClassInfo;
import com.hello.tutor_ko.net.protocol.tutor.model.Organization;

import java.util.ArrayList;
import java.util.TreeMap;

import org.json.JSONObject;

public class ClassListActivity extends BaseActivity {

	private DataManager mDataManager;
	private Organization mOrgInfo;
	
	private ClassAdapter mAdapterClass;
	/**
	 * Report rows in server order; only ever assigned a non-empty list, so once set it is never
	 * empty.
	 */
	private ArrayList<ClassInfo> mArrClass;
	/**
	 * Holds the same ClassInfo objects as mArrClass keyed by class id, so the second request can
	 * update lock flags in place on the shown rows.
	 */
	private TreeMap<Integer, ClassInfo> mMapClass;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_class_list);
		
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
		
		loadListData();
	}

	/**
	 * Reads the saved organization, whose name becomes the screen title and whose id drives both
	 * requests.
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected void initControl() {
		super.initControl();
		
		mOrgInfo = BaseLocalModel.getOrganizationFromSerialize();
		
		setActionBarTitleCenter();
		setActionBarTitleColor(getResources().getColor(R.color.color_01));
		setActionBarBackgroundColor(getResources().getColor(R.color.color_12));
		setTitle(mOrgInfo.getOrgName());
		
		ListView list = (ListView)findViewById(R.id.list_class);
		mAdapterClass = new ClassAdapter(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Clicks come from the row listener set in getView, which passes the row position;
				// the chosen ClassInfo travels to UserListActivity as the classInfo extra.
				ClassInfo classInfo = mArrClass.get(position);
				
				Intent intent = new Intent(ClassListActivity.this, UserListActivity.class);
				intent.putExtra("classInfo", classInfo);
				startActivity(intent);
			}
		});
		list.setAdapter(mAdapterClass);
		
		loadListData();
	}

	/**
	 * Averages use integer division: two classes with total coins 100 and 51 show 151 / 2 = 75.
	 * Division by size happens only when mArrClass is set, and it is only ever set to a non-empty
	 * list.
	 */
	@Override
	protected void updateControl() {
		int last_week_coin, this_week_coin, total_coin;
		last_week_coin = this_week_coin = total_coin = 0;
		if(mArrClass != null) {
			for(ClassInfo classInfo : mArrClass) {
				last_week_coin += classInfo.getLastWeekCoin();
				this_week_coin += classInfo.getThisWeekCoin();
				total_coin += classInfo.getTotalCoin();
			}
			last_week_coin /= mArrClass.size();
			this_week_coin /= mArrClass.size();
			total_coin /= mArrClass.size();
		}
		
		((TextView)findViewById(R.id.txt_last_week_coin)).setText(String.format("%,d", last_week_coin));
		((TextView)findViewById(R.id.txt_this_week_coin)).setText(String.format("%,d", this_week_coin));
		((TextView)findViewById(R.id.txt_total_coin)).setText(String.format("%,d", total_coin));
		
		mAdapterClass.notifyDataSetChanged();
	}
	
	/**
	 * Runs from initControl and again on every onResume. The spinner stays up until the second
	 * request succeeds or either request fails; without a saved organization nothing loads.
	 */
	@Override
	protected void loadListData() {
		super.loadListData();
		
		if(mOrgInfo != null) {
			showProgress(true);
			
			mDataManager.loadReportClasses(mOrgInfo.getOrgID(), new HttpResponseListener<ArrayList<ClassInfo>>() {
				
				@Override
				public void onResponse(int responseCode, JSONObject requestAttribute, ArrayList<ClassInfo> classes) {
					// An empty or null report keeps the previous list and map, yet the lock
					// request below still runs.
					if(classes != null && classes.size() > 0) {
						mArrClass = classes;
						mMapClass = new TreeMap<Integer, ClassInfo>();
						for(ClassInfo info : classes) {
							mMapClass.put(info.getClassID(), info);
						}
					}
					
					loadClassList();
				}
				
				@Override
				public void onResponseError(int responseCode, JSONObject requestAttribute, String errorMessage, String debugMessage) {
					showProgress(false);
				}
				
				@Override
				public void onRequestFail(int responseCode, String responseData) {
					showProgress(false);
				}
			});
		}
	}
	
	/**
	 * Copies each class's lock flag onto the report entry with the same id; classes absent from
	 * the report are ignored, and nothing merges if no report was ever loaded. Success then hides
	 * the spinner and redraws averages and rows.
	 */
	private void loadClassList() {
		mDataManager.loadClasses(mOrgInfo.getOrgID(), new HttpResponseListener<ArrayList<ClassInfo>>() {
			
			@Override
			public void onResponse(int responseCode, JSONObject requestAttribute, ArrayList<ClassInfo> classes) {
				if(mMapClass != null && classes != null && classes.size() > 0) {
					for(ClassInfo classInfo : classes) {
						ClassInfo existInfo = mMapClass.get(classInfo.getClassID());
						if(existInfo != null) {
							existInfo.setIsLock(classInfo.isLock());
						}
					}
				}
				
				showProgress(false);
				updateControl();
			}
			
			@Override
			public void onResponseError(int responseCode, JSONObject requestAttribute, String errorMessage, String debugMessage) {
				showProgress(false);
			}
			
			@Override
			public void onRequestFail(int responseCode, String responseData) {
				showProgress(false);
			}
		});
	}
	
	private void showProgress(boolean isShow) {
		findViewById(R.id.progressbar_loading).setVisibility(isShow ? View.VISIBLE : View.GONE);
	}
	
	/**
	 * Reads mArrClass directly, so a new list appears only once updateControl calls
	 * notifyDataSetChanged.
	 */
	private class ClassAdapter extends BaseAdapter {

		AdapterView.OnItemClickListener itemClickListener;
		
		public ClassAdapter(AdapterView.OnItemClickListener itemClickListener) {
			super();
			this.itemClickListener = itemClickListener;
		}

		@Override
		public int getCount() {
			return mArrClass == null ? 0 : mArrClass.size();
		}

		@Override
		public Object getItem(int position) {
			return mArrClass == null ? null : mArrClass.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			if(convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_class, null);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder)convertView.getTag();
			}
			
			ClassInfo classInfo = (ClassInfo)getItem(position);
			if(classInfo == null) {
				return null;
			}
			
			holder.drawItem(classInfo);
			// A new listener is set on every bind so a recycled row reports its current position;
			// the callback gets a null parent and id 0.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(itemClickListener != null) {
						itemClickListener.onItemClick(null, v, position, 0);
					}
				}
			});

			return convertView;
		}

		private class ViewHolder {

			TextView txtName;
			TextView txtLastWeekCoin;
			TextView txtThisWeekCoin;
			TextView txtTotalCoin;
			TextView txtUserInfo;

			public ViewHolder(View itemView) {
				txtName = (TextView)itemView.findViewById(R.id.txt_name);
				txtLastWeekCoin = (TextView)itemView.findViewById(R.id.txt_last_week_coin);
				txtThisWeekCoin = (TextView)itemView.findViewById(R.id.txt_this_week_coin);
				txtTotalCoin = (TextView)itemView.findViewById(R.id.txt_total_coin);
				txtUserInfo = (TextView)itemView.findViewById(R.id.txt_user_info);
			}
			
			/**
			 * A locked class shows title_lock with the text disabled; an open one shows title_open
			 * enabled.
			 */
			public void drawItem(ClassInfo classInfo) {
				txtName.setText(classInfo.getClassName());
				txtLastWeekCoin.setText(String.format("%,d", classInfo.getLastWeekCoin()));
				txtThisWeekCoin.setText(String.format("%,d", classInfo.getThisWeekCoin()));
				txtTotalCoin.setText(String.format("%,d", classInfo.getTotalCoin()));
				txtUserInfo.setText(classInfo.isLock() ? getString(R.string.title_lock) : getString(R.string.title_open));
				txtUserInfo.setEnabled(!classInfo.isLock());
			}
		}
	}
}
