package cn.calrilia.check.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * A small count drawn over a corner of its target view. In a RelativeLayout the badge is added
 * beside the target and aligned to it; in any other parent the target is wrapped in a FrameLayout
 * that also holds the badge. Hidden until show().
 */
public class BadgeView extends TextView {

	private View target = null;
	/** 1 top left, 2 top right, 3 bottom left, 4 bottom right. */
	private int position = 2;

	public BadgeView(Context context, View target) {
		super(context);
		this.target = target;
		setTextColor(Color.WHITE);
		setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
		setGravity(Gravity.CENTER);
		int pad = (int) (4 * getResources().getDisplayMetrics().density);
		setPadding(pad, 0, pad, 0);
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(Color.RED);
		bg.setCornerRadius(pad * 2);
		setBackground(bg);
		setVisibility(View.GONE);

		ViewGroup parent = (ViewGroup) target.getParent();
		if (parent instanceof RelativeLayout) {
			if (target.getId() == View.NO_ID)
				target.setId(View.generateViewId());
			parent.addView(this);
		} else {
			FrameLayout box = new FrameLayout(context);
			int index = parent.indexOfChild(target);
			parent.removeView(target);
			parent.addView(box, index, target.getLayoutParams());
			box.addView(target, new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
			box.addView(this);
		}
		place();
	}

	public void setBadgePosition(int position) {
		this.position = position;
		place();
	}

	private void place() {
		boolean top = position < 3;
		boolean right = position % 2 == 0;
		int wrap = ViewGroup.LayoutParams.WRAP_CONTENT;
		if (getParent() instanceof RelativeLayout) {
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(wrap, wrap);
			lp.addRule(top ? RelativeLayout.ALIGN_TOP : RelativeLayout.ALIGN_BOTTOM, target.getId());
			lp.addRule(right ? RelativeLayout.ALIGN_RIGHT : RelativeLayout.ALIGN_LEFT, target.getId());
			setLayoutParams(lp);
		} else {
			setLayoutParams(new FrameLayout.LayoutParams(wrap, wrap,
					(top ? Gravity.TOP : Gravity.BOTTOM) | (right ? Gravity.RIGHT : Gravity.LEFT)));
		}
	}

	public void show() {
		setVisibility(View.VISIBLE);
	}

	public void hide() {
		setVisibility(View.GONE);
	}
}
