/*
 * Runs the home screen of a check-in app. It shows the user's name, department and photo, a
 * warning banner driven by the stored user flag, and a pull-to-refresh list of today's records
 * fetched over HTTP. One success listener serves both the record request and the intranet request,
 * and tries to parse each response as both kinds. A broadcast receiver handles location range
 * events, push updates that relaunch the app, and connectivity changes that start the intranet
 * check. Location tracking starts in onResume and stops in onPause, and onDestroy releases it and
 * the receiver.
 */
package cn.calrilia.check;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.calrilia.check.bean.Check_Intranet_Response;
import cn.calrilia.check.bean.Checkin_Current_Record_Response;
import cn.calrilia.check.bean.Rule;
import cn.calrilia.check.bean.TodayRecord;
import cn.calrilia.check.bean.User;
import cn.calrilia.check.http.HttpHelper;
import cn.calrilia.check.util.BaiduLocationUtil;
import cn.calrilia.check.util.Base64;
import cn.calrilia.check.util.Const;
import cn.calrilia.check.util.MyLog;
import cn.calrilia.check.util.NativeUtil;
import cn.calrilia.check.util.TimeUtil;
import cn.calrilia.check.view.TimeLineListAdapter;
import cn.calrilia.check.view.roundimageview.RoundImageView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 主页面
 *
 */
