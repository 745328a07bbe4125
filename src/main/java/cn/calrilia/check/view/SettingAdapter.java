/*
 * Settings list adapter that pairs each title with the icon at the same index and gives rows 0 and
 * 2 a switch backed by PreferencesUtil. Row 2 stores PRE_KEY_PUSH and starts or stops JPush
 * delivery to match; row 0 stores PRE_KEY_CHECK_BUTTON and labels its two states with the check
 * mode strings. All other rows hide the switch.
 */
package cn.calrilia.check.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.calrilia.check.R;
import cn.calrilia.check.util.PreferencesUtil;

/**
 * 设置界面,列表适配器
 * @Title: SettingAdapter.java
 */
public class SettingAdapter extends BaseAdapter {

	private Context mContext =null;
	/**
	 * Titles; icon_setting_arr must have an entry for each index of this array.
	 */
	private String[] list = null;
	private ViewHolder holder;
	private int[] icon_setting_arr = null;
	
	private PreferencesUtil util = null;
	
	public SettingAdapter(Context mContext,String[] list ,int[] icon_setting_arr,PreferencesUtil util){
		this.mContext = mContext;
		this.list = list;
		this.icon_setting_arr = icon_setting_arr;
		this.util  = util;
	}
	
	@Override
	public int getCount() {
		return list.length;
	}

	@Override
	public Object getItem(int position) {
		return list[position];
	}

	@Override
	public long getItemId(int position) {
		// Ids come from the title text, so two equal titles share an id.
		return list[position].hashCode();
	}
	
	/**
	 * Only swaps the array; the caller must call notifyDataSetChanged for the list to redraw.
	 */
	public void setList(String[] list) {
		this.list = list;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		String item_str = list[position];
		if(convertView==null){
			LayoutInflater inflater =(LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.setting_list_item, null);
			
			holder = new ViewHolder();
			holder.icon_setting = (ImageView) convertView.findViewById(R.id.icon_setting);
			holder.setting_item_txt = (TextView) convertView.findViewById(R.id.setting_item_txt);
			holder.setting_item_switch = (Switch) convertView.findViewById(R.id.setting_item_switch);
			holder.setting_item_img = (ImageView) convertView.findViewById(R.id.setting_item_img);
			// The trailing image is hidden here and in every branch below, so no row shows it.
			holder.setting_item_img.setVisibility(View.GONE);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.setting_item_txt.setText(item_str);
		holder.icon_setting.setImageResource(icon_setting_arr[position]);
		
		if(position == 2){
			holder.setting_item_img.setVisibility(View.GONE);
			holder.setting_item_switch.setVisibility(View.VISIBLE);
			
			//默认推送是开启状态
			boolean push = util.getBoolean("PRE_KEY_PUSH", true);
			// Clearing the listener first matters on recycled rows: setChecked would otherwise
			// fire the previous listener during binding and write the restored value back or stop
			// or resume push.
			holder.setting_item_switch.setOnCheckedChangeListener(null);
			holder.setting_item_switch.setChecked(push);
			holder.setting_item_switch.setTag(position);
			
			holder.setting_item_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					util.putBoolean("PRE_KEY_PUSH", isChecked);
					if(isChecked){
						// Runs each time the user flips the switch, after the new value has been
						// stored.
						JPushInterface.resumePush(mContext);
					}else{
						JPushInterface.stopPush(mContext);
					}
				}
			});
		}else if(position == 0){
			holder.setting_item_img.setVisibility(View.GONE);
			holder.setting_item_switch.setVisibility(View.VISIBLE);
			// Checked shows the check_mode_auto label and unchecked shows check_mode_click; the
			// stored value is still the boolean below.
			holder.setting_item_switch.setTextOn(mContext.getString(R.string.check_mode_auto));
			holder.setting_item_switch.setTextOff(mContext.getString(R.string.check_mode_click));
			
			// Defaults to off, unlike the push switch, which defaults to on.
			boolean check_button = util.getBoolean("PRE_KEY_CHECK_BUTTON", false);
			holder.setting_item_switch.setOnCheckedChangeListener(null);
			holder.setting_item_switch.setChecked(check_button);
			
			holder.setting_item_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					util.putBoolean("PRE_KEY_CHECK_BUTTON", isChecked);
				}
			});
		}
		else{
			// A recycled view may come from row 0 or 2, so the switch is hidden explicitly here.
			holder.setting_item_switch.setVisibility(View.GONE);
			holder.setting_item_img.setVisibility(View.GONE);
		}
		
		return convertView;
	}
	
	private static class ViewHolder{
		TextView setting_item_txt;
		Switch setting_item_switch;
		ImageView setting_item_img;
		ImageView icon_setting;
	}

}
