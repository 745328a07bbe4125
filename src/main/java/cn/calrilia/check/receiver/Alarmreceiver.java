/*
 * Handles alarm broadcasts. For the CHECK_ALARM action on a weekday, it loads the stored
 * notification whose id the intent carries and asks the App to show it. Other actions and weekend
 * alarms are only logged.
 */
package cn.calrilia.check.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.calrilia.check.App;
import cn.calrilia.check.bean.Notification;
import cn.calrilia.check.db.NotificationDao;
import cn.calrilia.check.util.Const;
import cn.calrilia.check.util.MyLog;
import cn.calrilia.check.util.TimeUtil;

public class Alarmreceiver extends BroadcastReceiver{  
	  
    @Override  
    public void onReceive(Context context, Intent intent) {  
    	String action = intent.getAction();
    	
    	MyLog.e( "Alarmreceiver time=" + TimeUtil.getDate(System.currentTimeMillis()));
    	
    	if (!Const.CHECK_ALARM.equals(action)) {
    		MyLog.e( "Alarmreceiver action=" + action);
    		return;
    	}
    	
    	// Today's date is formatted as yyyyMMdd and parsed back with the same pattern to decide
    	// whether it is a weekend.
    	boolean isWeekEnd = TimeUtil.isWeekend(TimeUtil.getDateStr(System.currentTimeMillis(), "yyyyMMdd"), "yyyyMMdd");
    	if (isWeekEnd) {
    		MyLog.e( "Alarmreceiver isWeekEnd=" + isWeekEnd);
    		return;
    	}
    	
        
    	// A missing extra yields -1. Nothing is shown when the dao returns no record for the id.
    	int id = intent.getIntExtra("id", -1);
        MyLog.e("id=" + id);
    	
        NotificationDao dao = new NotificationDao();
		Notification n = dao.getNotifyById(id);
		if (n != null) {
			App.getInstance().showCheckAlarmNotify(n);
		}
}  
}
