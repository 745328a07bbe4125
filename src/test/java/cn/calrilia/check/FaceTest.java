package cn.calrilia.check;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Camera;
import android.media.SoundPool;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.calrilia.check.bean.TodayRecord;
import cn.calrilia.check.db.TodayrecordDao;
import cn.calrilia.check.util.Const;
import cn.calrilia.check.util.PreferencesUtil;
import cn.calrilia.check.util.TimeUtil;
import cn.calrilia.check.view.CameraPreview;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Face enrolment and face check-in, with preview frames made here. */
public class FaceTest extends ServerTestBase {
	/** Where the watermarked image once lay, readable by every app. */
	private static final File BMP = new File("/sdcard/facecheck.bmp");
	private final List<ActivityController<?>> screens = new ArrayList<ActivityController<?>>();

	@Before
	public void frontCamera() {
		Camera.CameraInfo info = new Camera.CameraInfo();
		info.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
		ShadowCamera.addCameraInfo(0, info);
	}

	/**
	 * Ends the camera screens as leaving them does, which stops their drawing threads (these
	 * sleep on the host's clock); ShadowCamera keeps its cameras across tests.
	 */
	@After
	public void noCamera() {
		for (ActivityController<?> screen : screens)
			screen.pause().stop().destroy();
		ShadowCamera.clearCameraInfo();
	}

	private <T extends Activity> T start(Class<T> screen) {
		ActivityController<T> controller = Robolectric.buildActivity(screen).setup();
		screens.add(controller);
		return controller.get();
	}

