/*
 * Binds a list of Message objects to list rows, reusing inflated rows through a ViewHolder stored
 * as each row's tag. Each row shows a shortened title and content; unread messages get a visible
 * flag and a smaller title margin. The adapter keeps the list it was given without copying it, so
 * remove also changes the caller's list.
 */
package cn.calrilia.check.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.calrilia.check.R;
import cn.calrilia.check.bean.Message;

import java.util.List;

public class MessageListAdapter extends BaseAdapter {
    private Context ctx = null;
    private List<Message> list = null;
    private ViewHolder holder = null;
    
    public MessageListAdapter(Context ctx, List<Message> list){
    	this.ctx = ctx;
    	this.list = list;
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
		// Item ids come from the message's hashCode rather than from its position.
		return list.get(position).hashCode();
	}
	
	public void setList(List<Message> list) {
		// No change notice is sent here; the caller has to call notifyDataSetChanged for the view
		// to redraw.
		this.list = list;
	}
	
	public void remove(int position) {
		list.remove(position);
		notifyDataSetChanged();
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
        final Message msg = list.get(position);
		if(convertView==null)
		{
			LayoutInflater inflater = (LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.push_message_list_item, null);
		
			holder = new ViewHolder();
			holder.title =(TextView)convertView.findViewById(R.id.msg_title);
			holder.content = (TextView)convertView.findViewById(R.id.msg_content);
			holder.flag = (ImageView)convertView.findViewById(R.id.msg_flag);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		
		// Titles over 18 characters become the first 15 plus "...", so a 19-character title shows
		// as 18 characters; a title of exactly 18 is shown whole.
		if(msg.title.length()>18){
			holder.title.setText(msg.title.substring(0,15)+"...");
		}else{
			holder.title.setText(msg.title);
		}
		if(msg.content.length()>50){
			// Content over 50 characters becomes the first 47 plus "...", which is exactly 50
			// characters.
			holder.content.setText(msg.content.substring(0,47)+"...");
		}else{
			holder.content.setText(msg.content);
		}
		//消息未读红点
		if(Message.UNREAD == msg.unread){
			holder.title.setTextColor(ctx.getResources().getColor(R.color.font_black));
			holder.content.setTextColor(ctx.getResources().getColor(R.color.font_gray));
			holder.flag.setVisibility(View.VISIBLE);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// Margins are in pixels: 2 when the flag is shown, 10 when it is gone.
			lp.setMargins(2, 0, 0, 0);
			holder.title.setLayoutParams(lp);
		}else{
			holder.content.setTextColor(ctx.getResources().getColor(R.color.font_gray));
			holder.flag.setVisibility(View.GONE);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.setMargins(10, 0, 0, 0);
			holder.title.setLayoutParams(lp);
		}
		return convertView;
	}
	
	private static class ViewHolder {
		TextView title;
		TextView content;
		ImageView flag;
	}

}
