/*
 * Tests the check-in history screen with its calendar. A check-in posted through HomeTest.checkIn
 * reaches the local records after the no-record placeholder is clicked to sync; tapping a day cell
 * then shows a popup listing that day's check-ins, or a placeholder line. A second test moves the
 * stored last sync date back a day and checks that the resync replaces that day's rows rather than
 * adding to them. showDay gives the calendar a real layout, climbs from today's cell to its
 * MonthView and clicks the wanted day; cell finds cells by a depth-first walk of the view tree.
 */
package cn.calrilia.check;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;

import cn.calrilia.check.db.RecordDao;
import cn.calrilia.check.util.PreferencesUtil;
import cn.calrilia.check.util.TimeUtil;
import cn.calrilia.check.view.timessquare.CalendarPickerView;

import com.squareup.timessquare.CalendarCellView;
import com.squareup.timessquare.MonthView;

import java.util.ArrayList;
import java.util.Calendar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class HistoryTest extends ServerTestBase {

	@Test
	public void aSyncBringsTheDaysAndADayShowsItsCheckInsOrThePlaceholder() throws Exception {
		BindActivity bind = bind();
		// Flag 3 marks the user as enrolled on the server, which checkIn requires.
		server.setUserFlag("1001", 3);
		HomeTest.checkIn(bind, "东门");
		CheckHistoryActivity history = Robolectric.buildActivity(CheckHistoryActivity.class).setup().get();
		CalendarPickerView calendar = (CalendarPickerView) history.findViewById(R.id.calendar_view);
		View noRecord = history.findViewById(R.id.no_record);
		assertEquals(View.VISIBLE, noRecord.getVisibility());
		// Clicking the placeholder starts the sync; the calendar only becomes visible once the
		// data has come in.
		noRecord.performClick();
		waitFor(() -> calendar.getVisibility() == View.VISIBLE);

		int today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
		PopupWindow pop = showDay(calendar, today);
		// the synced day is marked
		assertTrue(cell(calendar, null).getDayOfMonthTextView().getText() instanceof Spanned);
		ListView list = (ListView) pop.getContentView().findViewById(R.id.historylist);
		assertEquals(1, list.getCount());
		assertTrue(list.getItemAtPosition(0).toString().endsWith(" 东门"));
		ArrayList<View> close = new ArrayList<View>();
		pop.getContentView().findViewsWithText(close, history.getString(R.string.close), View.FIND_VIEWS_WITH_TEXT);
		close.get(0).performClick();
		assertFalse(pop.isShowing());

		// Another day of this month that has no check-in: day 1, or day 2 when today is the 1st,
		// so it is never today.
		pop = showDay(calendar, today == 1 ? 2 : 1);
		list = (ListView) pop.getContentView().findViewById(R.id.historylist);
		assertEquals("无打卡记录", list.getItemAtPosition(0).toString());
	}

	/** A visit on a later day syncs from the last sync date: the days since then are replaced, not doubled. */
	@Test
	public void anIncrementalSyncLeavesOneRowADay() throws Exception {
		BindActivity bind = bind();
		server.setUserFlag("1001", 3);
		HomeTest.checkIn(bind, "东门");
		// One day of milliseconds before now; moving the server's stored check-in to that day
		// makes the first sync store it under yesterday.
		String yesterday = TimeUtil.getToday(System.currentTimeMillis() - 86400000L);
		server.checkins().get(0).put("day", yesterday);
		CheckHistoryActivity history = Robolectric.buildActivity(CheckHistoryActivity.class).setup().get();
		history.findViewById(R.id.no_record).performClick();
		RecordDao records = new RecordDao();
		waitFor(() -> records.getRecordList(yesterday, yesterday).size() == 1);

		// as if that full sync had been yesterday's
		PreferencesUtil prefs = new PreferencesUtil(RuntimeEnvironment.getApplication());
		// With the last sync date set to yesterday, the next screen syncs from yesterday on and so
		// fetches that day's check-in a second time.
		prefs.putString("LAST_SYNC_TIME_KEY", yesterday);
		Robolectric.buildActivity(CheckHistoryActivity.class).setup();
		// The key changes only once the new sync has stored its date, and only then is the row
		// count meaningful.
		waitFor(() -> !yesterday.equals(prefs.getString("LAST_SYNC_TIME_KEY")));
		assertEquals(1, records.getRecordList(yesterday, yesterday).size());
	}

	/** Taps the cell of this day of the current month, as a user does, and returns the popup it shows. */
	private static PopupWindow showDay(CalendarPickerView calendar, int dayOfMonth) {
		// A fixed 1080 by 1920 measure and layout give the calendar sized children before the
		// search and the click.
		calendar.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
		calendar.layout(0, 0, 1080, 1920);
		View month = cell(calendar, null);
		// Climbs from today's cell to its MonthView, so the search by day number stays inside the
		// month that holds today.
		while (!(month instanceof MonthView))
			month = (View) month.getParent();
		CalendarCellView cell = cell(month, "" + dayOfMonth);
		PopupWindow before = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		cell.performClick();
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// A popup different from the one before the click proves that this click opened it.
		assertTrue(pop != before && pop.isShowing());
		return pop;
	}

	/** Today's cell (day null), or the cell of the current month showing this day number. */
	private static CalendarCellView cell(View v, String day) {
		if (v instanceof CalendarCellView) {
			CalendarCellView c = (CalendarCellView) v;
			// With a day number, only cells of the current month match, so a neighbouring month's
			// cell showing the same number is skipped.
			boolean match = day == null ? c.isToday()
					: c.isCurrentMonth() && day.equals(c.getDayOfMonthTextView().getText().toString());
			return match ? c : null;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				CalendarCellView found = cell(((ViewGroup) v).getChildAt(i), day);
				// The first match in depth-first order is returned; a null from a child keeps the
				// search going.
				if (found != null)
					return found;
			}
		}
		return null;
	}
}
