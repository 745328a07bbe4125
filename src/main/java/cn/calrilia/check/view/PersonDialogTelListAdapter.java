/*
 * Shows phone number strings in rows that each carry a single call button. The button opens the
 * dialer prefilled from a "tel:" URI without placing the call; if no app can dial, the
 * ActivityNotFoundException is only printed. Rows are reused through a ViewHolder kept in each
 * view's tag.
 */
package cn.calrilia.check.view;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import cn.calrilia.check.R;

import java.util.List;

public class PersonDialogTelListAdapter extends BaseAdapter {
    private Context ctx = null;
    private List<String> list = null;
    private ViewHolder holder = null;
    
    public PersonDialogTelListAdapter(Context ctx, List<String> list){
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
		// Ids are positions, so they shift when the list changes.
		return position;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        final String info = list.get(position);
		if(convertView==null)
		{
			LayoutInflater inflater = (LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.person_detail_dialog_tel_list_item, null);
		
			holder = new ViewHolder();
			holder.user_mobile_num =(TextView)convertView.findViewById(R.id.user_mobile_num);
			holder.call_it = (Button)convertView.findViewById(R.id.call_it);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		
		holder.user_mobile_num.setText(info);
		
		// The listener is reset on every bind, so a recycled row dials the number for its current
		// position rather than the one it was first built for.
		holder.call_it.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try{
					Intent phoneIntent = new Intent(Intent.ACTION_DIAL,  Uri.parse("tel:" + info));
					ctx.startActivity(phoneIntent);
				}catch(ActivityNotFoundException e){
					e.printStackTrace();
				}
			}
		});
		return convertView;
	}
	
	private static class ViewHolder {
		TextView user_mobile_num;
		Button call_it;
	}

}
