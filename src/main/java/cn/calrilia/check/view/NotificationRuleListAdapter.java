/*
 * Lists notification rules, each row showing the rule's time text and an on/off Switch. Toggling
 * the switch writes the new state into the Notification and saves it through NotificationDao. It
 * then schedules or cancels the rule's alarm through the App singleton.
 */
package cn.calrilia.check.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import cn.calrilia.check.App;
import cn.calrilia.check.R;
import cn.calrilia.check.bean.Notification;
import cn.calrilia.check.db.NotificationDao;

import java.util.List;

public class NotificationRuleListAdapter extends BaseAdapter {
    private Context mContext = null;
    private List<Notification> list = null;
    private ViewHolder holder;
    private NotificationDao dao = null;
    
    public NotificationRuleListAdapter(Context mContext, List<Notification> list){
    	this.mContext = mContext;
    	this.list = list;
    	// One DAO instance serves every row's toggle.
    	dao = new NotificationDao();
    }
    
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return list.get(position).hashCode();
	}
	
	public void setList(List<Notification> list){
		this.list = list;
	}


	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Notification n = list.get(position);
		final String item_str = n.time;
		final int onoff = n.onOff;
		
		if(convertView==null)
		{		
			LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.notify_list_setting_items, null);
			holder = new ViewHolder();
			
			holder.item = (TextView)convertView.findViewById(R.id.item);
			holder.item_switch = (Switch)convertView.findViewById(R.id.item_switch);
			
			convertView.setTag(holder);
		}else{
				holder = (ViewHolder)convertView.getTag();
		}
		
		holder.item.setText(item_str);
		// The old listener is removed first. A recycled row still holds the listener for its
		// previous Notification, and setChecked would otherwise fire it and save and reschedule
		// the wrong rule.
		holder.item_switch.setOnCheckedChangeListener(null);
		// Only 1 counts as on; any other value shows the switch off.
		if(onoff==1){
			holder.item_switch.setChecked(true);
		}else{
			holder.item_switch.setChecked(false);
		}
		holder.item_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			// onOff is stored as 1 for on and 0 for off, matching the check above; the database
			// update runs before the alarm change.
			n.onOff = isChecked?1:0;
			dao.update(n);
			if(isChecked){
				App.getInstance().addAlarmNotify(n);
			}else{
				App.getInstance().cancelAlarmNotify(n);
			}
		}
		
	});
		return convertView;
	}
	
	private static class ViewHolder {
		TextView item;
		Switch item_switch;
	}

}
