/*
 * Draws the adapter's sections as plain text down a fixed right-edge strip and, while a touch that
 * began there is held, selects the first row of the section under the finger; the library's widget
 * instead paints a rounded bar and a preview box of the touched section.
 */
package cn.woozzu.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;

/**
 * Stand-in for the indexed list widget (not the library's code): a ListView that draws its
 * adapter's SectionIndexer sections down its right edge; a touch in that strip selects the first
 * row of the section under it.
 */
public class IndexableListView extends ListView {

	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float stripWidth;
	private boolean indexing = false;

	public IndexableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		stripWidth = 20 * density;
		paint.setColor(Color.DKGRAY);
		paint.setTextSize(12 * density);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	private SectionIndexer indexer() {
		ListAdapter adapter = getAdapter();
		return adapter instanceof SectionIndexer ? (SectionIndexer) adapter : null;
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		SectionIndexer indexer = indexer();
		if (indexer == null || indexer.getSections() == null || indexer.getSections().length == 0) {
			return;
		}
		Object[] sections = indexer.getSections();
		float step = (float) getHeight() / sections.length;
		float x = getWidth() - stripWidth / 2;
		for (int i = 0; i < sections.length; i++) {
			float y = step * i + (step - paint.ascent() - paint.descent()) / 2;
			canvas.drawText(String.valueOf(sections[i]), x, y, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		SectionIndexer indexer = indexer();
		Object[] sections = indexer == null ? null : indexer.getSections();
		if (sections == null || sections.length == 0) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			indexing = ev.getX() >= getWidth() - stripWidth;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (indexing) {
				indexing = false;
				return true;
			}
			break;
		}
		if (!indexing) {
			return super.onTouchEvent(ev);
		}
		int section = (int) (ev.getY() * sections.length / getHeight());
		section = Math.max(0, Math.min(sections.length - 1, section));
		setSelection(indexer.getPositionForSection(section));
		return true;
	}
}
