/*
 * Lists saved reminder times from NotificationDao and lets the user add new ones. Adding opens a
 * dialog with a 24-hour time picker above a summary of the current check rule. Confirming saves
 * the time, reloads the list from the database and schedules an alarm. Tapping an entry opens its
 * settings by id, and onResume reloads from the database so changes made there show on return.
 * reloadPage switches between the list and an empty-state view.
 */
package cn.calrilia.check;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import cn.calrilia.check.bean.Notification;
import cn.calrilia.check.bean.Rule;
import cn.calrilia.check.db.NotificationDao;
import cn.calrilia.check.util.DateUtil;
import cn.calrilia.check.view.NotificationRuleListAdapter;

import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class NotificationListActivity extends BaseActivity implements AdapterView.OnItemClickListener,
		DialogInterface.OnClickListener {

	private ListView notify_list = null;
	private NotificationRuleListAdapter adapter = null;
	private List<Notification> list = null;
	private NotificationDao dao = null;
	private RelativeLayout no_notify = null;

	/**
	 * Holds the picker from the most recently opened dialog, which onClick reads when OK is
	 * pressed.
	 */
	private TimePicker timePicker1 = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_notification);

		initView();

	}

	@Override
	public void initView() {
		super.initView();

		btn_more.setImageResource(R.drawable.btn_new);
		titlebartext.setText(R.string.notification);

		notify_list = (ListView) findViewById(R.id.notify_list);
		dao = new NotificationDao();
		list = dao.getNotifyList();
		adapter = new NotificationRuleListAdapter(this, list);
		notify_list.setAdapter(adapter);
		notify_list.setOnItemClickListener(this);

		no_notify = (RelativeLayout) findViewById(R.id.no_notify);

		reloadPage();
	}

	/**
	 * A null or empty list shows the no_notify view instead of the list.
	 */
	private void reloadPage() {
		if (list != null && list.size() > 0) {
			no_notify.setVisibility(View.GONE);
			notify_list.setVisibility(View.VISIBLE);
		} else {
			no_notify.setVisibility(View.VISIBLE);
			notify_list.setVisibility(View.GONE);
		}
	}

	public void nobody_click(View v) {
		addNewNotify();
	}

	public void morebtnclick(View v) {
		addNewNotify();

	}

	private void addNewNotify() {
		View view = LayoutInflater.from(this).inflate(R.layout.notify_add_dialog, null);

		timePicker1 = (TimePicker) view.findViewById(R.id.timePicker1);
		timePicker1.setIs24HourView(true);

		TextView rule_txt = (TextView) view.findViewById(R.id.rule_txt);
		
		Rule rule = this.getRule();
		StringBuilder sb = new StringBuilder();
		
		// The heading depends on rule_type; any type other than fixed, elastic or elasticnew gets
		// the general heading.
		if(rule.rule_type.equals("fixed")){
			sb.append("固定考勤规则:\n");
		}else if(rule.rule_type.equals("elastic")) {
			sb.append("弹性考勤规则:\n");
		}else if(rule.rule_type.equals("elasticnew")) {
			sb.append("弹性考勤规则(新):\n");
		}else{
			sb.append("打卡规则:\n");
		}
		
		List<String> list = rule.getTimeInfoList();
		for(int i=0;i<list.size();i++){
			sb.append(list.get(i)+"\n");
		}
		
		
		// The elastic window is written only when the rule gives no time lines. For example, start
		// 09:00 with an elastic span of 30 minutes and a work span of 540 minutes gives sign-in
		// 09:00---09:30 and sign-out 18:00---18:30.
		if(list.size()<1) {
			if(rule.getElasticTimeInfo() != null) {
				Rule.ElasticTimeInfo elasticTimeInfo = rule.getElasticTimeInfo();
				//签到时间
				sb.append("签到时间:").append(elasticTimeInfo.startTime).append("---");
				sb.append(DateUtil.TimeAddMinute(elasticTimeInfo.startTime, DateUtil.TimeConvertMinute(elasticTimeInfo.elasticTime))).append("\n");
				//签退时间
				String endTime = DateUtil.TimeAddMinute(elasticTimeInfo.startTime, DateUtil.TimeConvertMinute(elasticTimeInfo.workTime));
				String endTime2 = DateUtil.TimeAddMinute(elasticTimeInfo.startTime, DateUtil.TimeConvertMinute(elasticTimeInfo.workTime) + DateUtil.TimeConvertMinute(elasticTimeInfo.elasticTime));
				sb.append("签退时间:").append(endTime).append("---");
				sb.append(endTime2).append("\n");
			}
		}
		
		//去除末尾两个字符
		if(rule.rule_type.equals("elastic") && sb.toString().length() > 2) {
			rule_txt.setText(sb.toString().substring(0 , sb.toString().length() - 2));
		}else {
			rule_txt.setText(sb.toString());
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(true);
		builder.setView(view);
		builder.setTitle("添加提醒");
		builder.setPositiveButton(android.R.string.ok, this);
		builder.show();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {

		int hour = timePicker1.getCurrentHour();
		int min = timePicker1.getCurrentMinute();

		StringBuilder time = new StringBuilder();

		// Hour and minute are zero-padded to two digits, so 7 and 5 become "07:05".
		if (hour < 10) {
			time.append("0" + hour);
		} else
			time.append(hour);

		time.append(":");

		if (min < 10) {
			time.append("0" + min);
		} else
			time.append(min);

		// The id -1 is replaced by the id that dao.save returns, cast to int, before the alarm is
		// scheduled with it.
		Notification n = new Notification(-1,
				time.toString(), 
				1, 
				1, 
				1);

		long id = dao.save(n);

		n.id = (int) id;

		// Reloads from the database rather than appending n, so the list matches stored rows.
		list = dao.getNotifyList();
		adapter.setList(list);
		adapter.notifyDataSetChanged();
		App.getInstance().addAlarmNotify(n);

		reloadPage();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		Bundle b = new Bundle();
		// position indexes the same list the adapter shows, since both are replaced together on
		// each reload.
		b.putInt("id", list.get(position).id);
		
		nextActivity(NotificationSettingActivity.class, b);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reloads from the database so additions and edits made in the settings screen appear on
		// return.
		list = dao.getNotifyList();
		adapter.setList(list);
		adapter.notifyDataSetChanged();
		
		reloadPage();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
