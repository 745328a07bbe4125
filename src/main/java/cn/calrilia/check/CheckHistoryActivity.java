/*
 * Shows the user's check-ins on a calendar running from the first of the month five months back to
 * the first of next month, filled from the local RecordDao. Tapping a day opens a popup listing
 * that day's record items. A sync asks the server for records from a start date to today. On
 * success the handler deletes local rows (all of them after a full sync, otherwise those from the
 * last sync date), saves the new ones, stores today as the last sync date and rebuilds the
 * calendar. A stored sync date starts an incremental sync on open; the refresh button and the
 * empty-state view start a full one.
 */
package cn.calrilia.check;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.calrilia.check.bean.Checkin_Record_Response;
import cn.calrilia.check.bean.Record;
import cn.calrilia.check.bean.User;
import cn.calrilia.check.db.NoteDao;
import cn.calrilia.check.db.RecordDao;
import cn.calrilia.check.http.HttpHelper;
import cn.calrilia.check.util.Const;
import cn.calrilia.check.util.MyLog;
import cn.calrilia.check.util.NativeUtil;
import cn.calrilia.check.util.TimeUtil;
import cn.calrilia.check.view.TodayCheckRecordListAdapter;
import cn.calrilia.check.view.timessquare.CalendarPickerView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 打卡记录界面
 *
 */
public class CheckHistoryActivity extends BaseActivity implements HttpHelper, CalendarPickerView.OnDateSelectedListener {

