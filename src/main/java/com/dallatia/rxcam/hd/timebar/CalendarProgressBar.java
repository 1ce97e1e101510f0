package com.dallatia.rxcam.hd.timebar;

import android.content.Context;
import android.util.AttributeSet;

import com.dallatia.rxcam.timebar.TimeBarUtil;
import com.dallatia.rxcam.timebar.VideoOneDayInfo;

/**
 * The tablet form of the phone bar (same drawing), which also remembers whose recordings it shows,
 * so that TimeBarsLayout can swap the data of two bars.
 */
public class CalendarProgressBar extends com.dallatia.rxcam.timebar.CalendarProgressBar {

    private int mPos;
    private int mDvrId;
    private int mChannel;

    public CalendarProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setmTimeBarUtil(int pos, TimeBarUtil timeBarUtil) {
        mPos = pos;
        setmTimeBarUtil(timeBarUtil);
    }

    /** May be called off the UI thread, then invalidate. */
    public void setData(int dvrId, int channel, VideoOneDayInfo videoOneDayInfo) {
        mDvrId = dvrId;
        mChannel = channel;
        init(videoOneDayInfo);
    }

    public void setData(int dvrId, int channel, VideoOneDayInfo videoOneDayInfo, boolean hasVideoTime) {
        setData(dvrId, channel, videoOneDayInfo);
        setHasVideoTime(hasVideoTime);
    }

    public int getDvrId() {
        return mDvrId;
    }

    public int getChannel() {
        return mChannel;
    }

    public VideoOneDayInfo getmVideoOneDayInfo() {
        return mVideoOneDayInfo;
    }

    public boolean isHasVideoTime() {
        return hasVideoTime;
    }
}
