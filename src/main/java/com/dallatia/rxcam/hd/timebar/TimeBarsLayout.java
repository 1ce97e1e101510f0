/*
 * Hosts four synchronized playback time bars, indexed 0 to 3. Each bar has a scroll view, a
 * calendar progress bar that draws recorded video, a show-time bar, and its own TimeBarUtil
 * holding that bar's time range and scale. Callers must call initTimeBarsLayout first to supply
 * the Handler and PlayVideoViewerManager. Then build methods load per-day video info, off the main
 * thread when video times are wanted, and report back through the Handler. Scroll methods turn a
 * bar's selected time into a horizontal offset of whole seconds times the pixel width of one
 * second.
 */
package com.dallatia.rxcam.hd.timebar;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dallatia.rxcam.R;
import com.dallatia.rxcam.hd.mediamanager.PlayVideoViewerManager;
import com.dallatia.rxcam.timebar.TimeBarUtil;
import com.dallatia.rxcam.timebar.VideoHourOfDayInfo;
import com.dallatia.rxcam.timebar.VideoOneDayInfo;
import com.dallatia.rxcam.viewdata.PlayVideoData;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class TimeBarsLayout extends LinearLayout {
    /**
     * Each group of four fields is indexed by position: One is 0, Two is 1, Three is 2 and Four is
     * 3. Every pos-switching method below follows this mapping.
     */
    private TimeBarHorizontalScrollView mTimeBarScrollViewOne, mTimeBarScrollViewTwo, mTimeBarScrollViewThree,
            mTimeBarScrollViewFour;
    private CalendarProgressBar mCalendarProgressBarOne, mCalendarProgressBarTwo, mCalendarProgressBarThree,
            mCalendarProgressBarFour;
    private ShowTimeProgressBar mShowTimeProgressBarOne, mShowTimeProgressBarTwo, mShowTimeProgressBarThree,
            mShowTimeProgressBarFour;
    private TimeBarUtil mTimeBarUtilOne, mTimeBarUtilTwo, mTimeBarUtilThree, mTimeBarUtilFour;
    /**
     * Supplied by initTimeBarsLayout. It stays null until then, and buildOneTimeBar only posts its
     * load-finished message when it is set.
     */
    private Handler mHandler;
    private PlayVideoViewerManager mPlaybackVideoViewerManager;
    /**
     * Set to UTC in init and reused on every refreshTimeBarForEachSec call, together with
     * mCurrDate, instead of allocating new objects each second.
     */
    private Calendar mCurrCalendar = Calendar.getInstance();
    /**
     * One day minus one second, 86,400,000 - 1,000 = 86,399,000 ms. refreshTimebarByTime ignores
     * any jump larger than this.
     */
    private final int totalMillis = 24 * 60 * 60 * 1000 - 1000;
    private Date mCurrDate = new Date();

    private static final String TAG = "TimeBarsLayout";

    public TimeBarsLayout(Context context, AttributeSet attrs) {
        // init() must run before inflation and the lookups below, because each progress bar
        // receives its TimeBarUtil right after it is found; run later, those setters would get
        // null.
        super(context, attrs);
        init();
        LayoutInflater.from(context).inflate(R.layout.time_bars_layout, this, true);

        mTimeBarScrollViewOne = (TimeBarHorizontalScrollView) findViewById(R.id.timebar_horizontalscrollview_one);
        mCalendarProgressBarOne = (CalendarProgressBar) findViewById(R.id.playback_progress_bar_one);
        mCalendarProgressBarOne.setmTimeBarUtil(0, mTimeBarUtilOne);
        mShowTimeProgressBarOne = (ShowTimeProgressBar) findViewById(R.id.timebar_currenttime_show_one);
        mShowTimeProgressBarOne.setmTimeBarUtil(mTimeBarUtilOne);

        mTimeBarScrollViewTwo = (TimeBarHorizontalScrollView) findViewById(R.id.timebar_horizontalscrollview_two);
        mCalendarProgressBarTwo = (CalendarProgressBar) findViewById(R.id.playback_progress_bar_two);
        mCalendarProgressBarTwo.setmTimeBarUtil(1, mTimeBarUtilTwo);
        mShowTimeProgressBarTwo = (ShowTimeProgressBar) findViewById(R.id.timebar_currenttime_show_two);
        mShowTimeProgressBarTwo.setmTimeBarUtil(mTimeBarUtilTwo);

        mTimeBarScrollViewThree = (TimeBarHorizontalScrollView) findViewById(R.id.timebar_horizontalscrollview_three);
        mCalendarProgressBarThree = (CalendarProgressBar) findViewById(R.id.playback_progress_bar_three);
        mCalendarProgressBarThree.setmTimeBarUtil(2, mTimeBarUtilThree);
        mShowTimeProgressBarThree = (ShowTimeProgressBar) findViewById(R.id.timebar_currenttime_show_three);
        mShowTimeProgressBarThree.setmTimeBarUtil(mTimeBarUtilThree);

        mTimeBarScrollViewFour = (TimeBarHorizontalScrollView) findViewById(R.id.timebar_horizontalscrollview_four);
        mCalendarProgressBarFour = (CalendarProgressBar) findViewById(R.id.playback_progress_bar_four);
        mCalendarProgressBarFour.setmTimeBarUtil(3, mTimeBarUtilFour);
        mShowTimeProgressBarFour = (ShowTimeProgressBar) findViewById(R.id.timebar_currenttime_show_four);
        mShowTimeProgressBarFour.setmTimeBarUtil(mTimeBarUtilFour);

        // Each scroll view gets references to the other three, with null in its own slot, so a
        // scroll on one bar can be passed on to its siblings.
        mTimeBarScrollViewOne.setTimeBarView(null, mTimeBarScrollViewTwo, mTimeBarScrollViewThree,
                mTimeBarScrollViewFour);
        mTimeBarScrollViewOne.setBackgroundResource(R.color.time_bar_bg);
        mTimeBarScrollViewTwo.setTimeBarView(mTimeBarScrollViewOne, null, mTimeBarScrollViewThree,
                mTimeBarScrollViewFour);
        mTimeBarScrollViewTwo.setBackgroundResource(R.color.time_bar_bg);
        mTimeBarScrollViewThree.setTimeBarView(mTimeBarScrollViewOne, mTimeBarScrollViewTwo, null,
                mTimeBarScrollViewFour);
        mTimeBarScrollViewThree.setBackgroundResource(R.color.time_bar_bg);
        mTimeBarScrollViewFour.setTimeBarView(mTimeBarScrollViewOne, mTimeBarScrollViewTwo, mTimeBarScrollViewThree,
                null);
        mTimeBarScrollViewFour.setBackgroundResource(R.color.time_bar_bg);

    }

    private void init() {
        // Only this field is made UTC. refreshTimeBarForEachSec reads its fields as UTC wall-clock
        // values.
        mCurrCalendar.setTimeZone(TimeZone.getTimeZone("UTC"));
        // The same Calendar object is passed to all four utils, so they start on the current date.
        Calendar calendar = Calendar.getInstance();
        mTimeBarUtilOne = new TimeBarUtil(2);
        mTimeBarUtilOne.setStartDate(calendar);
        mTimeBarUtilTwo = new TimeBarUtil(2);
        mTimeBarUtilTwo.setStartDate(calendar);
        mTimeBarUtilThree = new TimeBarUtil(2);
        mTimeBarUtilThree.setStartDate(calendar);
        mTimeBarUtilFour = new TimeBarUtil(2);
        mTimeBarUtilFour.setStartDate(calendar);
    }

    /**
     * Must be called before buildDefaultTimeBarbyPos, buildTimeBarByTime, refreshTimeBarForEachSec
     * or a video-loading build, since those read mPlaybackVideoViewerManager. Each scroll view is
     * also told its index 0 to 3, which sendMessageDelayedAll later compares against.
     */
    public void initTimeBarsLayout(Handler mPlayBackHandle, PlayVideoViewerManager mPlaybackVideoViewerManager) {
        this.mHandler = mPlayBackHandle;
        this.mPlaybackVideoViewerManager = mPlaybackVideoViewerManager;
        mTimeBarScrollViewOne.init(mShowTimeProgressBarOne, mHandler, mTimeBarUtilOne, 0,
                mPlaybackVideoViewerManager);
        mTimeBarScrollViewTwo.init(mShowTimeProgressBarTwo, mHandler, mTimeBarUtilTwo, 1,
                mPlaybackVideoViewerManager);
        mTimeBarScrollViewThree.init(mShowTimeProgressBarThree, mHandler, mTimeBarUtilThree, 2,
                mPlaybackVideoViewerManager);
        mTimeBarScrollViewFour.init(mShowTimeProgressBarFour, mHandler, mTimeBarUtilFour, 3,
                mPlaybackVideoViewerManager);
    }

    /**
     * Steps every bar's use type forward (next true) or back, rebuilds all four bars at the given
     * width, then rescrolls each bar so its selected time stays in place at the new scale. An
     * unboxed null for next would throw.
     */
    public void resetUserType(int timeBarWidth, boolean hasVideoTime, Boolean next) {
        if (next) {
            mTimeBarUtilOne.setmUseType(mTimeBarUtilOne.getNextType());
            mTimeBarUtilTwo.setmUseType(mTimeBarUtilTwo.getNextType());
            mTimeBarUtilThree.setmUseType(mTimeBarUtilThree.getNextType());
            mTimeBarUtilFour.setmUseType(mTimeBarUtilFour.getNextType());
        } else {
            mTimeBarUtilOne.setmUseType(mTimeBarUtilOne.getPreviousType());
            mTimeBarUtilTwo.setmUseType(mTimeBarUtilTwo.getPreviousType());
            mTimeBarUtilThree.setmUseType(mTimeBarUtilThree.getPreviousType());
            mTimeBarUtilFour.setmUseType(mTimeBarUtilFour.getPreviousType());
        }
        buildTimeBar(timeBarWidth, hasVideoTime);
        scrollTimeBar(mTimeBarUtilOne, mTimeBarScrollViewOne);
        scrollTimeBar(mTimeBarUtilTwo, mTimeBarScrollViewTwo);
        scrollTimeBar(mTimeBarUtilThree, mTimeBarScrollViewThree);
        scrollTimeBar(mTimeBarUtilFour, mTimeBarScrollViewFour);
    }

    /**
     * Offset = (selectTime - startTime) / 1000 * oneSecWidth. The integer division drops partial
     * seconds first: a select time 90,500 ms after start with a one-second width of 0.5 gives 90 *
     * 0.5 = 45 px.
     */
    private void scrollTimeBar(TimeBarUtil timeBarUtil, TimeBarHorizontalScrollView timeBarScrollView) {
        long startTime = timeBarUtil.getStartTime().getTimeInMillis(), endTime = timeBarUtil.getSelectTime()
                .getTimeInMillis();
        long stepTime = endTime - startTime;
        timeBarScrollView.setRefresh(true);
        timeBarScrollView.scrollTo((int) (stepTime / 1000 * timeBarUtil.getOneSecWidth()), 0);
    }

    /**
     * Resets one bar to an empty, unscrolled view. It uses today's date, or the bar's data date
     * when that bar has played. Passing -1 and false keeps the current width and skips loading
     * video info.
     */
    public void buildDefaultTimeBarbyPos(int pos) {
        Calendar calendar = Calendar.getInstance();
        PlayVideoData data = mPlaybackVideoViewerManager.getPlayVideoData(pos);
        if (data.isPlayed()) {
            // Data months are 1-based and Calendar months 0-based, hence the minus one. This
            // three-field set leaves the time of day at the current moment.
            calendar.set(data.getYear(), (data.getMonth() - 1), data.getDay());
        }
        if (pos == 0) {
            mTimeBarUtilOne.setStartDate(calendar);
            buildOneTimeBar(pos, -1, false, mTimeBarUtilOne, mCalendarProgressBarOne, mShowTimeProgressBarOne);
            mTimeBarScrollViewOne.scrollTo(0, 0);
        } else if (pos == 1) {
            mTimeBarUtilTwo.setStartDate(calendar);
            buildOneTimeBar(pos, -1, false, mTimeBarUtilTwo, mCalendarProgressBarTwo, mShowTimeProgressBarTwo);
            mTimeBarScrollViewTwo.scrollTo(0, 0);
        } else if (pos == 2) {
            mTimeBarUtilThree.setStartDate(calendar);
            buildOneTimeBar(pos, -1, false, mTimeBarUtilThree, mCalendarProgressBarThree, mShowTimeProgressBarThree);
            mTimeBarScrollViewThree.scrollTo(0, 0);
        } else if (pos == 3) {
            mTimeBarUtilFour.setStartDate(calendar);
            buildOneTimeBar(pos, -1, false, mTimeBarUtilFour, mCalendarProgressBarFour, mShowTimeProgressBarFour);
            mTimeBarScrollViewFour.scrollTo(0, 0);
        }
    }

    /**
     * Only moves the four start dates to now; nothing is redrawn or scrolled.
     */
    public void setDateDefault() {
        Calendar calendar = Calendar.getInstance();
        mTimeBarUtilOne.setStartDate(calendar);
        mTimeBarUtilTwo.setStartDate(calendar);
        mTimeBarUtilThree.setStartDate(calendar);
        mTimeBarUtilFour.setStartDate(calendar);
    }

    /**
     * Rebuilds all four bars in order with the same width and video flag.
     */
    public void buildTimeBar(int timeBarWidth, boolean hasVideoTime) {
        buildOneTimeBar(0, timeBarWidth, hasVideoTime, mTimeBarUtilOne, mCalendarProgressBarOne, mShowTimeProgressBarOne);
        buildOneTimeBar(1, timeBarWidth, hasVideoTime, mTimeBarUtilTwo, mCalendarProgressBarTwo, mShowTimeProgressBarTwo);
        buildOneTimeBar(2, timeBarWidth, hasVideoTime, mTimeBarUtilThree, mCalendarProgressBarThree, mShowTimeProgressBarThree);
        buildOneTimeBar(3, timeBarWidth, hasVideoTime, mTimeBarUtilFour, mCalendarProgressBarFour, mShowTimeProgressBarFour);
    }

    /**
     * A timeBarWidth of -1 keeps the bar's current layout width. Otherwise the util is given the
     * width, and the util's own stored width is copied into the layout params.
     */
    private void buildOneTimeBar(final int pos, int timeBarWidth, Boolean hasVideoTime, TimeBarUtil timeBarUtil, final CalendarProgressBar mCalendarProgressBar, ShowTimeProgressBar mShowTimeProgressBar) {
        if (timeBarWidth != -1) {
            ViewGroup.LayoutParams layoutParams = mCalendarProgressBar.getLayoutParams();
            timeBarUtil.setTimeBarWidth(timeBarWidth);
            layoutParams.width = (int) timeBarUtil.getmTimeBarWidth();
            mCalendarProgressBar.setLayoutParams(layoutParams);
        }
        mCalendarProgressBar.setHasVideoTime(hasVideoTime);
        // With video times, the day info is fetched on a new background thread and handed to the
        // progress bar there. This bar is not invalidated here; redrawing is left to whoever
        // handles the message.
        if (hasVideoTime) {
            new Thread() {
                @Override
                public void run() {
                    // Data is read when the thread runs, not when it is started, so it reflects
                    // the bar's state at that moment.
                    PlayVideoData data = mPlaybackVideoViewerManager.getPlayVideoData(pos);
                    VideoOneDayInfo mVideoOneDayInfo = mPlaybackVideoViewerManager.getExistVideoOneDayInfosList(data.getDvrId(), data.getChannel(), data.getYear(),
                            data.getMonth(), data.getDay());
                    mCalendarProgressBar.setData(data.getDvrId(), data.getChannel(), mVideoOneDayInfo);
                    if (mHandler != null) {
                        Message msg = mHandler.obtainMessage();
                        // tells the handler that the video data of this time bar is loaded
                        msg.what = 215;
                        // arg1 carries the bar position so the handler knows which bar finished
                        // loading.
                        msg.arg1 = pos;
                        mHandler.sendMessage(msg);
                    }
                }
            }.start();
        } else {
            // Without video times nothing is loaded, so both bars are redrawn immediately on the
            // calling thread.
            mCalendarProgressBar.invalidate();
            mShowTimeProgressBar.invalidate();
        }
    }

    /**
     * Moves one bar to its data's date and scrolls to where that day's first recording starts. A
     * curPos of -1 means no bar, and nothing is done when no day info exists yet.
     */
    public void buildTimeBarByTime(int curPos) {
        if (curPos == -1) {
            return;
        }
        Calendar calendar = Calendar.getInstance();
        PlayVideoData data = mPlaybackVideoViewerManager.getPlayVideoData(curPos);
        calendar.set(data.getYear(), (data.getMonth() - 1), data.getDay());
        VideoOneDayInfo info = mPlaybackVideoViewerManager.getExistVideoOneDayInfosList(data.getDvrId(), data.getChannel(), data.getYear(),
                data.getMonth(), data.getDay());
        if (info == null) {
            return;
        }
        // Reads the first entry of the hour list, so a non-null info must hold at least one entry.
        VideoHourOfDayInfo firstVideoHourDayInfo = info.getVideoHourOfDayInfoList().get(0);
        // Seconds since midnight of the first recording: 01:30:15 gives 3600 + 1800 + 15 = 5415.
        // That value times the one-second width is the scroll offset.
        long selectSeconds = firstVideoHourDayInfo.getStartHour() * 3600 + firstVideoHourDayInfo.getStartMinute() * 60 + firstVideoHourDayInfo.getStartSecond();
        if (curPos == 0) {
            mTimeBarUtilOne.setStartDate(calendar);
            // Passing true starts the background load for this bar, so its recordings draw once
            // the handler message arrives.
            buildOneTimeBar(curPos, -1, true, mTimeBarUtilOne, mCalendarProgressBarOne, mShowTimeProgressBarOne);
            int scollX = (int) (selectSeconds * mTimeBarUtilOne.getOneSecWidth());
            mTimeBarScrollViewOne.scrollTo(scollX, 0);
            mShowTimeProgressBarOne.invalidate();
        } else if (curPos == 1) {
            mTimeBarUtilTwo.setStartDate(calendar);
            buildOneTimeBar(curPos, -1, true, mTimeBarUtilTwo, mCalendarProgressBarTwo, mShowTimeProgressBarTwo);
            int scollX = (int) (selectSeconds * mTimeBarUtilTwo.getOneSecWidth());
            mTimeBarScrollViewTwo.scrollTo(scollX, 0);
            mShowTimeProgressBarTwo.invalidate();
        } else if (curPos == 2) {
            mTimeBarUtilThree.setStartDate(calendar);
            buildOneTimeBar(curPos, -1, true, mTimeBarUtilThree, mCalendarProgressBarThree, mShowTimeProgressBarThree);
            int scollX = (int) (selectSeconds * mTimeBarUtilThree.getOneSecWidth());
            mTimeBarScrollViewThree.scrollTo(scollX, 0);
            mShowTimeProgressBarThree.invalidate();
        } else if (curPos == 3) {
            mTimeBarUtilFour.setStartDate(calendar);
            buildOneTimeBar(curPos, -1, true, mTimeBarUtilFour, mCalendarProgressBarFour, mShowTimeProgressBarFour);
            int scollX = (int) (selectSeconds * mTimeBarUtilFour.getOneSecWidth());
            mTimeBarScrollViewFour.scrollTo(scollX, 0);
            mShowTimeProgressBarFour.invalidate();
        }
    }

    /**
     * Scrolls one bar back to its left edge. A position outside 0 to 3 does nothing.
     */
    public void resetScollTo(int pos) {
        if (pos == 0) {
            mTimeBarScrollViewOne.scrollTo(0, 0);
        } else if (pos == 1) {
            mTimeBarScrollViewTwo.scrollTo(0, 0);
        } else if (pos == 2) {
            mTimeBarScrollViewThree.scrollTo(0, 0);
        } else if (pos == 3) {
            mTimeBarScrollViewFour.scrollTo(0, 0);
        }
    }

    /**
     * Redraws both the recording bar and the time display of one position. Positions outside 0 to
     * 3 are ignored.
     */
    public void invalidateTimeBarByPos(int pos) {
        if (pos == 0) {
            mCalendarProgressBarOne.invalidate();
            mShowTimeProgressBarOne.invalidate();
        } else if (pos == 1) {
            mCalendarProgressBarTwo.invalidate();
            mShowTimeProgressBarTwo.invalidate();
        } else if (pos == 2) {
            mCalendarProgressBarThree.invalidate();
            mShowTimeProgressBarThree.invalidate();
        } else if (pos == 3) {
            mCalendarProgressBarFour.invalidate();
            mShowTimeProgressBarFour.invalidate();
        }
    }

    /**
     * Redraws only the time display of one position, leaving the recording bar as is.
     */
    public void invalidatemShowTimeProgressBarByPos(int pos) {
        if (pos == 0) {
            mShowTimeProgressBarOne.invalidate();
        } else if (pos == 1) {
            mShowTimeProgressBarTwo.invalidate();
        } else if (pos == 2) {
            mShowTimeProgressBarThree.invalidate();
        } else if (pos == 3) {
            mShowTimeProgressBarFour.invalidate();
        }
    }

    public void invalidateCalendarProgressBars() {
        mCalendarProgressBarOne.invalidate();
        mCalendarProgressBarTwo.invalidate();
        mCalendarProgressBarThree.invalidate();
        mCalendarProgressBarFour.invalidate();
    }

    public void invalidatemShowTimeProgressBars() {
        mShowTimeProgressBarOne.invalidate();
        mShowTimeProgressBarTwo.invalidate();
        mShowTimeProgressBarThree.invalidate();
        mShowTimeProgressBarFour.invalidate();
    }

    /**
     * Playback calls this with a timestamp in microseconds, which is divided by 1000 to get
     * milliseconds. The bar is left alone while the user is dragging it, so playback does not move
     * it under the user's finger.
     */
    public void refreshTimeBarForEachSec(long micros, int pos) {
        PlayVideoData data = mPlaybackVideoViewerManager.getPlayVideoData(pos);
        if (!data.isDragingTimeBar()) {
            mCurrDate.setTime(micros / 1000);
            mCurrCalendar.setTime(mCurrDate);
            // The UTC year to second fields are copied into a default-zone calendar, so 12:00:00
            // UTC becomes 12:00:00 in the device zone. The millisecond field keeps whatever
            // Calendar.getInstance() gave.
            Calendar calendar = Calendar.getInstance();
            calendar.set(mCurrCalendar.get(Calendar.YEAR), mCurrCalendar.get(Calendar.MONTH), mCurrCalendar.get(Calendar.DAY_OF_MONTH),
                    mCurrCalendar.get(Calendar.HOUR_OF_DAY), mCurrCalendar.get(Calendar.MINUTE), mCurrCalendar.get(Calendar.SECOND));
            long selectTime = calendar.getTimeInMillis();
            if (pos == 0) {
                refreshTimebarByTime(selectTime, mTimeBarUtilOne, mTimeBarScrollViewOne, mShowTimeProgressBarOne);
            } else if (pos == 1) {
                refreshTimebarByTime(selectTime, mTimeBarUtilTwo, mTimeBarScrollViewTwo, mShowTimeProgressBarTwo);
            } else if (pos == 2) {
                refreshTimebarByTime(selectTime, mTimeBarUtilThree, mTimeBarScrollViewThree, mShowTimeProgressBarThree);
            } else if (pos == 3) {
                refreshTimebarByTime(selectTime, mTimeBarUtilFour, mTimeBarScrollViewFour, mShowTimeProgressBarFour);
            }
        }
    }

    /**
     * Updates the select time and rescrolls only when the change is over 500 ms and within
     * totalMillis. A move from 10:00:00 to 10:00:01 (1000 ms) scrolls. A 300 ms change does
     * nothing. A jump of two days is ignored entirely.
     */
    private void refreshTimebarByTime(long selectTime, TimeBarUtil timeBarUtil, TimeBarHorizontalScrollView timeBarScrollView, ShowTimeProgressBar showTimeProgressBar) {
        long di = Math.abs(timeBarUtil.getSelectTime().getTimeInMillis() - selectTime);
        if (di > totalMillis) {
            return;
        }
        if (di > 500) {
            timeBarUtil.getSelectTime().setTimeInMillis(selectTime);
            // Unlike scrollTimeBar, this offset is measured from the util's first time, not its
            // start time, again truncated to whole seconds before scaling.
            long stepTime = timeBarUtil.getSelectTime().getTimeInMillis() - timeBarUtil.getFirstTime().getTimeInMillis();
            timeBarScrollView.setRefresh(true);
            timeBarScrollView.scrollTo((int) (stepTime / 1000 * timeBarUtil.getOneSecWidth()), 0);
            showTimeProgressBar.invalidate();
        }
    }

    /**
     * Swaps the content of two bars: the progress bars' DVR id, channel, day info and video flag,
     * and the utils' first, start, stop and select times. The firstPos values are saved in locals
     * before being overwritten. Both positions must be 0 to 3, because other values give null
     * bars.
     */
    public void exchangeTimeBarData(int playPos, int firstPos) {
        CalendarProgressBar mPlayCalendarProgressBar = getCalendarProgressBar(playPos), mFirstCalendarProgressBar = getCalendarProgressBar(firstPos);
        int firstDvrId = mFirstCalendarProgressBar.getDvrId(), firstChannel = mFirstCalendarProgressBar.getChannel();
        VideoOneDayInfo firstVideoOneDayInfo = mFirstCalendarProgressBar.getmVideoOneDayInfo();
        boolean firstHasVideoTime = mFirstCalendarProgressBar.isHasVideoTime();
        mFirstCalendarProgressBar.setData(mPlayCalendarProgressBar.getDvrId(), mPlayCalendarProgressBar.getChannel(), mPlayCalendarProgressBar.getmVideoOneDayInfo(),
                mPlayCalendarProgressBar.isHasVideoTime());
        mPlayCalendarProgressBar.setData(firstDvrId, firstChannel, firstVideoOneDayInfo, firstHasVideoTime);

        TimeBarUtil mPlayTimeBarUtil = getTimeBarUtil(playPos), mFirstTimeBarUtil = getTimeBarUtil(firstPos);
        long firstStartTime = mFirstTimeBarUtil.getStartTime().getTimeInMillis(), firstFirstTime = mFirstTimeBarUtil.getFirstTime().getTimeInMillis(), firstStopTime = mFirstTimeBarUtil
                .getStopCalendar().getTimeInMillis(), firstSelectTime = mFirstTimeBarUtil.getSelectTime().getTimeInMillis();
        // setDate takes first, start, stop, select in that order, which differs from the order of
        // the locals read above.
        mFirstTimeBarUtil.setDate(mPlayTimeBarUtil.getFirstTime().getTimeInMillis(), mPlayTimeBarUtil.getStartTime().getTimeInMillis(), mPlayTimeBarUtil.getStopCalendar().getTimeInMillis(),
                mPlayTimeBarUtil.getSelectTime().getTimeInMillis());
        mPlayTimeBarUtil.setDate(firstFirstTime, firstStartTime, firstStopTime, firstSelectTime);

        // Both bars are redrawn after the swap since neither setter call here invalidates them.
        invalidateTimeBarByPos(firstPos);
        invalidateTimeBarByPos(playPos);
    }

    /**
     * Maps a position to its util, and returns null for any value outside 0 to 3.
     */
    public TimeBarUtil getTimeBarUtil(int pos) {
        switch (pos) {
            case 0:
                return mTimeBarUtilOne;
            case 1:
                return mTimeBarUtilTwo;
            case 2:
                return mTimeBarUtilThree;
            case 3:
                return mTimeBarUtilFour;
            default:
                break;
        }
        return null;
    }

    /**
     * Same mapping as getTimeBarUtil, for the recording bars.
     */
    private CalendarProgressBar getCalendarProgressBar(int pos) {
        switch (pos) {
            case 0:
                return mCalendarProgressBarOne;
            case 1:
                return mCalendarProgressBarTwo;
            case 2:
                return mCalendarProgressBarThree;
            case 3:
                return mCalendarProgressBarFour;
            default:
                break;
        }
        return null;
    }

    /**
     * Every scroll view whose index (set in initTimeBarsLayout) differs from pos gets
     * sendMessageDelayed. So the bar at pos is skipped, and a pos outside 0 to 3 reaches all four.
     */
    public void sendMessageDelayedAll(int pos) {
        if (pos != mTimeBarScrollViewOne.getmIndex()) {
            mTimeBarScrollViewOne.sendMessageDelayed();
        }
        if (pos != mTimeBarScrollViewTwo.getmIndex()) {
            mTimeBarScrollViewTwo.sendMessageDelayed();
        }
        if (pos != mTimeBarScrollViewThree.getmIndex()) {
            mTimeBarScrollViewThree.sendMessageDelayed();
        }
        if (pos != mTimeBarScrollViewFour.getmIndex()) {
            mTimeBarScrollViewFour.sendMessageDelayed();
        }
    }

    /**
     * Same rebuild and rescroll as resetUserType, without changing the use type.
     */
    public void scrollAllTimeBar(int timeBarWidth, boolean hasVideoTime) {
        buildTimeBar(timeBarWidth, hasVideoTime);
        scrollTimeBar(mTimeBarUtilOne, mTimeBarScrollViewOne);
        scrollTimeBar(mTimeBarUtilTwo, mTimeBarScrollViewTwo);
        scrollTimeBar(mTimeBarUtilThree, mTimeBarScrollViewThree);
        scrollTimeBar(mTimeBarUtilFour, mTimeBarScrollViewFour);
    }

}
