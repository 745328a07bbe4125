/*
 * Hosts the app's tabs as an ActivityGroup. Each tab starts its child activity through the
 * LocalActivityManager, shows that activity's decor view inside subview and hides the other views.
 * Views are cached in viewList so a view returned again is shown instead of being added twice. The
 * daka tab instead launches CheckActivity for a result, but only with a network connection and a
 * USER_FLAG_PASS user; its result returns to the check tab and refreshes MainActivity. A receiver
 * registered in onCreate and unregistered in onDestroy keeps the unread-message badge matched to
 * MessageDao.
 */
package cn.calrilia.check;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.calrilia.check.db.MessageDao;
import cn.calrilia.check.util.Const;
import cn.calrilia.check.util.ToastUtil;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class TabActivity extends ActivityGroup implements View.OnClickListener {

	public static final String TAB_CHECK = "TAB_CHECK";
	public static final String TAB_ADDRESS_BOOK = "TAB_ADDRESS_BOOK";
	public static final String TAB_MESSAGE = "TAB_MESSAGE";
	public static final String TAB_DAKA = "TAB_DAKA";
	public static final String TAB_SETTING = "TAB_SETTING";

	private LinearLayout subview;

	private RelativeLayout tab_check;
	private RelativeLayout tab_address_book;
	private RelativeLayout tab_message;
	private RelativeLayout tab_daka;
	private RelativeLayout tab_setting;

	private ImageView icon_check;
	private ImageView icon_address_book;
	private ImageView icon_message;
	private ImageView icon_daka;
	private ImageView icon_setting;
	private TextView icon_message_exit;

	private View view;

	private List<View> viewList = null;

	/**
	 * On TAB_PUSH_MESSAGE_NOTIFY the unread count is re-read from MessageDao. The badge is visible
	 * only when that count is above zero.
	 */
	private BroadcastReceiver myReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("TAB_PUSH_MESSAGE_NOTIFY".equals(action)) {
				MessageDao dao = new MessageDao();
				int unReadMsgCount = dao.getUnreadCount();
				if (unReadMsgCount > 0) {
					icon_message_exit.setVisibility(View.VISIBLE);
				} else {
					icon_message_exit.setVisibility(View.GONE);
				}
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_tab);

		viewList = new ArrayList<View>();

		findViews();
		setListener();

		IntentFilter filter = new IntentFilter();
		filter.addAction("TAB_PUSH_MESSAGE_NOTIFY");
		registerReceiver(myReceiver, filter);

		setCurrentTab(TAB_CHECK);
		addView(TAB_CHECK, MainActivity.class);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void findViews() {
		subview = (LinearLayout) findViewById(R.id.subview);
		tab_check = (RelativeLayout) findViewById(R.id.tab_check);
		tab_address_book = (RelativeLayout) findViewById(R.id.tab_address_book);
		tab_daka = (RelativeLayout) findViewById(R.id.tab_daka);
		tab_message = (RelativeLayout) findViewById(R.id.tab_message);
		tab_setting = (RelativeLayout) findViewById(R.id.tab_setting);
		icon_check = (ImageView) findViewById(R.id.icon_check);
		icon_address_book = (ImageView) findViewById(R.id.icon_address_book);
		icon_daka = (ImageView) findViewById(R.id.icon_daka);
		icon_message = (ImageView) findViewById(R.id.icon_message);
		icon_setting = (ImageView) findViewById(R.id.icon_setting);
		icon_message_exit = (TextView) findViewById(R.id.icon_message_exit);
		// Sets the initial badge state using the same rule as the receiver.
		MessageDao dao = new MessageDao();
		int unReadMsgCount = dao.getUnreadCount();
		if (unReadMsgCount > 0) {
			icon_message_exit.setVisibility(View.VISIBLE);
		} else {
			icon_message_exit.setVisibility(View.GONE);
		}
	}

	private void setListener() {
		tab_check.setOnClickListener(this);
		tab_address_book.setOnClickListener(this);
		tab_daka.setOnClickListener(this);
		tab_message.setOnClickListener(this);
		tab_setting.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Any toast still showing is cancelled before switching tabs.
		ToastUtil.cancelToast();
		int id = v.getId();
		switch (id) {
		case R.id.tab_check:
			setCurrentTab(TAB_CHECK);
			addView(TAB_CHECK, MainActivity.class);
			break;
		case R.id.tab_address_book:
			setCurrentTab(TAB_ADDRESS_BOOK);
			addView(TAB_ADDRESS_BOOK, AddressBookActivity.class);
			break;
		case R.id.tab_daka:
			// The daka tab requires a network connection and a user flag of USER_FLAG_PASS. The
			// other known flags only show their message and leave the current tab as it was. A
			// passed user gets CheckActivity with request code 0, which onActivityResult handles.
			if (!App.getInstance().isNetEnable()) {
				showToast(R.color.theme_red,R.string.neterror1);
				break;
			}
			switch (getUserFlag()) {
			case Const.USER_FLAG_INIT:
				showToast(R.color.theme_red,R.string.user_flag_init);
				break;
			case Const.USER_FLAG_REGISTER:
				showToast(R.color.theme_red,R.string.user_flag_register);
				break;
			case Const.USER_FLAG_UNPASS:
				showToast(R.color.theme_red,R.string.user_flag_unpass);
				break;
			case Const.USER_FLAG_PASS:
				setCurrentTab(TAB_DAKA);
				nextActivityForCode(CheckActivity.class, 0);
				break;
			default:
				break;
			}
			break;
		case R.id.tab_message:
			setCurrentTab(TAB_MESSAGE);
			addView(TAB_MESSAGE, ServiceActivity.class);
			break;
		case R.id.tab_setting:
			setCurrentTab(TAB_SETTING);
			addView(TAB_SETTING, SettingActivity.class);
			break;

		default:
			break;
		}
	}

	/**
	 * Highlights the chosen tab by substring match against each constant. The matching tab gets
	 * tab_background and its press icon; the others get tab_background_select and their plain
	 * icon. The daka tab's background and icon are not changed here.
	 */
	public void setCurrentTab(String tab) {
		setCurrentTab(tab, TAB_CHECK, tab_check);
		setCurrentTab(tab, TAB_ADDRESS_BOOK, tab_address_book);
		setCurrentTab(tab, TAB_MESSAGE, tab_message);
		setCurrentTab(tab, TAB_SETTING, tab_setting);

		if (tab.indexOf(TAB_CHECK) >= 0) {
			icon_check.setImageResource(R.drawable.tab_check_press);
		} else {
			icon_check.setImageResource(R.drawable.tab_check);
		}

		if (tab.indexOf(TAB_ADDRESS_BOOK) >= 0) {
			icon_address_book.setImageResource(R.drawable.tab_address_book_press);
		} else {
			icon_address_book.setImageResource(R.drawable.tab_address_book);
		}

		if (tab.indexOf(TAB_MESSAGE) >= 0) {
			icon_message.setImageResource(R.drawable.tab_service_press);
		} else {
			icon_message.setImageResource(R.drawable.tab_service);
		}


		if (tab.indexOf(TAB_SETTING) >= 0) {
			icon_setting.setImageResource(R.drawable.tab_setting_press);
		} else {
			icon_setting.setImageResource(R.drawable.tab_setting);
		}

	}

	private void setCurrentTab(String tab, String TAB_Const, View tabView) {
		if (tab.indexOf(TAB_Const) >= 0) {
			tabView.setBackgroundColor(getResources().getColor(
					R.color.tab_background));
		} else {
			tabView.setBackgroundColor(getResources().getColor(
					R.color.tab_background_select));
		}
	}

	/**
	 * Starts the child activity for id, or brings it forward, and shows its decor view. Each
	 * cached view equal to that view is made visible and every other cached view is hidden. If
	 * none matched, the view is appended to subview at full size and cached. For example, opening
	 * check and then address book hides the check view and appends the address book view, leaving
	 * two cached views. If the manager returns the same decor view when check is tapped again, the
	 * first view is re-shown rather than added.
	 */
	public void addView(String id, Class<?> cls) {
		boolean flag = false;
		LocalActivityManager localActivityManager = getLocalActivityManager();
		// Without a manager, only an error toast is shown.
		if (null == localActivityManager) {
			Toast.makeText(getApplicationContext(), R.string.addviewerror,
					Toast.LENGTH_SHORT).show();
		} else {
			view = localActivityManager
					.startActivity(id,
							new Intent(TabActivity.this, cls)
									.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT))
					.getDecorView();

			for (int i = 0; i < viewList.size(); i++) {
				if (viewList.get(i) != null && !viewList.get(i).equals(view)) {
					viewList.get(i).setVisibility(View.GONE);
				} else if (viewList.get(i) != null
						&& viewList.get(i).equals(view)) {
					viewList.get(i).setVisibility(View.VISIBLE);
					flag = true;
				}
			}
			if (!flag) {
				subview.addView(view, new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
				viewList.add(view);
			}

		}
	}

	/**
	 * Launches cls for a result with FLAG_ACTIVITY_CLEAR_TOP. A missing activity is only logged.
	 */
	public void nextActivityForCode(Class<?> cls, int requestCode) {
		try {
			Intent intent = new Intent(this, cls);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivityForResult(intent, requestCode);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(myReceiver);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 0) {
			setCurrentTab(TAB_CHECK);
			addView(TAB_CHECK, MainActivity.class);
		}
		Activity obj = getCurrentActivity();
		if(obj instanceof MainActivity) {
			MainActivity ma = (MainActivity)obj;
			ma.onRefresh(null);
		}
	}

	/**
	 * Toasts and the user flag are delegated to the current child activity, which must be a
	 * BaseActivity for the cast to succeed.
	 */
	public void showToast(int colorId, String txt) {
		BaseActivity obj = (BaseActivity) getCurrentActivity();
		obj.showToast(colorId,txt);
	}
	
	public void showToast(int colorId, int strId) {
		showToast(colorId, getString(strId) );
	}
	
	public int getUserFlag() {
		BaseActivity obj = (BaseActivity) getCurrentActivity();
		return obj.getUserFlag();
	}

	private static class ViewHolder {
		ImageView item_icon;
		TextView item_txt;
	}
}
