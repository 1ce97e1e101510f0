package com.dallatia.rxcam.customwidget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dallatia.rxcam.R;
import com.dallatia.rxcam.service.PNotificationService;
import com.dallatia.rxcam.viewdata.AlarmInfo;

import java.util.List;

/**
 * The head bar of a screen: the undo (or home) text button on the left with the unread alarm
 * count beside it, the title in the middle, and on the right a text button and an icon button.
 * Owners set the click listeners on the public buttons.
 */
public class HeadLayout extends RelativeLayout {
	public TextView mUndoBtn;
	public TextView mNextTextBtn;
	public ImageView mNextBtn;
	private TextView mTitleText;
	private TextView mAlarmCountText;

	public HeadLayout(Context context) {
		this(context, null);
	}

	public HeadLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.head_layout, this, true);
		mUndoBtn = (TextView) findViewById(R.id.head_undo_btn);
		mNextTextBtn = (TextView) findViewById(R.id.head_next_text_btn);
		mNextBtn = (ImageView) findViewById(R.id.head_next_btn);
		mTitleText = (TextView) findViewById(R.id.head_title);
		mAlarmCountText = (TextView) findViewById(R.id.head_alarm_count);
		setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.head_height));
		if (getBackground() == null) {
			setBackgroundResource(R.color.head_bg);
		}
	}

	/**
	 * Each argument is a resource id; 0 leaves that part of the bar out.
	 *
	 * @param leftStrRes   text of the undo button (string)
	 * @param titleRes     title (string)
	 * @param rightTextRes text of the next text button (string)
	 * @param rightIconRes picture of the next icon button (drawable)
	 */
	public void setTitle(int leftStrRes, int titleRes, int rightTextRes, int rightIconRes) {
		setText(mUndoBtn, leftStrRes);
		setText(mTitleText, titleRes);
		setText(mNextTextBtn, rightTextRes);
		if (rightIconRes != 0) {
			mNextBtn.setImageResource(rightIconRes);
			mNextBtn.setVisibility(View.VISIBLE);
		} else {
			mNextBtn.setVisibility(View.GONE);
		}
	}

	private void setText(TextView view, int textRes) {
		if (textRes != 0) {
			view.setText(textRes);
			view.setVisibility(View.VISIBLE);
		} else {
			view.setVisibility(View.GONE);
		}
	}

	/**
	 * Shows how many alarm messages are still unread (not yet opened); hidden when there are none.
	 */
	public void refreshAlarmIcon() {
		int unread = 0;
		List<AlarmInfo> alarms = PNotificationService.mAlarmInfoList;
		if (alarms != null) {
			for (AlarmInfo info : alarms) {
				if (!info.isSelect()) {
					unread++;
				}
			}
		}
		if (unread > 0) {
			mAlarmCountText.setText(unread > 99 ? "99+" : String.valueOf(unread));
			mAlarmCountText.setVisibility(View.VISIBLE);
		} else {
			mAlarmCountText.setVisibility(View.GONE);
		}
	}
}
