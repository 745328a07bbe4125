package cn.calrilia.check.view.timessquare;

import android.content.Context;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import cn.calrilia.check.R;
import cn.calrilia.check.bean.Record;
import cn.calrilia.check.util.TimeUtil;

import com.squareup.timessquare.CalendarCellDecorator;
import com.squareup.timessquare.CalendarCellView;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;

/**
 * The times-square calendar with a one-method date listener and the days that have records
 * marked: the day number turns green for flag 1 and red for any other flag.
 */
public class CalendarPickerView extends com.squareup.timessquare.CalendarPickerView {

	public interface OnDateSelectedListener {
		void onDateSelected(Date date);
	}

	private HashMap<String, Record> recordMap = null;

	public CalendarPickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnDateSelectedListener(final OnDateSelectedListener listener) {
		setOnDateSelectedListener(new com.squareup.timessquare.CalendarPickerView.OnDateSelectedListener() {
			@Override
			public void onDateSelected(Date date) {
				listener.onDateSelected(date);
			}

			@Override
			public void onDateUnselected(Date date) {
			}
		});
	}

	/**
	 * Keys are yyyyMMdd. The cells are redrawn with the new marks.
	 */
	public void setRecordList(HashMap<String, Record> map) {
		recordMap = map;
		setDecorators(Collections.<CalendarCellDecorator>singletonList(new CalendarCellDecorator() {
			@Override
			public void decorate(CalendarCellView cellView, Date date) {
				Record record = recordMap == null ? null : recordMap.get(TimeUtil.getToday(date));
				if (record == null)
					return;
				// A spanned text never equals the plain day number, so the library resets it before
				// the next decorate and a mark never outlives its date.
				TextView tv = cellView.getDayOfMonthTextView();
				SpannableString s = new SpannableString(tv.getText());
				int color = getResources().getColor(record.flag == 1 ? R.color.theme_green : R.color.theme_red);
				s.setSpan(new ForegroundColorSpan(color), 0, s.length(), 0);
				tv.setText(s);
			}
		}));
	}
}
