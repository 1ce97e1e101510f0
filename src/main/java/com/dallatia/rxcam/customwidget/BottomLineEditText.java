package com.dallatia.rxcam.customwidget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.EditText;

import com.dallatia.rxcam.R;

/**
 * An EditText drawn as a single line under its text instead of a box. setmWidth limits the
 * line's length (in pixels); by default it spans the whole field.
 */
public class BottomLineEditText extends EditText {
	private Paint mLinePaint = new Paint();
	private int mWidth = 0;

	public BottomLineEditText(Context context) {
		this(context, null);
	}

	public BottomLineEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		int pad = (int) (6 * getResources().getDisplayMetrics().density);
		setBackground(null);
		setPadding(Math.max(getPaddingLeft(), pad), Math.max(getPaddingTop(), pad),
				Math.max(getPaddingRight(), pad), Math.max(getPaddingBottom(), pad));
		mLinePaint.setColor(getResources().getColor(R.color.bottom_line));
		mLinePaint.setStrokeWidth(Math.max(1, getResources().getDisplayMetrics().density));
	}

	public void setmWidth(int width) {
		mWidth = width;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int length = (mWidth > 0) ? Math.min(mWidth, getWidth()) : getWidth();
		float y = getHeight() - mLinePaint.getStrokeWidth();
		// The canvas follows the text's horizontal scroll, so the line is placed from it.
		canvas.drawLine(getScrollX(), y, getScrollX() + length, y, mLinePaint);
	}
}
