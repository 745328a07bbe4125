package cn.calrilia.check;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.calrilia.check.bean.User;
import cn.calrilia.check.util.PreferencesUtil;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class BindTest extends ServerTestBase {

	private final Application app = RuntimeEnvironment.getApplication();

	/** A first run goes Welcome → guide → Bind; once the guide is done, Welcome goes to Bind. */
	@Test
	public void aFirstRunShowsTheGuideOnceThenTheBindScreen() throws Exception {
		Robolectric.setupActivity(WelcomeActivity.class);
		assertEquals(NavigationActivity.class.getName(), nextStarted().getComponent().getClassName());
		NavigationActivity guide = Robolectric.setupActivity(NavigationActivity.class);
		guide.findViewById(R.id.navigation_start).performClick();
		assertEquals(BindActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertTrue(guide.isFinishing());

		Robolectric.setupActivity(WelcomeActivity.class);
		assertEquals(BindActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	/** Start-up with a user (code 0): an optional update is notified and the app goes on; a forced one holds it. */
	@Test
	public void anOlderVersionIsNotifiedOrForcedToUpdate() throws Exception {
		bind();
		nextStarted();
		new PreferencesUtil(app).putBoolean("PRE_KEY_SHOW_NAVIGATION_V2", true);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		server.setNewestApp(11, false);
		Robolectric.setupActivity(WelcomeActivity.class);
		assertEquals(TabActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertEquals(1, shadowOf(nm).getAllNotifications().size());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		server.setNewestApp(11, true);
		WelcomeActivity welcome = Robolectric.setupActivity(WelcomeActivity.class);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("提升识别能力", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertFalse(welcome.isFinishing());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	/** Asking for a code: an empty phone is stopped on the phone; an unknown tag gets the mapped message. */
	@Test
	public void noCodeIsSentForAnEmptyPhoneOrAnUnknownTag() throws Exception {
		BindActivity bind = Robolectric.setupActivity(BindActivity.class);
		EditText phone = (EditText) bind.findViewById(R.id.mobile_num);
		EditText tag = (EditText) bind.findViewById(R.id.company_name);
		Button send = (Button) bind.findViewById(R.id.send_captcha);
		tag.setText(COMPANY_TAG);
		send.performClick();
		assertEquals(app.getString(R.string.mobile_is_null), ShadowToast.getTextOfLatestToast());

		phone.setText(PHONE);
		tag.setText("nosuch");
		send.performClick();
		waitFor(() -> app.getString(R.string.get_verification_code_1102).equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(send.isEnabled());
		assertNull(server.lastSmsCode(PHONE));
	}

	/** The SMS code binds the phone and opens the tabs; the resend button counts down. */
	@Test
	public void theSmsCodeBindsThePhoneAndOpensTheTabs() throws Exception {
		BindActivity bind = bind();
		assertEquals(TabActivity.class.getName(),
				shadowOf(bind).getNextStartedActivity().getComponent().getClassName());
		PreferencesUtil prefs = new PreferencesUtil(RuntimeEnvironment.getApplication());
		assertEquals("1001", User.getInstance(prefs).user_id);
		assertEquals(PHONE, prefs.getString("PRE_KEY_PHONE_NUM"));
		assertEquals(0, prefs.getInt("user_flag"));

		Button send = (Button) bind.findViewById(R.id.send_captcha);
		assertFalse(send.isEnabled());
		assertTrue(send.getText().toString().endsWith(app.getString(R.string.count_down_resend)));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		assertTrue(send.isEnabled());
	}

	/** A finger's tap: unlike performClick(), it respects the view's clickability. */
	private static void tap(View v) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Before a code is typed the bind button does nothing; a wrong code gets the mapped message, no user. */
	@Test
	public void aWrongCodeIsRefused() throws Exception {
		BindActivity bind = Robolectric.setupActivity(BindActivity.class);
		((EditText) bind.findViewById(R.id.mobile_num)).setText(PHONE);
		((EditText) bind.findViewById(R.id.company_name)).setText(COMPANY_TAG);
		bind.findViewById(R.id.send_captcha).performClick();
		waitFor(() -> server.lastSmsCode(PHONE) != null);
		tap(bind.findViewById(R.id.btn_bind));
		assertEquals(-1, new PreferencesUtil(app).getInt("PRE_KEY_verification_code"));
		int wrong = (Integer.parseInt(server.lastSmsCode(PHONE)) + 1) % 1000000;
		((EditText) bind.findViewById(R.id.captcha)).setText(String.valueOf(wrong));
		tap(bind.findViewById(R.id.btn_bind));
		waitFor(() -> app.getString(R.string.app_binding_1204).equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(User.isEmpty(new PreferencesUtil(app)));
		assertFalse(bind.isFinishing());

		// a code too long for a number gets the same message, without a request
		ShadowToast.reset();
		((EditText) bind.findViewById(R.id.captcha)).setText("99999999999");
		tap(bind.findViewById(R.id.btn_bind));
		assertEquals(app.getString(R.string.app_binding_1204), ShadowToast.getTextOfLatestToast());
		assertEquals(wrong, new PreferencesUtil(app).getInt("PRE_KEY_verification_code"));
	}
}
