/*
 * List adapter for one User: row 0 shows the photo, row 1 the name and row 2 the department, each
 * beside the title at the same index of the user_info_arr string array. The row count comes from
 * the user's info list while the content comes from fixed fields, so only positions 0 to 2 are
 * filled in.
 */
package cn.calrilia.check.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.calrilia.check.R;
import cn.calrilia.check.bean.User;

/**
 * 用户信息适配器
 * @Title: UserInfoAdapter.java
 */
public class UserInfoAdapter extends BaseAdapter {

	private Context ctx = null;
	private User user = null;
	private ViewHolder holder = null;
	
	/**
	 * Read once in the constructor; needs at least three entries for the rows filled below.
	 */
	private String[] user_info_title_arr = null;
	
	public UserInfoAdapter(Context ctx,User user){
		this.ctx = ctx;
		this.user = user;
		user_info_title_arr = ctx.getResources().getStringArray(R.array.user_info_arr);
	}
	
	@Override
	public int getCount() {
		// The count follows getInfoList, not the three cases handled in getView.
		return user.getInfoList().size();
	}

	@Override
	public Object getItem(int position) {
		return user.getInfoList().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * The caller must call notifyDataSetChanged for the rows to show the new user.
	 */
	public void setUser(User user) {
		this.user = user;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		if(convertView == null){
			LayoutInflater lif = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = lif.inflate(R.layout.user_info_list_item, null);
			
			holder = new ViewHolder();
			holder.cell_title = (TextView) convertView.findViewById(R.id.cell_title);
			holder.cell_detail = (TextView) convertView.findViewById(R.id.cell_detail);
			holder.cell_img = (ImageView) convertView.findViewById(R.id.cell_img);
			
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		switch(position){
			case 0:
				holder.cell_title.setText(user_info_title_arr[position]);
				// Each case sets both visibilities because a recycled view may have shown the
				// other kind of row.
				holder.cell_detail.setVisibility(View.GONE);
				holder.cell_img.setVisibility(View.VISIBLE);
				// Without a stored image the row falls back to the cell_user_photo drawable.
				if(user.hasImage()){
					holder.cell_img.setImageBitmap(user.getImage());
				}else{
					holder.cell_img.setImageResource(R.drawable.cell_user_photo);
				}
				break;
			case 1:
				holder.cell_title.setText(user_info_title_arr[position]);
				holder.cell_detail.setVisibility(View.VISIBLE);
				holder.cell_img.setVisibility(View.GONE);
				holder.cell_detail.setText(user.name);
				break;
			case 2:
				holder.cell_title.setText(user_info_title_arr[position]);
				holder.cell_detail.setVisibility(View.VISIBLE);
				holder.cell_img.setVisibility(View.GONE);
				holder.cell_detail.setText(user.department);
				break;
		}
		
		return convertView;
	}
	
	private static class ViewHolder{
		TextView cell_title;
		TextView cell_detail;
		ImageView cell_img;
	}

}
