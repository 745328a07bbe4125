/*
 * Startup screen that asks the server for an update and session check, then routes the user
 * onward. checkUpdate builds a GET URL: a short form with only the version code when no user is
 * stored, otherwise a full form with the verification code, user info version, ids and IMEI. The
 * success listener saves update data and then either continues, shows an optional update notice,
 * or blocks on a mandatory upgrade dialog; some error codes wipe all local data. go() picks the
 * next screen from the navigation flag and whether a user is bound, and finishes this activity.
 */
package cn.calrilia.check;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Window;

import cn.jpush.android.api.JPushInterface;
import cn.calrilia.check.bean.Check_Update_Response;
import cn.calrilia.check.bean.Rule;
import cn.calrilia.check.bean.User;
import cn.calrilia.check.db.MessageDao;
import cn.calrilia.check.db.NoteDao;
import cn.calrilia.check.db.NotificationDao;
import cn.calrilia.check.db.PersonDao;
import cn.calrilia.check.db.RecordDao;
import cn.calrilia.check.db.TodayrecordDao;
import cn.calrilia.check.http.HttpHelper;
import cn.calrilia.check.util.AppCacheUtil;
import cn.calrilia.check.util.Const;
import cn.calrilia.check.util.MyLog;
import cn.calrilia.check.util.NativeUtil;
import cn.calrilia.check.util.PreferencesUtil;
import cn.calrilia.check.view.UpgradeTask;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.umeng.analytics.MobclickAgent;

public class WelcomeActivity extends BaseActivity implements HttpHelper {
	
	private final static String tag = "WelcomeActivity";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_welcome);
		checkUpdate();
	}

	@Override
	public void initView() {
		super.initView();
	}

	private void checkUpdate() {
		int app_version_code = App.getInstance().getVersionCode();
		String url;
		
		// The stored user decides which URL template is used and how many values are formatted
		// into it.
		boolean userNull = User.isEmpty(new PreferencesUtil(getApplicationContext()));
		if (userNull) {
			String urlTmp = NativeUtil.getUrl(Const.URL_check_update_mini);
			// The short template takes just one value, the version code.
			url = String.format(urlTmp, app_version_code);
		} else {
			String urlTmp = NativeUtil.getUrl(Const.URL_check_update);
			String verfiyCode = App.getInstance().getVerfiyCode();
			User user = getUserInfo();
			// Seven values are formatted in this order, so the template's placeholders must match
			// that order and count.
			url = String.format(urlTmp, app_version_code, 1, verfiyCode, user.user_info_version, user.user_id, user.company_id, getIMEI());
		}
		
		// The app's one HTTPS queue.
    	RequestQueue queue = App.getInstance().getSslRequestQueue();
		// Appending with "&" assumes the formatted URL already contains a query string.
		StringRequest myReq = new StringRequest(Request.Method.GET, url + "&device=mobile_android", reqSuccessListener(), reqErrorListener());
		System.err.println("welcome--------------------------->" + url + "&device=mobile_android");
		queue.add(myReq);
		
	}

	@Override
	public Response.Listener<String> reqSuccessListener() {
		return new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				MyLog.i(tag, response.toString());
				
				PreferencesUtil util = new PreferencesUtil(getApplicationContext());
				if (!Check_Update_Response.isEmpty(response)) {
					final Check_Update_Response update_Response = Check_Update_Response.getInstance(response);
					// On code 0 the verification code is refreshed only when a user is stored.
					if (update_Response.code == 0) {
						if (!User.isEmpty(util))
							App.getInstance().setVerfiyCode();
						
						update_Response.saveUpdate(util);
						// No app_obj means no update, so startup continues; an optional update
						// shows a notice and continues; a mandatory one shows a dialog and does
						// not call go().
						if (update_Response.app_obj == null)
							go();
						else if (!update_Response.app_obj.must_upgrade) {
							App.getInstance().showUpdateNotify(update_Response.app_obj.new_feature_info, update_Response.app_obj.app_url);
							go();
						} else {
							// If the activity is already finishing, no dialog appears and nothing
							// moves on from here.
							if (!isFinishing())
							App.getInstance().showOneButtonDialog(WelcomeActivity.this, update_Response.app_obj.new_feature_info, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// The dialog's button starts the download of the update from
									// app_url; startup does not continue past it.
									new UpgradeTask(WelcomeActivity.this).execute(update_Response.app_obj.app_url);
								}
							}, false);
						}
					} else if (update_Response.code == 1004) {
						update_Response.delUpdate(util);
						go();
					} else {
						// For any other code the error is shown; only when isUnBind() is true is
						// local data wiped and startup continued, otherwise the screen stays put.
						showToast(R.color.theme_red, update_Response.getErrorResId());
						
						if (update_Response.isUnBind()) {
							//删除所有数据
							Rule.del(perferUtil);
							User.del(perferUtil);
							perferUtil.putInt("PRE_KEY_verification_code", -1);
							
				    		new PersonDao().deleteAll();
				    		new RecordDao().deleteAll();
				    		new MessageDao().deleteAll();
				    		new NoteDao().deleteAll();
				    		new NotificationDao().deleteAll();
				    		new TodayrecordDao().deleteAll();
							AppCacheUtil.cleanApplicationData(WelcomeActivity.this);
							
							go();
						}
					}
				}
			}
		};
	}

	@Override
	public Response.ErrorListener reqErrorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				error.printStackTrace();
				// A network error still calls go(), so startup goes on even when the server cannot
				// be reached.
				showErrorToast(error);
				go();
			}
		};
	}
	
	 private void go() {
         // The flag defaults to false, so a first run goes to NavigationActivity; when it is true,
         // no stored user leads to BindActivity and a stored user leads to TabActivity.
         boolean isShowNavigation = perferUtil.getBoolean("PRE_KEY_SHOW_NAVIGATION_V2", false);
         if (!isShowNavigation) {
        	 nextActivity(NavigationActivity.class);
        	 finish();
         } else {
        	 //未绑定先到绑定页
     		if (User.isEmpty(perferUtil))
     	    	nextActivity(BindActivity.class);
     	    else
     	    	nextActivity(TabActivity.class);
     		// Both branches finish this activity, so Back never returns to the startup screen.
     		finish();
         }
	 }
	
	@Override
	protected void onResume() {
		super.onResume();
		// Push and analytics lifecycle hooks, paired with the calls in onPause.
		JPushInterface.onResume(this);
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
		MobclickAgent.onPause(this);
	}
}
