/*
 * Application singleton that the rest of the app reaches through getInstance once onCreate has
 * run. It owns the shared HTTPS request queue, the verification code kept in preferences, network
 * and package queries, dialog and notification builders, daily alarms broadcast as CHECK_ALARM,
 * and a cell-tower string. getVerfiyCode records the stored value it used, and setVerfiyCode
 * advances the stored code only while it still equals that record, so the two are meant to be
 * called in that order. The update notice and the check alarm notice both post under the id
 * R.string.app_name, so each replaces the other in the status bar.
 */
package cn.calrilia.check;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Color;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.net.Uri;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import cn.jpush.android.api.JPushInterface;
import cn.calrilia.check.bean.Message;
import cn.calrilia.check.http.ExtHttpClientStack;
import cn.calrilia.check.http.MyVolley;
import cn.calrilia.check.http.SslHttpClient;
import cn.calrilia.check.util.MyLog;
import cn.calrilia.check.util.NativeUtil;
import cn.calrilia.check.util.PreferencesUtil;
import cn.calrilia.check.util.TimeUtil;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import java.io.InputStream;
import java.util.Date;

public class App extends Application {
	/**
	 * Set in onCreate; getInstance returns null until the platform has created the Application.
	 */
	private static App instance;
	private PreferencesUtil perferUtil = null;
	/**
	 * Stored value that the last getVerfiyCode call used; it is -1 until the first call, so
	 * setVerfiyCode does nothing before then unless the stored value is also -1.
	 */
	private int lastVerfiyCode = -1;
	public static long server_time = -1;
	public static long client_time = -1;
	/**
	 * Plain flag kept across screens; in this class only the getter and setter below touch it.
	 */
	private boolean localRangeInside = false;
	private RequestQueue sslRequestQueue = null;
	
	public static App getInstance() {
		return instance;
	}

	/**
	 * The one queue for the server's HTTPS requests, built on first use from the raw resource
	 * faceapp_v1 and the password from NativeUtil; every screen's requests share its threads.
	 */
	public synchronized RequestQueue getSslRequestQueue() {
		// The method is synchronized, so concurrent first callers build a single queue and open
		// the raw resource once.
		if (sslRequestQueue == null) {
			InputStream is = getResources().openRawResource(R.raw.faceapp_v1);
			sslRequestQueue = Volley.newRequestQueue(this,
					new ExtHttpClientStack(new SslHttpClient(is, NativeUtil.getPsw())));
		}
		return sslRequestQueue;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Assigned first because the preference helper below is built through getInstance(), which
		// would still return null otherwise.
		instance = this;
		MyVolley.init(this);
		JPushInterface.setDebugMode(true);
		JPushInterface.init(this);
		perferUtil = new PreferencesUtil(getInstance().getApplicationContext());
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
	}

	/**
	 * Fixed string passed with the stored code to NativeUtil.getVerfiyCode by both verification
	 * methods.
	 */
	public String getMD5Str() {
		return "abcdefghabcdefghabcdefghabcdefgh";
	}

	/**
	 * Derives the code from the stored value and remembers that value, so a later setVerfiyCode
	 * can tell whether another write changed the stored code in between.
	 */
	public synchronized String getVerfiyCode() {
		int verfiyCode = perferUtil.getInt("PRE_KEY_verification_code");
		String code = "" + NativeUtil.getVerfiyCode(verfiyCode, getMD5Str());
		MyLog.e("verfiyCode get");
		lastVerfiyCode = verfiyCode;
		return code;
	}

	/**
	 * True only when some network is active and the Wi-Fi network is connected or connecting; the
	 * Wi-Fi state is checked even when the active network is mobile data.
	 */
	public boolean isWifiEnable() {
		boolean enable = false;
		ConnectivityManager con = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = con.getActiveNetworkInfo();
		if(null != activeNetInfo){
			State wifi = con.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
					.getState();
			if (wifi == State.CONNECTED || wifi == State.CONNECTING) {
				enable = true;
			}
		}
		return enable;
	}

