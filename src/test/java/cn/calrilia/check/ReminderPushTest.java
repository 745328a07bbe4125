/*
 * Drives check reminders and push messages through the real screens under Robolectric, with
 * waitFor idling the main looper so that posted work runs. A reminder set in the time dialog
 * becomes a daily repeating alarm, which is fired once on a faked Friday and once on a faked
 * Saturday. A push broadcast becomes a notification, a stored message, and a list row that is
 * opened, marked read and swiped away. A rule-update push opens WelcomeActivity and leaves no
 * stored message. today() fakes the weekday by changing the JVM-wide default time zone, so each
 * test that calls it restores the zone in finally.
 */
package cn.calrilia.check;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import cn.calrilia.check.db.MessageDao;
import cn.jpush.android.api.JPushInterface;

import com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.contextualundo.ContextualUndoAdapter;

import java.time.Duration;
import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.util.DataSource;

/** Check reminders and push messages. */
public class ReminderPushTest extends ServerTestBase {

	private final Application app = RuntimeEnvironment.getApplication();
	private final ShadowNotificationManager notifications =
			shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

	/**
	 * Builds the broadcast JPush would deliver, with the message JSON in EXTRA_MESSAGE.
	 */
	private static Intent push(String json) {
		return new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).putExtra(JPushInterface.EXTRA_MESSAGE, json);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * Makes it noon on the next given day of the week (Calendar.MONDAY...) for the app, which
	 * reads the day from the wall clock in the default time zone: a zone with the offset that
	 * takes the real time there. Returns the zone it replaced.
	 */
	private static TimeZone today(int dayOfWeek) {
		// Worked example: at Wednesday 10:20 UTC, noon becomes Friday 12:20 UTC, 50 hours later,
		// so the offset is +50h. After noon, the offset can be negative (Friday 15:00 UTC gives
		// -3h). Minutes are kept, so the clock reads 12 and the current minutes. At most a week
		// apart, so the offset fits an int.
		long now = System.currentTimeMillis();
		Calendar noon = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		noon.setTimeInMillis(now);
		noon.set(Calendar.HOUR_OF_DAY, 12);
		while (noon.get(Calendar.DAY_OF_WEEK) != dayOfWeek) {
			noon.add(Calendar.DATE, 1);
		}
		TimeZone was = TimeZone.getDefault();
		// A SimpleTimeZone with only a raw offset has no daylight saving to move the result.
		TimeZone.setDefault(new SimpleTimeZone((int) (noon.getTimeInMillis() - now), "test"));
		return was;
	}

	@Test
	public void aReminderFiresOnWorkingDaysOnly() throws Exception {
		bind();
		NotificationListActivity screen = Robolectric.setupActivity(NotificationListActivity.class);
		screen.findViewById(R.id.morebtn).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		TimePicker picker = (TimePicker) dialog.findViewById(R.id.timePicker1);
		picker.setCurrentHour(8);
		picker.setCurrentMinute(5);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idles the looper once, so the dialog's work and the list refresh run.
		waitFor(() -> true);
		ListView list = (ListView) screen.findViewById(R.id.notify_list);
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals("08:05", text(list.getChildAt(0), R.id.item));

		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		// Takes the first scheduled alarm to be the reminder just set.
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getScheduledAlarms().get(0);
		assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
		// The reminder plays the device's notification sound: give the stand-in device one.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Settings.System.DEFAULT_NOTIFICATION_URI),
				new ShadowMediaPlayer.MediaInfo());
		TimeZone zone = today(Calendar.FRIDAY);
		try {
			alarms.fireAlarm(alarm);
			waitFor(() -> notifications.size() == 1);
			assertEquals(app.getString(R.string.check_notify_msg),
					shadowOf(notifications.getAllNotifications().get(0)).getContentText());
			((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
			// The Friday notification was cancelled above, so the count below holds only what
			// Saturday's firing posts.
			today(Calendar.SATURDAY);
			alarms.fireAlarm(alarms.getScheduledAlarms().get(0)); // the next day's
			waitFor(() -> true);
			assertEquals(0, notifications.size());
		} finally {
			// Later tests read the default zone, so the saved one is put back even on failure.
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void aPushIsStoredListedReadAndDeleted() throws Exception {
		app.sendBroadcast(push("{\"title\":\"Rules\",\"content\":\"New hours from Monday\"}"));
		waitFor(() -> notifications.size() == 1);
		assertEquals("Rules", shadowOf(notifications.getAllNotifications().get(0)).getContentText());

		PushMessageListActivity screen = Robolectric.setupActivity(PushMessageListActivity.class);
		waitFor(() -> true);
		ListView list = (ListView) screen.findViewById(R.id.push_message_list);
		View row = list.getChildAt(0);
		assertEquals("Rules", text(row, R.id.msg_title));
		assertEquals(View.VISIBLE, row.findViewById(R.id.msg_flag).getVisibility());

		list.performItemClick(row, 0, 0);
		// Robolectric records the started activity instead of launching it, so the detail screen
		// is built from that intent.
		Intent open = shadowOf(screen).getNextStartedActivityForResult().intent;
		PushMessageDetailActivity detail = Robolectric.buildActivity(PushMessageDetailActivity.class, open).setup().get();
		assertEquals("New hours from Monday", text(detail.getWindow().getDecorView(), R.id.msg_content));
		// Opening the detail marks the message read and clears its notification.
		assertEquals(0, new MessageDao().getUnreadCount());
		assertEquals(0, notifications.size());
		// Returning a result makes the list reload, so the unread flag goes.
		shadowOf(screen).receiveResult(open, Activity.RESULT_CANCELED, null);
		waitFor(() -> true);
		assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.msg_flag).getVisibility());

		ContextualUndoAdapter undo = (ContextualUndoAdapter) list.getAdapter();
		undo.swipeViewAtPosition(0);
		// Lets the swipe animation finish; the deletion is only committed by removePendingItem.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		undo.removePendingItem();
		assertTrue(new MessageDao().getMessageList().isEmpty());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.no_msg).getVisibility());
	}

	@Test
	public void aRuleUpdatePushRestartsTheApp() throws Exception {
		bind();
		Robolectric.setupActivity(MainActivity.class);
		waitFor(() -> true);
		// Drains the activities MainActivity started, so nextStarted sees only the one the push
		// causes.
		while (shadowOf(app).getNextStartedActivity() != null) {
		}
		app.sendBroadcast(push("{\"serverupdate\":\"PUSH_UPDATE_RULE\"}"));
		assertEquals(WelcomeActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertEquals(0, new MessageDao().getMessageList().size());
	}
}
