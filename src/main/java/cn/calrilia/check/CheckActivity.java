/*
 * Runs a camera face check-in screen: each preview frame goes to native tracking, the tracked box
 * is scaled onto an overlay that a background thread redraws, and the last tracked frame is kept
 * in data. startRequest (from the button, or from onPreviewFrame in auto mode) decodes that frame,
 * runs native quality checks and cropping in doPic, embeds location, time and verification info in
 * the crop, then posts it with device and user fields. The Volley listeners restart the preview,
 * clear isChecking, and then save a record and close, show an error, or after three failed
 * recognitions open a complaint that posts itself. The flags check_success, dialog_Complaint_show
 * and isChecking stop frame processing, and a 30-minute timer restarted by each request ends an
 * idle session.
 */
package cn.calrilia.check;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.calrilia.check.bean.Checkin_Recognition_Response;
import cn.calrilia.check.bean.Face;
import cn.calrilia.check.bean.Mobile_Complaint_Response;
import cn.calrilia.check.bean.TodayRecord;
import cn.calrilia.check.bean.User;
import cn.calrilia.check.db.TodayrecordDao;
import cn.calrilia.check.http.HttpHelper;
import cn.calrilia.check.util.CameraUtil;
import cn.calrilia.check.util.Const;
import cn.calrilia.check.util.ImageUtil;
import cn.calrilia.check.util.MyLog;
import cn.calrilia.check.util.NativeUtil;
import cn.calrilia.check.util.TimeUtil;
import cn.calrilia.check.util.ToastUtil;
import cn.calrilia.check.view.CameraPreview;
import cn.calrilia.check.view.SVDraw;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 考勤界面
 */
public class CheckActivity extends BaseActivity implements HttpHelper, Camera.PreviewCallback
{
	private static final String tag = "CheckActivity";
	// 开始考勤按钮
	private ImageButton startcheck = null;
	// 相机预览画面
	private CameraPreview mPreview = null;
	// 相机预览容器
	private FrameLayout preview;
	// 相机对象
	private Camera mCamera = null;
	// 人脸图像绘图画面
	private SVDraw draw_view = null;
	// 音效
	private SoundPool soundPool;
	// 成功音效id
	private int successSound;
	// 失败音效id
	private int failSound;
	// 是否为前置摄像头
	private boolean isFaceCamera = false;
	// 图像宽度缩放比例
	private double widthRate = 0;
	// 图像高度缩放比例
	private double heightRate = 0;
	// 一半的预览宽度
	private int halfWidth = 0;
	// 一半的预览高度
	private int halfHeight = 0;
	// 图像大小
	private Camera.Size size = null;
	// 人脸（脸类、存储方便截图的人脸数据和当前预览的人脸位置（用于显示））
	private Face face = null;
	// 申诉次数
	private int Complaint_count = 0;
	// 展示成功/失败的弹框
	private AlertDialog dialog = null;
	// 是否开启自动考勤
	private boolean isAutoCheck = false;
	// 在自动考勤打开的情况下，是否需要自动考勤标志的标志符号（false代表不自动考勤）
	private boolean autoDistanceFlag;
	// 是否签到成功
	private boolean check_success = false;
	// 申诉弹框是否显示
	private boolean dialog_Complaint_show = false;
	// 是否正在请求服务器
	private boolean isChecking = false;
	// 绘图线程是否运行
	private boolean drawNow = true;
	// 相机预览数据用于考勤请求图像剪切
	private byte[] data = null;

