/*
 * Shows a small popup above a given view that offers either three stream-quality buttons or seven
 * split-mode buttons, depending on the layout id passed in. Every result leaves only through the
 * supplied Handler as a Message whose what is the event code and whose arg1 is the value: 140 with
 * 0/1/2 for a stream choice, 141 with 1 to 36 for a mode choice, 166 with -1 for an unsupported
 * stream, and 159 or 158 with 1 on show and 0 from dismiss(). The PopupWindow is built once on the
 * first showWindow and reused afterwards. findViews fills only one button set, so the color and
 * icon setters need the matching type and a prior showWindow. showAutoHideWindow adds a
 * three-second AsyncTask that closes the popup.
 */
package com.dallatia.rxcam.hd.customwigdet;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.gc.materialdesign.views.ButtonIcon;
import com.dallatia.rxcam.R;
import com.dallatia.rxcam.customwidget.StreamChangeButton;
import com.dallatia.rxcam.hd.activity.MainFragmentActivity;
import com.dallatia.rxcam.hd.mediamanager.PlayVideoViewerManager;

/**
 * 当前实时播放码流质量/画面模式设置弹出框
 */
public class QPPopupDialog {
    private PopupWindow mPopupWindow;
    private View mView;
    private final Context mContext;
    private Handler mHandler;
    /**
     * Computed on the first showWindow from MainFragmentActivity.width and never updated after
     * that.
     */
    private int windowWidth=0;
    private int windowHeight=0;
    private TimeAsynTask mTimeAsynTask;
    private int mType = 0;  //弹出框的布局资源id


    /**
     * Set only for the quality_dialog layout. They stay null for the mode layout and before the
     * first showWindow.
     */
    private StreamChangeButton mClearButton;
    private StreamChangeButton mBalanceButton;
    private StreamChangeButton mFluentButton;

    /**
     * Set only when mType is not quality_dialog. They must exist in that layout, because findViews
     * calls a method on each one.
     */
    private ButtonIcon mMode1Btn, mMode4Btn, mMode6Btn, mMode8Btn, mMode9Btn, mMode16Btn, mMode36Btn;

    private static String TAG = "QPPopupDialog";

    /**
     * If handle is null, sendMessage drops every event, so the popup still shows but reports
     * nothing. Any type other than R.layout.quality_dialog is treated as the mode layout.
     */
    public QPPopupDialog(Context context, Handler handle, int type){
        mContext = context;
        mHandler = handle;
        mType = type;
    }

    /**
     * Inflates and sizes the popup only on the first call, so noFs is honoured only then. Later
     * calls reuse the width fixed at that point. Example with width 1080: noFs gives 1080*2/9 =
     * 240 px and hides the third button, otherwise 1080/3 = 360 px.
     */
    public void showWindow(View parent, boolean noFs){

        if(mPopupWindow == null){
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mView = inflater.inflate(mType, null);

            findViews();

            if (mType == R.layout.quality_dialog) {  //画质设置
                if (noFs) {  //无流畅流
                    windowWidth = MainFragmentActivity.width * 2 / 9;
                    mFluentButton.setVisibility(View.GONE);
                } else {
                    windowWidth = MainFragmentActivity.width / 3;
                    mFluentButton.setVisibility(View.VISIBLE);
                }
                sendMessage(1, 159);
            } else {  //画面模式
                windowWidth = MainFragmentActivity.width / 3;
                sendMessage(1, 158);
            }

            windowHeight = mContext.getResources().getDimensionPixelOffset(R.dimen.y17);
            mPopupWindow = new PopupWindow(mView, windowWidth, windowHeight);
            // Not focusable and not outside-touchable, so touches outside neither close the popup
            // nor are swallowed by it. Closing is left to dismiss() or the timer.
            mPopupWindow.setFocusable(false);
            mPopupWindow.setOutsideTouchable(false);

            //设置背景
            mPopupWindow.setBackgroundDrawable(new BitmapDrawable());

            mPopupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
            mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

            // The offsets are derived once from the parent's measured size and reused for every
            // later show, even if the parent changes. Example: popup 360 wide, parent 120 →
            // -(240/2) = -120, which centres the popup over the parent. The top offset is minus
            // (popup height + parent height), which lifts the drop-down from below the parent to
            // above it.
            mLeftMargin = (mPopupWindow.getWidth() - parent.getMeasuredWidth()) / 2 * (-1);
            mTopMargin = (mPopupWindow.getHeight() + parent.getMeasuredHeight()) * (-1);
        } else if (!mPopupWindow.isShowing()) {
            sendMessage(1, mType == R.layout.quality_dialog ? 159 : 158);
        }

        mPopupWindow.showAsDropDown(parent, mLeftMargin, mTopMargin);


    }
	
