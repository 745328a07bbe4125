package cn.calrilia.check;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;
import android.view.ViewGroup;
import android.widget.ListView;

import cn.calrilia.check.bean.Message;
import cn.calrilia.check.bean.Note;
import cn.calrilia.check.bean.Notification;
import cn.calrilia.check.bean.Person;
import cn.calrilia.check.bean.Record;
import cn.calrilia.check.bean.Rule;
import cn.calrilia.check.bean.TodayRecord;
import cn.calrilia.check.bean.User;
import cn.calrilia.check.db.MessageDao;
import cn.calrilia.check.db.NoteDao;
import cn.calrilia.check.db.NotificationDao;
import cn.calrilia.check.db.PersonDao;
import cn.calrilia.check.db.RecordDao;
import cn.calrilia.check.db.TodayrecordDao;
import cn.calrilia.check.util.PreferencesUtil;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.security.Permission;
import java.util.Collections;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Unbinding and the head photo. */
public class UserInfoTest extends ServerTestBase {

	/**
	 * One day for saving rows and for the date queries in rows(), so every saved row falls inside
	 * the range that is counted.
	 */
	private static final String DAY = "20250102";

	/** Lets a test outlive App.exit(), which ends the process after unbinding. */
	private static class NoExit extends SecurityManager {
		/**
		 * The permission checks do nothing, so with this manager in place everything except
		 * exiting goes on as before.
		 */
		@Override
		public void checkPermission(Permission perm) {
		}

		@Override
		public void checkPermission(Permission perm, Object context) {
		}

		@Override
		public void checkExit(int status) {
			// The exception comes back out of the click that confirms the unbind, where the test
			// catches it.
			throw new SecurityException("exit " + status);
		}
	}

	/**
	 * Sums the rows of six tables; the note for DAY counts as one or zero, so with one row saved
	 * in each table the total is 6.
	 */
	private static int rows() {
		return new MessageDao().getMessageList().size() + new NotificationDao().getNotifyList().size()
				+ new TodayrecordDao().getRecordList(DAY).size() + (new NoteDao().getNoteByDate(DAY) == null ? 0 : 1)
				+ new RecordDao().getRecordList(DAY, DAY).size() + new PersonDao().getPersonList().size();
	}

	private PreferencesUtil boundAndPassed() throws Exception {
		bind();
		Application app = RuntimeEnvironment.getApplication();
		// Empties the started-activity queue filled by binding, so a later nextStarted() sees only
		// what the test itself causes.
		while (shadowOf(app).getNextStartedActivity() != null)
			;
		server.setUserFlag("1001", 3);
		PreferencesUtil prefs = new PreferencesUtil(app);
		prefs.putInt("user_flag", 3);
		return prefs;
	}

	@Test
	public void unbindLeavesNoUserNoRowsAndOpensTheGuide() throws Exception {
		PreferencesUtil prefs = boundAndPassed();
		new MessageDao().save(new Message(0, "t", "c", "m", 1));
		new NotificationDao().save(new Notification(0, "09:00", 1, 1, 1));
		new TodayrecordDao().save(new TodayRecord(0, DAY, "09:00", "here", 1));
		new NoteDao().save(new Note(0, DAY, "n"));
		new RecordDao().saveList(Collections.singletonList(new Record(0, DAY, "[]", 1)));
		new PersonDao().saveList(Collections.singletonList(new Person(0, "张伟", "研发部", "[]", "", "", "zhangwei", "zw", "[]")));
		assertEquals(6, rows());

		UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
		ViewGroup screen = (ViewGroup) info.findViewById(R.id.userinfo_list).getParent();
		// Clicks the screen's last view, which opens the confirmation dialog that is read next.
		screen.getChildAt(screen.getChildCount() - 1).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Set only around the confirming click and cleared in finally, so no later code runs with
		// exits refused.
		System.setSecurityManager(new NoExit());
		try {
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
		} catch (SecurityException e) {
			// App.exit()
		} finally {
			System.setSecurityManager(null);
		}
		assertTrue(User.isEmpty(prefs));
		assertTrue(Rule.isEmpty(prefs));
		assertEquals(-1, prefs.getInt("PRE_KEY_verification_code"));
		assertEquals(0, rows());
		assertEquals(NavigationActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertTrue(info.isFinishing());
	}

	@Test
	public void aCroppedPhotoIsUploadedStoredAndReloaded() throws Exception {
		PreferencesUtil prefs = boundAndPassed();
		// A picture that is not square, so a square result can only come from the crop.
		Uri picked = picture(80, 60, 0xcc6633);

		// row 0 of a passed user picks from the gallery, whose result opens the crop screen
		UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
		ListView rows = (ListView) info.findViewById(R.id.userinfo_list);
		// A null view is enough here: the click is matched by position 0.
		rows.performItemClick(null, 0, 0);
		Intent pick = shadowOf(info).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// Returns the file as the gallery's answer; ShadowGallery then decodes its real pixels.
		shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
		Intent head = nextStarted();
		assertEquals(UserHeadActivity.class.getName(), head.getComponent().getClassName());

		UserHeadActivity crop = Robolectric.buildActivity(UserHeadActivity.class, head).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		crop.findViewById(R.id.morebtn).performClick();
		// The stored image stays empty until the server has answered the upload.
		waitFor(() -> User.getInstance(prefs).image.length() > 0);
		String sent = server.userImage("1001");
		assertEquals(sent, User.getInstance(prefs).image);
		// the picked picture, cropped square
		BufferedImage png = ImageIO.read(new ByteArrayInputStream(Base64.decode(sent, Base64.DEFAULT)));
		assertEquals(png.getWidth(), png.getHeight());
		// getRGB returns ARGB, so the opaque colour carries 0xff in its top byte; the picture is
		// one colour, so the centre pixel stands for every pixel.
		assertEquals(0xffcc6633, png.getRGB(png.getWidth() / 2, png.getHeight() / 2));
		assertEquals(UserInfoActivity.class.getName(), nextStarted().getComponent().getClassName());
		boolean reload = false;
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())
			reload |= "RELOAD_USER_LAYOUT".equals(i.getAction());
		assertTrue(reload);
	}
}
