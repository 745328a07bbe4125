/*
 * Binds this device to a user: the person enters a company tag and a phone number, asks the server
 * for a verification code, then submits the code to bind. send_captcha and bind build GET URLs
 * from NativeUtil.getUrl templates, and both requests send their replies to the one listener from
 * reqSuccessListener, which tells them apart by their top-level JSON key. The send button is
 * disabled while a code request is pending and then through a 60-second TimeCount once a code has
 * gone out. A failed reply, a network error or the end of the timer turns it back on. A successful
 * binding saves rule, user and flag data to perferUtil and opens TabActivity.
 */
package cn.calrilia.check;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.calrilia.check.bean.Rule;
import cn.calrilia.check.bean.User;
import cn.calrilia.check.http.HttpHelper;
import cn.calrilia.check.util.Const;
import cn.calrilia.check.util.MyLog;
import cn.calrilia.check.util.NativeUtil;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.github.johnpersano.supertoasts.SuperActivityToast;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 初次绑定验证界面
 */
public class BindActivity extends BaseActivity implements HttpHelper {

    /**
     * Log tag, the simple class name, used when logging each raw reply.
     */
    private static final String tag = BindActivity.class.getSimpleName();
    /**
     * View references, all looked up in initView; they stay null until it runs.
     */
    private EditText company_name = null;
    private EditText mobile_num = null;
    private Button send_captcha = null;
    private EditText captcha = null;
    private Button btn_bind = null;
    private TextView company_name_link = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because the platform rejects window features requested
        // after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_bind);
        initView();
    }

    @Override
    public void initView() {
        // The inherited title bar fields btn_back, btn_more and titlebartext are used right after
        // this call; here both buttons are hidden.
        super.initView();
        btn_back.setVisibility(View.GONE);
        btn_more.setVisibility(View.GONE);
        titlebartext.setText(R.string.bind);

        company_name = (EditText) findViewById(R.id.company_name);
        mobile_num = (EditText) findViewById(R.id.mobile_num);
        send_captcha = (Button) findViewById(R.id.send_captcha);
        captcha = (EditText) findViewById(R.id.captcha);
        // Switches the bind button's look and clickability by whether the code box holds any text.
        // btn_bind is assigned a few lines below, and the watcher only reads it on a later edit,
        // after initView has assigned it.
        captcha.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Empty box: greyed bind style and no clicks. Any character, e.g. "1", brings back
                // the normal style and clicks.
                if (s.length() <= 0) {
                    btn_bind.setBackgroundResource(R.drawable.button_color_selector_bind);
                    btn_bind.setClickable(false);
                } else {
                    btn_bind.setBackgroundResource(R.drawable.button_color_selector);
                    btn_bind.setClickable(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        btn_bind = (Button) findViewById(R.id.btn_bind);
        // Opens as the watcher leaves it for an empty code: a tap does nothing until one is typed.
        btn_bind.setClickable(false);
        company_name_link = (TextView) findViewById(R.id.company_name_link);
        // LinkMovementMethod makes links in this text respond to taps.
        company_name_link.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Checks the phone number, then the company tag, and stops at the first empty one with a
     * toast, so nothing is sent unless both are filled.
     */
    public void send_captcha(View v) {
        App.getInstance().hideSoftInput(mobile_num);
        final String phone_number = mobile_num.getText().toString();
        if (phone_number == null || "".equals(phone_number)) {
            showToast(R.color.theme_red, R.string.mobile_is_null);
        } else {
            final String company_tag = company_name.getText().toString();
            if (company_tag == null || "".equals(company_tag)) {
                showToast(R.color.theme_red, R.string.company_tag_is_null);
            } else {
                final int app_version_code = App.getInstance().getVersionCode();
                final String urlTmp = NativeUtil.getUrl(Const.URL_get_verification_code);
                // The template is filled in this order: phone, company tag, device id from
                // getIMEI, version code; the argument order must match the template's
                // placeholders.
                String url = String.format(urlTmp, phone_number, company_tag, getIMEI(), app_version_code);
                sendGetRequest(url, this);
                // Disabled right after sending; the reply handler, the error handler or
                // TimeCount.onFinish turns it back on.
                send_captcha.setEnabled(false);
                send_captcha.setText(R.string.send_captcha_ing);
            }
        }
    }

    /**
     * Checks the phone number, then the company tag, then the typed code, and only then sends the
     * binding request; the first failed check shows its toast and nothing is sent.
     */
    public void bind(View v) {
        final String phone_number = mobile_num.getText().toString();
        final String company_tag = company_name.getText().toString();
        if (phone_number == null || "".equals(phone_number)) {
            showToast(R.color.theme_red, R.string.mobile_is_null);
        } else if (company_tag == null || "".equals(company_tag)) {
            showToast(R.color.theme_red, R.string.company_tag_is_null);
        } else {
        final String phone_imei = getIMEI();
        String verification_code = captcha.getText().toString();
        try {
            // The typed code is stored as an int, so parseInt also rejects an empty box or text
            // such as "12a"; both go to the catch.
            perferUtil.putInt("PRE_KEY_verification_code", Integer.parseInt(verification_code));
        } catch (NumberFormatException e) {
            // A code too long for an int can't be the one sent.
            showToast(R.color.theme_red, R.string.app_binding_1204);
            return;
        }
        // Replaces the typed text: the URL carries whatever App's getVerfiyCode returns, read
        // after the store above.
        verification_code = App.getInstance().getVerfiyCode();
        final int app_version_code = App.getInstance().getVersionCode();
        final String tmpUrl = NativeUtil.getUrl(Const.URL_binding);
        // Argument order phone, company tag, device id, verification code, version code must match
        // the template.
        final String url = String.format(tmpUrl, phone_number, company_tag, phone_imei, verification_code, app_version_code);
        // The progress toast appears only when sendGetRequest reports the request went out; the
        // binding branch of the reply handler and the error handler both cancel it.
        if (sendGetRequest(url, this)) {
            showProgressToast(R.string.binding, R.color.theme_green);
        }
      }
    }

    @Override
    public Response.Listener<String> reqSuccessListener() {
        // One listener serves both requests. Unparseable JSON resets the screen and returns.
        // Otherwise each of the two keys is handled on its own, so a body holding both would run
        // both branches.
        return new Response.Listener<String>() {
            @Override
            public void onResponse(final String response) {
                MyLog.i(tag, response.toString());
                JSONObject response_obj = null;
                try {
                    response_obj = new JSONObject(response);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                if (response_obj == null) {
                    // The screen is reset as on a network error.
                    cancelProgressToast();
                    send_captcha.setText(R.string.send_captcha);
                    send_captcha.setEnabled(true);
                    return;
                }
                if (response_obj.has("app_get_verification_code_response")) {
                    try {
                        final JSONObject verification_code_response = response_obj.getJSONObject("app_get_verification_code_response");
                        final int code = verification_code_response.getJSONObject("status").getInt("code");
                        // Code 0 means the code was sent: the button stays disabled, and a 60000
                        // ms countdown ticking every 1000 ms takes over turning it back on.
                        if (code == 0) {
                            showToast(R.color.theme_green, R.string.captcha_is_send);
                            TimeCount time = new TimeCount(60000, 1000);
                            time.start();
                        } else {
                            send_captcha.setText(R.string.send_captcha);
                            send_captcha.setClickable(true);
                            send_captcha.setEnabled(true);
                            // The server's msg is the default. Codes 11 to 14, 1102 and 1103
                            // replace it with a local string, and any other code shows the server
                            // text as it is.
                            String msg = verification_code_response.getJSONObject("status").getString("msg");
                            switch (code) {
                                case 11:
                                    msg = getString(R.string.base_response_11);
                                    break;
                                case 12:
                                    msg = getString(R.string.base_response_12);
                                    break;
                                case 13:
                                    msg = getString(R.string.base_response_13);
                                    break;
                                case 14:
                                    msg = getString(R.string.base_response_14);
                                    break;
                                case 1102:
                                    msg = getString(R.string.get_verification_code_1102);
                                    break;
                                case 1103:
                                    msg = getString(R.string.get_verification_code_1103);
                                    break;
                            }
                            showToast(R.color.theme_red, msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if (response_obj.has("checkin_app_binding_response")) {
                    try {
                        // Cancelled first, so the progress toast from bind goes away whatever the
                        // code.
                        cancelProgressToast();
                        final JSONObject checkin_app_binding_response = response_obj.getJSONObject("checkin_app_binding_response");
                        final int code = checkin_app_binding_response.getJSONObject("status").getInt("code");
                        // Saves run in order rule, user, phone, flag. If a JSONException is thrown
                        // part way (say user_flag is not an int), the earlier saves stay and the
                        // screen does not move on.
                        if (code == 0) {
                            // Runs on code 0 before anything is saved; the feedback and history
                            // screens make the same call after their own successful replies.
                            App.getInstance().setVerfiyCode();
                            if (checkin_app_binding_response.has("rule")) {
                                Rule rule = Rule.getInstance(checkin_app_binding_response.getString("rule"));
                                rule.save(perferUtil);
                            }
                            if (checkin_app_binding_response.has("user_info")) {
                                User user = User.getInstance(checkin_app_binding_response.getString("user_info"));
                                user.save(perferUtil);
                                // The number is read from the field now, not the one that was
                                // sent, so an edit made after tapping bind would be saved instead.
                                perferUtil.putString("PRE_KEY_PHONE_NUM", mobile_num.getText().toString());
                            }
                            if (checkin_app_binding_response.has("user_flag")) {
                                int user_flag = checkin_app_binding_response.getInt("user_flag");
                                perferUtil.putInt("user_flag", user_flag);
                            }
                           // Opens the tab screen and finishes this one so back does not return
                           // here; execution then carries on into the message code below.
                           nextActivity(TabActivity.class);
                            finish();
                        }
                        // Reached for every code, including 0 after navigation. Codes 11 to 14,
                        // 1202 to 1204 and 1206 get local strings; others keep the server's msg.
                        String msg = checkin_app_binding_response.getJSONObject("status").getString("msg");
                        switch (code) {
                            case 11:
                                msg = getString(R.string.base_response_11);
                                break;
                            case 12:
                                msg = getString(R.string.base_response_12);
                                break;
                            case 13:
                                msg = getString(R.string.base_response_13);
                                break;
                            case 14:
                                msg = getString(R.string.base_response_14);
                                break;
                            case 1202:
                                msg = getString(R.string.app_binding_1202);
                                break;
                            case 1203:
                                msg = getString(R.string.app_binding_1203);
                                break;
                            case 1204:
                                msg = getString(R.string.app_binding_1204);
                                break;
                            case 1206:
                                msg = getString(R.string.app_binding_1206);
                                break;
                        }
                        // Only an exact "success" msg is swapped for the local text; the toast
                        // uses the red colour for every outcome.
                        if (msg != null && msg.equals("success"))
                            msg = "登录成功";
                        showToast(R.color.theme_red, msg);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
    }

    @Override
    public Response.ErrorListener reqErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(final VolleyError error) {
                // Undoes both pending states, the binding progress toast and the disabled sending
                // button, whichever request failed.
                cancelProgressToast();
                send_captcha.setText(R.string.send_captcha);
                send_captcha.setClickable(true);
                send_captcha.setEnabled(true);
                showErrorToast(error);
                if (error != null)
                    error.printStackTrace();
            }
        };
    }

    /**
     * Inner class so it can reach send_captcha; it keeps the button disabled for the countdown and
     * restores its label and state when the countdown ends.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            send_captcha.setText(R.string.send_captcha);
            send_captcha.setEnabled(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            send_captcha.setEnabled(false);
            // Whole seconds by integer division: with 59400 ms left the label shows 59 followed by
            // the resend suffix.
            send_captcha.setText(millisUntilFinished / 1000 + getString(R.string.count_down_resend));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with MobclickAgent.onPause below for analytics session statistics; the two calls
        // belong together.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Passes the outgoing state bundle to SuperActivityToast after the base class has saved
        // its own.
        SuperActivityToast.onSaveState(outState);
    }
}
