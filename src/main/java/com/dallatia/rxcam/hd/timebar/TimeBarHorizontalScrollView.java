package com.dallatia.rxcam.hd.timebar;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;

import com.dallatia.rxcam.hd.mediamanager.PlayVideoViewerManager;
import com.dallatia.rxcam.timebar.TimeBarUtil;
import com.dallatia.rxcam.viewdata.PlayVideoData;

/**
 * The tablet form of the phone scroll view, one of the four of TimeBarsLayout. A drag marks the
 * window at mIndex as dragging (PlaybackFragment has no 1002) and ends in 1001 with arg1 = mIndex,
 * upon which PlayVideoViewerManager.dragStopToPlay seeks. In synchronous playback the other bars
 * follow the drag, so that every window seeks to the same time.
 */
public class TimeBarHorizontalScrollView extends com.dallatia.rxcam.timebar.TimeBarHorizontalScrollView {

    private final TimeBarHorizontalScrollView[] mTimeBarViews = new TimeBarHorizontalScrollView[4];
    private PlayVideoViewerManager mPlayVideoViewerManager;

    public TimeBarHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The other bars of TimeBarsLayout, null in this bar's own place. */
    public void setTimeBarView(TimeBarHorizontalScrollView one, TimeBarHorizontalScrollView two,
            TimeBarHorizontalScrollView three, TimeBarHorizontalScrollView four) {
        mTimeBarViews[0] = one;
        mTimeBarViews[1] = two;
        mTimeBarViews[2] = three;
        mTimeBarViews[3] = four;
    }

    public void init(ShowTimeProgressBar showTimeProgressBar, Handler handler, TimeBarUtil timeBarUtil, int index,
            PlayVideoViewerManager playVideoViewerManager) {
        init(showTimeProgressBar, handler, timeBarUtil);
        mIndex = index;
        mPlayVideoViewerManager = playVideoViewerManager;
    }

    public int getmIndex() {
        return mIndex;
    }

    @Override
    protected void onDragStart() {
        setDraging(this);
        if (mPlayVideoViewerManager.isSync()) {
            for (TimeBarHorizontalScrollView view : mTimeBarViews) {
                if (view != null) {
                    setDraging(view);
                }
            }
        }
    }

    private void setDraging(TimeBarHorizontalScrollView view) {
        PlayVideoData data = mPlayVideoViewerManager.getPlayVideoData(view.mIndex);
        // in sync mode only the played windows seek and clear the flag again
        if (data != null && (view == this || (data.isUsed() && data.isPlayed()))) {
            data.setDragingTimeBar(true);
        }
    }

    @Override
    protected void onDragTo(long seconds) {
        if (!mPlayVideoViewerManager.isSync()) {
            return;
        }
        for (TimeBarHorizontalScrollView view : mTimeBarViews) {
            if (view != null && view.mTimeBarUtil != null) {
                TimeBarUtil util = view.mTimeBarUtil;
                util.getSelectTime().setTimeInMillis(Math.min(util.getFirstTime().getTimeInMillis() + seconds * 1000,
                        util.getStopCalendar().getTimeInMillis()));
                view.setRefresh(true);
                view.scrollTo((int) (seconds * util.getOneSecWidth()), 0);
                if (view.mShowTimeProgressBar != null) {
                    view.mShowTimeProgressBar.invalidate();
                }
            }
        }
    }
}
