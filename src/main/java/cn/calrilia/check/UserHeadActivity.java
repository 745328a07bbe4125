/*
 * Lets the user crop a picked image to a square and upload it as the new profile picture. onCreate
 * reads the image URI from the launching intent's "imageUri" extra, loads and compresses the
 * bitmap, and shows it in a crop view locked to a 1:1 ratio. morebtnclick crops, compresses and
 * Base64-encodes the result into newImg, then posts it with the user's ids and the app's
 * verification code. The success listener saves that same newImg on the stored user, broadcasts
 * RELOAD_USER_LAYOUT and goes back to UserInfoActivity.
 */
package cn.calrilia.check;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.view.Window;

import cn.calrilia.check.bean.Update_Image;
import cn.calrilia.check.bean.User;
import cn.calrilia.check.http.HttpHelper;
import cn.calrilia.check.util.BitMapUtil;
import cn.calrilia.check.util.BitmapUtils;
import cn.calrilia.check.util.Const;
import cn.calrilia.check.util.MyLog;
import cn.calrilia.check.util.NativeUtil;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.edmodo.cropper.CropImageView;

import java.util.HashMap;
import java.util.Map;

public class UserHeadActivity extends BaseActivity implements HttpHelper {
	
	private final static String tag = "UserHeadActivity";

	private final static int HEAD_FROM_ALBUM = 0x83a;

	CropImageView cropImage;
	
	private User user = null;
	/**
	 * Holds the encoded image from the moment it is sent until the success callback copies it into
	 * the user record, so it must be set before updatePhoto runs.
	 */
	private String newImg = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_head);
		initView();
		
		 cropImage = (CropImageView) findViewById(R.id.crop);
		 // The caller must put the URI under "imageUri"; getExtras() returns null for an intent
		 // without extras, so the activity cannot open without it.
		 Uri mimageCaptureUri = Uri.parse(getIntent().getExtras().getString("imageUri"));
		 // When loading fails, getBitmapFromUri returns null and the crop view is handed that
		 // null.
		 cropImage.setImageBitmap(getBitmapFromUri(mimageCaptureUri));
		cropImage.setFixedAspectRatio(true);
		cropImage.setAspectRatio(1, 1);//裁剪框比例
	}
	

	@Override
	public void initView() {
		super.initView();
	    btn_back.setClickable(true);
		titlebartext.setText(R.string.update_photo);
		btn_more.setImageResource(R.drawable.btn_submit_selector);
		// Read once here; its user_id and company_id go into the upload, and its image field is
		// replaced on success.
		user = getUserInfo();
	}

	public void morebtnclick(View v) {
		 // The crop view returns only the area inside the square frame set up in onCreate.
		 Bitmap myBitmap = cropImage.getCroppedImage();
		myBitmap = BitMapUtil.getCompressBitmap(myBitmap, 10);
		 
		 // The string is kept in newImg so the success listener stores exactly what was uploaded.
		 newImg = Base64.encodeToString(BitmapUtils.Bitmap2Bytes(myBitmap), Base64.DEFAULT);
	     updatePhoto(newImg);
	     System.gc();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.gc();
	}

	private void updatePhoto(String img) {
		
		// Both the success and the error listener dismiss this progress toast.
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
		
		// Passing this as the HttpHelper routes the reply to reqSuccessListener or
		// reqErrorListener below.
		sendPostRequest(url, this, params);
	}

	@Override
	public Response.Listener<String> reqSuccessListener() {
		return new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				MyLog.i(tag, response.toString());
				cancelProgressToast();

				// An empty response only clears the progress toast; nothing is saved and the
				// screen stays open.
				if (!Update_Image.isEmpty(response)) {
					Update_Image responseObj = Update_Image.getInstance(response);
					if (responseObj.code == 0) {
						// The verification code is refreshed before the new image is saved
						// locally.
						App.getInstance().setVerfiyCode();
						user.image = newImg;
						user.save(perferUtil);
						
						//刷新主界面
						Intent endIntent = new Intent("RELOAD_USER_LAYOUT");
						// Screens that listen for RELOAD_USER_LAYOUT redraw the user header with
						// the saved image.
						sendBroadcast(endIntent);
						
						showToast(R.color.theme_green, R.string.update_photo_success);
					} else
						showToast(R.color.theme_red, responseObj.getErrorResId());
					// This runs for both a success code and an error code, but not for an empty
					// response.
					nextActivity(UserInfoActivity.class);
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
				// Errors show a toast but leave newImg and the user record untouched.
				showErrorToast(error);
				if (error != null)
					error.printStackTrace();
			}
		};
	}
	
	/**
	 * Loads the full image through the content resolver, then compresses it with argument 200; any
	 * exception is printed and null is returned.
	 */
	private Bitmap getBitmapFromUri(Uri uri) {
		  
		  Bitmap bitmap = null;
		  try {
		  bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(),uri);
		  bitmap = BitMapUtil.getCompressBitmap(bitmap, 200);
		  } catch (Exception e) {
		  e.printStackTrace();
		  bitmap = null;
		  }
		  
		  return bitmap;
		  }
	
	public int getBitmapSize(Bitmap bitmap){
	    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {    //API 19
	            return bitmap.getAllocationByteCount();    
	        }    
	    if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB_MR1){ //API 12
	        return bitmap.getByteCount();    
	    }    
	      //earlier version
	    return bitmap.getRowBytes() * bitmap.getHeight();                
	}
}
