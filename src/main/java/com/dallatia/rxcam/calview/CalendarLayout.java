/*
 * Builds the calendar as a vertical stack: a header row of weekday labels, then a CalendarView
 * that takes the remaining height. The day-click listener is handed straight into the grid's
 * package-private field, so the grid calls it itself on a tap.
 */
package com.dallatia.rxcam.calview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dallatia.rxcam.R;

import java.text.DateFormatSymbols;
import java.util.Calendar;

/**
 * The playback calendar: a row of week-day names (Sunday first) over the month grid, CalendarView.
 * Builds its own children, so a layout declares it empty.
 */
public class CalendarLayout extends LinearLayout {

	public interface OnDayClickListener {
		void onDayClick();
	}

	private final CalendarView mMainView;

	public CalendarLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		LinearLayout week = new LinearLayout(context);
		// The array is indexed by Calendar's day constants, with index 0 unused, hence the loop
		// from SUNDAY (1) to SATURDAY (7). The names follow the default locale.
		String[] names = new DateFormatSymbols().getShortWeekdays();
		for (int day = Calendar.SUNDAY; day <= Calendar.SATURDAY; day++) {
			TextView name = new TextView(context);
			name.setText(names[day]);
			name.setGravity(Gravity.CENTER);
			name.setTextColor(getResources().getColor(R.color.calendar_text));
			// Zero width and weight 1 give the seven labels equal shares, matching the grid's
			// seven columns.
			week.addView(name, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		}
		addView(week, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		mMainView = new CalendarView(context);
		addView(mMainView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
	}

	public CalendarView getMainView() {
		return mMainView;
	}

	public void setDayClickListener(OnDayClickListener listener) {
		mMainView.mDayClickListener = listener;
	}
}
