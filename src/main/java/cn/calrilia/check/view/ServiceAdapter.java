/*
 * List adapter for service rows, each an icon and a label from ServiceItem, where the row at
 * position 0 carries a badge with the unread message count read from MessageDao. The count is
 * loaded in the constructor and again by reLoadUnReadMsgCount, which updates the badge at entry 0
 * of badgeList without rebinding rows. getView adds one badge per inflated row and moves the badge
 * of whichever row is bound to position 0 to the front of badgeList, so later refreshes reach it.
 */
package cn.calrilia.check.view;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.calrilia.check.R;
import cn.calrilia.check.bean.ServiceItem;
import cn.calrilia.check.db.MessageDao;

import java.util.ArrayList;
import java.util.List;

/**
 * 服务列表适配器
 * @Title: ServiceAdapter.java
 */
public class ServiceAdapter extends BaseAdapter {

	private Context ctx = null;
	private List<ServiceItem> list = null;
	/**
	 * Shared scratch holder reassigned on every getView; it carries no state between calls.
	 */
	private ViewHolder holder = null;
	/**
	 * One badge per inflated row. Entry 0 is the badge of the row last bound to position 0, the
	 * only one that shows the unread count.
	 */
	private List<BadgeView> badgeList  = null;
	
	/**
	 * Replaced by the DAO count in the constructor before any row is bound.
	 */
	private int unReadMsgCount = -1;
	
	public ServiceAdapter(Context ctx,List<ServiceItem> l){
		this.ctx = ctx;
		this.list = l;
		badgeList = new ArrayList<BadgeView>();
		
		MessageDao dao = new MessageDao();
		unReadMsgCount = dao.getUnreadCount();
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
		return position;
	}
	
	/**
	 * badgeList order follows inflation and the move-to-front in getView, not list positions; only
	 * index 0 is tied to a position.
	 */
	public BadgeView  getBadgeView(int position){
		return badgeList.get(position);
	}
	
	public void reLoadUnReadMsgCount(){
		MessageDao dao = new MessageDao();
		unReadMsgCount = dao.getUnreadCount();
		
		// Before the first getView no badge exists, so the fresh count is only stored and shown
		// when row 0 is next bound.
		if(badgeList == null || badgeList.size() < 1){
			return;
		}
		if(unReadMsgCount > 0){
			BadgeView badge = badgeList.get(0);
			badge.setBadgePosition(2);
			badge.setText(unReadMsgCount+"");
			badge.postInvalidate();
			if (!badge.isShown()) {badge.show();}
		}else{
			BadgeView badge = badgeList.get(0);
			badge.hide();
			badge.setVisibility(View.GONE);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ServiceItem obj = list.get(position);
		if(convertView == null){
			LayoutInflater lif = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = lif.inflate(R.layout.service_list_item, null);
			
			holder = new ViewHolder();
			holder.item_txt = (TextView) convertView.findViewById(R.id.item_txt);
			holder.item_icon = (ImageView) convertView.findViewById(R.id.item_icon);
			BadgeView badge = new BadgeView(ctx, holder.item_icon);
			// Only inflated rows add a badge; recycled rows reuse theirs, so the list grows to the
			// number of row views, not the number of items.
			badgeList.add(badge);
			holder.badge = badge;
			
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.item_txt.setText(obj.item);
		holder.item_icon.setImageResource(obj.icon);
		
		//推送通知
		Intent notifyIntent = new Intent("TAB_PUSH_MESSAGE_NOTIFY");
		// Sent on every row bind, so one pass over the visible rows sends one broadcast per row.
		ctx.sendBroadcast(notifyIntent);
		
		// A recycled row takes its own badge along: at position 0 it becomes entry 0, elsewhere
		// it is hidden.
		if(position == 0){
			// Removing first keeps a single copy of the badge in the list; inserting alone would
			// leave it there twice.
			badgeList.remove(holder.badge);
			badgeList.add(0, holder.badge);
		}else{
			holder.badge.hide();
		}
		if(position == 0 && unReadMsgCount > 0){
			BadgeView badge = badgeList.get(0);
			badge.setBadgePosition(2);
			badge.setText(unReadMsgCount+"");
			badge.postInvalidate();
			if (!badge.isShown()) {badge.show();}
		}else if(position == 0 && unReadMsgCount < 1){
			BadgeView badge = badgeList.get(0);
			badge.hide();
			badge.setVisibility(View.GONE);
		}
		
		return convertView;
	}
	
	private static class ViewHolder{
		TextView item_txt;
		ImageView item_icon;
		BadgeView badge;
	}

}
