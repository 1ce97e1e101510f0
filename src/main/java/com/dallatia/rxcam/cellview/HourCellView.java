package com.dallatia.rxcam.cellview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.dallatia.rxcam.R;

import java.util.Arrays;

/**
 * The schedule grid of one day: a row for each record type (normal, motion, alarm) and a column
 * for each hour (HourLayout, 24) or half hour (HalfHourLayout, 48). Each row is held as the
 * callers exchange it: one ASCII byte per cell, '1' = record, '0' = not. The hour rows are the
 * 32 bytes of AppUtil.int2Bytes, most significant bit first, so hour h is byte length - 1 - h;
 * the half-hour rows hold half hour i at byte i. A tap toggles one cell.
 */
public class HourCellView extends View {

	private static final byte ON = '1';
	private static final byte OFF = '0';
	private static final int ROWS = 3;

	private final int mColumns;
	private final boolean mHourBits;
	/** Rows 0 normal, 1 motion, 2 alarm. */
	private final byte[][] mRows = new byte[ROWS][];
	private final Paint mCellPaint = new Paint();
	private final Paint mGridPaint = new Paint();
	private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final int[] mRowColors = new int[ROWS];
	private final String[] mRowNames = new String[ROWS];
	private final int mTouchSlop;
	private float mDownX, mDownY;

	/** columns: 24 for hours (held as int2Bytes bit strings) or 48 for half hours. */
	public HourCellView(Context context, AttributeSet attrs, int columns) {
		super(context, attrs);
		mColumns = columns;
		mHourBits = columns == 24;
		int length = mHourBits ? 32 : columns;
		for (int i = 0; i < ROWS; i++) {
			mRows[i] = new byte[length];
			Arrays.fill(mRows[i], OFF);
		}
		mRowColors[0] = getResources().getColor(R.color.schedule_normal);
		mRowColors[1] = getResources().getColor(R.color.schedule_motion);
		mRowColors[2] = getResources().getColor(R.color.schedule_alarm);
		mRowNames[0] = context.getString(R.string.schedule_normal);
		mRowNames[1] = context.getString(R.string.schedule_motion);
		mRowNames[2] = context.getString(R.string.schedule_alarm);
		mGridPaint.setColor(getResources().getColor(R.color.schedule_grid));
		mGridPaint.setStyle(Paint.Style.STROKE);
		mTextPaint.setColor(getResources().getColor(R.color.calendar_text));
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public byte[] getNormalHourBytes() {
		return mRows[0].clone();
	}

	public byte[] getMotionHourBytes() {
		return mRows[1].clone();
	}

	public byte[] getAlarmHourBytes() {
		return mRows[2].clone();
	}

	public void setHourCellDataAndRefreshUI(byte[] normal, byte[] motion, byte[] alarm) {
		mRows[0] = normal.clone();
		mRows[1] = motion.clone();
		mRows[2] = alarm.clone();
		invalidate();
	}

	private int byteIndex(byte[] row, int column) {
		return mHourBits ? row.length - 1 - column : column;
	}

	private float labelWidth() {
		return getWidth() / 10f;
	}

	private float cellWidth() {
		return (getWidth() - labelWidth()) / mColumns;
	}

	private float cellHeight() {
		// one header row for the hour numbers, then the record rows
		return getHeight() / (float) (ROWS + 1);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float left = labelWidth(), w = cellWidth(), h = cellHeight();
		mTextPaint.setTextSize(Math.min(h * 0.5f, w * (mHourBits ? 0.6f : 1.2f)));
		for (int c = 0; c < mColumns; c += mHourBits ? 1 : 2) {
			canvas.drawText(String.valueOf(mHourBits ? c : c / 2), left + c * w + 2, h * 0.7f, mTextPaint);
		}
		for (int r = 0; r < ROWS; r++) {
			float top = (r + 1) * h;
			canvas.drawText(mRowNames[r], 2, top + h * 0.6f, mTextPaint);
			mCellPaint.setColor(mRowColors[r]);
			for (int c = 0; c < mColumns; c++) {
				float x = left + c * w;
				if (mRows[r][byteIndex(mRows[r], c)] == ON) {
					canvas.drawRect(x, top, x + w, top + h, mCellPaint);
				}
				canvas.drawRect(x, top, x + w, top + h, mGridPaint);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			mDownX = event.getX();
			mDownY = event.getY();
		} else if (event.getAction() == MotionEvent.ACTION_UP
				&& Math.abs(event.getX() - mDownX) <= mTouchSlop && Math.abs(event.getY() - mDownY) <= mTouchSlop) {
			int column = (int) ((event.getX() - labelWidth()) / cellWidth());
			int row = (int) (event.getY() / cellHeight()) - 1;
			if (event.getX() >= labelWidth() && column < mColumns && row >= 0 && row < ROWS) {
				byte[] bytes = mRows[row];
				int index = byteIndex(bytes, column);
				bytes[index] = bytes[index] == ON ? OFF : ON;
				invalidate();
			}
		}
		return true;
	}
}
