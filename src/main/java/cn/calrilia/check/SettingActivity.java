/*
 * Setting tab: four rows built from parallel label and icon arrays, with the preferences helper
 * handed to SettingAdapter so its switch rows can read and store their state. Taps are routed by
 * position, so the order of the arrays and the checks in onItemClick must change together.
 */
package cn.calrilia.check;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.calrilia.check.view.SettingAdapter;

import com.umeng.analytics.MobclickAgent;

/**
 * 设置 tab: check mode switch, user info, push switch, about. SettingAdapter codes rows 0 and 2 as
 * switches; a tap on row 1 or 3 opens its screen.
 */
public class SettingActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	private ListView setting_list = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		initView();
	}

	@Override
	public void initView() {
		super.initView();
		btn_back.setVisibility(View.GONE);
		btn_more.setVisibility(View.GONE);
		titlebartext.setText(R.string.tab_setting_title);

		String[] labels = new String[] { getString(R.string.setting_check_mode), getString(R.string.setting_user_info),
				getString(R.string.setting_push), getString(R.string.setting_about) };
		// One icon per label, in the same order, so the two arrays keep the same length.
		int[] icons = new int[] { R.drawable.tab_setting, R.drawable.tab_setting, R.drawable.tab_setting,
				R.drawable.tab_setting };
		setting_list = (ListView) findViewById(R.id.setting_list);
		setting_list.setAdapter(new SettingAdapter(this, labels, icons, perferUtil));
		setting_list.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Taps on rows 0 and 2 fall through here with nothing opened.
		if (position == 1) {
			nextActivity(UserInfoActivity.class);
		} else if (position == 3) {
			nextActivity(AboutActivity.class);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
