/*
 * Holds one of today's check-in entries and renders it as HTML, with the record in blue and the
 * location in grey beneath it. A flag of 1 gives this plain layout. Any other flag adds a red 审核中
 * marker after the record.
 */
package cn.calrilia.check.bean;

import android.text.Html;
import android.text.Spanned;

public class TodayRecord {
	public int id = -1;
	public String date = "";
	public String record = "";
	public String location = "";
	public int flag = 0;

	public TodayRecord(int id, String date, String record, String location,
			int flag) {
		this.id = id;
		this.date = date;
		this.record = record;

		this.flag = flag;
		// A null location becomes the empty string, so the location line does not render the text
		// null.
		if (location != null)
			this.location = location;
	}

	@Override
	public String toString() {
		return "date=" + date + "#record=" + record + "#location=" + location;
	}

	/**
	 * The text of record and location is inserted into the HTML as it is, so any markup in either
	 * is interpreted.
	 */
	public Spanned getRecordHtml() {
		if (flag == 1) {
			return Html
					.fromHtml("<font color='#3498db' size='5'>"
							+ record
							+ "</font><br /><font color='#969696' size='3'>"
							+ location + "</font>");
		} else {
			try {
				// A record containing 签 is cut to its first 8 characters, if it has that many. The
				// field itself is overwritten, so later calls see the shorter text.
				if (record.indexOf("签") > -1) {
					record = record.substring(0, Math.min(8, record.length()));
				}
				return Html
						.fromHtml("<font color='#3498db' size='5'>"
								+ record
								+ "</font> <font color='red' size ='5'>(审核中)</font><br /><font color='#969696' size='3'>"
								+ location + "</font>");
			} catch (NumberFormatException e) {
				return Html
						.fromHtml("<font color='#3498db' size='5'>"
								+ record
								+ "</font><br /><font color='#969696' size='3'>"
								+ location + "</font>");
			}

		}
	}
}
