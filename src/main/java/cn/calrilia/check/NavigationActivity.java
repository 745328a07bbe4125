/*
 * Guide screen shown before first use; its one action, start(), leaves it for good, and its resume
 * and pause are reported to Umeng analytics.
 */
package cn.calrilia.check;

import android.os.Bundle;
import android.view.View;

import cn.calrilia.check.bean.User;

import com.umeng.analytics.MobclickAgent;

/**
 * 首次使用引导页. The start button marks the guide as seen and routes as WelcomeActivity.go() does.
 */
public class NavigationActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_navigation);
	}

	public void start(View v) {
		perferUtil.putBoolean("PRE_KEY_SHOW_NAVIGATION_V2", true);
		//未绑定先到绑定页
		if (User.isEmpty(perferUtil))
			nextActivity(BindActivity.class);
		else
			nextActivity(TabActivity.class);
		// Finishing drops the guide from the back stack, so Back on the next screen does not
		// return to it.
		finish();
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
