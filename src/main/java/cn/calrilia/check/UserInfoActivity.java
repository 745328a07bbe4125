/*
 * Shows the stored user's details in a list and lets the user start a profile-picture change or
 * unbind the device. Tapping a row first checks the user flag: the init, registered and unpassed
 * states only show a toast, while the pass state opens the system image picker for the first row.
 * The picker result arrives in onActivityResult under request code 0, and its URI is forwarded to
 * UserHeadActivity under the key "imageUri". unbind asks for confirmation, then clears the stored
 * rule, user, verification code, every DAO table and the app cache before restarting at the
 * navigation screen.
 */
package cn.calrilia.check;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.calrilia.check.bean.Rule;
import cn.calrilia.check.bean.Update_Image;
import cn.calrilia.check.bean.User;
import cn.calrilia.check.db.MessageDao;
import cn.calrilia.check.db.NoteDao;
import cn.calrilia.check.db.NotificationDao;
import cn.calrilia.check.db.PersonDao;
import cn.calrilia.check.db.RecordDao;
import cn.calrilia.check.db.TodayrecordDao;
import cn.calrilia.check.http.HttpHelper;
import cn.calrilia.check.util.AppCacheUtil;
import cn.calrilia.check.util.Const;
import cn.calrilia.check.util.MyLog;
import cn.calrilia.check.util.NativeUtil;
import cn.calrilia.check.view.UserInfoAdapter;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class UserInfoActivity extends BaseActivity implements HttpHelper, AdapterView.OnItemClickListener {

	private final static String tag = "UserInfoActivity";
	
	/**
	 * Kept as a field so the success listener can hand the adapter the updated user and refresh
	 * the list in place.
	 */
	private UserInfoAdapter adapter = null;
	
	private User user = null;
	private String newImg = null;
	
	private final static int HEAD_FROM_ALBUM = 0x83a;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_userinfo);
		initView();
	}

	@Override
	public void initView() {
		super.initView();
		
		btn_more.setVisibility(View.GONE);

		titlebartext.setText(R.string.userinfo);
		
		ListView userinfo_list = (ListView) findViewById(R.id.userinfo_list);
		// The adapter receives this same User object, so later changes to it show up after
		// notifyDataSetChanged.
		user = getUserInfo();

		adapter = new UserInfoAdapter(this, user);
		userinfo_list.setAdapter(adapter);
		userinfo_list.setOnItemClickListener(this);
	}
	


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		// A flag that matches none of the four cases does nothing at all.
		final int flag = getUserFlag();
		switch(flag) {
		    case Const.USER_FLAG_INIT:
		    	showToast(R.color.theme_red, R.string.user_flag_init);
		    	break;
		    case Const.USER_FLAG_REGISTER:
		    	showToast(R.color.theme_red, R.string.user_flag_register);
		    	break;
		    case Const.USER_FLAG_UNPASS:
		    	showToast(R.color.theme_red, R.string.user_flag_unpass);
		    	break;
		    case Const.USER_FLAG_PASS:
		    	// Only position 0 reacts; taps on any other row are ignored.
		    	switch (position) {
		    	
		    	case 0:
		    		
		    		Intent openAlbumIntent = new Intent(Intent.ACTION_PICK, null);
					openAlbumIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
					// Request code 0 must match the check in onActivityResult, or the picked image
					// is never forwarded.
					startActivityForResult(openAlbumIntent, 0);
					break;
		    	default:
		    		break;
		    	}
		    	break;
		}
	}

	@Override
	protected void onActivityResult(int requestcode, int resultcode, Intent Data) {
		super.onActivityResult(requestcode, resultcode, Data);

		if (requestcode == HEAD_FROM_ALBUM) {
			System.out.println("8*******************");
		}
		
		// A cancelled pick, or a result with no intent, leaves the screen unchanged.
		if (requestcode == 0 && resultcode == RESULT_OK && Data != null) {
			startHeadActivity(Data.getData());
		}
	}
	
	//goto UserHeadActivity
	private void startHeadActivity(Uri data) {
		Intent intent = new Intent();
		Bundle b = new Bundle();// 存放数据
		// The key must match what UserHeadActivity reads from its extras in onCreate.
		b.putString("imageUri", data.toString());
		nextActivity(UserHeadActivity.class, b);
	}

	// 裁剪图片方法实现
	private void startPhotoZoom(Uri uri,final int size) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 设置裁剪
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", size);
		intent.putExtra("outputY", size);
		intent.putExtra("return-data", true);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());// 返回格式
		intent.putExtra("noFaceDetection", true);// 是否需要人脸检测
		intent.putExtra("output", uri);
		intent.putExtra("return-data", true);
		intent.putExtra("scale", true);
		intent.putExtra("scaleUpIfNeeded", true);
		startActivityForResult(intent, HEAD_FROM_ALBUM);
	}

	private void updatePhoto(String img) {
		showProgressToast(R.string.sync, R.color.theme_green);
		
		int app_version_code = App.getInstance().getVersionCode();
		String phone_imei = getIMEI();
		String verification_code = App.getInstance().getVerfiyCode();
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("app_version_code", "" + app_version_code);
		params.put("phone_imei", phone_imei);
		params.put("user_id", user.user_id);
		params.put("company_id", user.company_id);
		params.put("image", img);
		params.put("verification_code", verification_code);
		
		String url = NativeUtil.getUrl(Const.URL_update_image);
		
		sendPostRequest(url, this, params);
	}
	
	public void unbind(View v) {
		
		// Only the first listener wipes data; the second one just closes the dialog.
		App.getInstance().showTwoButtonDialog(this, getString(R.string.unbind) + "?", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				//删除所有数据
				Rule.del(perferUtil);
				User.del(perferUtil);
				// Writes -1 over the stored verification code instead of removing the key.
				perferUtil.putInt("PRE_KEY_verification_code", -1);
				
        		// Each DAO empties its own table, so no locally stored records survive the unbind.
        		new PersonDao().deleteAll();
        		new RecordDao().deleteAll();
        		new MessageDao().deleteAll();
        		new NoteDao().deleteAll();
        		new NotificationDao().deleteAll();
        		new TodayrecordDao().deleteAll();
				// The application cache is cleared only after the preference and table deletes
				// above.
				AppCacheUtil.cleanApplicationData(UserInfoActivity.this);
				
	     	    // The navigation screen is started first, then this activity finishes and the
	     	    // app-wide exit runs.
	     	    nextActivity(NavigationActivity.class);
	            finish();
	            App.exit();
			}
		}, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
	}
	
	

	@Override
	public Response.Listener<String> reqSuccessListener() {

		return new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				MyLog.i(tag, response.toString());
				cancelProgressToast();
				
				if (!Update_Image.isEmpty(response)) {
					Update_Image responseObj = Update_Image.getInstance(response);
					// Code 0 counts as success; any other code shows the error string that the
					// response object maps it to.
					if (responseObj.code == 0) {
						App.getInstance().setVerfiyCode();
						user.image = newImg;
						user.save(perferUtil);

						// Refreshes the list in place so the new picture appears without reopening
						// the screen.
						adapter.setUser(user);
						adapter.notifyDataSetChanged();
						
						//刷新主界面
						Intent intent = new Intent("RELOAD_USER_LAYOUT");
						sendBroadcast(intent);
						
						showToast(R.color.theme_green, R.string.update_photo_success);
					} else
						showToast(R.color.theme_red, responseObj.getErrorResId());
				}

			}
		};

	}

	@Override
	public Response.ErrorListener reqErrorListener() {

		return new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				cancelProgressToast();
				showErrorToast(error);
				if (error != null)
					error.printStackTrace();
			}
		};

	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Umeng analytics session tracking, paired with the matching call in onPause.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
