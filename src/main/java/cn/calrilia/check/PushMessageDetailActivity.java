/*
 * Shows a single push message chosen by the intent's "id" extra. It clears that message's
 * notification, loads the message from MessageDao, fills in the title, time and content, and then
 * marks the message as read. The HttpHelper listeners only log a response or show an error toast.
 */
package cn.calrilia.check;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import cn.calrilia.check.bean.Message;
import cn.calrilia.check.db.MessageDao;
import cn.calrilia.check.http.HttpHelper;
import cn.calrilia.check.util.MyLog;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.umeng.analytics.MobclickAgent;

public class PushMessageDetailActivity extends BaseActivity implements HttpHelper {
	private final static String tag="PushMessageDetailActivity";
	private MessageDao dao=null;
	private int id=-1;
	
	private TextView msg_title=null;
	private TextView msg_time=null;
	private TextView msg_content=null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_push_message_detail);
		// Falls back to -1 when the extra is missing; the same id is used to cancel the
		// notification, look up the message and mark it read.
		id=getIntent().getIntExtra("id", -1);
		// 取消推送消息的提醒
		App.getInstance().cancelPushMessageNotify(id);
		initView();
	}
	
	@Override
	public void initView() {
		super.initView();
		
		btn_more.setVisibility(View.GONE);
		titlebartext.setText(R.string.push_message_detail);
		
		
		msg_title=(TextView)findViewById(R.id.msg_title);
		msg_time=(TextView)findViewById(R.id.msg_time);
		msg_content=(TextView)findViewById(R.id.msg_content);
		
		dao=new MessageDao();
		
		Message msg=dao.getMessageById(id);
		msg_title.setText(msg.title);
		msg_time.setText(msg.ctime);
		msg_content.setText(msg.content);
		
		// Marked read only after the fields are filled; the list screen reloads from MessageDao
		// when this activity returns, so the change shows there.
		dao.readItById(id);
		
	}
	
	@Override
	public Response.Listener<String> reqSuccessListener() {
    	return new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				MyLog.i(tag, response.toString());
			}
		};
    }
    @Override
	public Response.ErrorListener reqErrorListener() {
    	return new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// The toast is shown first; the stack trace is printed only when an error object
				// was passed in.
				showErrorToast(error);
				if(error != null)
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
