package cn.calrilia.check.view;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * 某日打卡记录列表适配器: one plain text row per check-in.
 */
public class TodayCheckRecordListAdapter extends ArrayAdapter<String> {

	public TodayCheckRecordListAdapter(Context ctx, List<String> list) {
		super(ctx, android.R.layout.simple_list_item_1, list);
	}
}
