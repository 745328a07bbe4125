/*
 * Holds a dated note and renders it as HTML-styled text: the add_note string in green, followed by
 * the note body.
 */
package cn.calrilia.check.bean;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;

import cn.calrilia.check.R;

public class Note {
	public int id = -1;
	public String date = null;
	public String note = null;

	public Note(int id, String date, String note) {
		this.id = id;
		this.date = date;
		this.note = note;
	}

	@Override
	public String toString() {
		return "date=" + date + "#note=" + note;
	}

	public Spanned getFormatNote(Context ctx) {
		return Html.fromHtml("<font color='#63C06F'>" + ctx.getString(R.string.add_note)
				+ "</font>" + note);
	}

	/**
	 * Static form for text not yet held in a Note. The text is inserted into the HTML as it is, so
	 * any markup it contains is interpreted.
	 */
	public static Spanned getFormatNote(Context ctx, String updateNote) {
		return Html.fromHtml("<font color='#63C06F'>" + ctx.getString(R.string.add_note)
				+ "</font>" + updateNote);
	}
}
