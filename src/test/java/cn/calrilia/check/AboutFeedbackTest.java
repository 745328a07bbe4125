package cn.calrilia.check;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Environment;
import android.widget.EditText;

import java.io.File;
import java.util.Arrays;
import java.util.zip.ZipFile;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class AboutFeedbackTest extends ServerTestBase {

	private final Application app = RuntimeEnvironment.getApplication();

	/** Update check without a user (code -1): the latest version gives a toast, an optional one the notification. */
	@Test
	public void theCheckSaysLatestThenNotifiesAnOptionalUpdate() throws Exception {
		AboutActivity about = Robolectric.setupActivity(AboutActivity.class);
		about.findViewById(R.id.morebtn).performClick();
		waitFor(() -> app.getString(R.string.already_last_version).equals(ShadowToast.getTextOfLatestToast()));

		server.setNewestApp(11, false);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		about.findViewById(R.id.morebtn).performClick();
		waitFor(() -> !shadowOf(nm).getAllNotifications().isEmpty());
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals(app.getString(R.string.new_version_to_update) + ":提升识别能力",
				n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertTrue(open.getDataString(), open.getDataString().matches("http://127\\.0\\.0\\.1:\\d+/app/check\\.apk"));
	}

	/**
	 * Update check with a user (code 0): a forced update's dialog starts UpgradeTask; the stand-in's file is no
	 * package of this app, so the retry is offered; once the file carries the app's own package and
	 * signatures, the retry opens the installer on the downloaded file.
	 */
	@Test
	public void aForcedUpdateDownloadsAndChecksTheSignature() throws Exception {
		bind();
		server.setNewestApp(11, true);
		AboutActivity about = Robolectric.setupActivity(AboutActivity.class);
		about.findViewById(R.id.morebtn).performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog forced = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("提升识别能力", shadowOf(forced).getMessage().toString());
		forced.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		String retryMsg = "下载更新失败，是否重试？";
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != forced
				&& retryMsg.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		AlertDialog retry = ShadowAlertDialog.getLatestAlertDialog();
		// downloaded to the app's own folder, not the shared one
		File apk = new File(app.getExternalFilesDir(null), "sssctmp/facecheck_v2_upgrade.apk");
		assertTrue(!new File(Environment.getExternalStorageDirectory(), "sssctmp").exists());
		assertTrue("a file failing the check is deleted", !apk.exists());

		PackageManager pm = app.getPackageManager();
		Signature[] own = { new Signature("0102030405") };
		shadowOf(pm).getInternalMutablePackageInfo(app.getPackageName()).signatures = own;
		PackageInfo archive = new PackageInfo();
		archive.packageName = app.getPackageName();
		archive.signatures = own;
		shadowOf(pm).setPackageArchiveInfo(apk.getAbsolutePath(), archive);
		retry.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		// the tabs' start from bind() is still there: wait for the installer's own
		waitFor(() -> Intent.ACTION_VIEW.equals(shadowOf(app).peekNextStartedActivity().getAction()));
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(apk.getAbsolutePath(), install.getData().getPath());
		try (ZipFile zip = new ZipFile(apk)) {
			assertTrue(zip.getEntry("version.txt") != null);
		}
		assertTrue(about.isFinishing());
	}

	/** Feedback: an empty field is refused; typed advice is stored (code 9), the field cleared, thanks shown. */
	@Test
	public void feedbackIsStoredAndAnEmptyFieldRefused() throws Exception {
		bind();
		FeedBackActivity feedback = Robolectric.setupActivity(FeedBackActivity.class);
		EditText field = (EditText) feedback.findViewById(R.id.feedback);
		feedback.findViewById(R.id.morebtn).performClick();
		assertEquals(app.getString(R.string.feedback_is_null), ShadowToast.getTextOfLatestToast());

		field.setText("打卡很快");
		feedback.findViewById(R.id.morebtn).performClick();
		waitFor(() -> app.getString(R.string.submit_success).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(Arrays.asList("打卡很快"), server.advices());
		assertEquals("", field.getText().toString());
	}
}