	/**
	 * An NV21 frame of the camera's preview size: luma bg all over, and over the middle half a
	 * checkerboard of lo and hi (the texture the sharpness check wants); neutral chroma.
	 */
	private static byte[] frame(Camera camera, int bg, int lo, int hi) {
		Camera.Size s = camera.getParameters().getPreviewSize();
		int w = s.width, h = s.height;
		byte[] f = new byte[w * h * 3 / 2];
		Arrays.fill(f, (byte) 128);
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				boolean face = x >= w / 4 && x < 3 * w / 4 && y >= h / 4 && y < 3 * h / 4;
				f[y * w + x] = (byte) (!face ? bg : (x + y) % 2 == 0 ? lo : hi);
			}
		}
		return f;
	}

	private static byte[] clearFace(Camera camera) {
		return frame(camera, 128, 30, 226);
	}

	private static CameraPreview preview(Activity activity) {
		FrameLayout box = activity.findViewById(R.id.camera_preview);
		for (int i = 0; i < box.getChildCount(); i++) {
			if (box.getChildAt(i) instanceof CameraPreview)
				return (CameraPreview) box.getChildAt(i);
		}
		throw new AssertionError("no preview");
	}

	/** The surface comes up (CameraPreview hooks the activity to the camera); returns the camera. */
	private static Camera surfaceCreated(Activity activity) {
		CameraPreview preview = preview(activity);
		for (SurfaceHolder.Callback c : shadowOf(preview).getFakeSurfaceHolder().getCallbacks())
			c.surfaceCreated(preview.getHolder());
		return ReflectionHelpers.getField(activity, "mCamera");
	}

	private static void deliver(Camera camera, byte[] frame, int times) {
		for (int i = 0; i < times; i++)
			shadowOf(camera).invokePreviewCallback(frame);
	}

	@Test
	public void fourClearFramesEnrolTheFace() throws Exception {
		bind();
		nextStarted(); // the tabs, after binding
		RegisterActivity register = start(RegisterActivity.class);
		Camera camera = surfaceCreated(register);
		register.findViewById(R.id.startcheck).performClick();
		// every 20th frame is sampled while registering
		deliver(camera, clearFace(camera), 80);
		waitFor(() -> server.userFlag("1001") == 3);
		assertEquals(WelcomeActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertEquals(1, new PreferencesUtil(RuntimeEnvironment.getApplication()).getInt("user_flag"));
	}

	/** A camera held by another app: opening it fails. */
	@Implements(Camera.class)
	public static class BusyCamera extends ShadowCamera {
		@Implementation
		protected static Camera open(int cameraId) {
			throw new RuntimeException("camera in use");
		}
	}

	@Test
	@Config(shadows = BusyCamera.class)
	public void aCameraThatWontOpenClosesTheEnrolmentScreen() throws Exception {
		bind();
		ActivityController<RegisterActivity> register = Robolectric.buildActivity(RegisterActivity.class).setup();
		assertTrue(register.get().isFinishing());
		register.pause().stop().destroy();
	}

	@Test
	public void aTooDarkFrameShowsLowlightAndIsNotCollected() throws Exception {
		bind();
		RegisterActivity register = start(RegisterActivity.class);
		Camera camera = surfaceCreated(register);
		register.findViewById(R.id.startcheck).performClick();
		deliver(camera, frame(camera, 20, 0, 90), 20);
		assertEquals(register.getString(R.string.lowlight), ShadowToast.getTextOfLatestToast());
		assertEquals(0, ((List<?>) ReflectionHelpers.getField(register, "list")).size());
		// nor shown on the overlay
		assertEquals(0, ((List<?>) ReflectionHelpers.getField(register.findViewById(R.id.draw_view), "bmList")).size());
	}

	@Test
	public void aTrackedFaceChecksIn() throws Exception {
		bind();
		server.setUserFlag("1001", 3);
		new PreferencesUtil(RuntimeEnvironment.getApplication()).putInt("user_flag", 3);
		double lat = Const.lat, lon = Const.lon;
		Const.lat = 39.9087;
		Const.lon = 116.3975;
		try {
			BMP.delete();
			CheckActivity check = start(CheckActivity.class);
			Camera camera = surfaceCreated(check);
			deliver(camera, clearFace(camera), 1);
			check.findViewById(R.id.startcheck).performClick();
			waitFor(check::isFinishing);

			// the server found the hidden position and time in the BMP, else it refuses (1402);
			// the image was made in the app's own folder and is gone once sent
			assertEquals(1, server.checkins().size());
			assertFalse(BMP.exists());
			assertFalse(new File(check.getCacheDir(), "facecheck.bmp").exists());
			assertEquals(1, ((Number) server.checkins().get(0).get("flag")).intValue());
			List<TodayRecord> today = new TodayrecordDao().getRecordList(TimeUtil.getToday(new Date()));
			assertEquals(1, today.size());
			assertEquals(1, today.get(0).flag);
			SoundPool sounds = ReflectionHelpers.getField(check, "soundPool");
			assertTrue(shadowOf(sounds).wasResourcePlayed(R.raw.check_success));
		} finally {
			Const.lat = lat;
			Const.lon = lon;
		}
	}

	@Test
	public void inAutomaticModeATrackedFaceChecksInWithoutTheButton() throws Exception {
		bind();
		server.setUserFlag("1001", 3);
		new PreferencesUtil(RuntimeEnvironment.getApplication()).putBoolean("PRE_KEY_CHECK_BUTTON", true);
		CheckActivity check = start(CheckActivity.class);
		assertEquals(View.GONE, check.findViewById(R.id.startcheck).getVisibility());
		Camera camera = surfaceCreated(check);
		// Robolectric's holder has no Surface, so surfaceChanged stops before it marks the
		// preview ready; mark it as surfaceChanged does on a device
		preview(check).setSafeToTakePicture(true);
		deliver(camera, clearFace(camera), 1);
		waitFor(check::isFinishing);
		assertEquals(1, server.checkins().size());
	}

	@Test
	public void threeRefusedCheckInsPostAComplaint() throws Exception {
		bind(); // not enrolled: the server refuses each check-in (1403)
		CheckActivity check = start(CheckActivity.class);
		Camera camera = surfaceCreated(check);
		View button = check.findViewById(R.id.startcheck);
		for (int i = 0; i < 3; i++) {
			deliver(camera, clearFace(camera), 1);
			button.performClick();
			assertEquals(View.GONE, button.getVisibility());
			waitFor(() -> button.getVisibility() == View.VISIBLE);
		}
		assertEquals(check.getString(R.string.complaint), ((TextView) ShadowAlertDialog.getLatestAlertDialog()
				.findViewById(R.id.check_msg)).getText().toString());
		waitFor(() -> server.complaints().size() == 1);
		assertTrue(check.isFinishing());
		assertEquals(0, server.checkins().size());
		SoundPool sounds = ReflectionHelpers.getField(check, "soundPool");
		assertEquals(3, shadowOf(sounds).getResourcePlaybacks(R.raw.check_failure).size());
	}
}
