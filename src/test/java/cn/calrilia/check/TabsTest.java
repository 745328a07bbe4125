package cn.calrilia.check;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Switch;

import cn.calrilia.check.util.PreferencesUtil;
import cn.calrilia.check.view.BadgeView;
import cn.calrilia.check.view.ServiceAdapter;
import cn.jpush.android.api.JPushInterface;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.FeatureFlagsImpl;
import com.android.sdksandbox.flags.Flags;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * TabActivity and its tab screens. Two gaps of Robolectric, not of the app, keep
 * LocalActivityManager from running there; see tabsRun() and ShadowTabGroup.
 */
@Config(shadows = TabsTest.ShadowTabGroup.class)
public class TabsTest extends ServerTestBase {

	/**
	 * Robolectric's ShadowActivityGroup answers getCurrentActivity() from a field that only a test
	 * sets; the framework asks the group's LocalActivityManager, as this does.
	 */
	@Implements(ActivityGroup.class)
	public static class ShadowTabGroup extends ShadowActivityGroup {
		@RealObject ActivityGroup group;

		@Implementation
		protected Activity getCurrentActivity() {
			return group.getLocalActivityManager().getCurrentActivity();
		}
	}

	/**
	 * LocalActivityManager launches its children through ActivityThread.performLaunchActivity,
	 * which on API 35 asks, under the sdk-sandbox flag sandbox_activity_sdk_based_context, whether
	 * the intent is an SDK-sandbox activity, through the thread's system context. Robolectric's
	 * ActivityThread has none (NullPointerException). The flag only serves the SDK sandbox, so it is
	 * turned off through the platform's own test double for the flags.
	 */
	@Before
	public void tabsRun() {
		FakeFeatureFlagsImpl flags = new FakeFeatureFlagsImpl(new FeatureFlagsImpl());
		flags.setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
		ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", flags);
	}

	private TabActivity tabs() throws Exception {
		bind();
		return open();
	}

	private TabActivity open() throws Exception {
		TabActivity tabs = Robolectric.buildActivity(TabActivity.class).setup().get();
		waitFor(() -> true);
		while (shadowOf(tabs).getNextStartedActivityForResult() != null) {
		}
		return tabs;
	}

	/** Clicks a tab and checks that its screen is the current child and the only one shown. */
	private Activity show(TabActivity tabs, int tab, Class<?> screen) throws Exception {
		tabs.findViewById(tab).performClick();
		waitFor(() -> true);
		Activity current = tabs.getCurrentActivity();
		assertEquals(screen, current.getClass());
		LinearLayout subview = (LinearLayout) tabs.findViewById(R.id.subview);
		for (int i = 0; i < subview.getChildCount(); i++) {
			View child = subview.getChildAt(i);
			assertEquals(child == current.getWindow().getDecorView(), child.getVisibility() == View.VISIBLE);
		}
		return current;
	}

	private static void tapRow(Activity screen, int list, int row, Class<?> opens) throws Exception {
		ListView view = (ListView) screen.findViewById(list);
		view.performItemClick(view.getChildAt(row), row, row);
		assertEquals(opens.getName(), nextStarted().getComponent().getClassName());
	}

	/** The hosted home and address book show what the server sent them, as each screen asks with the phone's IMEI. */
	@Test
	public void eachTabShowsItsScreen() throws Exception {
		BindActivity bind = bind();
		server.setUserFlag("1001", 3);
		HomeTest.checkIn(bind, "东门");
		onWifi();
		TabActivity tabs = open();
		Activity home = tabs.getCurrentActivity();
		assertEquals(MainActivity.class, home.getClass());
		ListView today = ((PullToRefreshListView) home.findViewById(R.id.today_check_record_list)).getRefreshableView();
		waitFor(() -> today.getCount() - today.getHeaderViewsCount() - today.getFooterViewsCount() == 1);
		Activity book = show(tabs, R.id.tab_address_book, AddressBookActivity.class);
		waitFor(() -> ((ListView) book.findViewById(R.id.address_list)).getAdapter().getCount() == 5);
		Activity service = show(tabs, R.id.tab_message, ServiceActivity.class);
		tapRow(service, R.id.service_list, 0, PushMessageListActivity.class);
		tapRow(service, R.id.service_list, 1, NotificationListActivity.class);
		tapRow(service, R.id.service_list, 2, FeedBackActivity.class);
		Activity setting = show(tabs, R.id.tab_setting, SettingActivity.class);
		tapRow(setting, R.id.setting_list, 1, UserInfoActivity.class);
		tapRow(setting, R.id.setting_list, 3, AboutActivity.class);
		// Back to the first tab: the same screen is shown again, not a second one.
		assertSame(home, show(tabs, R.id.tab_check, MainActivity.class));
		assertEquals(4, ((LinearLayout) tabs.findViewById(R.id.subview)).getChildCount());
	}