    private static final String tag = CheckHistoryActivity.class.getSimpleName();
    /**
     * Preferences key for the end date of the last successful sync, which is also where the next
     * incremental sync starts.
     */
    private static final String LAST_SYNC_TIME_KEY = "LAST_SYNC_TIME_KEY";
    private CalendarPickerView calendar_view = null;
    private RecordDao dao = null;
    /**
     * Start of the calendar range in TimeUtil.getToday form; a full sync requests from this date.
     */
    private String lastMonthDateStr = null;
    /**
     * Records for the calendar range, rebuilt by initCalendar; when it is null or empty the
     * empty-state view is shown.
     */
    private HashMap<String, Record> recordMap = null;
    private PopupWindow pop = null;
    /**
     * End date of the latest request. It is set when the request is sent and stored as the sync
     * date on success.
     */
    private String searchDate = "";
    /**
     * True while a full sync is pending. Only a successful reply clears it, so after a failed full
     * sync the next successful reply still deletes everything.
     */
    private boolean isAll = false;
    private RelativeLayout no_record = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_check_history);
        initView();
    }

    @Override
    public void initView() {
        super.initView();
        titlebartext.setText(R.string.check_history);
        // Builds the calendar from local data first, so the screen has content before any sync
        // reply.
        initCalendar();
        // Shadows the field of the same name. Only a value that parses as an int starts an
        // incremental sync; anything else is logged and skipped.
        String searchDate = getSyncDate();
        if (searchDate != null && !"".equals(searchDate)) {
            try {
                Integer.parseInt(searchDate);
                getCheckRecord(searchDate);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        // Looked up before reloadPage, which reads it; the sync reply also calls reloadPage.
        no_record = (RelativeLayout) findViewById(R.id.no_record);
        reloadPage();
    }

    /**
     * Shows either the empty-state view or the calendar, by whether recordMap holds anything.
     */
    private void reloadPage() {
        if (recordMap == null || recordMap.isEmpty()) {
            no_record.setVisibility(View.VISIBLE);
            calendar_view.setVisibility(View.GONE);
        } else {
            no_record.setVisibility(View.GONE);
            calendar_view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Looks up a one-day range (date to date) and uses only the first record's items. With no
     * record or no items it returns a single placeholder line, so the list is never empty.
     */
    private List<String> getRecordList(String date) {
        List<Record> todayRecordList = dao.getRecordList(date, date);
        List<String> list;
        if (todayRecordList == null || todayRecordList.size() <= 0) {
            list = new ArrayList<String>();
            list.add("无打卡记录");
        } else {
            list = todayRecordList.get(0).getRecordItems();
            if (list == null || list.size() <= 0) {
                list = new ArrayList<String>();
                list.add("无打卡记录");
            }
        }
        return list;
    }

    private void showRecordDetailDialog(Date date) {
        // Two forms of the same day: yyyy-MM-dd for the title, and the TimeUtil.getToday form as
        // the lookup key.
        final String title_day = TimeUtil.getDateStr(date, "yyyy-MM-dd");
        final String day = TimeUtil.getToday(date);
        LayoutInflater factory = LayoutInflater.from(this);
        View view = factory.inflate(R.layout.check_history_dialog, null);
        ListView historylist = (ListView) view.findViewById(R.id.historylist);
        TextView pop_title = (TextView) view.findViewById(R.id.pop_title);
        pop_title.setText(title_day);
        final NoteDao dao = new NoteDao();
        dao.getNoteByDate(day);
        List<String> list = getRecordList(day);
        TodayCheckRecordListAdapter adapter = new TodayCheckRecordListAdapter(this, list);
        historylist.setAdapter(adapter);
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        int width = metric.widthPixels;
        // Screen width less 40 pixels, e.g. 1080 becomes 1040; the last argument makes the popup
        // focusable. Each call replaces pop, so close_pop only dismisses the latest one.
        pop = new PopupWindow(view, width - 40, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        pop.setOutsideTouchable(true);
        // A PopupWindow is dismissed by outside touches only when it has a background, so an empty
        // drawable is set.
        pop.setBackgroundDrawable(new BitmapDrawable());
        pop.setAnimationStyle(R.style.check_dialog_anim);
        try {
            // Anchored on the calendar: getCurrentFocus() is null when nothing has focus.
            pop.showAtLocation(calendar_view, Gravity.BOTTOM, 0, 0);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    public void close_pop(View v) {
        if (pop != null && pop.isShowing()) {
            pop.dismiss();
        }
    }

    private void initCalendar() {
        // Start of the range: set to day 1, then moved back five months, e.g. 17 March gives 1
        // October of the year before. End of the range: moved forward one month, then set to day
        // 1, e.g. 17 March gives 1 April.
        final Calendar lastmonth = Calendar.getInstance();
        lastmonth.set(Calendar.DAY_OF_MONTH, 1);
        lastmonth.add(Calendar.MONTH, -5);
        Date lastMonthDate = lastmonth.getTime();
        lastMonthDateStr = TimeUtil.getToday(lastMonthDate);
        final Calendar nextmonth = Calendar.getInstance();
        nextmonth.add(Calendar.MONTH, 1);
        nextmonth.set(Calendar.DAY_OF_MONTH, 1);
        dao = new RecordDao();
        // A fresh dao on each call; initCalendar runs again after each successful sync to reload
        // this map and re-init the view.
        recordMap = dao.getRecordMap(TimeUtil.getToday(lastmonth.getTime()),
                TimeUtil.getToday(nextmonth.getTime()));
        calendar_view = (CalendarPickerView) findViewById(R.id.calendar_view);
        calendar_view.init(lastmonth.getTime(), nextmonth.getTime()) //
                .inMode(CalendarPickerView.SelectionMode.SINGLE) //
                .withSelectedDate(new Date());
        calendar_view.setOnDateSelectedListener(this);
        calendar_view.setRecordList(recordMap);
    }

    @Override
    public void onDateSelected(Date date) {
        showRecordDetailDialog(date);
    }

    @Override
    public Response.Listener<String> reqSuccessListener() {
        return new Response.Listener<String>() {
            @Override
            public void onResponse(final String response) {
                MyLog.i(tag, response.toString());
                cancelProgressToast();
                // An empty reply only cancels the progress toast; nothing is deleted or stored.
                if (!Checkin_Record_Response.isEmpty(response)) {
                    Checkin_Record_Response records_Response = Checkin_Record_Response.getInstance(response);
                    if (records_Response.code == 0) {
                        App.getInstance().setVerfiyCode();//更新验证码存储
                        RecordDao dao = new RecordDao();
                        MyLog.e("isAll=" + isAll);
                        // Stale rows are deleted before the new ones are saved, so rows are not
                        // duplicated. A full sync wipes everything, and an incremental sync clears
                        // from the last sync date, where it started.
                        if (isAll) {
                            dao.deleteAll();
                            isAll = false;
                        } else {
                            dao.deleteFromDate(getSyncDate());
                        }
                        records_Response.saveRecordItem();
                        showToast(R.color.theme_green, R.string.sync_success);
                        // Must follow deleteFromDate, which reads the old sync date.
                        setSyncDate(searchDate);
                        // Reloads recordMap from the refreshed table and re-inits the calendar;
                        // reloadPage then picks which view to show.
                        initCalendar();
                        reloadPage();
                    } else {
                        showToast(R.color.theme_red, records_Response.getErrorResId());
                    }
                }
            }
        };
    }

    @Override
    public Response.ErrorListener reqErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                cancelProgressToast();
                showErrorToast(error);
                if (error != null)
                    error.printStackTrace();
            }
        };
    }

    private void setSyncDate(String syncDate) {
        perferUtil.putString(LAST_SYNC_TIME_KEY, syncDate);
    }

    private String getSyncDate() {
        return perferUtil.getString(LAST_SYNC_TIME_KEY);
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

    public void norecord_click(View v) {
        syncCalc();
    }

    public void morebtnclick(View v) {
        syncCalc();
        rotateButton(v);
    }

    /**
     * Requests records from lastMonthDateStr to today. isAll is set just after the request is
     * queued, and the reply, handled later, reads it.
     */
    private void syncCalc() {
        getCheckRecord(lastMonthDateStr);
        isAll = true;
    }

    /**
     * Builds the record URL from version code, company id, user id, device id, verification code,
     * start date and end date, in that order; the end date is always today.
     */
    private void getCheckRecord(final String startDate) {
        final int app_version_code = App.getInstance().getVersionCode();
        final String phone_imei = getIMEI();
        final User user = getUserInfo();
        final String verification_code = App.getInstance().getVerfiyCode();
        String start_date = startDate;
        String end_date = TimeUtil.getToday(new Date());
        String tmpUrl = NativeUtil.getUrl(Const.URL_get_checkin_record);
        String url = String.format(tmpUrl, app_version_code, user.company_id,
                user.user_id, phone_imei, verification_code, start_date, end_date);
        // The progress toast shows only when the request went out; both listeners cancel it.
        if (sendGetRequest(url, this)) {
            showProgressToast(R.string.sync, R.color.theme_green);
        }
        // Set as soon as the request is sent, whether or not it succeeds. The response handler
        // stores it as the last-sync date.
        searchDate = end_date;
    }

}