	/**
	 * False when no network is active, otherwise whatever the active network reports as available.
	 */
	public boolean isNetEnable() {
		ConnectivityManager con = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = con.getActiveNetworkInfo();
		if (null == activeNetInfo)
			return false;
		else
			return activeNetInfo.isAvailable();
	}

	/**
	 * Writes the next code only if the stored value still equals the one the last getVerfiyCode
	 * used: with stored 5 read by get, it stores the code derived from 5; if something changed it
	 * to 7 meanwhile, 7 is left alone. Integer.parseInt throws NumberFormatException if the
	 * derived text is not a decimal int.
	 */
	public void setVerfiyCode() {
		int verfiyCode = perferUtil.getInt("PRE_KEY_verification_code");
		if (lastVerfiyCode == verfiyCode) {
			String code = "" + NativeUtil.getVerfiyCode(verfiyCode, getMD5Str());
			MyLog.e("verfiyCode set");
			perferUtil.putInt("PRE_KEY_verification_code", Integer.parseInt(code));
		}
	}

	public int getVersionCode() {
		int version = getPackageInfo().versionCode;
		return version;
	}

	public String getVersionName() {
		String version = getPackageInfo().versionName;
		return version;
	}

	/**
	 * Returns null if the package manager cannot find this app's own package name; getVersionCode
	 * and getVersionName read fields from the result directly.
	 */
	public PackageInfo getPackageInfo() {
		PackageManager packageManager = getPackageManager();
		PackageInfo packInfo = null;
		try {
			packInfo = packageManager.getPackageInfo(getPackageName(), 0);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return packInfo;
	}

	/**
	 * Does nothing for a finishing activity. The message is parsed as HTML, and cancelAble decides
	 * whether the back key closes the dialog.
	 */
	public void showOneButtonDialog(final Activity act, String message, OnClickListener listener,boolean cancelAble) {
		if(act.isFinishing()){
			return ;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(act);
		AlertDialog dialog = builder.create();
		builder.setCancelable(cancelAble);
		dialog.setCanceledOnTouchOutside(cancelAble);
		setDialogStyle(dialog);
		builder.setMessage(Html.fromHtml(message));
		builder.setPositiveButton(android.R.string.ok, listener);
		builder.show();
	}
	
	/**
	 * Same as the overload above, but the message is plain text and the back key cannot cancel the
	 * dialog.
	 */
	public void showOneButtonDialog(final Activity act, String message, OnClickListener listener) {
		if(act.isFinishing()){
			return ;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(act);
		AlertDialog dialog = builder.create();
		setDialogStyle(dialog);
		builder.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		builder.setMessage(message);
		builder.setPositiveButton(android.R.string.ok, listener);
		builder.show();
	}

	public void setDialogStyle(Dialog dialog) {
		Window window = dialog.getWindow();
		window.setWindowAnimations(R.style.check_dialog_anim);
		WindowManager.LayoutParams lp = window.getAttributes();
		// Window alpha applies to the whole window, so 0.3 makes it 30% opaque, not just its
		// background.
		lp.alpha = 0.3f;
		window.setAttributes(lp);
		window.setType(WindowManager.LayoutParams.TYPE_BASE_APPLICATION);
		window.setBackgroundDrawableResource(R.color.tranc);
	}

	/**
	 * Unlike the one-button dialogs this one keeps the builder's default cancellable setting; each
	 * button gets its own listener.
	 */
	public void showTwoButtonDialog(Activity act, String message, OnClickListener listener, OnClickListener cancelListener) {
		if(act.isFinishing()){
			return ;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(act);
		AlertDialog dialog = builder.create();
		setDialogStyle(dialog);
		builder.setMessage(message);
		builder.setPositiveButton(android.R.string.ok, listener);
		builder.setNegativeButton(android.R.string.cancel, cancelListener);
		builder.show();
	}
	
	/**
	 * Tapping opens url with whatever app handles ACTION_VIEW for it. R.string.app_name is both
	 * the request code and the notification id, so a new notice replaces the previous one.
	 */
	public void showUpdateNotify(String msg,String url){
		 Intent mainIntent = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
		 mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		 PendingIntent mailPendingIntent = PendingIntent.getActivity(App.this,
				 R.string.app_name,mainIntent, PendingIntent.FLAG_UPDATE_CURRENT );

		 NotificationManager  notifiManager= (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
		 NotificationCompat.Builder builder=  new NotificationCompat.Builder(App.this);
		 builder.setContentTitle(getString(R.string.app_name)); 
		 builder.setContentText(getString(R.string.new_version_to_update) + ":"+msg);
		 builder.setTicker(getString(R.string.new_version_to_update));
		 builder.setSmallIcon(R.drawable.ic_launcher);
		 builder.setContentIntent(mailPendingIntent); 
		 Notification n = builder.getNotification();
		 n.flags |= Notification.FLAG_AUTO_CANCEL;
		 notifiManager.notify(R.string.app_name,n);
	}
	
	/**
	 * Each message gets its own notification and PendingIntent, keyed by id cast to int; ids
	 * beyond int range wrap, e.g. 4294967297 becomes 1 and shares message 1's slot.
	 * FLAG_UPDATE_CURRENT refreshes the id extra when a request code is reused.
	 */
	public void showPushMessageNotify(long id,Message msg){
		 Intent mainIntent = new Intent(this, PushMessageDetailActivity.class);
		 mainIntent.putExtra("id", (int)id);
		 mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		 PendingIntent mailPendingIntent = PendingIntent.getActivity(this,(int)id,mainIntent, PendingIntent.FLAG_UPDATE_CURRENT );
		 NotificationManager  notifiManager= (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
		 NotificationCompat.Builder builder=  new NotificationCompat.Builder(this);
		 builder.setContentTitle(getString(R.string.you_have_new_message)); 
		 builder.setContentText(msg.title);
		 builder.setColor(Color.BLUE);
		 builder.setSmallIcon(R.drawable.ic_launcher);
		 builder.setContentIntent(mailPendingIntent); 
		 Notification n = builder.getNotification();
		 n.flags |= Notification.FLAG_AUTO_CANCEL;
		 // The sound goes on the notification itself, so the system plays the default notification
		 // tone when it posts.
		 Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		 n.sound = uri;
		 notifiManager.notify((int)id,n);
	}
	
	/**
	 * Takes the same int id that showPushMessageNotify posted with.
	 */
	public void cancelPushMessageNotify(int id){
		 NotificationManager  notifiManager= (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
		 notifiManager.cancel(id);
	}
	
	/**
	 * Kills this process at once, so no activity lifecycle callbacks run.
	 */
	public static void exit(){
		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(0);
	}
	
	public void addAlarmNotify(cn.calrilia.check.bean.Notification notify){
		int hour = TimeUtil.getHour(notify.time,"HH:mm");
		int min = TimeUtil.getMin(notify.time,"HH:mm");
		
		String now = TimeUtil.getTime(System.currentTimeMillis());
		int hour_now = TimeUtil.getHour(now,"HH:mm");
		int min_now = TimeUtil.getMin(now,"HH:mm");
		// The alarm moves to the next day only when the current time is strictly past HH:mm: for
		// 08:30, a current time of 09:00 or 08:45 gives offDay 1, while 08:30 or 07:59 gives 0.
		int offDay = 0;
		if(hour_now > hour){
			offDay = 1;
		}else if(hour_now < hour){
			offDay = 0;
		}else{
			if(min_now > min){
				offDay = 1;
			}
			else{
				offDay = 0;
			}
		}
		long Minllis = TimeUtil.getTomorrowMinllisByTime(hour,min,0,offDay);
		java.util.Date date=new java.util.Date(Minllis);
		MyLog.e("date1="+date.toLocaleString());
		AlarmManager manager = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent("CHECK_ALARM");
		intent.putExtra("id", notify.id);
		// Request code notify.id keeps each notification's alarm separate; FLAG_CANCEL_CURRENT
		// drops any earlier PendingIntent for that id so the new extra is used.
		PendingIntent pi = PendingIntent.getBroadcast(this, notify.id, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		// Fires at the computed time, waking the device, then again every INTERVAL_DAY, each time
		// broadcasting CHECK_ALARM with the id.
		manager.setRepeating(AlarmManager.RTC_WAKEUP,Minllis,AlarmManager.INTERVAL_DAY, pi);
	}
	
	/**
	 * Rebuilds the same action and request code as addAlarmNotify, so it targets the alarm for
	 * this id.
	 */
	public void cancelAlarmNotify(cn.calrilia.check.bean.Notification notify){
		AlarmManager manager = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent("CHECK_ALARM");
		intent.putExtra("id", notify.id);
		PendingIntent pi = PendingIntent.getBroadcast(this, notify.id, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		manager.cancel(pi);
	}
	
	/**
	 * Sound and vibration are produced here rather than by the notification: sound 1 plays the
	 * default notification ringtone, shake 1 vibrates for 1000 ms, and any other value skips that
	 * effect.
	 */
	public void showCheckAlarmNotify(cn.calrilia.check.bean.Notification notify){
		 Intent mainIntent = new Intent(this, WelcomeActivity.class);
		 mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		 PendingIntent mailPendingIntent = PendingIntent.getActivity(this,
				 R.string.app_name,mainIntent, PendingIntent.FLAG_UPDATE_CURRENT );

		 NotificationManager  notifiManager= (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
		 NotificationCompat.Builder builder=  new NotificationCompat.Builder(this);
		 builder.setColor(Color.WHITE);
		 builder.setContentTitle(getString(R.string.app_name)); 
		 builder.setContentText(getString(R.string.check_notify_msg));
		 builder.setSmallIcon(R.drawable.ic_launcher);
		 builder.setContentIntent(mailPendingIntent); 
		 Notification n = builder.getNotification();
		 n.flags |= Notification.FLAG_AUTO_CANCEL;
		 
		 if(notify.sound == 1){
			 Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			 Ringtone rt = RingtoneManager.getRingtone(getApplicationContext(), uri);
			 rt.play();
		 }
		 if(notify.shake == 1){
			 Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			 vibrator.vibrate( 1000);
		 }
		 notifiManager.notify(R.string.app_name,n);
	}
	
	/**
	 * Clears focus first, then hides the keyboard through v's window token, so v has to be
	 * attached to a window.
	 */
	public void hideSoftInput(View v){
		v.clearFocus();
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}
	
	/**
	 * Builds mcc#mnc#lac#cellId from the operator code, whose first three digits are the MCC and
	 * the rest the MNC: operator 46001 with no cell location gives 460#1#-1#-1. For CDMA, lac
	 * takes the network id and the base station id is divided by 16. With no operator reported it
	 * returns the fixed string 123.
	 */
	public String getCellInfo(){
		TelephonyManager mTelephonyManager =(TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		String operator = mTelephonyManager.getNetworkOperator();
		int mcc = 0,mnc = 0,cellId = -1,lac = -1;
		if(null != operator && operator.length() > 0)
		{	
			mcc = Integer.parseInt(operator.substring(0, 3));
			mnc = Integer.parseInt(operator.substring(3));
			MyLog.e("operator="+operator+"#"+System.currentTimeMillis());
			CellLocation _location = mTelephonyManager.getCellLocation();
			if(_location instanceof CdmaCellLocation){
				 CdmaCellLocation location=(CdmaCellLocation)_location;
				 if(location!=null){
					 lac = location.getNetworkId(); 
					 cellId = location.getBaseStationId()/16; 
				 }
			}else{	
				 GsmCellLocation location = (GsmCellLocation) mTelephonyManager.getCellLocation();
				 if(location!=null){	
					  lac = location.getLac();
					  cellId = location.getCid();
				 }
			}
			return mcc+"#"+mnc+"#"+lac+"#"+cellId;
		}
		return "123";
	}

	public boolean isLocalRangeInside() {
		return localRangeInside;
	}

	public void setLocalRangeInside(boolean localRangeInside) {
		this.localRangeInside = localRangeInside;
	}
	
}
