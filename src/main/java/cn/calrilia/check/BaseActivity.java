/*
 * Base class for the app's screens. It removes the window title and creates a preference helper,
 * then offers title-bar lookup, request sending, toasts, cached user and rule data, device
 * identifiers and navigation. Requests first check App.isNetEnable, then go onto App's shared
 * HTTPS queue with a 20 second timeout and no retries, and report through the HttpHelper's
 * listeners. Subclasses call initView after setting a layout that has the backbtn, morebtn and
 * titlebartext ids, and onPause dismisses any progress toast so it does not outlive the screen.
 */
package cn.calrilia.check;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.calrilia.check.bean.Rule;
import cn.calrilia.check.bean.User;
import cn.calrilia.check.http.CustomRequest;
import cn.calrilia.check.http.HttpHelper;
import cn.calrilia.check.http.VolleyErrorHelper;
import cn.calrilia.check.util.MyLog;
import cn.calrilia.check.util.PreferencesUtil;
import cn.calrilia.check.util.ToastUtil;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.johnpersano.supertoasts.SuperActivityToast;
import com.github.johnpersano.supertoasts.SuperToast;

import java.util.Map;

public class BaseActivity extends FragmentActivity {
	ImageButton btn_back;
	ImageButton btn_more;
	TextView titlebartext;
	SuperActivityToast toast;
	SuperActivityToast superActivityToast;
	/**
	 * Per-attempt socket timeout: 20 * 1000 = 20000 ms, used by all three send methods.
	 */
	private static final int MY_SOCKET_TIMEOUT_MS = 20 * 1000;
	String errorMsg;
	Rule rule;
	User user;
	PreferencesUtil perferUtil = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before any content is set, so subclasses call
		// setContentView only after super.onCreate.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		perferUtil = new PreferencesUtil(this);
	}
	
	/**
	 * Needs the layout set first; findViewById returns null for any id missing from it.
	 */
	public void initView(){
		btn_back = (ImageButton) findViewById(R.id.backbtn);
		btn_more = (ImageButton) findViewById(R.id.morebtn);
		titlebartext = (TextView) findViewById(R.id.titlebartext);
	}

	public void backbtnclick(View v) {
		finish();
	}

	// 使按钮旋转起来
	public void rotateButton(View v) {
		// Pivot at half the view's width and height, so it turns once about its centre over 1500
		// ms without repeating.
		Animation anim = new RotateAnimation(0, 360,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		anim.setDuration(1500);
		v.startAnimation(anim);
	}

	/**
	 * Returns false and shows the network error toast when offline; true only means the request
	 * was queued, not that it succeeded. The suffix assumes url already has a query string, e.g.
	 * a?x=1 becomes a?x=1&device=mobile_android.
	 */
	public boolean sendGetRequest(String url, HttpHelper helper) {
		boolean isGo = true;
		if (!App.getInstance().isNetEnable()) {
			isGo = false;
			showToast(R.color.theme_red, R.string.neterror1);
		} else {
			// Every request goes through the app's one HTTPS queue.
			RequestQueue mRequestQueue = App.getInstance().getSslRequestQueue();
			StringRequest myReq = new StringRequest(Request.Method.GET, (url
					+ "&device=mobile_android"), helper.reqSuccessListener(),
					helper.reqErrorListener());
			// Zero retries: a single attempt that fails to the error listener after 20000 ms.
			myReq.setRetryPolicy(new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS,
					0,
					DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
			mRequestQueue.add(myReq);
			MyLog.i("url=" + url + "&device=mobile_android");
		}
		return isGo;
	}
	
	/**
	 * Same as sendGetRequest, but url is sent and logged without the device suffix.
	 */
	public boolean sendGetRequestAsIs(String url, HttpHelper helper) {
		boolean isGo = true;
		if (!App.getInstance().isNetEnable()) {
			isGo = false;
			showToast(R.color.theme_red, R.string.neterror1);
		} else {
			RequestQueue mRequestQueue = App.getInstance().getSslRequestQueue();
			StringRequest myReq = new StringRequest(Request.Method.GET, url,
					helper.reqSuccessListener(), helper.reqErrorListener());
			myReq.setRetryPolicy(new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS,
					0,
					DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
			mRequestQueue.add(myReq);
			MyLog.i("url=" + url);
		}
		return isGo;
	}

	/**
	 * Sends params as the POST form with device=mobile_android added. The entry is put into the
	 * caller's own map when the request reads its parameters, so params must be non-null and
	 * mutable. Unlike the GET methods, nothing is logged.
	 */
	public boolean sendPostRequest(String url, HttpHelper helper,
			final Map<String, String> params) {
		boolean isGo = true;
		if (!App.getInstance().isNetEnable()) {
			isGo = false;
			showToast(R.color.theme_red, R.string.neterror1);
		} else {
			RequestQueue mRequestQueue = App.getInstance().getSslRequestQueue();
			CustomRequest myReq = new CustomRequest(Request.Method.POST, url,
					null, helper.reqSuccessListener(), helper.reqErrorListener()) {
				@Override
				protected Map<String, String> getParams() {
					params.put("device", "mobile_android");
					return params;
				}

			};
			myReq.setRetryPolicy(new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS,
					0,
					DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
			mRequestQueue.add(myReq);
		}
		return isGo;
	}

	public void showProgressToast(int strResId, int colorResId) {
		showProgressToast(getString(strResId), colorResId);
	}

	/**
	 * Cancels the short toast and any earlier progress toast first, so only this message is left
	 * showing.
	 */
	public void showProgressToast(String str, int colorResId) {
		ToastUtil.cancelToast();
		cancelProgressToast();
		superActivityToast = new SuperActivityToast(this,
				SuperToast.Type.PROGRESS);
		superActivityToast.setAnimations(SuperToast.Animations.FADE);
		superActivityToast.setIndeterminate(true);
		superActivityToast.setBackground(colorResId);
		superActivityToast.setText(str);
		superActivityToast.show();
	}

	/**
	 * Does nothing when no progress toast exists or it is already hidden.
	 */
	public void cancelProgressToast() {
		if (superActivityToast != null && superActivityToast.isShowing()) {
			superActivityToast.dismiss();
		}
	}

	public void showToast(int colorId, int strId) {
		showToast(colorId, getString(strId));
	}

	public void showToast(final int colorId, String txt) {
		ToastUtil.showShortToast(BaseActivity.this, txt);
	}

	/**
	 * Keeps the translated message in errorMsg, so callers can read it after the toast.
	 */
	public void showErrorToast(VolleyError error) {
		errorMsg = VolleyErrorHelper.getMessage(error, this);
		ToastUtil.showShortToast(BaseActivity.this, errorMsg);
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (toast != null) {
			toast.dismiss();
		}
		cancelProgressToast();
	}

	/**
	 * -1 when user_flag has never been stored.
	 */
	public int getUserFlag() {
		int flag = perferUtil.getInt("user_flag", -1);
		return flag;
	}
	
	/**
	 * Loaded from preferences on the first call and then cached, so this activity does not see
	 * later preference changes.
	 */
	public User getUserInfo(){
		if(user == null){
			user = User.getInstance(perferUtil);
		}
		return user;
	}

	/**
	 * Needs the phone state permission; on devices without telephony the id can be null.
	 */
	public String getIMEI() {
		TelephonyManager tm = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);
		String phone_imei = tm.getDeviceId();
		return phone_imei;
	}
	
	public String getPhoneNum(){
		String phoneNum = perferUtil.getString("PRE_KEY_PHONE_NUM");
		return phoneNum;
	}

	/**
	 * The BSSID is the MAC of the access point the device has joined, not the device's own; nil
	 * when Wi-Fi is off or no BSSID is reported.
	 */
	public String getWifiMac() {
		WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		if (wifiManager != null && wifiManager.isWifiEnabled()) {
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			return wifiInfo.getBSSID() == null ? "nil" : wifiInfo.getBSSID();
		} else
			return "nil";

	}

	/**
	 * IPv4 of the Wi-Fi link, or nil when Wi-Fi is off; while Wi-Fi is enabled but not connected
	 * the address is 0, which prints as 0.0.0.0.
	 */
	public String getLocIp() {
		WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		if (wifiManager != null && wifiManager.isWifiEnabled()) {
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			return intToIp(wifiInfo.getIpAddress());
		} else
			return "nil";
	}

	/**
	 * WifiInfo keeps the lowest byte first, so it is printed first: 0x0101A8C0 gives 192.168.1.1.
	 * >> binds tighter than &, and the mask removes the sign bits that >> copies in when the last
	 * octet is above 127.
	 */
	private String intToIp(int i) {
		return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF)
				+ "." + (i >> 24 & 0xFF);
	}

	/**
	 * Same lazy caching as getUserInfo, for the Rule.
	 */
	public Rule getRule() {
		if (rule == null) {
			rule = Rule.getInstance(perferUtil);
		}
		return rule;
	}
	
	/**
	 * Ignores the requested animations and always slides in from the right, so every caller gets
	 * the same transition.
	 */
	@Override
	public void overridePendingTransition(int enterAnim, int exitAnim) {
		super.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}
	
	/**
	 * FLAG_ACTIVITY_CLEAR_TOP finishes any activities above an existing instance of cls; an
	 * ActivityNotFoundException is only printed, so an undeclared target does nothing.
	 */
	public void nextActivity(Class<?> cls){
		try{
			Intent intent = new Intent(this, cls);  
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}catch(ActivityNotFoundException e){
			e.printStackTrace();
		}
	}
	
	public void nextActivity(Class<?> cls,Bundle b){
		try{
			Intent intent = new Intent(this, cls);  
			intent.putExtras(b);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}catch(ActivityNotFoundException e){
			e.printStackTrace();
		}
	}
	
	/**
	 * The result comes back to onActivityResult with requestCode; the flag and exception handling
	 * are the same as in nextActivity.
	 */
	public void nextActivityForCode(Class<?> cls,int requestCode){
		try{
			Intent intent = new Intent(this, cls);  
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivityForResult(intent,requestCode);
		}catch(ActivityNotFoundException e){
			e.printStackTrace();
		}
	}
	
	public void nextActivityForCode(Class<?> cls,int requestCode,Bundle b){
		try{
			Intent intent = new Intent(this, cls);  
			intent.putExtras(b);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivityForResult(intent,requestCode);
		}catch(ActivityNotFoundException e){
			e.printStackTrace();
		}
	}
}
