/*
 * Receives JPush broadcasts and branches on the intent action. A custom message is parsed as JSON.
 * A payload with a serverupdate key is forwarded as one of three update broadcasts. Any other
 * payload is stored as an unread message, shown in the status bar and announced to the message
 * list and tab. Opening a push notification reports it to JPush and starts the welcome screen with
 * the push extras.
 */
package cn.calrilia.check.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;
import cn.calrilia.check.App;
import cn.calrilia.check.WelcomeActivity;
import cn.calrilia.check.bean.Message;
import cn.calrilia.check.db.MessageDao;
import cn.calrilia.check.util.MyLog;
import cn.calrilia.check.util.TimeUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义接收器
 */
public class PushMessageReceiver extends BroadcastReceiver {
	private static final String TAG = "JPush";

	/**
	 * Every branch except the connection change reads its values from the extras bundle, which is
	 * also logged in full first.
	 */
	@Override
	public void onReceive(Context context, Intent intent)
	{
		Bundle bundle = intent.getExtras();
		MyLog.d(TAG, "[MyReceiver] onReceive - " + intent.getAction()
				+ ", extras: " + printBundle(bundle));

		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction()))
		{
			String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
			MyLog.e(TAG, "[MyReceiver] 接收Registration Id : " + regId);

		}
		else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction()))
		{
			MyLog.e(TAG, "[MyReceiver] 接收到推送下来的自定义消息: "
					+ bundle.getString(JPushInterface.EXTRA_MESSAGE));
			
			
			String pushMsg = bundle.getString(JPushInterface.EXTRA_MESSAGE);
			MessageDao dao = new MessageDao();
			
			JSONObject obj;
			try {
				// A payload that is not valid JSON is dropped after logging the stack trace.
				obj = new JSONObject(pushMsg);
			} catch (JSONException e) {
				e.printStackTrace();
				return;
			}

			// The key name also serves as the initial value. If the lookup succeeds, the variable
			// is overwritten with the update type and msgFlag turns false. A payload that has both
			// serverupdate and content is therefore treated as an update, not as a message.
			String serverUpdateNotify="serverupdate"; 
			boolean msgFlag=true; 
			try {
				serverUpdateNotify = obj.getString(serverUpdateNotify);
				msgFlag = false; 
			} catch (JSONException e) {
			}
			
			if (msgFlag) {
				String content; 
				String title; 
				try {
					// Both content and title are required; if either is missing, the message is
					// dropped before anything is saved or shown.
					content = obj.getString("content");
					title = obj.getString("title");
				} catch (JSONException e) {
					e.printStackTrace();
					return;
				}
				
				
				// The message is built with id -1, the current time as yyyy-MM-dd HH:mm:ss and the
				// UNREAD state.
				Message msg = new Message(-1, title, TimeUtil.getDateStr(System.currentTimeMillis(),"yyyy-MM-dd HH:mm:ss"), content, Message.UNREAD);
				long id = dao.save(msg); // 保存数据库
				
				// The row id returned by save is passed to the status-bar notification, so the
				// notification refers to the stored row.
				App.getInstance().showPushMessageNotify(id, msg); // 状态栏提示
				
				
				 
				//发送列表刷新的请求 
				Intent endIntent = new Intent("RELOAD_PUSH_MESSAGE_LIST");  
				// These broadcasts are sent only after the save, so a receiver that reloads the
				// list can already read the new row.
				context.sendBroadcast(endIntent);
				
				//发送通知Notify页面的请求 
				Intent notifyIntent = new Intent("TAB_PUSH_MESSAGE_NOTIFY");  
				context.sendBroadcast(notifyIntent);
				
			} else if (serverUpdateNotify.equals("PUSH_UPDATE_RULE")) {
				
				Intent endIntent = new Intent("PUSH_UPDATE_RULE");  
				context.sendBroadcast(endIntent);
				
				MyLog.d(TAG, "收到更新Rule的通知");
				
			} else if (serverUpdateNotify.equals("PUSH_UPDATE_MACIP")) {
				
				
				MyLog.d(TAG, "收到更新Mac/IP的通知");
				
				Intent endIntent = new Intent("PUSH_UPDATE_MACIP");  
				context.sendBroadcast(endIntent);
				
			} else if (serverUpdateNotify.equals("PUSH_UPDATE_VERSION")) {
				
				
				MyLog.d(TAG, "收到更新Version的通知");
				
				Intent endIntent = new Intent("PUSH_UPDATE_VERSION");  
				context.sendBroadcast(endIntent);
				
			}
		}
		else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction()))
		{
			MyLog.e(TAG, "[MyReceiver] 接收到推送下来的通知");
			int notifactionId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
			MyLog.e(TAG, "[MyReceiver] 接收到推送下来的通知的ID: " + notifactionId);
		}
		else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction()))
		{
			MyLog.e(TAG, "[MyReceiver] 用户点击打开了通知");
			
			//打开自定义的Activity
			JPushInterface.reportNotificationOpened(context,bundle.getString(JPushInterface.EXTRA_MSG_ID));
			Intent i = new Intent(context, WelcomeActivity.class);
			i.putExtras(bundle);
			// FLAG_ACTIVITY_NEW_TASK is required because the activity is started from a receiver
			// context rather than from an activity.
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(i);

		}
		else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction()))
		{
			MyLog.e(TAG, "[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString(JPushInterface.EXTRA_EXTRA));

		}
		else if(JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())) {
			boolean connected = intent.getBooleanExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, false);
			MyLog.e(TAG, "[MyReceiver]" + intent.getAction() +" connected state change to "+connected);
		}
		else
		{
			MyLog.e(TAG, "[MyReceiver] Unhandled intent - " + intent.getAction());
		}
	}

	/**
	 * 将Bundle中的内容拼成字符串
	 */
	private static String printBundle(Bundle bundle)
	{
		// The notification id is read as an int and the connection flag as a boolean, matching how
		// those extras are stored; every other key is read as a string.
		StringBuilder sb = new StringBuilder();
		for (String key : bundle.keySet())
		{
			if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID))
			{
				sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
			}
			else if(key.equals(JPushInterface.EXTRA_CONNECTION_CHANGE))
			{
				sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
			}
			else
			{
				sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
			}
		}
		return sb.toString();
	}
}
