/*
 * Tests the home screen against the test server: today's check-ins from the server, the distance
 * text against the stored rule, the rebind dialog when no rule is stored, and the intranet notice
 * on a company Wi-Fi. checkIn is shared with HistoryTest. It builds the form that CheckActivity
 * posts, including a BMP that carries hidden text made by NativeUtil, sends it through
 * sender.sendPostRequest and blocks in waitFor until either listener fills the answer, then
 * requires code 0. fix makes GPS fixes due north of the rule point, and assertDistance reads the
 * metres out of the displayed text.
 */
package cn.calrilia.check;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.calrilia.check.bean.Rule;
import cn.calrilia.check.bean.User;
import cn.calrilia.check.http.HttpHelper;
import cn.calrilia.check.util.Const;
import cn.calrilia.check.util.NativeUtil;
import cn.calrilia.check.util.PreferencesUtil;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWifiInfo;

public class HomeTest extends ServerTestBase {

	/** The seed's rule location, radius 500 m. */
	static final double LAT = 39.9087, LON = 116.3975;

	/**
	 * Posts a check-in at the rule's point with this address, as CheckActivity does: the form with
	 * a watermarked BMP whose hidden text carries the position and time. The server must hold the
	 * user's passed enrolment.
	 */
	static void checkIn(BaseActivity sender, String address) throws Exception {
		App app = App.getInstance();
		User user = User.getInstance(new PreferencesUtil(app));
		// The same verification code goes into the BMP's hidden text and into the form field.
		String v = app.getVerfiyCode();
		// Seconds since the epoch, the unit used by both the hidden text and the time field.
		long time = System.currentTimeMillis() / 1000;
		File bmp = File.createTempFile("checkin", ".bmp");
		// The hidden text, for example "39.9087,116.3975,<seconds>,<code>,nil", is written into a
		// blank 64 by 64 RGB buffer of 64*64*3 = 12288 bytes and saved as a BMP at the temp path.
		NativeUtil.enCodeHideInfo(LAT + "," + LON + "," + time + "," + v + ",nil", new byte[64 * 64 * 3], 64, 64,
				bmp.getPath());
		Map<String, String> p = new HashMap<String, String>();
		p.put("app_version_code", "" + app.getVersionCode());
		p.put("phone_imei", sender.getIMEI());
		p.put("user_id", user.user_id);
		p.put("company_id", user.company_id);
		p.put("time", "" + time);
		p.put("image", android.util.Base64.encodeToString(Files.readAllBytes(bmp.toPath()), android.util.Base64.DEFAULT));
		p.put("verification_code", v);
		// Built by concatenation, for example {"lat":39.9087,"lon":116.3975}.
		p.put("gps", "{\"lat\":" + LAT + ",\"lon\":" + LON + "}");
		p.put("gps_desc", address);
		// A one-element array lets the anonymous listeners, which can only capture effectively
		// final locals, hand the response back to this method.
		final String[] answer = new String[1];
		sender.sendPostRequest(NativeUtil.getUrl(Const.URL_recognition), new HttpHelper() {
			public Response.Listener<String> reqSuccessListener() {
				return new Response.Listener<String>() {
					public void onResponse(String response) {
						// setVerfiyCode runs once an answer arrives; checkIn reads getVerfiyCode
						// at its start, so a following call picks up whatever this sets.
						App.getInstance().setVerfiyCode();
						answer[0] = response;
					}
				};
			}

			public Response.ErrorListener reqErrorListener() {
				return new Response.ErrorListener() {
					public void onErrorResponse(VolleyError error) {
						// An error also fills the answer, so the wait ends and the failed
						// assertion shows the error text.
						answer[0] = "" + error;
					}
				};
			}
		}, p);
		waitFor(() -> answer[0] != null);
		assertTrue(answer[0], answer[0].contains("\"code\":0"));
	}