	/**
     * 弹出窗口显示，3秒后自动消失
     * @param parent	父类view
     */
    public void showAutoHideWindow(View parent, boolean noFs) {
        // showWindow must run first, because the listener below needs mPopupWindow to exist.
        showWindow(parent, noFs);

        // Each call cancels the previous task and starts a new three-second task. Only the newest
        // one is held and cancelled on dismiss.
        if (mTimeAsynTask != null) {
            mTimeAsynTask.cancel(true);
        }
        mTimeAsynTask = new TimeAsynTask();
        mTimeAsynTask.execute();
		
		// The listener is replaced on every call and reads the field when it fires, so any dismiss
		// cancels whichever task is newest.
		mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				mTimeAsynTask.cancel(true);
			}
		});
    }

    /**
     * Both offsets are normally negative. They are passed straight to showAsDropDown as x/y
     * offsets.
     */
    private int mLeftMargin, mTopMargin;

    /**
     * One listener is shared by all buttons. Stream buttons do nothing unless the manager reports
     * a selected view in use. If the stream is unsupported they send 166 and leave the colors as
     * they are. Otherwise they recolor and send 140 with arg1 0, 1 or 2. Mode buttons send 141
     * with arg1 equal to the split count. No click closes the popup.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.live_clear_button) {  //清晰
                PlayVideoViewerManager manager = PlayVideoViewerManager.getInstance();
                if (!manager.checkSelectViewIsUsed()) {
                    return;
                }

                if (!manager.isSupportMainStream()) {  //不支持清晰流
                    sendMessage(-1, 166);
                    return;
                }
                setBtnTextColorByStreamType(0);
                sendMessage(0, 140);

            } else if (v.getId() == R.id.live_balance_button) {  //均衡
                PlayVideoViewerManager manager = PlayVideoViewerManager.getInstance();
                if (!manager.checkSelectViewIsUsed()) {
                    return;
                }

                if (!manager.isSupportSubStream()) {
                    sendMessage(-1, 166);
                    return;
                }
                setBtnTextColorByStreamType(1);
                sendMessage(1, 140);

            } else if (v.getId() == R.id.live_fluent_button) {
                PlayVideoViewerManager manager = PlayVideoViewerManager.getInstance();
                if (!manager.checkSelectViewIsUsed()) {
                    return;
                }

                if (!manager.isSupportSnapStream()) {  //不支持抓拍流
                    sendMessage(-1, 166);
                    return;
                }
                setBtnTextColorByStreamType(2);
                sendMessage(2, 140);

            } else if (v.getId() == R.id.live_mode1_button) {
                setModeBtnIcon(v.getId());
                sendMessage(1, 141);
            } else if (v.getId() == R.id.live_mode4_button) {
                setModeBtnIcon(v.getId());
                sendMessage(4, 141);
            } else if (v.getId() == R.id.live_mode6_button) {
                setModeBtnIcon(v.getId());
                sendMessage(6, 141);
            } else if (v.getId() == R.id.live_mode8_button) {
                setModeBtnIcon(v.getId());
                sendMessage(8, 141);
            } else if (v.getId() == R.id.live_mode9_button) {
                setModeBtnIcon(v.getId());
                sendMessage(9, 141);
            } else if (v.getId() == R.id.live_mode16_button) {
                setModeBtnIcon(v.getId());
                sendMessage(16, 141);
            } else if (v.getId() == R.id.live_mode36_button) {
                setModeBtnIcon(v.getId());
                sendMessage(36, 141);
            }
        }
    };

    /**
     * Wires every found button to the shared onClickListener. For the quality layout it also fills
     * the title and content text, which are not set anywhere else.
     */
    private void findViews(){
        if (mType == R.layout.quality_dialog) {
            mClearButton = (StreamChangeButton)mView.findViewById(R.id.live_clear_button);
            mClearButton.setOnClickListener(onClickListener);
            mBalanceButton = (StreamChangeButton)mView.findViewById(R.id.live_balance_button);
            mBalanceButton.setOnClickListener(onClickListener);
            mFluentButton = (StreamChangeButton)mView.findViewById(R.id.live_fluent_button);
            mFluentButton.setOnClickListener(onClickListener);

            mClearButton.setTitleText(R.string.quality_clear_title);
            mBalanceButton.setTitleText(R.string.quality_balance_title);
            mFluentButton.setTitleText(R.string.quality_fluent_title);

            mClearButton.setContentText(R.string.bt_mainstream);
            mBalanceButton.setContentText(R.string.bt_substream);
            mFluentButton.setContentText(R.string.bt_mobilestream);

        } else {
            mMode1Btn = (ButtonIcon)mView.findViewById(R.id.live_mode1_button);
            mMode1Btn.setOnClickListener(onClickListener);
            mMode4Btn = (ButtonIcon)mView.findViewById(R.id.live_mode4_button);
            mMode4Btn.setOnClickListener(onClickListener);
            mMode6Btn = (ButtonIcon)mView.findViewById(R.id.live_mode6_button);
            mMode6Btn.setOnClickListener(onClickListener);
            mMode8Btn = (ButtonIcon)mView.findViewById(R.id.live_mode8_button);
            mMode8Btn.setOnClickListener(onClickListener);
            mMode9Btn = (ButtonIcon)mView.findViewById(R.id.live_mode9_button);
            mMode9Btn.setOnClickListener(onClickListener);
            mMode16Btn = (ButtonIcon)mView.findViewById(R.id.live_mode16_button);
            mMode16Btn.setOnClickListener(onClickListener);
            mMode36Btn = (ButtonIcon)mView.findViewById(R.id.live_mode36_button);
            mMode36Btn.setOnClickListener(onClickListener);
        }
    }

    /**
     * Highlights one stream button and greys the other two. Any value outside 0–2 greys all three.
     * When the fluent button is hidden (noFs), streamType 2 highlights the balance button instead,
     * so with two buttons the lower-quality choice still appears selected.
     */
    public void setBtnTextColorByStreamType(int streamType) {
        if (streamType == 2) {
            mClearButton.setContentTextColor(mContext.getResources().getColor(R.color.live_type_btn_def_pad));
            mBalanceButton.setContentTextColor(mContext.getResources().getColor(R.color.live_type_btn_def_pad));
            if (mFluentButton.getVisibility() == View.VISIBLE) {
                mFluentButton.setContentTextColor(mContext.getResources().getColor(R.color.live_type_btn_sel));
            } else {
                mBalanceButton.setContentTextColor(mContext.getResources().getColor(R.color.live_type_btn_sel));
            }

        } else if (streamType == 1) {
            mClearButton.setContentTextColor(mContext.getResources().getColor(R.color.live_type_btn_def_pad));
            mBalanceButton.setContentTextColor(mContext.getResources().getColor(R.color.live_type_btn_sel));
            mFluentButton.setContentTextColor(mContext.getResources().getColor(R.color.live_type_btn_def_pad));

        } else if (streamType == 0) {
            mClearButton.setContentTextColor(mContext.getResources().getColor(R.color.live_type_btn_sel));
            mBalanceButton.setContentTextColor(mContext.getResources().getColor(R.color.live_type_btn_def_pad));
            mFluentButton.setContentTextColor(mContext.getResources().getColor(R.color.live_type_btn_def_pad));

        } else {
            mClearButton.setContentTextColor(mContext.getResources().getColor(R.color.live_type_btn_def_pad));
            mBalanceButton.setContentTextColor(mContext.getResources().getColor(R.color.live_type_btn_def_pad));
            mFluentButton.setContentTextColor(mContext.getResources().getColor(R.color.live_type_btn_def_pad));
        }

    }

    /**
     * Lets callers sync the icons with an externally known mode. Values other than 1, 4, 6, 8, 9,
     * 16 or 36 leave the icons unchanged rather than clearing them.
     */
    public void setModeBtnIconByMode(int mode) {
        switch (mode) {
            case 1:  setModeBtnIcon(R.id.live_mode1_button); break;
            case 4:  setModeBtnIcon(R.id.live_mode4_button); break;
            case 6:  setModeBtnIcon(R.id.live_mode6_button); break;
            case 8:  setModeBtnIcon(R.id.live_mode8_button); break;
            case 9:  setModeBtnIcon(R.id.live_mode9_button); break;
            case 16: setModeBtnIcon(R.id.live_mode16_button); break;
            case 36: setModeBtnIcon(R.id.live_mode36_button); break;
        }
    }

    /**
     * Walks all seven buttons so that exactly the matching one gets its "_on" drawable and the
     * rest revert. An id that matches none turns all seven off.
     */
    private void setModeBtnIcon(int id) {
        if (id == R.id.live_mode1_button) {
            mMode1Btn.getIcon().setImageResource(R.drawable.mode_1_on);
        } else {
            mMode1Btn.getIcon().setImageResource(R.drawable.mode_1);
        }

        if (id == R.id.live_mode4_button) {
            mMode4Btn.getIcon().setImageResource(R.drawable.mode_4_on);
        } else {
            mMode4Btn.getIcon().setImageResource(R.drawable.mode_4);
        }

        if (id == R.id.live_mode6_button) {
            mMode6Btn.getIcon().setImageResource(R.drawable.mode_6_on);
        } else {
            mMode6Btn.getIcon().setImageResource(R.drawable.mode_6);
        }

        if (id == R.id.live_mode8_button) {
            mMode8Btn.getIcon().setImageResource(R.drawable.mode_8_on);
        } else {
            mMode8Btn.getIcon().setImageResource(R.drawable.mode_8);
        }

        if (id == R.id.live_mode9_button) {
            mMode9Btn.getIcon().setImageResource(R.drawable.mode_9_on);
        } else {
            mMode9Btn.getIcon().setImageResource(R.drawable.mode_9);
        }

        if (id == R.id.live_mode16_button) {
            mMode16Btn.getIcon().setImageResource(R.drawable.mode_16_on);
        } else {
            mMode16Btn.getIcon().setImageResource(R.drawable.mode_16);
        }

        if (id == R.id.live_mode36_button) {
            mMode36Btn.getIcon().setImageResource(R.drawable.mode_36_on);
        } else {
            mMode36Btn.getIcon().setImageResource(R.drawable.mode_36);
        }
    }

    /**
     * 通过handler发送消息
     */
    private void sendMessage(int streamType, int what){
        // obtainMessage takes the Message from the handler's pool and binds it to that handler.
        // arg1 carries the value or state and what carries the event code.
        if(mHandler != null){
            Message msg = mHandler.obtainMessage();
            msg.what = what;
            msg.arg1 = streamType;
            mHandler.sendMessage(msg);
        }
    }

    /**
     * 是否正在显示
     * @return true显示，反之不显示
     */
    public boolean isShowing(){
        if(mPopupWindow != null){
            return mPopupWindow.isShowing();
        }
        return false;
    }

    /**
     * 让popupwindow消失
     */
    public void dismiss(){
		// The hide event (arg1 0) is sent even when the popup was never shown or is already
		// hidden. Cancelling first keeps a pending timer from firing after this explicit close.
		if(mTimeAsynTask != null){
			mTimeAsynTask.cancel(true);
		}

        if (mType == R.layout.quality_dialog) {
            sendMessage(0, 159);
        } else {
            sendMessage(0, 158);
        }

        if(mPopupWindow != null && mPopupWindow.isShowing()){
            mPopupWindow.dismiss();
        }

    }

    /**
     * 计时3秒后关闭弹出框
     */
    private class TimeAsynTask extends AsyncTask<Void, Void, Void> {
        /**
         * Sleeps 3000 ms off the UI thread. cancel(true) interrupts the sleep, and the swallowed
         * exception lets the task end early. A cancelled AsyncTask never reaches onPostExecute, so
         * a superseded timer does not close a newer showing.
         */
        @Override
        protected Void doInBackground(Void... params) {
            try {
                Thread.sleep(3000);
            } catch (InterruptedException e) {

            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Calls the PopupWindow directly rather than this class's dismiss(), so an auto-hide
            // fires the dismiss listener but sends no 158/159 hide message.
            mPopupWindow.dismiss();
        }
    }

    /**
     * Both getters return null until showWindow has run with the quality layout.
     */
    public StreamChangeButton getmClearButton() {
        return mClearButton;
    }

    public StreamChangeButton getmFluentButton() {
        return mFluentButton;
    }
}
