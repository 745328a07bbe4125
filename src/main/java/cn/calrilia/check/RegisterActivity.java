/*
 * Registers the user's face by opening the front camera when one exists (otherwise the default
 * camera) and passing every preview frame to a native tracker. The tracked face rectangle is drawn
 * on the SVDraw overlay. Tapping start sets isRegister; after that, every twentieth frame with a
 * tracked face is decoded, quality-checked and, if accepted, cloned into list until four are held.
 * A polling thread then posts those four as base64 JPEGs along with the user's details. Either
 * response listener clears isRegister, list and the overlay. Success records the registered flag
 * and moves to WelcomeActivity.
 */
package cn.calrilia.check;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import cn.calrilia.check.bean.Checkin_App_User_Register_Response;
import cn.calrilia.check.bean.Face;
import cn.calrilia.check.bean.User;
import cn.calrilia.check.http.HttpHelper;
import cn.calrilia.check.util.CameraUtil;
import cn.calrilia.check.util.Const;
import cn.calrilia.check.util.ImageUtil;
import cn.calrilia.check.util.MyLog;
import cn.calrilia.check.util.NativeUtil;
import cn.calrilia.check.view.CameraPreview;
import cn.calrilia.check.view.SVDraw;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class RegisterActivity extends BaseActivity implements HttpHelper, Camera.PreviewCallback {
	private static final String tag = "RegisterActivity";

	private ImageButton startcheck = null;
	private CameraPreview mPreview = null;
	private Camera mCamera = null;
	private FrameLayout preview = null;
	private SVDraw draw_view = null;
	/**
	 * True when a front-facing camera was opened. It selects the mirroring used when drawing the
	 * rectangle and the rotation used when cutting the face image.
	 */
	private boolean isFaceCamera = false;

	/**
	 * Scale factors from camera-frame pixels to overlay pixels, plus half the overlay size. They
	 * stay zero until the first preview frame fills them in.
	 */
	private double widthRate = 0;
	private double heightRate = 0;
	private int halfWidth = 0;
	private int halfHeight = 0;
	private Camera.Size size = null;
	private Face face = null;
	/**
	 * Accepted face snapshots awaiting upload. The camera callback adds to it, CheckListThread
	 * reads its size, and the response listeners clear it. No more are added once four are held.
	 */
	private List<Face> list = null;
	/**
	 * Keeps DrawThread looping; onDestroy clears it.
	 */
	private boolean drawNow = true;
	/**
	 * Counts preview frames; registration samples only frames whose count is a multiple of 20.
	 */
	private int freamCount = 0;
	/**
	 * Set by startcheck and cleared once the four faces are sent or a response arrives. It gates
	 * both frame sampling and the polling loop.
	 */
	private boolean isRegister = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_register);

		initView();

	}

	@Override
	public void initView() {
		super.initView();
		btn_more.setVisibility(View.GONE);
		titlebartext.setText(R.string.register);

		startcheck = (ImageButton) findViewById(R.id.startcheck);
		draw_view = (SVDraw) findViewById(R.id.draw_view);
		draw_view.setZOrderOnTop(true);
		
		list = new ArrayList<Face>();
		
		showNotifyPopView();
	}

	/**
	 * Shows the register_notify_dialog layout in a dialog titled with the app name. Nothing is
	 * shown if the activity is already finishing.
	 */
	private void showNotifyPopView() {
		if (!isFinishing()) {
			View view = LayoutInflater.from(this).inflate(
					R.layout.register_notify_dialog, null);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			Dialog dialog = builder.create();
			Window window = dialog.getWindow();
			WindowManager.LayoutParams lp = window.getAttributes();
			lp.alpha = 0.3f;
			window.setAttributes(lp);
			window.setType(WindowManager.LayoutParams.TYPE_BASE_APPLICATION);
			builder.setTitle(R.string.app_name);
			builder.setView(view);
			builder.show();
		}
	}
	
	public void startcheck(View v) {
		// One polling thread at a time: a second tap while registering does nothing.
		if (isRegister)
			return;
		showProgressToast(R.string.registering,R.color.theme_green);
		isRegister = true;
		new CheckListThread().start();
	}

	@Override
	public Response.Listener<String> reqSuccessListener() {
		return new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				MyLog.i(tag, response.toString());
				cancelProgressToast();
				if(!Checkin_App_User_Register_Response.isEmpty(response)) {
					isRegister = false;
					list.clear();
					draw_view.clearBitmap();
					Checkin_App_User_Register_Response recoResponse = Checkin_App_User_Register_Response.getInstance(response);
					if (recoResponse.code == 0) {
						perferUtil.putInt("user_flag", Const.USER_FLAG_REGISTER);
						nextActivity(WelcomeActivity.class);
					} else {
						showToast(R.color.theme_red,recoResponse.getErrorResId());
					}
				}
			}
		};
	}
	
	@Override
	public Response.ErrorListener reqErrorListener() {
		return new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				isRegister = false;
				list.clear();
				draw_view.clearBitmap();
				cancelProgressToast();
				showErrorToast(error);
				if(error != null)
					error.printStackTrace();
			}
		};
	}
	
	/**
	 * Runs on every onResume and reuses an already open camera. It attaches a new CameraPreview
	 * whose frames come back to onPreviewFrame. The overlay and button are removed and re-added so
	 * they sit after the preview in the FrameLayout's child order. A new DrawThread is started on
	 * each call.
	 */
	private void initCamera() {
		if (mCamera == null) {
			mCamera = getCamera();
		}

		mPreview = new CameraPreview(this, mCamera, this);
		mPreview.setZOrderOnTop(false);
		mPreview.setOnTouchListener(preViewOnTouchListener);
		preview = (FrameLayout) findViewById(R.id.camera_preview);
		preview.addView(mPreview);
		removeAndAddView(draw_view);
		removeAndAddView(startcheck);
		DrawThread drawThread = new DrawThread();
		drawThread.start();
	}

	private void removeAndAddView(View v) {
		preview.removeView(v);
		preview.addView(v);
	}

	View.OnTouchListener preViewOnTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			MyLog.d("onTouch");
			// Touching the preview requests autofocus. Any exception is only logged, and returning
			// false leaves the touch unconsumed.
			try {
				mCamera.autoFocus(afcb);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}
	};

	Camera.AutoFocusCallback afcb = new Camera.AutoFocusCallback() {
		@Override
		public void onAutoFocus(boolean success, Camera camera) {
			MyLog.i("onAutoFocus = "+success);
		}
	};

	/**
	 * Takes the first front-facing camera reported and sets the display orientation for its id. If
	 * none is found, or the platform is older than GINGERBREAD, Camera.open() opens the first
	 * back-facing camera, with orientation set for id 0. A failed open finishes the activity and
	 * returns null.
	 */
	private Camera getCamera() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			int cameraNums = Camera.getNumberOfCameras();
			for (int i = 0; i < cameraNums; i++) {
				Camera.CameraInfo info = new Camera.CameraInfo();
				Camera.getCameraInfo(i, info);
				if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
					try {
						mCamera = Camera.open(i);
					} catch (RuntimeException e) {
						e.printStackTrace();
						finish();
						return null;
					}
					CameraUtil.setCameraDisplayOrientation(this, i, mCamera);
					isFaceCamera = true;
					break;
				}
			}
		}
		if (mCamera == null) {
			try {
				mCamera = Camera.open();
			} catch (RuntimeException e) {
				e.printStackTrace();
				finish();
				return null;
			}
			CameraUtil.setCameraDisplayOrientation(this, 0, mCamera);
			isFaceCamera = false;
		}
		return mCamera;
	}

	private void releaseCamera() {
		if (mCamera != null) {
			// The preview callback is cleared first so no more frames reach onPreviewFrame while
			// the camera is stopped and released. Nulling mCamera lets initCamera open a new one.
			mCamera.setPreviewCallback(null);
			mCamera.stopPreview();
			mCamera.lock();
			mCamera.release();
			mCamera = null;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		releaseCamera();
		// Ends the DrawThread loop and frees the native tracker that onPreviewFrame initialised.
		drawNow = false;
		NativeUtil.unInit();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}
	
	@Override
	protected void onResume() {
		super.onResume();

		initCamera();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pausing finishes this activity; onDestroy then releases the camera.
		finish();
		if (mCamera != null)
			mCamera.stopPreview();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		// Runs on the first frame only. It reads the preview size and derives the scale factors
		// with axes swapped: view width over frame height, view height over frame width. For
		// example, a 640x480 preview in a 720x1280 view gives widthRate 720/480 = 1.5 and
		// heightRate 1280/640 = 2.0. The Face buffer and the native tracker are sized from the
		// same preview size.
		if (widthRate == 0 || heightRate == 0) {
			size = camera.getParameters().getPreviewSize();
			widthRate = ((double) (preview.getWidth())) / size.height;
			heightRate = ((double) (preview.getHeight())) / size.width;
			halfWidth = preview.getWidth() / 2;
			halfHeight = preview.getHeight() / 2;

			face = new Face(size.width, size.height);
			NativeUtil.init(size.width, size.height);
		}
		freamCount++;
		int[] result = NativeUtil.track(data);

		// A usable track is exactly four ints. Any other result, or a setValue exception, clears
		// the overlay and the face.
		if (result != null && result.length == 4) {
			try {
				face.setValue(result, size.width, size.height, isFaceCamera);
			} catch (Exception e) {
				draw_view.drawNull();
				face.clean();
				return;
			}
			// On the front camera the rectangle is mirrored: vertically around halfHeight on the
			// U9180 model, and horizontally around halfWidth on every other model. The back camera
			// uses the same horizontal mapping.
			if (isFaceCamera) {
				if ("U9180".equals(Build.MODEL)) {
					draw_view.drawLine((int)(face.left * widthRate), face.getPreviewFlipVerticalTop(heightRate,
							halfHeight), (int)(face.right* widthRate), face.getPreviewFlipVerticalBottom(
							heightRate, halfHeight));
				} else {
					draw_view.drawLine(
							face.getPreviewFlipHorizontalLeft(widthRate, halfWidth),
							(int)(face.top * heightRate),
							face.getPreviewFlipHorizontalRight(widthRate,
									halfWidth), (int)(face.bottom * heightRate));
				}
			} else {
				draw_view.drawLine(
						face.getPreviewFlipHorizontalLeft(widthRate, halfWidth),
						(int)(face.top * heightRate),
						face.getPreviewFlipHorizontalRight(widthRate, halfWidth),
						(int)(face.bottom * heightRate));
			}
			// While registering, every 20th frame is decoded from YUV420SP into face.data and
			// passed to doPic. A passing face is cloned because the same Face object is
			// overwritten on every frame, and its cut bitmap is added to the overlay as a
			// thumbnail.
			if(isRegister && freamCount % 20 == 0) {
				ImageUtil.decodeYUV420SP(face.data, data, size.width, size.height);
				if (face != null && !face.isEmtpy() && list.size() < 4) {
					if(doPic(face)){
						list.add(face.clone());
						Bitmap bm = face.getBitmapByCutData();
						draw_view.addBitmap(bm);
					}
				}
			}
		} else {
			draw_view.drawNull();
			face.clean();
		}
	}

	/**
	 * Builds the registration POST. Each stored face is cut to a bitmap, JPEG-compressed at
	 * quality 50 and base64-encoded, and the strings form a JSON array sent as the image
	 * parameter. Alongside it go the version code, IMEI, user and company ids and the verification
	 * code. Replies reach the listeners above through this HttpHelper.
	 */
	private void startRequest(){
		int app_version_code = App.getInstance().getVersionCode();
		String phone_imei = getIMEI();
		User user = getUserInfo();
		String verification_code = App.getInstance().getVerfiyCode();
		JSONArray arr = new JSONArray();
		for(int i = 0;i< list.size();i++){
			Face f = list.get(i);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			Bitmap bm = f.getBitmapByCutData();
			bm.compress(Bitmap.CompressFormat.JPEG, 50, baos);
			String imgCode = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
			arr.put(imgCode);
			try {
				baos.flush();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					baos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		Map<String, String> params = new HashMap<String, String>();
		params.put("app_version_code", app_version_code +"");
		params.put("phone_imei", phone_imei);
		params.put("user_id", user.user_id);
		params.put("company_id", user.company_id);
		params.put("verification_code", verification_code);
		params.put("image", arr.toString());
		String url = NativeUtil.getUrl(Const.URL_user_register);
		sendPostRequest(url, this, params);
	}
	
	/**
	 * Runs the native quality check on the decoded frame against the highlight, lowlight and blur
	 * thresholds in Const. Only FINE returns true, after the face data is turned a quarter turn
	 * and the rectangle is enlarged. The front camera uses rotation90, with an extra flip on
	 * U9180; the back camera uses rotation90N. Enlarging passes height before width to match the
	 * turned image, and the bitmap is then cut. Each other verdict shows a red toast and returns
	 * false.
	 */
	private boolean doPic(Face face) {
		boolean isFine = false;
		int quality = NativeUtil.qualityCheck(face.data, size.width,
				size.height, Const.highlight, Const.lowlight,
				Const.blur);
		switch (quality) {
		case Const.FINE:
			if (isFaceCamera) {
				if ("U9180".equals(Build.MODEL)) {
					face.rotation90(size.width, size.height);
					face.flip(size.width, size.height);
				} else {
					face.rotation90(size.width, size.height);
				}
			} else {
				face.rotation90N(size.width, size.height);
			}
			face.enlargeFaceRect(size.height, size.width);
			if (face == null || face.isEmtpy()) {
				isFine = false;
				break;
			}
			face.cutBitmap(size, size.height);

			isFine = true;
			break;
		case Const.HIGH_LIGHT:
			showToast(R.color.theme_red, R.string.highlight);
			break;
		case Const.LOW_LIGHT:
			showToast(R.color.theme_red, R.string.lowlight);
			break;
		case Const.BLUR:
			showToast(R.color.theme_red, R.string.blurface);
			break;
		default:
			break;
		}
		return isFine;
	}
	
	/**
	 * Redraws the overlay about every 30 ms until drawNow is cleared.
	 */
	private class DrawThread extends Thread {
		@Override
		public void run() {
			while (drawNow) {
				draw_view.draw();
				SystemClock.sleep(30);
			}
		};
	}
	
	/**
	 * Polls every 100 ms. Once four faces are held it sends them once and clears isRegister, which
	 * ends the loop; the response listeners also clear isRegister.
	 */
	private class CheckListThread extends Thread {
		@Override
		public void run() {
			while (isRegister) {
				if (list.size() >= 4) {
					startRequest();
					isRegister = false;
				}
				SystemClock.sleep(100);
			}
		};
	}

}