	@Test
	public void theDakaTabOpensTheCheckOnlyForAPassedFace() throws Exception {
		TabActivity tabs = tabs();
		PreferencesUtil prefs = new PreferencesUtil(tabs);
		int[] toasts = { R.string.user_flag_init, R.string.user_flag_register, R.string.user_flag_unpass };
		for (int flag = 0; flag < 3; flag++) {
			prefs.putInt("user_flag", flag);
			tabs.findViewById(R.id.tab_daka).performClick();
			assertEquals(tabs.getString(toasts[flag]), ShadowToast.getTextOfLatestToast());
			assertEquals(null, shadowOf(tabs).getNextStartedActivityForResult());
		}
		prefs.putInt("user_flag", 3);
		tabs.findViewById(R.id.tab_daka).performClick();
		Intent check = shadowOf(tabs).getNextStartedActivityForResult().intent;
		assertEquals(CheckActivity.class.getName(), check.getComponent().getClassName());
		// Without a network the tab only says so.
		shadowOf((ConnectivityManager) tabs.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		tabs.findViewById(R.id.tab_daka).performClick();
		assertEquals(tabs.getString(R.string.neterror1), ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(tabs).getNextStartedActivityForResult());
	}

	@Test
	public void theSettingsSwitchesStoreTheCheckModeAndThePush() throws Exception {
		TabActivity tabs = tabs();
		Activity setting = show(tabs, R.id.tab_setting, SettingActivity.class);
		ListView list = (ListView) setting.findViewById(R.id.setting_list);
		Switch mode = (Switch) list.getChildAt(0).findViewById(R.id.setting_item_switch);
		Switch push = (Switch) list.getChildAt(2).findViewById(R.id.setting_item_switch);
		assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.setting_item_switch).getVisibility());
		assertFalse(mode.isChecked());
		assertTrue(push.isChecked());
		PreferencesUtil prefs = new PreferencesUtil(tabs);
		mode.performClick();
		assertTrue(prefs.getBoolean("PRE_KEY_CHECK_BUTTON", false));
		push.performClick();
		assertFalse(prefs.getBoolean("PRE_KEY_PUSH", true));
		assertTrue((Boolean) ReflectionHelpers.getStaticField(JPushInterface.class, "stopped"));
		push.performClick();
		assertTrue(prefs.getBoolean("PRE_KEY_PUSH", false));
		assertFalse((Boolean) ReflectionHelpers.getStaticField(JPushInterface.class, "stopped"));
	}

	@Test
	public void anUnreadMessageShowsOnTheServicesBadgeAndTheTabBar() throws Exception {
		TabActivity tabs = tabs();
		View tabBadge = tabs.findViewById(R.id.icon_message_exit);
		assertEquals(View.GONE, tabBadge.getVisibility());
		Intent push = new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED)
				.putExtra(JPushInterface.EXTRA_MESSAGE, "{\"title\":\"t\",\"content\":\"c\"}");
		tabs.sendBroadcast(push);
		waitFor(() -> tabBadge.getVisibility() == View.VISIBLE);
		Activity service = show(tabs, R.id.tab_message, ServiceActivity.class);
		ListView list = (ListView) service.findViewById(R.id.service_list);
		BadgeView badge = ((ServiceAdapter) list.getAdapter()).getBadgeView(0);
		assertEquals(View.VISIBLE, badge.getVisibility());
		assertEquals("1", badge.getText().toString());

		// rows swap places as the list scrolls: the count stays on the first row
		ServiceAdapter adapter = (ServiceAdapter) list.getAdapter();
		View first = adapter.getView(0, null, list), second = adapter.getView(1, null, list);
		adapter.getView(1, first, list);
		adapter.getView(0, second, list);
		assertEquals(View.GONE, badgeIn(first).getVisibility());
		assertEquals(View.VISIBLE, badgeIn(second).getVisibility());
	}

	private static BadgeView badgeIn(View row) {
		if (row instanceof BadgeView)
			return (BadgeView) row;
		for (int i = 0; row instanceof ViewGroup && i < ((ViewGroup) row).getChildCount(); i++) {
			BadgeView found = badgeIn(((ViewGroup) row).getChildAt(i));
			if (found != null)
				return found;
		}
		return null;
	}
}
