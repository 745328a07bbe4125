package cn.calrilia.check.util;

import android.app.Activity;
import android.hardware.Camera;
import android.view.Surface;

import java.util.List;

/**
 * Camera helpers for the preview screens.
 */
public class CameraUtil {

	private static final double ASPECT_TOLERANCE = 0.1;

	/**
	 * Turns the preview upright for the screen's rotation. A front camera's preview is mirrored,
	 * so its angle is counted the other way.
	 */
	public static void setCameraDisplayOrientation(Activity activity, int cameraId, Camera camera) {
		Camera.CameraInfo info = new Camera.CameraInfo();
		Camera.getCameraInfo(cameraId, info);
		int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
		int degrees = 0;
		switch (rotation) {
			case Surface.ROTATION_90:
				degrees = 90;
				break;
			case Surface.ROTATION_180:
				degrees = 180;
				break;
			case Surface.ROTATION_270:
				degrees = 270;
				break;
			default:
				break;
		}
		int result;
		if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			result = (360 - (info.orientation + degrees) % 360) % 360;
		} else {
			result = (info.orientation - degrees + 360) % 360;
		}
		camera.setDisplayOrientation(result);
	}

	/**
	 * The size whose aspect is within 0.1 of the view's and whose short side is nearest the
	 * view's; if no aspect is that close, the one with the nearest short side. Camera sizes are
	 * landscape, so a portrait view is compared turned on its side.
	 */
	public static Camera.Size getOptimalPreviewSize(List<Camera.Size> sizes, int w, int h) {
		int longSide = Math.max(w, h);
		int shortSide = Math.min(w, h);
		double targetRatio = (double) longSide / shortSide;
		Camera.Size optimalSize = null;
		int minDiff = Integer.MAX_VALUE;
		for (Camera.Size size : sizes) {
			double ratio = (double) size.width / size.height;
			if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE)
				continue;
			if (Math.abs(size.height - shortSide) < minDiff) {
				optimalSize = size;
				minDiff = Math.abs(size.height - shortSide);
			}
		}
		if (optimalSize == null) {
			for (Camera.Size size : sizes) {
				if (Math.abs(size.height - shortSide) < minDiff) {
					optimalSize = size;
					minDiff = Math.abs(size.height - shortSide);
				}
			}
		}
		return optimalSize;
	}
}
