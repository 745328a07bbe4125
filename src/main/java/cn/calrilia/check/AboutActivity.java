/*
 * Shows the app's version on an about screen and, when the refresh button is tapped, asks the
 * server whether a newer build exists. morebtnclick builds the request URL and sends it with this
 * activity as the HttpHelper. The listener from reqSuccessListener then reads the reply and does
 * one of three things: reports the app is current, posts an update notice, or shows a one-button
 * dialog that starts the download. Network failures go to reqErrorListener, which clears the
 * progress toast and reports the error.
 */
package cn.calrilia.check;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import cn.calrilia.check.bean.Check_Update_Response;
import cn.calrilia.check.bean.User;
import cn.calrilia.check.http.HttpHelper;
import cn.calrilia.check.util.Const;
import cn.calrilia.check.util.MyLog;
import cn.calrilia.check.util.NativeUtil;
import cn.calrilia.check.view.UpgradeTask;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.umeng.analytics.MobclickAgent;

public class AboutActivity extends BaseActivity implements HttpHelper{

	private static final String tag = "AboutActivity"; 
	
	private TextView version_info = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.activity_about);
		initView();
	}
	
	public void initView() {
		super.initView();
		
		titlebartext.setText(R.string.about);
		
		version_info = (TextView) findViewById(R.id.version_info);
		version_info.setText(getString(R.string.version) + ":"
				+ App.getInstance().getVersionName());
	}
	
	/**
	 * Checks the server for an app update.
	 * @param v
	 */
	public void morebtnclick(View v){
		int app_version_code = App.getInstance().getVersionCode();
		String url = "";
		// With no user stored in preferences, the short URL carries only the app version code.
		// Otherwise it also carries the rule version, verify code, user info version, user id,
		// company id and IMEI, in the order the format placeholders expect.
		if(User.isEmpty(perferUtil)){
			String tmpUrl = NativeUtil.getUrl(Const.URL_check_update_mini);
			Object[] args = new Object[] { app_version_code };
			url = String.format(tmpUrl, args);
		}else{
			String tmpUrl = NativeUtil.getUrl(Const.URL_check_update);
			User user = getUserInfo();
			Object[] args = new Object[] { app_version_code,getRule().rule_version_code,App.getInstance().getVerfiyCode(),
					user.user_info_version,user.user_id,user.company_id,getIMEI()};
			url = String.format(tmpUrl, args);
		}
		
		// The progress toast appears only when sendGetRequest returns true; the button is rotated
		// either way.
		if(sendGetRequest(url, this)){
			showProgressToast(R.string.checkupdate, R.color.theme_green);
		}
		rotateButton(v);
		
	}
	
	
	public Response.Listener<String> reqSuccessListener() {

		return new Response.Listener<String>() {
			
			@Override
			public void onResponse(String response) {
				
				MyLog.i(tag, response.toString());
				cancelProgressToast();
				if(!Check_Update_Response.isEmpty(response)){
					final Check_Update_Response update_Response = Check_Update_Response.getInstance(response);
					// Code 0 is success: the verify code is refreshed and the update info stored
					// before deciding what to show. Any other code is shown as an error string.
					if(update_Response.code == 0){
						App.getInstance().setVerfiyCode();
						update_Response.saveUpdate(perferUtil);
						if(update_Response.app_obj == null){//already the latest version
							showToast(R.color.theme_green, R.string.already_last_version);
						}else{
							// An optional upgrade only posts a notice with the feature text and
							// download URL; a required one shows a dialog whose button runs
							// UpgradeTask on that URL.
							if(!update_Response.app_obj.must_upgrade){
								App.getInstance().showUpdateNotify(update_Response.app_obj.new_feature_info,update_Response.app_obj.app_url);
							}else{
								//forced upgrade
								if (!isFinishing()) {
									App.getInstance().showOneButtonDialog(
											AboutActivity.this,
											update_Response.app_obj.new_feature_info,
											new DialogInterface.OnClickListener() {

												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													
													new UpgradeTask(
															AboutActivity.this)
													.execute(update_Response.app_obj.app_url);
													
												}

											});
									
								}
							}
						}
					}else{
						showToast(R.color.theme_red, update_Response.getErrorResId());
					}
				}
			}
		};
	}

	public Response.ErrorListener reqErrorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				cancelProgressToast();
				showErrorToast(error);
				if(error != null){error.printStackTrace();}
			}
		};
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Umeng analytics session tracking; each onResume call is paired with onPause below.
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
