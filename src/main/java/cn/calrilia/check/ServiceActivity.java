/*
 * Service tab: a three-row list built in initView, whose row positions are the keys onItemClick
 * routes by, so reordering the rows means changing both places. The adapter is kept in a field so
 * that onResume can refresh the unread count each time the tab comes back.
 */
package cn.calrilia.check;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.calrilia.check.bean.ServiceItem;
import cn.calrilia.check.view.ServiceAdapter;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 服务 tab: push messages (with the unread badge), check reminders and feedback.
 */
public class ServiceActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	private ListView service_list = null;
	private ServiceAdapter adapter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_service);
		initView();
	}

	@Override
	public void initView() {
		super.initView();
		// As a top-level tab the screen offers no back or more action in the title bar it shares
		// through BaseActivity.
		btn_back.setVisibility(View.GONE);
		btn_more.setVisibility(View.GONE);
		titlebartext.setText(R.string.tab_service_title);

		List<ServiceItem> list = new ArrayList<ServiceItem>();
		list.add(new ServiceItem(getString(R.string.service_push_message), R.drawable.tab_service));
		list.add(new ServiceItem(getString(R.string.service_check_notify), R.drawable.tab_service));
		list.add(new ServiceItem(getString(R.string.service_feedback), R.drawable.tab_service));
		adapter = new ServiceAdapter(this, list);
		service_list = (ListView) findViewById(R.id.service_list);
		service_list.setAdapter(adapter);
		service_list.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions other than 0 to 2 are ignored; the list has only these three rows.
		switch (position) {
		case 0:
			nextActivity(PushMessageListActivity.class);
			break;
		case 1:
			nextActivity(NotificationListActivity.class);
			break;
		case 2:
			nextActivity(FeedBackActivity.class);
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Messages may have been read or received while another screen was shown.
		adapter.reLoadUnReadMsgCount();
		// Umeng counts a visit from each onResume call paired with the onPause call below.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
