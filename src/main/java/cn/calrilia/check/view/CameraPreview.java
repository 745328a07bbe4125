/*
 * Hosts a camera preview on a SurfaceView, and the constructor registers the view as its own
 * surface callback. surfaceCreated binds the supplied Camera to the surface, installs the frame
 * callback and starts the preview. surfaceChanged stops the preview, applies portrait orientation,
 * a 10–15 fps range, NV21 and a preview size chosen for the surface, then restarts it.
 * safeToTakePicture is false while the preview is stopped and true only after a successful
 * restart. surfaceDestroyed only logs; it neither stops nor releases the camera.
 */
package cn.calrilia.check.view;

import android.app.Activity;
import android.graphics.ImageFormat;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.PreviewCallback;
import android.hardware.Camera.Size;
import android.os.Build;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import cn.calrilia.check.util.CameraUtil;
import cn.calrilia.check.util.MyLog;

import java.io.IOException;
import java.util.List;

public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
	private final String TAG = "CameraPreview";
	private SurfaceHolder mHolder;
	private Camera mCamera;
	private Activity ctx = null;
	
	private boolean safeToTakePicture = false;
	
	private PreviewCallback callBack;
	
	public CameraPreview(Activity context, Camera camera, PreviewCallback callBack) {
		super(context);
		ctx = context;
		mCamera = camera;
		// Install a SurfaceHolder.Callback so we get notified when the
		// underlying surface is created and destroyed.
		mHolder = getHolder();
		mHolder.addCallback(this);
		
		// Before Honeycomb, a camera preview surface needed the push-buffers type; later versions
		// set it automatically.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
		mHolder.setFormat(PixelFormat.TRANSPARENT);
		
		this.callBack = callBack;
	}

	@SuppressWarnings("deprecation")
	public void surfaceCreated(SurfaceHolder holder) {
		// The Surface has been created, now tell the camera where to draw the preview.
		MyLog.e(TAG, "surfaceCreated");
		try {
			if (mCamera != null) {
				mCamera.setPreviewDisplay(mHolder);
			}
		} catch (IOException e) {
			e.printStackTrace();
			Log.i(TAG, "set preview display failed");
		} catch (RuntimeException e) {
			e.printStackTrace();
			// A RuntimeException from the camera closes the hosting activity and skips starting
			// the preview.
			ctx.finish();
			return;
		}
		
		mCamera.setPreviewCallback(callBack);
		
		try{
			mCamera.reconnect();
		}catch(IOException e){
			e.printStackTrace();
		}
		try{
			mCamera.reconnect();
		}catch(IOException e){
			e.printStackTrace();
		}
		mCamera.startPreview();
		
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		MyLog.e(TAG, "surfaceDestroyed");
	}

	@SuppressWarnings("deprecation")
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		// Make sure to stop the preview before resizing or reformatting it.
		MyLog.e(TAG, "surfaceChanged=" + w + "#" + h);
		if (mHolder.getSurface() == null){
			// preview surface does not exist
			return;
		}

		try {
			// The preview has to be stopped before its parameters change; if stopping throws, the
			// activity is closed.
			mCamera.stopPreview();
			safeToTakePicture = false;
		} catch (RuntimeException e) {
			e.printStackTrace();
			ctx.finish();
			return;
		}
		
		Parameters parameters = mCamera.getParameters();
		parameters.set("orientation", "portrait");
		// The range is in frames per second times 1000.
		parameters.setPreviewFpsRange(10000, 15000);
		parameters.setPictureFormat(ImageFormat.NV21);
		List<Size> sizes = parameters.getSupportedPreviewSizes();
		// The size is picked from the camera's supported sizes to fit the surface's w and h. The
		// applied preview size can therefore differ from the surface size, which is why both are
		// logged.
		Size optimalSize = CameraUtil.getOptimalPreviewSize(sizes, w, h);
		MyLog.i(TAG, "optimalSize=" + optimalSize.width + "#" + optimalSize.height);
		MyLog.i(TAG, "setPreviewSize=" + w + "#" + h);
		parameters.setPreviewSize(optimalSize.width, optimalSize.height);
		try {
			mCamera.setParameters(parameters);
		} catch (RuntimeException e) {
			// A camera that refuses a setting keeps its defaults.
			e.printStackTrace();
		}
		
		// The frame callback and the display are set again before restarting. The flag turns true
		// only if both setPreviewDisplay and startPreview succeed.
		mCamera.setPreviewCallback(callBack);
		try {
			mCamera.setPreviewDisplay(mHolder);
			mCamera.startPreview();
			safeToTakePicture = true;
		} catch (Exception e){
			e.printStackTrace();
		}
		
	}
	
	public boolean isSafeToTakePicture() {
		return safeToTakePicture;
	}

	public void setSafeToTakePicture(boolean safeToTakePicture) {
		this.safeToTakePicture = safeToTakePicture;
	}
}
