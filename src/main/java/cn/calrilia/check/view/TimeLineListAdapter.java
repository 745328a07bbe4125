/*
 * List adapter that shows one TodayRecord per row as the text of a single button, reusing inflated
 * rows through a view holder.
 */
package cn.calrilia.check.view;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import cn.calrilia.check.R;
import cn.calrilia.check.bean.TodayRecord;

import java.util.List;

/**
 * 今日打卡记录列表适配器
 * @Title: TimeLineListAdapter.java
 */
public class TimeLineListAdapter extends BaseAdapter {
	
	private Activity mContext ;
	private List<TodayRecord> list = null;
	private ViewHolder holder;
	
	public TimeLineListAdapter(Activity cxt, List<TodayRecord> list) {
		this.mContext = cxt;
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list view asks for no rows; getItem and getView
		// still expect a non-null list.
		return list ==null ? 0: list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id comes from the record's hashCode rather than its position.
		return list.get(position).hashCode();
	}

	/**
	 * Null is allowed and reads as zero rows; the caller must call notifyDataSetChanged after the
	 * swap.
	 */
	public void setList(List<TodayRecord> list) {
		this.list = list;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TodayRecord record = list.get(position);
		
		if(convertView == null){
			LayoutInflater lif = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = lif.inflate(R.layout.timeline_list_item, null);
			
			holder = new ViewHolder();
			holder.timeline_pop = (Button) convertView.findViewById(R.id.timeline_pop);
			
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Set on every bind so a recycled button drops the previous record's text.
		holder.timeline_pop.setText(record.getRecordHtml());
		
		return convertView;
	}

	private static class ViewHolder{
		Button timeline_pop;
	}
}
