/*
 * Lets the user edit one stored reminder, loaded by the intent's "id" extra through
 * NotificationDao and shown as its time plus sound and shake switches. Every handler changes the
 * shared notification field, writes it back with dao.update, and then cancels and re-adds its
 * alarm through App so the schedule follows the stored record. changetime must run before onClick,
 * because onClick reads the TimePicker that changetime inflates. delete_this cancels the alarm
 * before it removes the row and closes the screen.
 */
package cn.calrilia.check;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;

import cn.calrilia.check.bean.Notification;
import cn.calrilia.check.bean.Rule;
import cn.calrilia.check.db.NotificationDao;
import cn.calrilia.check.util.DateUtil;

import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class NotificationSettingActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener,DialogInterface.OnClickListener {
	/**
	 * The single record this screen edits; initView, onClick, onCheckedChanged and delete_this all
	 * act on this same object.
	 */
	private Notification notification=null;
	private NotificationDao dao=null;
	private Switch sound_switch=null;
	private Switch shake_switch=null;
	private TextView timeTextView=null;
	/**
	 * Assigned only when changetime inflates its dialog; the dialog's OK handler reads the chosen
	 * hour and minute from it.
	 */
	private TimePicker timePicker1=null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_notification_setting);
		initView();
	}
	
	@Override
	public void initView() {
		super.initView();
		
		dao=new NotificationDao();
		// Falls back to -1 when the extra is absent; the same value goes straight to
		// getNotifyById.
		int id=getIntent().getIntExtra("id", -1);
		notification=dao.getNotifyById(id);
		
		btn_more.setVisibility(View.GONE);
		titlebartext.setText(notification.time);
		timeTextView=(TextView) findViewById(R.id.time);
		sound_switch=(Switch) findViewById(R.id.sound_switch);
		shake_switch=(Switch) findViewById(R.id.shake_switch);
		
		timeTextView.setText(notification.time);
		// sound and shake are stored as ints where 1 means on; any other value shows the switch as
		// off.
		if(notification.sound==1){
			sound_switch.setChecked(true);
		} else {
			sound_switch.setChecked(false);
		}
		
		if(notification.shake==1){
			shake_switch.setChecked(true);
		} else {
			shake_switch.setChecked(false);
		}
		
		// Listeners are attached only after the initial setChecked calls, so filling the screen
		// does not fire onCheckedChanged and rewrite the record.
		sound_switch.setOnCheckedChangeListener(this);
		shake_switch.setOnCheckedChangeListener(this);
	}
	
	//修改时间
	public void changetime(View v){
		View view=LayoutInflater.from(this)
				.inflate(R.layout.notify_add_dialog, null);
		timePicker1=(TimePicker)view.findViewById(R.id.timePicker1);
		timePicker1.setIs24HourView(true);
		// Expects time as "HH:mm": characters 0–1 are the hour and 3–4 the minute, so "08:30" sets
		// the picker to 8 and 30.
		timePicker1.setCurrentHour(Integer.parseInt(notification.time.substring(0,2)));
		timePicker1.setCurrentMinute(Integer.parseInt(notification.time.substring(3,5)));
		
		TextView rule_txt=(TextView)view.findViewById(R.id.rule_txt);
		Rule rule=getRule();
		StringBuilder sb=new StringBuilder();
		// The heading depends on rule_type; any value other than the three known types gets the
		// generic heading.
		if(rule.rule_type.equals("fixed")){
			sb.append("固定考勤规则:").append("\n");
		} else if(rule.rule_type.equals("elastic")){
			sb.append("弹性考勤规则:").append("\n");
		} else if(rule.rule_type.equals("elasticnew")){
			sb.append("弹性考勤规则(新):").append("\n");
		} else {
			sb.append("打卡规则:").append("\n");
		}
		List<String> list=rule.getTimeInfoList();
		for(int i=0;i<list.size();i++){
			sb.append(list.get(i)+"\n");
		}
		// With no time list, the dialog falls back to the elastic info: sign-in runs from
		// startTime to startTime plus elasticTime, and sign-out runs from startTime plus workTime
		// to that same point plus elasticTime.
		if(list.size()<1){
			if(rule.getElasticTimeInfo() != null){
				Rule.ElasticTimeInfo elasticTimeInfo=rule.getElasticTimeInfo();
				sb.append("签到时间:").append(elasticTimeInfo.startTime).append("---");
				sb.append(DateUtil.TimeAddMinute(elasticTimeInfo.startTime, DateUtil.TimeConvertMinute(elasticTimeInfo.elasticTime))).append("\n");
				
				String endTime=DateUtil.TimeAddMinute(elasticTimeInfo.startTime, DateUtil.TimeConvertMinute(elasticTimeInfo.workTime));
				String endTime1=DateUtil.TimeAddMinute(elasticTimeInfo.startTime, DateUtil.TimeConvertMinute(elasticTimeInfo.workTime)
						+DateUtil.TimeConvertMinute(elasticTimeInfo.elasticTime));
				sb.append("签退时间:").append(endTime).append("---");
				sb.append(endTime1).append("\n");
			}
			
		}
		// For elastic rules the last two characters are cut from the text, but only when it is
		// longer than two; other types show the text in full.
		if(rule.rule_type.equals("elastic") && sb.toString().length()>2){
			rule_txt.setText(sb.toString().substring(0, sb.toString().length()-2));
		} else {
			rule_txt.setText(sb.toString());
		}
		AlertDialog.Builder builder=new AlertDialog.Builder(NotificationSettingActivity.this);
		builder.setCancelable(true);
		builder.setView(view);
		builder.setTitle("修改提醒");
		// Only OK is wired to this activity; cancelling or dismissing the dialog leaves the stored
		// time as it was.
		builder.setPositiveButton(android.R.string.ok, this);
		builder.show();
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Builds a zero-padded "HH:mm" string, so hour 7 and minute 5 become "07:05", the same
		// form changetime parses.
		int hour=timePicker1.getCurrentHour();
		int min=timePicker1.getCurrentMinute();
		StringBuilder time=new StringBuilder();
		if(hour<10){
			time.append("0"+hour);
		} else {
			time.append(hour);
		}
		
		time.append(":");
		
		if(min<10){
			time.append("0"+min);
		} else {
			time.append(min);
		}
		
		notification.time=time.toString();
		dao.update(notification);
		
		// The alarm is re-registered after the update so that it uses the new time.
		App.getInstance().cancelAlarmNotify(notification);
		App.getInstance().addAlarmNotify(notification);
		
		timeTextView.setText(notification.time);
		titlebartext.setText(notification.time);
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Uses 1 for on and 0 for off, the same encoding initView reads.
		int onOrOff=0;
		if(isChecked){
			onOrOff=1;
		} else {
			onOrOff=0;
		}
		
		switch (buttonView.getId()) {
		case R.id.sound_switch:
			notification.sound=onOrOff;
			dao.update(notification);
			break;
		case R.id.shake_switch:
			notification.shake=onOrOff;
			dao.update(notification);
			break;
		// Other views change nothing, but the alarm is still cancelled and re-added below.
		default:
			break;
		}
		
		
		App.getInstance().cancelAlarmNotify(notification);
		App.getInstance().addAlarmNotify(notification);
	}

	public void delete_this(View v){
		//停止闹铃
		App.getInstance().cancelAlarmNotify(notification);
		
		// The alarm is stopped first, using the record it still holds, and then the row is removed
		// and the screen closed.
		dao.deleteById(notification.id);
		finish();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Paired with onPause below, so the MobclickAgent session follows this activity's
		// foreground time.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