	@Test
	public void todaysCheckInsFromTheServerShowNewestFirst() throws Exception {
		BindActivity bind = bind();
		// Flag 3 marks the user as enrolled, which the server needs before it accepts the
		// check-ins.
		server.setUserFlag("1001", 3);
		checkIn(bind, "东门");
		checkIn(bind, "西门");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView list = ((PullToRefreshListView) main.findViewById(R.id.today_check_record_list)).getRefreshableView();
		int first = list.getHeaderViewsCount();
		// Only data rows are counted: the header and footer views of the pull-to-refresh list are
		// subtracted, so two check-ins give 2.
		waitFor(() -> list.getCount() - first - list.getFooterViewsCount() == 2);
		// Newest first: 西门, posted second, is at the top.
		assertTrue(rowText(list, first).contains("西门"));
		assertTrue(rowText(list, first + 1).contains("东门"));
		assertEquals("张伟\n研发部", ((TextView) main.findViewById(R.id.name)).getText().toString());
		// stored user_flag 0: the banner asks for enrolment and opens it
		TextView warn = (TextView) main.findViewById(R.id.warn_info);
		assertEquals(main.getString(R.string.user_flag_init), warn.getText().toString());
		warn.performClick();
		assertEquals(RegisterActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	private static String rowText(ListView list, int position) {
		View row = list.getAdapter().getView(position, null, list);
		return ((Button) row.findViewById(R.id.timeline_pop)).getText().toString();
	}

	@Test
	public void aFixInsideAndOneOutsideTheRuleGiveTheTwoTexts() throws Exception {
		bind();
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE);
		// 0.0009 degrees north is about 100 m, 0.018 about 2000 m
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(LAT + 0.0009));
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		TextView location = (TextView) main.findViewById(R.id.txt_location);
		// The text starts as the no-location message; waiting until it changes ensures the fix has
		// been judged.
		waitFor(() -> !main.getString(R.string.location_is_null).equals(location.getText().toString()));
		assertDistance(main.getString(R.string.distance_is), 100, location.getText().toString());
		// 100 m is inside the 500 m radius, so the app marks the position as inside the range.
		assertTrue(App.getInstance().isLocalRangeInside());

		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(LAT + 0.018));
		// Five seconds of main-looper time let the screen take up the new fix.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertDistance(main.getString(R.string.distance_is_not), 2000, location.getText().toString());
		assertTrue(!App.getInstance().isLocalRangeInside());
	}

	/** With no rule stored the screen asks for a rebind, and takes no fixes it can't judge. */
	@Test
	public void withoutARuleTheRebindDialogShows() throws Exception {
		bind();
		Context app = RuntimeEnvironment.getApplication();
		// Removes the stored rule, so the screen has nothing to measure fixes against.
		Rule.del(new PreferencesUtil(app));
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(LAT));
		// Const.lat is recorded so the test can show, after five idle seconds, that no fix was
		// taken.
		double lat = Const.lat;
		Robolectric.buildActivity(MainActivity.class).setup().pause();
		assertEquals(app.getString(R.string.rule_is_null_rebind),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals(lat, Const.lat, 0);
	}

	private static Location fix(double lat) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(LON);
		return l;
	}

	/** The text is the template with a distance within 1% of the expected metres. */
	private static void assertDistance(String template, int metres, String text) {
		// "#x#" in the template becomes a digit group, so the match both checks the wording and
		// captures the metres.
		Matcher m = Pattern.compile(template.replace("#x#", "(\\d+)")).matcher(text);
		assertTrue(text, m.matches());
		// The tolerance is 1% of the expected value: 1.0 m for 100 and 20.0 m for 2000.
		assertEquals(metres, Integer.parseInt(m.group(1)), metres / 100.0);
	}

	@Test
	public void onACompanysWifiTheIntranetAnswerShows() throws Exception {
		bind();
		Context app = RuntimeEnvironment.getApplication();
		onWifi();
		WifiManager wm = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		wm.setWifiEnabled(true);
		WifiInfo info = ShadowWifiInfo.newInstance();
		// The BSSID set here is the connection info the screen reads when it checks the Wi-Fi.
		shadowOf(info).setBSSID("00:1a:2b:3c:4d:5e");
		shadowOf(wm).setConnectionInfo(info);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The broadcast is sent after setup, so the screen handles it as it would a real change of
		// network.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		TextView intranet = (TextView) main.findViewById(R.id.txt_intranet);
		waitFor(() -> main.getString(R.string.in_intranet).equals(intranet.getText().toString()));
		assertEquals(View.VISIBLE, intranet.getVisibility());
	}
}