public class MainActivity extends BaseActivity implements
		HttpHelper, PullToRefreshBase.OnRefreshListener<ListView> {

	private final static String tag = "MainActivity";
	/**
	 * Request codes that onActivityResult uses to tell a return from the check screen apart from a
	 * return from registration.
	 */
	private static final int CHECK_REQUEST_CODE = 0;
	private static final int REGISTER_REQUEST_CODE = 1;
	
	private RoundImageView photo = null;
	private TextView name = null;

	private Button check = null;

	private TextView txt_intranet = null;
	private TextView txt_location = null;

	/**
	 * Stays null when construction fails in onCreate, so every lifecycle method checks for null
	 * before touching the location client.
	 */
	private BaiduLocationUtil locationUtil = null;

	private TextView warn_info = null;
	private TextView net_info = null;

	private Button btn_timeline_title = null;

	private PullToRefreshListView today_check_record_list = null;
	private TimeLineListAdapter adapter = null;
	/**
	 * Replaced by the parsed list on each successful record response, then handed to the adapter.
	 */
	private List<TodayRecord> list = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		initView();

		// If the location helper cannot be built, the user is asked to rebind. Confirming deletes
		// the stored rule and user, sets the stored verification code to -1 and exits the app.
		try {
			locationUtil = new BaiduLocationUtil(getApplicationContext());
		} catch (Exception e) {
			// 提示用户重新绑定
			showToast(R.color.theme_red, R.string.rule_is_null_rebind);
			App.getInstance().showOneButtonDialog(this,
					getString(R.string.rule_is_null_rebind),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							Rule.del(perferUtil);
							User.del(perferUtil);
							perferUtil.putInt("PRE_KEY_verification_code", -1);
							App.exit();
						}
					});

		}

		User user = this.getUserInfo();

		// Tags come from the user id, company id and department. The HashSet collapses equal
		// values, so duplicates are registered once; the alias argument is left null.
		Set<String> tags = new HashSet<String>();
		tags.add(user.user_id);
		tags.add(user.company_id);
		tags.add(user.department);

		JPushInterface.setAliasAndTags(getApplicationContext(), null, tags,
				null);

		IntentFilter filter = new IntentFilter();
		filter.addAction("IN_RING");
		filter.addAction("OUT_RING");
		filter.addAction("RELOAD_USER_LAYOUT");
		filter.addAction("PUSH_UPDATE_RULE");
		filter.addAction("PUSH_UPDATE_MACIP");
		filter.addAction("PUSH_UPDATE_VERSION");

		// Registered with the push permission, so only senders holding it can deliver these six
		// actions.
		registerReceiver(myReceiver, filter,
				Manifest.permission.JPUSH_MESSAGE, null);

		IntentFilter netFilter = new IntentFilter();
		netFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

		// Second registration of the same receiver, with no permission, for connectivity changes;
		// the single unregisterReceiver in onDestroy removes both.
		registerReceiver(myReceiver, netFilter);
	}



	/**
	 * 接收 1.到达考勤范围广播 2.离开考勤范围广播 3.用户信息改变广播 4.规则更新 5.mac更新 6.app更新消息 7.网络变化
	 */
	private BroadcastReceiver myReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			MyLog.d(tag, "action=" + action);

			// A distance of 0, which is also the default when DISTANCE_KEY is absent, is treated
			// as no position: the "location is null" text is shown and the range flag is cleared.
			// Otherwise IN_RING marks inside, while OUT_RING always marks outside.
			if (action.equals("IN_RING")) {

				int distance = intent.getIntExtra("DISTANCE_KEY", 0);
				// replaceAll swaps the "#x#" placeholder for the distance, so a distance of 120
				// turns the placeholder into "120".
				String txt = getString(R.string.distance_is).replaceAll("#x#",
						"" + distance);
				if (distance == 0) {
					txt_location.setText(getString(R.string.location_is_null));
					App.getInstance().setLocalRangeInside(false);
				} else {
					txt_location.setText(txt);
					App.getInstance().setLocalRangeInside(true);
				}

			} else if (action.equals("OUT_RING")) {

				int distance = intent.getIntExtra("DISTANCE_KEY", 0);
				String txt = getString(R.string.distance_is_not).replaceAll(
						"#x#", "" + distance);
				if (distance == 0) {
					txt_location.setText(getString(R.string.location_is_null));
					App.getInstance().setLocalRangeInside(false);
				} else {
					txt_location.setText(txt);
					App.getInstance().setLocalRangeInside(false);
				}
				
			}
			
			// Each of the three push-update actions starts the app's launch activity with
			// FLAG_ACTIVITY_CLEAR_TOP, so any activities above an existing instance of it in the
			// task are closed.
			if(action.equals("PUSH_UPDATE_RULE")){
				MyLog.d(tag, "action="+action);
				Intent i = getBaseContext().getPackageManager()
						.getLaunchIntentForPackage(
								getBaseContext().getPackageName());
					
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
							
			} else if (action.equals("PUSH_UPDATE_MACIP")) {
				MyLog.d(tag, "action="+action);
				Intent i = getBaseContext().getPackageManager()
						.getLaunchIntentForPackage(
								getBaseContext().getPackageName());

				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);					
			} else if(action.equals("PUSH_UPDATE_VERSION")){
				MyLog.d(tag, "action="+action);
				Intent i = getBaseContext().getPackageManager()
						.getLaunchIntentForPackage(
								getBaseContext().getPackageName());
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);				
			}
			
			// With no network only net_info is shown. With a network the location text is shown,
			// and the intranet check runs only on Wi-Fi; its response then decides whether the
			// intranet text stays visible.
			if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				if (!App.getInstance().isNetEnable()) {
					net_info.setVisibility(View.VISIBLE);
					txt_intranet.setVisibility(View.GONE);
					txt_location.setVisibility(View.GONE);
				} else {
					txt_intranet.setVisibility(View.GONE);
					txt_location.setVisibility(View.VISIBLE);
					net_info.setVisibility(View.GONE);
					if (App.getInstance().isWifiEnable()) {
						checkIntranet();
						txt_intranet.setVisibility(View.VISIBLE);
					} else {
						txt_intranet.setText(R.string.out_intranet);
						txt_intranet.setVisibility(View.GONE);
					}
				}
			} else if (action.equals("RELOAD_USER_LAYOUT")) {
				// Re-reads the user from preferences before redrawing the name and photo.
				user = User.getInstance(perferUtil);
				setUserLayout();
			}
		}

	};

	@Override
	public void initView() {
		super.initView();

		// Order matters here: photo and name must be found before setUserLayout uses them, and
		// getToDayRecord runs last because its response calls onRefreshComplete on the list and
		// fills the adapter.
		btn_back.setVisibility(View.GONE);
		btn_more.setImageResource(R.drawable.btn_date);

		titlebartext.setText(R.string.app_name);

		photo = (RoundImageView) this.findViewById(R.id.photo);
		name = (TextView) this.findViewById(R.id.name);

		setUserLayout();

		warn_info = (TextView) findViewById(R.id.warn_info);
		initWarnByUserFlag();

		net_info = (TextView) findViewById(R.id.net_info);
		txt_intranet = (TextView) findViewById(R.id.txt_intranet);
		txt_location = (TextView) findViewById(R.id.txt_location);
		txt_intranet.setVisibility(View.GONE);

		btn_timeline_title = (Button) findViewById(R.id.btn_timeline_title);
		btn_timeline_title.setText(TimeUtil.getDateStr(new Date(), "MM/dd"));

		today_check_record_list = (PullToRefreshListView) findViewById(R.id.today_check_record_list);

		list = new ArrayList<TodayRecord>();
		adapter = new TimeLineListAdapter(this, list);
		today_check_record_list.setAdapter(adapter);

		today_check_record_list.setOnRefreshListener(this);
		
		getToDayRecord();

	}
	
	/**
	 * Maps the stored user flag to the warning banner. A missing flag reads as -1 and falls to
	 * default, leaving the banner as the layout defines it. The tag holds the string resource id
	 * so warn_click can branch on it.
	 */
	private void initWarnByUserFlag() {

		int user_flag = perferUtil.getInt("user_flag", -1);

		switch (user_flag) {
		case Const.USER_FLAG_INIT:
			warn_info.setVisibility(View.VISIBLE);
			warn_info.setText(R.string.user_flag_init);
			warn_info.setTag(R.string.user_flag_init);
			break;
		case Const.USER_FLAG_REGISTER:
			warn_info.setVisibility(View.VISIBLE);
			warn_info.setText(R.string.user_flag_register);
			warn_info.setTag(R.string.user_flag_register);
			break;
		case Const.USER_FLAG_UNPASS:
			warn_info.setVisibility(View.VISIBLE);
			warn_info.setText(R.string.user_flag_unpass);
			warn_info.setTag(R.string.user_flag_unpass);
			break;
		case Const.USER_FLAG_PASS:
			warn_info.setVisibility(View.GONE);
			break;
		default:
			break;
		}

	}
	
	/**
	 * Reads back the resource id stored as the tag. Only the init and unpass flags open
	 * registration; a tap on the register-flag banner does nothing. The result comes back through
	 * onActivityResult, which refreshes the banner.
	 */
	public void warn_click(View v) {
		int tag = Integer.parseInt(v.getTag().toString());
		switch (tag) {
		case R.string.user_flag_init:
			nextActivityForCode(RegisterActivity.class, REGISTER_REQUEST_CODE);
			break;
		case R.string.user_flag_unpass:
			// 重新填写入职信息
			nextActivityForCode(RegisterActivity.class, REGISTER_REQUEST_CODE);
			break;
		default:
			break;
		}
	}



	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		getToDayRecord();
	}
	
	/**
	 * Fills the URL template with version code, company id, user id, IMEI and verification code,
	 * in that order, which must match the template's placeholders.
	 */
	private void getToDayRecord() {
		int app_version_code = App.getInstance().getVersionCode();
		String verification_code = App.getInstance().getVerfiyCode();
		String tmpUrl = NativeUtil.getUrl(Const.URL_current_record);

		Object[] args = new Object[] { app_version_code,
				getUserInfo().company_id,
				getUserInfo().user_id,
				getIMEI(),
				verification_code };
		String url = String.format(tmpUrl, args);
		// When sendGetRequest returns false, MyTask closes the pull-to-refresh indicator about 100
		// ms later, a job the listeners otherwise do.
		if (!sendGetRequest(url, this)) {
			new MyTask().execute();
		}
	}
	
	/**
	 * Only exists for its delay: the background result is null and ignored, and onPostExecute runs
	 * on the UI thread, where the list may be touched.
	 */
	private class MyTask extends AsyncTask<String, Integer, Boolean> {

		@Override
		protected Boolean doInBackground(String... params) {
			SystemClock.sleep(100);
			return null;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// 刷新完成
			today_check_record_list.onRefreshComplete();
		}

	}

	private void setUserLayout() {
		User user = this.getUserInfo();
		name.setText(user.name + "\n" + user.department);

		// 设置用户头像
		byte[] data = Base64.decode(user.image);

		BitmapFactory.Options opts = new BitmapFactory.Options();

		opts.inPurgeable = true;

		opts.inInputShareable = false;

		Bitmap bm = BitmapFactory.decodeByteArray(data, 0, data.length, opts);

		photo.setImageBitmap(bm);
	}

	/**
	 * allowMocks keeps -1 if the setting cannot be read, so the dialog appears only when the
	 * setting exists and is non-zero. isFinishing stops a dialog from opening on a closing
	 * activity, and its button opens the developer settings.
	 */
	private void checkMockLocation() {
		int allowMocks = -1;
		try {
			allowMocks = Settings.Secure.getInt(getContentResolver(),
					Settings.Secure.ALLOW_MOCK_LOCATION);
		} catch (Settings.SettingNotFoundException e) {
			e.printStackTrace();
		}
		if (allowMocks != -1 && allowMocks != 0 && !isFinishing()) {
			App.getInstance().showOneButtonDialog(this, getString(R.string.closemocklocation),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

							Intent intent = new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS);

							startActivity(intent);

						}
					},  false);
		}
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == CHECK_REQUEST_CODE) {
			
			//重新刷新记录
			getToDayRecord();
			
		}else if (requestCode == REGISTER_REQUEST_CODE) {
			//重新刷新警告信息
			initWarnByUserFlag();
		}
	}
	public void morebtnclick(View v){
		
		nextActivity(CheckHistoryActivity.class);
	}
	
	/**
	 * Arguments must keep this order to match the template: phone number, IMEI, version code,
	 * company id, verification code, Wi-Fi MAC, local IP.
	 */
	private void checkIntranet() {
		int app_version_code = App.getInstance().getVersionCode();
		String verification_code = App.getInstance().getVerfiyCode();
		String tmpUrl = NativeUtil.getUrl(Const.URL_check_intranet_withlocal_ip);

		Object[] args = new Object[] { 

				this.getPhoneNum(), 
				this.getIMEI(),
				app_version_code,
				this.getUserInfo().company_id,
				verification_code,
				this.getWifiMac(),
				this.getLocIp()
				};

		String url = String.format(tmpUrl, args);
		sendGetRequest(url, this);
	}

	@Override
	public Response.Listener<String> reqSuccessListener() {
		// Shared by the record and intranet requests. Each response first ends the refresh, then
		// is tested and parsed as a record response and again as an intranet response.
		return new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {

				MyLog.i(tag, response.toString());
				today_check_record_list.onRefreshComplete();
				
				if (Checkin_Current_Record_Response.isEmpty(response)) {

				} else {
					
					Checkin_Current_Record_Response re = Checkin_Current_Record_Response
							.getInstance(response);
					
					// Code 0 counts as success. setVerfiyCode is called, and the list is reversed
					// in place, so a server list [a, b, c] is shown as [c, b, a]. A null or empty
					// list clears the adapter with a new empty list.
					if(re.code == 0){
						App.getInstance().setVerfiyCode();
						list = re.list;
						if (list != null) {
							Collections.reverse(list);
						}
						
						if(list!=null&&list.size()>0){
			
							adapter.setList(list);
							adapter.notifyDataSetChanged();
							
						}else{
							List<TodayRecord> _list = new ArrayList<TodayRecord>();
							adapter.setList(_list);
							adapter.notifyDataSetChanged();
						}
					}else{
						showToast(R.color.theme_red,re.getErrorResId());
					}
				}

				if (Check_Intranet_Response.isEmpty(response)) {

				} else {
					Check_Intranet_Response intranet_Response = Check_Intranet_Response
							.getInstance(response);
					if(intranet_Response.code == 0){
						App.getInstance().setVerfiyCode();
						
						// The IN_RING broadcast carries no DISTANCE_KEY, so the receiver reads
						// distance 0, shows the "location is null" text and clears the range flag.
						if (intranet_Response.intranet) {
							txt_intranet.setText(R.string.in_intranet);
							txt_intranet.setVisibility(View.VISIBLE);

							// 发送到达考勤范围广播
							Intent endIntent = new Intent("IN_RING");
							sendBroadcast(endIntent);

						} else {
							txt_intranet.setText(R.string.out_intranet);
							txt_intranet.setVisibility(View.GONE);
						}
					}else{
						showToast(R.color.theme_red,intranet_Response.getErrorResId());
					}
					
				}
			}
		};
	}

	@Override
	public Response.ErrorListener reqErrorListener() {
		// Shows the error and ends the refresh, so the pull-to-refresh spinner is closed on
		// failure too.
		return new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				showErrorToast(error);
				today_check_record_list.onRefreshComplete();
				if (error != null)
					error.printStackTrace();
			}
		};
	}



	@Override
	protected void onResume() {
		super.onResume();

		MobclickAgent.onResume(this);
		checkMockLocation();
		
		// Paired with onPause: the location client runs only while the screen is in the
		// foreground, and isStarted prevents a double start or stop.
		if(locationUtil != null && !locationUtil.mLocationClient.isStarted()){
			locationUtil.mLocationClient.start();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		if(locationUtil != null && locationUtil.mLocationClient.isStarted()){
			locationUtil.mLocationClient.stop();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (locationUtil != null) {
			locationUtil.onDestory();
		}
		
		// Removes both registrations made in onCreate.
		unregisterReceiver(myReceiver);
	}


}
