/*
 * Sends the text typed in the feedback box to the server as a POST, with the version code, device
 * id, user and company ids and the current verification code. The title bar's more button acts as
 * submit. A successful reply refreshes the stored code and clears the box, and any other outcome
 * shows a red toast.
 */
package cn.calrilia.check;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import cn.calrilia.check.bean.Upload_Advise_Response;
import cn.calrilia.check.bean.User;
import cn.calrilia.check.http.HttpHelper;
import cn.calrilia.check.util.Const;
import cn.calrilia.check.util.MyLog;
import cn.calrilia.check.util.NativeUtil;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * 信息反馈界面
 *
 */
public class FeedBackActivity extends BaseActivity implements HttpHelper {

	private static final String tag = FeedBackActivity.class.getSimpleName();
	private EditText feedback = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_feedback);
		initView();
	}

	@Override
	public void initView() {
		super.initView();
		btn_more.setImageResource(R.drawable.btn_submit_selector);
		titlebartext.setText(R.string.feedback);
		feedback = (EditText) findViewById(R.id.feedback);
	}

	/**
	 * Empty text shows a toast and sends nothing; otherwise the keyboard is hidden and the form is
	 * posted.
	 */
	public void morebtnclick(View v) {
		final String feedbackStr = feedback.getText().toString();
		if (feedbackStr == null || "".equals(feedbackStr)) {
			showToast(R.color.theme_red, R.string.feedback_is_null);
		} else {
			App.getInstance().hideSoftInput(feedback);
			int app_version_code = App.getInstance().getVersionCode();
			String phone_imei = getIMEI();
			User user = getUserInfo();
			String verification_code = App.getInstance().getVerfiyCode();
			// Form fields go into a map of strings, so the version code is turned into text with +
			// "".
			Map<String, String> params = new HashMap<String, String>();
			params.put("app_version_code", app_version_code + "");
			params.put("phone_imei", phone_imei);
			params.put("user_id", user.user_id);
			params.put("company_id", user.company_id);
			params.put("verification_code", verification_code);
			params.put("advise", feedbackStr);
			sendPostRequest(NativeUtil.getUrl(Const.URL_upload_advise), this, params);
		}
	}

	@Override
	public Response.Listener<String> reqSuccessListener() {
		return new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				MyLog.i(tag, response.toString());
				// An empty reply is ignored without a toast, and the text stays in the box.
				if (!Upload_Advise_Response.isEmpty(response)) {
					Upload_Advise_Response response_obj = Upload_Advise_Response
							.getInstance(response);
					if (response_obj.code == 0) {
						App.getInstance().setVerfiyCode();// 更新验证码存储
						// The box is cleared only on code 0, so after a failed submit the text is
						// still there to try again.
						feedback.setText("");
						showToast(R.color.theme_green, R.string.submit_success);
					} else {
						showToast(R.color.theme_red,
								response_obj.getErrorResId());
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
				// No progress toast is shown for this request, so unlike the other screens nothing
				// is cancelled here.
				showErrorToast(error);
				if (error != null)
					error.printStackTrace();
			}
		};
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