	// 相机预览触摸时间回调，当触摸预览画面时，相机进行重新对焦
	View.OnTouchListener preViewOnTouchListener = new View.OnTouchListener()
	{
		// Each touch asks for a new autofocus. Returning false leaves the event unconsumed. A null
		// or released camera throws here, and the exception is only logged.
		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			MyLog.d("onTouch");
			try
			{
				mCamera.autoFocus(afcb);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			return false;
		}
	};
	// 相机对焦回调
	Camera.AutoFocusCallback afcb = new Camera.AutoFocusCallback()
	{
		// The focus result is only logged; no step waits on it.
		@Override
		public void onAutoFocus(boolean success, Camera camera)
		{
			MyLog.i("onAutoFocus = " + success);
		}
	};
	// 相机拍照后的jpeg回调
	private Camera.PictureCallback jpegCallback = new Camera.PictureCallback()
	{
		// The JPEG bytes are not read. The callback only clears the face overlay and may restart
		// the preview.
		@Override
		public void onPictureTaken(byte[] data, Camera camera)
		{
			draw_view.drawNull();
			// With no request queued, no response listener resumes the preview that takePicture
			// stopped.
			if (!isChecking)
				camera.startPreview();
			Camera.Parameters ps = camera.getParameters();
			if (ps.getPictureFormat() == ImageFormat.JPEG)
			{

			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView adds content, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_check);
		initView();
		// 打开SoundPool
		soundPool = new SoundPool(2, AudioManager.STREAM_RING, 10);
		// 加载成功音效
		successSound = soundPool.load(this, R.raw.check_success, 0);
		// 加载失败音效
		failSound = soundPool.load(this, R.raw.check_failure, 0);
		// 启动30分钟倒计时
		timer = new TimeCount(30 * 60 * 1000, 1000);
		// 30 * 60 * 1000 = 1,800,000 ms, ticking every 1000 ms. onTick does nothing, so only
		// onFinish matters.
		timer.start();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
	}

	@Override
	public void initView()
	{
		// btn_more, titlebartext and perferUtil come from the base class and are used right after
		// this call.
		super.initView();

		btn_more.setVisibility(View.GONE);
		titlebartext.setText(R.string.check);

		startcheck = (ImageButton) findViewById(R.id.startcheck);

		// When the stored flag is true the button is hidden, and requests are started only from
		// onPreviewFrame.
		isAutoCheck = perferUtil.getBoolean("PRE_KEY_CHECK_BUTTON", false);
		if (isAutoCheck)
			startcheck.setVisibility(View.GONE);

		// 为人脸识别（追踪）绘图画面设置
		draw_view = (SVDraw) findViewById(R.id.draw_view);
		draw_view.setZOrderOnTop(true); // 设置提到最上方，SurfaceView在绘图时才会显示透明
		// Starts true so the first suitable tracked frame in auto mode can send a request. A
		// success or the restart-required error clears it. Other recognition errors set it again.
		autoDistanceFlag = true;
	}

	// 点击开始考勤按钮（该函数写为public的，作为点击事件调用的函数）
	public void startcheck(View v)
	{
		startRequest(Const.URL_recognition);
	}

	// 当申诉次数>=3后，显示申诉弹框，点击提交申诉按钮就会跳转到该请求
	private void startComplaint()
	{
		startRequest(Const.URL_complaint);
	}

	// 开始考勤，发送网络请求界面，入参是指想要请求的url，详见定义
	@SuppressLint("SdCardPath")
	public void startRequest(int url_code)
	{
		// 自动考勤时，只有自动考勤范围标志符号为真才进行考勤
		if (isAutoCheck && !autoDistanceFlag)
			return;

		// 重置倒计时
		timer.cancel();
		// Cancel then start restarts the full 30 minutes, so the idle dialog appears 30 minutes
		// after the last attempt, not after the screen opened.
		timer.start();

		// data stays null until a frame yields a four-value track result, so null means no face
		// has been tracked yet.
		if (data == null)
		{
			showToast(R.color.theme_red, R.string.face_is_null);
			return;
		}

		// 将预览的YUV数据解码到face中
		ImageUtil.decodeYUV420SP(face.data, data, size.width, size.height);

		if (face == null || face.isEmtpy())
		{
			showToast(R.color.theme_red, R.string.face_is_null);
			return;
		}

		if (doPic())
		{
			// 收集版本、设备和用户的基本信息
			int app_version_code = App.getInstance().getVersionCode();
			String phone_imei = getIMEI();
			User user = getUserInfo();
			String verification_code = App.getInstance().getVerfiyCode();
			// 按服务器时间校正后的秒数
			long time = (App.server_time - App.client_time + System.currentTimeMillis()) / 1000;
			String gps = String.format(Const.GPS, Const.lat + "", Const.lon + "");
			/** natvie算法生成隐水印 **/
			// 隐水印图片的保存位置，在应用自己的缓存目录，读出后即删除
			String path = getCacheDir() + "/facecheck.bmp";
			String cellInfo =App.getInstance().getCellInfo();
			String wifi_mac = getWifiMac();
			// Comma-joined as lat,lon,time,code,cellInfo. This is the text the native call embeds
			// into face.cutData and writes as an image to path.
			String param_info = Const.lat+","+Const.lon+","+time+","+verification_code+","+cellInfo; 
			int x = NativeUtil.enCodeHideInfo(param_info, face.cutData, face.width, face.height, path);
			// Any return other than 1 aborts before a picture is taken or a request is sent.
			if (x != 1)
			{
				showToast(R.color.theme_red, R.string.parma_erro);
				return;
			}
			// 读取带水印的图片并进行Base64编码
			byte[] content = null;
			BufferedInputStream in = null;
			ByteArrayOutputStream out = null;
			// The file is read in 1 KB chunks into memory. The finally block deletes the temp file
			// whether or not reading succeeded.
			try
			{
				in = new BufferedInputStream(new FileInputStream(path));
				out = new ByteArrayOutputStream(1024);
				byte[] temp = new byte[1024];
				int size = 0;
				while ((size = in.read(temp)) != -1)
				{
					out.write(temp, 0, size);
				}

				content = out.toByteArray();

			}
			catch (FileNotFoundException e)
			{
				e.printStackTrace();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			finally{
				new File(path).delete();
				try {
					in.close();
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// Base64.DEFAULT wraps the output into lines.
			String image = Base64.encodeToString(content, Base64.DEFAULT);

			Map<String, String> params = new HashMap<String, String>();
			params.put("app_version_code", app_version_code + "");
			params.put("phone_imei", phone_imei);
			params.put("user_id", user.user_id);
			params.put("company_id", user.company_id);
			params.put("source", "3");
			params.put("time", time + "");
			params.put("image", image);
			params.put("verification_code", verification_code);
			params.put("gps", gps);
			// The base_md5 and cellular fields both carry the same cellInfo string.
			params.put("base_md5", cellInfo);
			params.put("cellular", cellInfo);
			params.put("wifi", wifi_mac);
			// 地址
			params.put("gps_desc", Const.ADDRESS);


			// The picture is taken only when the preview reports it is safe. A RuntimeException
			// here drops the whole request before anything is sent.
			if (mPreview.isSafeToTakePicture())
			{
				try
				{
					// takePicture stops the preview. Both response listeners call startPreview to
					// resume it, or the picture callback when no request is queued.
					mCamera.takePicture(null, null, jpegCallback);
				}
				catch (RuntimeException e)
				{
					e.printStackTrace();
					return;
				}
			}

			// This activity is passed as the HttpHelper, so reqSuccessListener and
			// reqErrorListener below supply the callbacks. requestBegin runs only when the send
			// was accepted.
			boolean isSend = sendPostRequest(NativeUtil.getUrl(url_code), this, params);
			MyLog.d(tag, "check url:" + NativeUtil.getUrl(url_code));
			if (isSend)
			{
				// 闪屏动画
				AlphaAnimation alphaAnimation1 = new AlphaAnimation(0, 1);
				alphaAnimation1.setDuration(300);
				alphaAnimation1.setRepeatCount(0);
				alphaAnimation1.setRepeatMode(Animation.RESTART);
				mPreview.setAnimation(alphaAnimation1);
				alphaAnimation1.start();
				// Sets isChecking, which makes onPreviewFrame skip frames until a listener calls
				// requestStop.
				requestBegin();
			}
		}
	}

	// 完整一次考勤动作，通过相机native算法进行质量检测，并截图
	private boolean doPic()
	{

		// 手机端做轮廓检测、清晰度检测、亮度检测
		int quality = NativeUtil.qualityCheck(face.data, size.width, size.height, Const.highlight, Const.lowlight, Const.blur);

		boolean flag = false;

		switch (quality)
		{
		case Const.FINE:
			// 前置摄像头
			if (isFaceCamera)
			{
				// U9180机型需要额外翻转
				if ("U9180".equals(Build.MODEL))
				{
					face.rotation90(size.width, size.height);
					face.flip(size.width, size.height);
				}
				else
				{
					face.rotation90(size.width, size.height);
				}
			}
			else
			{
				face.rotation90N(size.width, size.height);
			}

			// 扩大选区
			face.enlargeFaceRect(size.height, size.width);

			if (face != null && !face.isEmtpy())
			{
				// Crops the enlarged box. startRequest then hands face.cutData, face.width and
				// face.height to the watermark step.
				face.cutBitmap(size, size.height);
				flag = true;
			}
			else flag = false;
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
		return flag;
	}

	// 请求开始
	private void requestBegin()
	{
		// Hiding the button and disabling back keeps the user from starting a second request or
		// leaving while one is in flight.
		startcheck.setVisibility(View.GONE);
		showProgressToast(R.string.checking, R.color.theme_green);
		btn_back.setClickable(false);

		isChecking = true;

		// System.gc only requests a collection after the large image buffers have been built.
		System.gc();
	}

	// 请求结束
	private void requestStop()
	{
		// In auto mode the button stays hidden, because requests come only from frames.
		if (!isAutoCheck)
		{
			startcheck.setVisibility(View.VISIBLE);
		}
		cancelProgressToast();
		btn_back.setClickable(true);

		isChecking = false;
	}

	@Override
	public void onPreviewFrame(byte[] data,Camera camera)
	{
		// Zero rates mark the first frame. The preview is shown turned 90°, so screen width is
		// divided by sensor height. Example: a 1080x1920 view and a 1280x720 frame give widthRate
		// 1080/720 = 1.5, heightRate 1920/1280 = 1.5 and halfWidth 540. NativeUtil.init must run
		// before track, and onDestroy pairs it with unInit.
		if (widthRate == 0 || heightRate == 0)
		{
			size = camera.getParameters().getPreviewSize();
			widthRate = (double) preview.getWidth() / size.height;
			heightRate = (double) preview.getHeight() / size.width;
			halfWidth = preview.getWidth() / 2;
			halfHeight = preview.getHeight() / 2;
			face = new Face(size.width, size.height);
			// 初始化native追踪所需的内存
			NativeUtil.init(size.width, size.height);
		}
		// While a request, a complaint or a success is pending, frames are ignored. data therefore
		// stays frozen on the frame that was sent.
		if (check_success || dialog_Complaint_show || isChecking)
			return;

		// 追踪人脸
		int[] result = NativeUtil.track(data);
		// Only a four-value result counts as a face. Null or any other length clears the overlay
		// and the face, and data is left unchanged.
		if (result != null && result.length == 4)
		{
			try
			{
				// If setValue throws, the frame is dropped and data is not updated.
				face.setValue(result, size.width, size.height, isFaceCamera);
			}
			catch (Exception e)
			{
				draw_view.drawNull();
				face.clean();
				return;
			}

			// Box coordinates are scaled to view size and mirrored about the view centre. The
			// mirroring is horizontal for the back camera and most front cameras, and vertical on
			// one front-camera model.
			if (isFaceCamera)
			{

				// U9180机型需要垂直翻转
				if ("U9180".equals(Build.MODEL))
				{
					draw_view.drawLine((int) (face.left * widthRate), face.getPreviewFlipVerticalTop(heightRate, halfHeight),
							(int) (face.right * widthRate), face.getPreviewFlipVerticalBottom(heightRate, halfHeight));
				}
				else
				{
					draw_view.drawLine(face.getPreviewFlipHorizontalLeft(widthRate, halfWidth), (int) (face.top * heightRate),
							face.getPreviewFlipHorizontalRight(widthRate, halfWidth), (int) (face.bottom * heightRate));
				}
			}
			else
			{
				draw_view.drawLine(face.getPreviewFlipHorizontalLeft(widthRate, halfWidth), (int) (face.top * heightRate),
						face.getPreviewFlipHorizontalRight(widthRate, halfWidth), (int) (face.bottom * heightRate));
			}
			// 保存当前帧数据，供考勤请求使用
			this.data = data;

			// Fires on every tracked frame that meets these conditions. Once requestBegin sets
			// isChecking, the guard above stops further frames from sending duplicates.
			if (isAutoCheck && mPreview.isSafeToTakePicture() && !face.isEmtpy() && !draw_view.isEmptyFace() && autoDistanceFlag)
			{
				startRequest(Const.URL_recognition);
			}
		}
		else
		{
			draw_view.drawNull();
			face.clean();
		}
	}

	// 请求成功回调函数
	@Override
	public Response.Listener<String> reqSuccessListener()
	{
		return new Response.Listener<String>()
				{
					@Override
					public void onResponse(String response)
					{
						MyLog.e(tag, response.toString());
						try
						{
							// The preview is restarted first, because takePicture stopped it.
							// finish() does not return early, so requestStop and parsing still run
							// after a camera error.
							if (mCamera != null)
								mCamera.startPreview();
						}
						catch (RuntimeException e)
						{
							e.printStackTrace();
							showToast(R.color.theme_red, R.string.camera_error);
							finish();
						}
						requestStop();

						Checkin_Recognition_Response recoResponse;
						Mobile_Complaint_Response complaint_Response;
						// The response type is found by trying the recognition parser first, then
						// the complaint parser.
						if (!Checkin_Recognition_Response.isEmpty(response))
						{
							recoResponse = Checkin_Recognition_Response.getInstance(response);
							// Code 0 is success. It saves the rule, refreshes the verification
							// code for later requests, sets check_success to stop frame handling,
							// stores a TodayRecord with id -1 and today's date, then releases the
							// camera and closes.
							if (recoResponse.code == 0)
							{
								if (recoResponse.rule != null)
									recoResponse.rule.save(perferUtil);
								App.getInstance().setVerfiyCode();
								check_success = true;

								// 将打卡记录保存到本地
								TodayrecordDao dao = new TodayrecordDao();
								TodayRecord ent = new TodayRecord(-1, TimeUtil.getToday(new Date()), recoResponse.checkin_time + "", Const.ADDRESS,
										recoResponse.flag);
								dao.save(ent);

								// 显示成功音效
								soundPool.play(successSound, 1, 1, 0, 0, 1);

								if (dialog != null)
									dialog.dismiss();

								releaseCamera();

								
								if(isAutoCheck){
									autoDistanceFlag = false;
								}
								
								finish();
							}
							else
							{
								// 显示失败音效
								soundPool.play(failSound, 1, 1, 0, 0, 1);
								// 展示请求失败的结果。
								if (recoResponse.getErrorResId() == R.string.app_recognition_1405)
								{
									if (recoResponse.rule != null)
										recoResponse.rule.save(perferUtil);
									if(isAutoCheck){
										autoDistanceFlag = false;
									}
									App.getInstance().showOneButtonDialog(CheckActivity.this,
											getString(R.string.app_recognition_1405_restart_app), new DialogInterface.OnClickListener()
											{
												@Override
												public void onClick(DialogInterface dialog,
														int which)
												{
													dialog.dismiss();
													releaseCamera();
													finish();
												}
											});
								}
								else
								{
									if(isAutoCheck){
										autoDistanceFlag = true;
									}
									showToast(R.color.theme_red, recoResponse.getErrorResId());
								}
								// Every failed recognition response counts, including the
								// restart-required one. Network errors in reqErrorListener do not
								// count. Example: failures one and two only toast, and the third
								// blocks tracking and opens the auto-submitting complaint.
								Complaint_count++;
								if (Complaint_count >= 3)
								{
									// 显示申诉
									dialog_Complaint_show = true;
									auditDialog(getString(R.string.complaint), R.drawable.check_fail);
								}
							}
						}
						else if (!Mobile_Complaint_Response.isEmpty(response))
						{
							complaint_Response = Mobile_Complaint_Response.getInstance(response);
							// A successful complaint shows a result dialog, and SleepTask closes
							// the screen 2 s later.
							if (complaint_Response.code == 0)
							{
								// 显示成功的提示。
								App.getInstance().setVerfiyCode();
								showCheckResultDialog(getString(R.string.complaint_success), R.drawable.check_success);
							}
							else
							{
								showToast(R.color.theme_red, getString(complaint_Response.getErrorCode()));
							}
						}
					}
				};
	}

	// 请求失败回调函数
	@Override
	public Response.ErrorListener reqErrorListener()
	{
		return new Response.ErrorListener()
				{
					@Override
					public void onErrorResponse(VolleyError error)
					{
						// Network or Volley failures restart the preview and end the request like
						// a response does. They leave Complaint_count and autoDistanceFlag
						// unchanged.
						try
						{
							if (mCamera != null)
								mCamera.startPreview();
						}
						catch (RuntimeException e)
						{
							e.printStackTrace();
							showToast(R.color.theme_red, R.string.camera_error);
							finish();
						}
						requestStop();
						showErrorToast(error);
						// 显示失败音效
						soundPool.play(failSound, 1, 1, 0, 0, 1);
						if (error != null)
							error.printStackTrace();
					}
				};
	}

	// 显示申诉提示框，2秒后发起申诉
	private void auditDialog(String msg, int src)
	{
		// The dialog goes in the shared field so that AuditTask, onStop, onPause and onDestroy can
		// dismiss it. AuditTask posts the complaint after 2 s without user input.
		if (!isFinishing())
		{
			View view = LayoutInflater.from(this).inflate(R.layout.check_dialog, null);
			ImageView check_img = (ImageView) view.findViewById(R.id.check_img);
			TextView check_msg = (TextView) view.findViewById(R.id.check_msg);
			check_img.setImageResource(src);
			check_msg.setText(msg);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			dialog = builder.create();
			dialog.setTitle(R.string.app_name);
			dialog.setView(view);
			dialog.show();
			new AuditTask().execute();
		}
	}

	/**
	 * 展示申诉对话框
	 */
	private void showComplaintDialog()
	{
		if (isFinishing())
		{
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		AlertDialog dialog = builder.create();
		builder.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		builder.setMessage(getString(R.string.complaint));
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				startComplaint();
			}
		});
		builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				Complaint_count = 0;
				dialog.dismiss();
				dialog_Complaint_show = false;
				finish();
			}
		});

		dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
		{
			@Override
			public void onDismiss(DialogInterface dialog)
			{
				Complaint_count = 0;
				dialog_Complaint_show = false;
			}
		});
		builder.show();

	}

	// 显示考勤结果
	private void showCheckResultDialog(String msg, int src)
	{
		// Also stored in the shared dialog field. SleepTask dismisses it and finishes the activity
		// after 2 s.
		if (!isFinishing())
		{
			View view = LayoutInflater.from(this).inflate(R.layout.check_dialog, null);
			ImageView check_img = (ImageView) view.findViewById(R.id.check_img);
			TextView check_msg = (TextView) view.findViewById(R.id.check_msg);
			check_img.setImageResource(src);
			check_msg.setText(msg);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			dialog = builder.create();
			dialog.setTitle(R.string.app_name);
			dialog.setView(view);
			dialog.show();
			new SleepTask().execute();
		}
	}

	// 初始化相机
	private void initCamera()
	{
		// This runs on every onResume. A new CameraPreview with this activity as its frame
		// callback is added each time, and a new DrawThread is started.
		if (mCamera == null)
			mCamera = getCamera();
		mPreview = new CameraPreview(this, mCamera, this);
		mPreview.setZOrderOnTop(false);
		preview = (FrameLayout) findViewById(R.id.camera_preview);
		preview.addView(mPreview);

		// A FrameLayout draws later children on top, so re-adding the overlay and the button keeps
		// them above the newly added preview.
		removeAndAddView(draw_view);
		removeAndAddView(startcheck);

		// 开启绘图
		DrawThread drawThread = new DrawThread();
		drawThread.start();
	}

	// 重新加载到最上层
	private void removeAndAddView(View v)
	{
		preview.removeView(v);
		preview.addView(v);
	}

	// 获取相机，若具有前置摄像头，则默认打开，否则打开第一个
	private Camera getCamera()
	{
		// Any held camera is released first. The loop opens the first front-facing camera. If none
		// opens, Camera.open() falls back to the first back-facing one. isFaceCamera records which
		// was opened and drives rotation and mirroring.
		releaseCamera();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
		{
			int cameraNums = Camera.getNumberOfCameras();
			for (int i = 0; i < cameraNums; i++)
			{
				Camera.CameraInfo info = new Camera.CameraInfo();
				Camera.getCameraInfo(i, info);
				if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT)
				{
					try
					{
						mCamera = Camera.open(i);
					}
					catch (RuntimeException e)
					{
						e.printStackTrace();
						releaseCamera();
						showToast(R.color.theme_red, R.string.camera_error);
						finish();
						// On failure the activity is finishing and null is returned, so initCamera
						// builds its preview with a null camera.
						return null;
					}
					CameraUtil.setCameraDisplayOrientation(CheckActivity.this, i, mCamera);
					isFaceCamera = true;
					break;
				}
			}
		}
		if (mCamera == null)
		{
			try
			{
				mCamera = Camera.open();
			}
			catch (RuntimeException e)
			{
				e.printStackTrace();
				finish();
				return null;
			}
			CameraUtil.setCameraDisplayOrientation(CheckActivity.this, 0, mCamera);
			isFaceCamera = false;
		}

		return mCamera;
	}

	// 关闭相机
	private void releaseCamera()
	{
		// The preview callback is cleared before stopping, so no more frames reach onPreviewFrame.
		// Setting mCamera to null makes repeat calls do nothing.
		if (mCamera != null)
		{
			mCamera.setPreviewCallback(null);
			mCamera.stopPreview();
			mCamera.lock();
			mCamera.release();
			mCamera = null;
		}
	}

	// 30分钟倒计时，用于防止无人值守
	private TimeCount timer = null;
	/**
	 * When it expires, a one-button dialog sets check_success so that frames are ignored, then
	 * closes the screen.
	 */
	class TimeCount extends CountDownTimer
	{
		public TimeCount(long millisInFuture, long countDownInterval)
		{
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish()
		{
			MyLog.i("countDown= over");
			App.getInstance().showOneButtonDialog(CheckActivity.this, getString(R.string.hello_world), new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					check_success = true;
					dialog.dismiss();
					finish();
				}
			}, false);
		}

		@Override
		public void onTick(long millisUntilFinished)
		{
		}
	}

	@Override
	protected void onDestroy()
	{
		// Setting drawNow to false ends the DrawThread loop within about one 30 ms sleep.
		// NativeUtil.unInit releases what NativeUtil.init set up on the first frame.
		super.onDestroy();
		MyLog.e(tag, "onDestroy");
		timer.cancel();
		releaseCamera();
		soundPool.release();
		drawNow = false;
		NativeUtil.unInit();
		if (dialog != null)
		{
			dialog.dismiss();
			dialog = null;
		}
	}

	@Override
	public void onStart()
	{
		super.onStart();
	}

	@Override
	public void onStop()
	{
		super.onStop();
		// Dismissing here keeps a shown dialog from outliving the activity window.
		if (dialog != null)
		{
			dialog.dismiss();
			dialog = null;
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// The camera is opened on each resume. Because onPause calls finish, a screen that goes to
		// the background closes instead of resuming.
		initCamera();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause()
	{
		super.onPause();
		MobclickAgent.onPause(this);
		// onPause dismisses the dialog and finishes, so any pending AuditTask or SleepTask acts on
		// a finishing activity.
		if (mCamera != null)
			mCamera.stopPreview();
		if (dialog != null)
		{
			dialog.dismiss();
			dialog = null;
		}
		finish();
	}

	// 画线程，不停刷新画出人脸的位置
	private class DrawThread extends Thread
	{
		@Override
		public void run()
		{
			// Redraws about 33 times a second (1000 / 30), until onDestroy clears drawNow.
			while (drawNow)
			{
				draw_view.draw();
				SystemClock.sleep(30);
			}
		}
	}

	// 显示2秒申诉提示框后发起申诉并关闭界面
	class AuditTask extends AsyncTask<String, Integer, Integer>
	{
		/**
		 * The task waits 2000 ms off the UI thread. onPostExecute then runs on the UI thread to
		 * send the complaint, reset the counter and flag, release the camera and close.
		 */
		@Override
		protected Integer doInBackground(String... param)
		{
			ToastUtil.cancelToast();
			SystemClock.sleep(2000);
			return null;
		}

		@Override
		protected void onPostExecute(Integer result)
		{
			startComplaint();// 发起申诉请求
			Complaint_count = 0;
			dialog_Complaint_show = false;
			if (dialog != null)
				dialog.dismiss();
			releaseCamera();
			finish();
		}
	}

	// 展示申诉结果的dialog（sleep2s）
	class SleepTask extends AsyncTask<String, Integer, Integer>
	{
		/**
		 * Same 2 s wait as AuditTask, but it only dismisses the result dialog, releases the camera
		 * and finishes.
		 */
		@Override
		protected Integer doInBackground(String... param)
		{
			SystemClock.sleep(2000);
			return null;
		}

		@Override
		protected void onPostExecute(Integer result)
		{
			super.onPostExecute(result);
			if (dialog != null)
				dialog.dismiss();
			releaseCamera();
			finish();
		}
	}

}
