package cn.calrilia.check;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import cn.calrilia.check.bean.User;
import cn.calrilia.check.util.PreferencesUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class BindTest extends ServerTestBase {

	@Test
	public void theSmsCodeBindsThePhoneAndOpensTheTabs() throws Exception {
		BindActivity bind = bind();
		assertEquals(TabActivity.class.getName(),
				shadowOf(bind).getNextStartedActivity().getComponent().getClassName());
		PreferencesUtil prefs = new PreferencesUtil(RuntimeEnvironment.getApplication());
		assertEquals("1001", User.getInstance(prefs).user_id);
		assertEquals(PHONE, prefs.getString("PRE_KEY_PHONE_NUM"));
		assertEquals(0, prefs.getInt("user_flag"));
	}
}
