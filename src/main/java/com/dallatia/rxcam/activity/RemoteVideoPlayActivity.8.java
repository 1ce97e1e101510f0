package com.dallatia.rxcam.activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import com.dallatia.rxcam.customadapter.DragGridViewAdapter;
import com.dallatia.rxcam.customwidget.VideoViewerLayout;
import com.dallatia.rxcam.db.DevicesManager;
import com.dallatia.rxcam.db.EyeHomeDevice;
import com.dallatia.rxcam.network.PlayInfo;
import com.dallatia.rxcam.network.SCDevice;
import com.dallatia.rxcam.network.UserRightParam;
import com.dallatia.rxcam.timebar.TimeBarHorizontalScrollView;
import com.dallatia.rxcam.timebar.TimeBarUtil;
import com.dallatia.rxcam.timebar.VideoOneDayInfo;
import com.dallatia.rxcam.util.AppUtil;
import com.dallatia.rxcam.util.TimerTaskManager;
import com.dallatia.rxcam.viewdata.PlayVideoData;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Fragment that keeps one PlayVideoData per grid pane in mPlayVideoDataList, indexed by position.
 * Worker threads update these entries and pass UI work to mLiveHandler as messages.
 */
public class RemoteVideoPlayActivity extends AppBaseFragment {
    private DevicesManager mDevManager;
    private TimerTaskManager mTimerTaskManager;
    private DragGridViewAdapter mDragGridViewAdapter;

    private ArrayList<PlayVideoData> mPlayVideoDataList;
    private TimeBarUtil mTimeBarUtil;
    private SCDevice mScDevice;

    private boolean isOpenAudio = false;

    private long pushPlayTime = 0L;  //推送时间点
    private boolean isPush;  //是否是推送进来的

    private Handler mLiveHandler;

    private boolean isSync = false; //同步播放，默认为false

    private TimeBarHorizontalScrollView mTimeBarHorizontalScrollView;
    /**
     * Every path where a pane gives up in sync mode lowers this just before playSync.
     */
    private int countSyncPlay=0;                //同步播放的时候，异步进来的时候计数

    private List<VideoOneDayInfo> mVideoOneDayInfoList;
    /**
     * Index 4 is the speed restored on stop, matching the playSpeedIndex of 4 set on reset.
     */
    private int[] playSpeeds;
    private int mCurrPageIndex;
    private int mCurrPosition;

    private boolean isHaveOneChannelNoRight;
    private boolean isPopToast;

    /**
     * The slot fields are set before the thread starts, so handleLiveStart sees the new device and
     * channel. The flag gets the current time as a stamp. A separate thread is needed because
     * handleLiveStart sleeps while waiting for login.
     */
    private void playVideoAfterStopPreVideo(final int position, final String devName, final int channel,
                                            boolean isLoading, boolean isStopAutoFind, final int streamType) {

        stopPreVideoView(position, isLoading);

        if (isStopAutoFind) {
            checkAndStopSameVideoView(devName, channel);
        }

        PlayVideoData playVideoData = mPlayVideoDataList.get(position);
        playVideoData.setChannel(channel);
        playVideoData.setDeviceName(devName);
        playVideoData.setPlayed(true);
        playVideoData.setStop(false);
        playVideoData.setFlag(System.currentTimeMillis());

        new Thread() {
            @Override
            public void run() {
                handleLiveStart(devName, channel, position, isLoading, streamType);
                super.run();
            }

        }.start();
    }

    //检查和中断其他的分屏（同一个通道）
    private void checkAndStopSameVideoView(String devName, int channel) {
        // Stops only the first pane with the same channel and device, matching the name while
        // ignoring case.
        int size = mPlayVideoDataList.size();
        for (int i = 0; i < size; i++) {
            PlayVideoData playVideoData = mPlayVideoDataList.get(i);
            int ch = playVideoData.getChannel();
            String devName1 = playVideoData.getDeviceName();

            if (ch == channel && devName1.equalsIgnoreCase(devName)) { // 图表上有相同的则中断所显示图表
                stopPreVideoView(i, false);
                break;
            }
        }
    }

    /**
     * Runs on a worker thread. With isLoading, it marks the slot used, tells the handler which
     * view is loading, waits for login, then checks user and channel rights. Without isLoading it
     * only records the dvrId.
     */
    private void handleLiveStart(String devName, int channel, int position, boolean isLoading,
                                 int streamType) {
        EyeHomeDevice device = mDevManager.getEyeHomeDeviceByDevName(devName);
        int dvrID = device.getDvrId();
        PlayVideoData playVideoData = mPlayVideoDataList.get(position);
        if (playVideoData != null) {
            playVideoData.setPlaySuccessful(false);
        }
        playVideoData.setDvrId(dvrID);

        if (isLoading) {
            playVideoData.setUsed(true);
            if (mLiveHandler != null) {
                Message msg = mLiveHandler.obtainMessage();
                msg.what = 0x7f;
                Bundle data = new Bundle();
                data.putInt("view", position);
                msg.setData(data);
                mLiveHandler.sendMessage(msg);
            }
        }


        // This wait has no upper bound. It ends only when the device logs in or another thread
        // clears isUsed on this slot, for example by stopping the pane. Interrupts are ignored.
        if (isLoading) {
            while (!device.isLogined()) {
                if (!playVideoData.isUsed()) {
                    return;
                }
                try {
                    Thread.sleep(500);
                } catch (InterruptedException exception) {
                }
            }

            checkUserAuthority(device, position, dvrID, channel, playVideoData);
            // Every pane without the channel right is hidden, but the channel toast goes out only
            // for the first one, because isHaveOneChannelNoRight stays set.
            if (!AppUtil.checkChannelRight(device, channel, 1)) {
                toastHideVideoView(position);
                if(!isHaveOneChannelNoRight){
                    toastChannelAuthorized();
                }
                playVideoData.setLoading(false);
                playVideoData.setUsed(false);
                isHaveOneChannelNoRight = true;
                return;
            }

            playVideoData.setStreamType(streamType);
            // Only the current pane gets sound. A value of 0 turns audio on when isOpenAudio is
            // set, and -1 keeps it muted.
            if (position == mCurrPosition) {
                int isMute = isOpenAudio ? 0 : -1;
                mScDevice.playMute(dvrID, channel, isMute);
            }

        }

    }

    /**
     * Only runs when the device has no cached rights. It checks up to 10 times with 500 ms sleeps
     * in between, about 5 seconds in all, and gives up early once the slot is no longer used. A
     * fetched result is cached on the device, so later calls skip the wait. When every try fails,
     * message 128 carries the view, dvrId and channel to the handler.
     */
    private void checkUserAuthority(EyeHomeDevice device, int position, int dvrID, int channel, PlayVideoData playVideoData) {
        if (device.getUsrRight() == null) {
            UserRightParam mUserRightParam = getUserRight(device.getDvrId());
            int times = 0;
            while (times != 10) {
                times++;
                if (mUserRightParam != null) {
                    device.setUsrRight(mUserRightParam);
                    // UserPlayBack of 0 means no playback right, so the pane is hidden and its
                    // used and loading flags are cleared.
                    if (mUserRightParam.UserPlayBack == 0) {
                        toastHideVideoView(position);
                        toastUserAuthorized();
                        playVideoData.setLoading(false);
                        playVideoData.setUsed(false);
                        return;
                    }
                    return;
                }
                try {
                    Thread.sleep(500);
                } catch (InterruptedException exception) {
                }
                if (!playVideoData.isUsed()) {
                    return;
                }
                mUserRightParam = getUserRight(device.getDvrId());
            }
            if (mLiveHandler != null) {
                Message msg = mLiveHandler.obtainMessage();
                msg.what = 128;
                Bundle data = new Bundle();
                data.putInt("view", position);
                data.putInt("dvrId", dvrID);
                data.putInt("channel", channel);
                msg.setData(data);
                mLiveHandler.sendMessage(msg);
            }
        }
    }

    private void toastHideVideoView(int position) {
        if (mLiveHandler != null) {
            Message msgMsg = mLiveHandler.obtainMessage();
            msgMsg.what = 0x69;
            msgMsg.arg1 = position;
            mLiveHandler.sendMessage(msgMsg);
        }
    }

    private void toastChannelAuthorized() {
        if (mLiveHandler != null) {
            mLiveHandler.sendEmptyMessage(0x6b);
        }
    }

    private void toastUserAuthorized() {
        if (mLiveHandler != null) {
            mLiveHandler.sendEmptyMessage(0x6a);
        }
    }

    public void stopPlayVideoView(int position, boolean checkIsFull, boolean isPop, boolean isResetData) {
        VideoViewerLayout videoViewerLayout = getVideoViewerLayout(position);
        PlayVideoData playVideoData = getPlayVideoData(position);
        int dvrId = playVideoData.getDvrId();
        int channel = playVideoData.getChannel();
        // stopRefresh reads dvrId and channel before resetLiveMiniView, which sets them to -1 when
        // isResetData is true.
        videoViewerLayout.getVideoViewer().stopRefresh(dvrId, channel);

        if (checkIsFull) {
            videoViewerLayout.pushVideoViewer();
        }
        resetLiveMiniView(position, isPop, isResetData, false);
    }

    public VideoViewerLayout getVideoViewerLayout(int position) {
        if (mDragGridViewAdapter == null) {
            return null;
        }
        if (position < 0) {
            return null;
        }
        Object object = mDragGridViewAdapter.getItem(position);
        VideoViewerLayout layout = (VideoViewerLayout) object;
        return layout;
    }

    /**
     * Does nothing for a null slot or one that is neither used, loading nor played. With
     * isResetData, every field returns to its empty value (-1, 0 or ""). Otherwise device, channel
     * and date stay so the pane can be reopened, and isKeepState also keeps the stop, used and
     * loading flags. The speed index goes back to 4 either way.
     */
    private void resetLiveMiniView(int position, boolean isPop, boolean isResetData, boolean isKeepState) {
        PlayVideoData playVideoData = getPlayVideoData(position);

        if (null != playVideoData) {
            playVideoData.setPlaySuccessful(false);
        } else {
            return;
        }
        if (!playVideoData.isUsed() && !playVideoData.isLoading() && !playVideoData.isPlayed()) {
            return;
        }

        if (mCurrPosition == position) {
            mScDevice.playMute(playVideoData.getDvrId(), playVideoData.getChannel(), -1);
        }

        // Counted before any field is cleared, so this pane is included. A count of 1 means it is
        // the device's last pane, and only then is the relay timer removed.
        int currVideoCount = getLiveMiniViewByName(playVideoData.getDeviceName());

        if (currVideoCount == 1) {
            EyeHomeDevice device = mDevManager.getEyeHomeDeviceByDevName(playVideoData.getDeviceName());
            if (null != device && device.isUseDDNSid()) {
                if (device.getLoginType() == 1
                        && device.getConnectStatus() == PlayInfo.NetTypeP2PRelay.getValue()) {
                    String ddnsId = device.getDdnsid();
                    removeRelayPlayTimerTask(ddnsId);
                }
            }
        }

        // stopRecord and playStop need the pane's dvrId and channel, so they run before the reset
        // below sets them to -1.
        if (playVideoData.isRecording()) {
            stopRecord(playVideoData);
        }

        if (playVideoData.isUsed() || playVideoData.isLoading() || playVideoData.isPlayed()) {
            mScDevice.playStop(playVideoData.getDvrId(), playVideoData.getChannel(), isSync);
        }

        if (isResetData) {
            playVideoData.setDeviceName("");
            playVideoData.setDvrId(-1);
            playVideoData.setChannel(-1);
            playVideoData.setOldDvrId(-1);
            playVideoData.setOldChannel(-1);
            playVideoData.setStop(true);
            playVideoData.setPlayed(false);
            playVideoData.setUsed(false);
            playVideoData.setLoading(false);
            playVideoData.setRecording(false);
            playVideoData.setPause(false);
            playVideoData.setSingleFrame(false);
            playVideoData.setYear(0);
            playVideoData.setMonth(0);
            playVideoData.setDay(0);
            playVideoData.setOldYear(0);
            playVideoData.setOldMonth(0);
            playVideoData.setOldDay(0);
            playVideoData.setSearchChannelObjects(null);
            playVideoData.setStreamType(-1);
            playVideoData.setOldStreamType(-1);
            playVideoData.setPosition(-1);
            playVideoData.setProgressDrag(false);
            playVideoData.setPlaySpeedIndex(4);
            playVideoData.setPush(false);
        } else {
            if (isKeepState == false) {
                playVideoData.setStop(true);
                playVideoData.setUsed(false);
                playVideoData.setLoading(false);
            }

            playVideoData.setRecording(false);
            playVideoData.setPlaySpeedIndex(4);
            playVideoData.setPush(false);
        }
        playVideoData.setNotOnlyShowTime(true);
        if (playVideoData.isReopen()) {
            playVideoData.setReopen(false);
        }
    }

    public int getLiveMiniViewByName(String devName) {
        // Counts panes whose device name matches, ignoring case. devName must not be null.
        int count = 0;
        int size = mPlayVideoDataList.size();
        for (int i = 0; i < size; i++) {
            PlayVideoData playVideoData = mPlayVideoDataList.get(i);
            String name = playVideoData.getDeviceName();
            if (devName.equalsIgnoreCase(name)) {
                count++;
            }
        }
        return count;
    }

    public void removeRelayPlayTimerTask(String ddnsID) {
        // Null or empty ids are ignored.
        if (ddnsID == null || ddnsID.equals("")) {
            return;
        }
        mTimerTaskManager.removeTimerTask(ddnsID);
    }

    public void stopRecord(PlayVideoData playVideoData) {
        playVideoData.setRecording(false);
        mScDevice.playRecordStop(playVideoData.getDvrId(), playVideoData.getChannel());
    }

    //第一步就要判断是否存在相同通道在播放
    private void stopExistLiveMiniView(String devName, int channel, int position) {
        // Unlike checkAndStopSameVideoView, this skips the target position, matches the device
        // name case-sensitively and fully resets the match. In sync mode, synchronized playback is
        // stopped first.
        int size = mPlayVideoDataList.size();

        if (isSync) {
            mScDevice.stopPlaySync(true);
        }

        for (int i = 0; i < size; i++) {
            PlayVideoData playVideoData = mPlayVideoDataList.get(i);
            if (position == i) {
                continue;
            }

            String deviceName = playVideoData.getDeviceName();
            if (devName.equals(deviceName)) {
                if (channel == playVideoData.getChannel()) {

                    stopPlayVideoView(i, false, true, true);
                    break;
                }
            }
        }
    }

    /**
     * The old fields must be copied before the current values are overwritten, since they hold the
     * pane's previous dvrId, channel and date. With isNotOnlyShowTime false, the pane is marked
     * played and filled in for the time bar, but it is not marked used and its pause state is
     * kept.
     */
    private void setPlayVideoData(PlayVideoData playVideoData, int position
            , boolean isNotOnlyShowTime) {
        PlayVideoData playVideoData2 = mPlayVideoDataList.get(position);

        playVideoData2.setOldChannel(playVideoData2.getChannel());
        playVideoData2.setOldDvrId(playVideoData2.getDvrId());
        playVideoData2.setOldYear(playVideoData2.getYear());
        playVideoData2.setOldMonth(playVideoData2.getMonth());
        playVideoData2.setOldDay(playVideoData2.getDay());

        if (isNotOnlyShowTime) {
            playVideoData2.setUsed(true);
        }
        playVideoData2.setPlayed(true);
        playVideoData2.setDvrId(playVideoData.getDvrId());
        playVideoData2.setChannel(playVideoData.getChannel());
        playVideoData2.setDeviceName(playVideoData.getDeviceName());
        playVideoData2.setYear(playVideoData.getYear());
        playVideoData2.setMonth(playVideoData.getMonth());
        playVideoData2.setDay(playVideoData.getDay());
        playVideoData2.setAlarmType(playVideoData.getAlarmType());
        playVideoData2.setSingleFrame(false);
        if (isNotOnlyShowTime) {
            playVideoData2.setPause(false);
        }

        playVideoData2.setNotOnlyShowTime(isNotOnlyShowTime);
    }

    public int getAllVideoViewPlayedCount() {
        int playedCount = 0;
        PlayVideoData playVideoData;
        int size = mPlayVideoDataList.size();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                playVideoData = mPlayVideoDataList.get(i);
                if (playVideoData.isPlayed()) {
                    playedCount++;
                }
            }
            return playedCount;
        } else {
            return playedCount;
        }
    }

    /**
     * In sync mode all four panes stop whatever isAllVideoView says, and the speed is restored
     * once with playFFSync. The loops cover positions 0 to 3 only, so the list must hold at least
     * four entries. The result tells whether any pane was playing beforehand.
     */
    public boolean stopPlayVideo(boolean isAllVideoView,
                                 int position) {
        boolean result = true;
        if (isSync) {
            mScDevice.stopPlaySync(true);
            result = this.checkAllVideoViewIsPlayed();
            for (int i = 0; i < 4; i++) {
                stopPlayVideo(i);
            }
            mScDevice.playFFSync(playSpeeds[4]);
        } else {
            if (isAllVideoView) {
                result = this.checkAllVideoViewIsPlayed();
                for (int i = 0; i < 4; i++) {
                    stopPlayVideo(i);
                }
            } else {
                result = stopPlayVideo(position);
            }
        }
        return result;
    }

    /**
     * Despite the name, this returns true as soon as one pane is played. An empty list gives
     * false.
     */
    public boolean checkAllVideoViewIsPlayed() {
        PlayVideoData playVideoData;
        boolean isAllPlayed = false;
        int size = mPlayVideoDataList.size();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                playVideoData = mPlayVideoDataList.get(i);
                if (playVideoData.isPlayed()) {
                    isAllPlayed = true;
                    break;
                }
            }
        }

        return isAllPlayed;
    }

    /**
     * Only a played pane is stopped; otherwise the result is false. Outside sync mode the speed is
     * restored per pane here. The pane keeps its data, because isResetData is false, and is marked
     * paused. The playback cap stays 0 when the device or its login reply is unknown.
     */
    public boolean stopPlayVideo(int position) {
        mTimeBarHorizontalScrollView.scrollTo(0, 0);
        PlayVideoData playVideoData = getPlayVideoData(position);
        EyeHomeDevice   device = mDevManager.getEyeHomeDeviceByDvrID(
                playVideoData.getDvrId());
        int playBackCap=0;
        if(device != null&&device.getLoginRsp()!=null){
            playBackCap= device.getLoginRsp().getDevPlayBackCap();
        }
        if (playVideoData != null && playVideoData.isPlayed()) {
            if(!isSync){
                mScDevice.playFF(playVideoData.getDvrId(), playVideoData.getChannel(), playSpeeds[4], playBackCap);
            }
            playVideoData.setPlaySpeedIndex(4);
            stopPlayVideoView(position, false, true, false);
            playVideoData.setPause(true);
            playVideoData.setSingleFrame(false);
            if(position == mCurrPosition){
                mTimeBarUtil.resetSelectTime();
            }

        } else {
            return false;
        }
        return true;
    }

    /**
     * Nothing happens for null data or a dvrId of 0 or less. With nums above 1, the same data goes
     * to nums panes starting at mCurrPageIndex and position is ignored. For example,
     * mCurrPageIndex 4 and nums 4 fill panes 4 to 7.
     */
    private void playVoide(PlayVideoData playVideoData, int position, int nums, boolean isNotOnlyShowTime) {
        if (playVideoData == null || playVideoData.getDvrId() <= 0) {
            return;
        }
        if (nums == 1) {
            startPlayVideo(playVideoData, position, isNotOnlyShowTime);
        } else if (nums > 1) {
            for (int i = 0; i < nums; i++) {
                startPlayVideo(playVideoData, mCurrPageIndex + i, isNotOnlyShowTime);
            }
        }
    }

    /**
     * Rights are fetched up to 10 times back to back, with no sleep in between. Each refusal path
     * fully resets the pane and shows its toast only once, guarded by isPopToast or
     * isHaveOneChannelNoRight. In sync mode it then removes the pane from countSyncPlay before
     * calling playSync.
     */
    private void startPlayVideo(PlayVideoData playVideoData, int playPosition, boolean isNotOnlyShowTime) {
        PlayVideoData pvData = getPlayVideoData(playPosition);
        EyeHomeDevice device = mDevManager.getEyeHomeDeviceByDvrID(playVideoData.getDvrId());
        boolean isPlayBack = false;
        UserRightParam userRight = null;
        userRight = getUsrRight(playVideoData.getDvrId());
        int times = 0;
        while (times != 10) {
            times++;
            if (userRight != null) {
                device.setUsrRight(userRight);
                isPlayBack = userRight.UserPlayBack == 0 ? false : true;
                if (!isPlayBack) {
                    stopPlayVideoView(playPosition, false, true, true);
                    if (mLiveHandler != null) {
                        if (!isPopToast) {
                            mLiveHandler.sendEmptyMessage(0x6a);

                        }

                    }
                    isPopToast = true;
                    if (isSync) {
                        countSyncPlay--;
                    }
                    playSync(isNotOnlyShowTime);
                    return;
                }

                if (!AppUtil.checkChannelRight(device, playVideoData.getChannel(), 1)) {
                    stopPlayVideoView(playPosition, false, true, true);
                    if (mLiveHandler != null) {

                        if (!isHaveOneChannelNoRight) {
                            mLiveHandler.sendEmptyMessage(0x6b);

                        }
                    }
                    isHaveOneChannelNoRight = true;
                    if (isSync) {
                        countSyncPlay--;
                    }
                    playSync(isNotOnlyShowTime);
                    return;
                }
                if (isNotOnlyShowTime && mCurrPosition == playPosition && pvData.isRecording()) {
                    stopRecord(pvData);
                }
                // The old stream is stopped before setPlayVideoData overwrites the pane's dvrId
                // and channel with the new ones.
                if (isNotOnlyShowTime && pvData.isUsed()) {
                    mScDevice.playStop(pvData.getDvrId(), pvData.getChannel(), isSync);


                }

                setPlayVideoData(playVideoData, playPosition, isNotOnlyShowTime);
                // The push flag goes to pane 0 only, and only for full playback. It is cleared on
                // the fragment so it applies once.
                if (isNotOnlyShowTime && playPosition == 0 && isPush) {
                    pvData.setPush(true);
                    isPush = false;
                }
                // wait for the device login, then ask the handler to start playback
                new Thread() {
                    int mTimes = 0;

                    @Override
                    public void run() {
                        // Checks login up to 10 times, 500 ms apart, about 5 seconds. On login the
                        // start message is posted with a 1000 ms delay. On timeout, only for full
                        // playback with a handler present, a failure message goes out and the sync
                        // count drops. If the pane stops being used, the thread ends without
                        // either.
                        while (true) {
                            if (mTimes == 10) {
                                if (isNotOnlyShowTime && mLiveHandler != null) {
                                    Message msg = mLiveHandler.obtainMessage();
                                    msg.what = 0x93;
                                    msg.arg1 = playPosition;
                                    mLiveHandler.sendMessage(msg);
                                    if (isSync) {
                                        countSyncPlay--;
                                    }
                                    playSync(isNotOnlyShowTime);
                                }

                                break;
                            }
                            mTimes++;
                            if (device.isLogined()) {
                                if (mLiveHandler != null) {
                                    Message msg = mLiveHandler.obtainMessage();
                                    msg.what = 0xd6;
                                    msg.arg1 = playPosition;
                                    mLiveHandler.sendMessageDelayed(msg, 1000);
                                }
                                break;
                            }
                            if (!pvData.isUsed()) {
                                break;
                            }

                            try {
                                Thread.sleep(500);
                            } catch (InterruptedException e) {
                            }
                        }
                        super.run();
                    }

                }.start();
                return;
            }
            userRight = getUsrRight(playVideoData.getDvrId());
        }
        if (isNotOnlyShowTime && mLiveHandler != null) {
            Message msg = mLiveHandler.obtainMessage();
            msg.what = 0x93;
            msg.arg1 = playPosition;
            mLiveHandler.sendMessage(msg);
        }
        if (isSync) {
            countSyncPlay--;
        }
        playSync(isNotOnlyShowTime);
    }

    public UserRightParam getUsrRight(int dvrid) {
        // A null result means there is no device object or getUserRight returned a negative value.
        // Each call fills a new object.
        if (mScDevice != null) {
            UserRightParam userRightParam = new UserRightParam();

            int result = mScDevice.getUserRight(dvrid, userRightParam);
            if (result < 0) {
                return null;
            }
            return userRightParam;
        }
        return null;
    }

    private void searchPlayTimeByChannel(int position) {
        PlayVideoData playVideoData;
        playVideoData = getPlayVideoData(position);
        if (playVideoData == null) {
            return;
        }
        searchDay(position);
    }

    private void delSelectVideoOneDayInfo(int selectedChannel) {
        // Removes only the first entry for the channel, and nothing if none matches.
        int removePos = -1;
        int total = mVideoOneDayInfoList.size();
        for (int i = 0; i < total; i++) {
            VideoOneDayInfo videoOneDayInfo = mVideoOneDayInfoList.get(i);
            if (videoOneDayInfo.getChannel() == selectedChannel) {
                removePos = i;
                break;
            }
        }
        if (removePos != -1&&removePos<total) {
            mVideoOneDayInfoList.remove(removePos);
        }
    }


    /**
     * Stamps the pane with the current time and sends that stamp with the search. searchDayDetail
     * compares it to tell the newest answer from older ones for the same dvrId and channel.
     */
    public void searchDay(int position) {
        PlayVideoData playVideoData = getPlayVideoData(position);
        playVideoData.setFlag(System.currentTimeMillis());
        mScDevice.searchDay(playVideoData.getDvrId(), playVideoData.getChannel(),
                playVideoData.getYear(), playVideoData.getMonth(),
                playVideoData.getDay(), playVideoData.getAlarmType(), playVideoData.getFlag(), 0);
    }

    /**
     * Result handler for a day search. The pane is found by dvrId and channel. A result whose flag
     * differs from the pane's current flag belongs to an older search and is dropped. A stale
     * result, a missing pane or a day with no hour data all stop the pane. In sync mode they also
     * take one off countSyncPlay before playSync.
     */
    public void searchDayDetail(PlayVideoData playVideoData) {
        PlayVideoData pv = getPlayVideoData(playVideoData.getDvrId(),
                playVideoData.getChannel());
        if (null != pv) {
            if (playVideoData.getFlag() != pv.getFlag()) {
                stopPlayByNoData(playVideoData);
                if (isSync) {
                    countSyncPlay--;
                }
                playSync(true);
                return;
            }

            VideoOneDayInfo videoOneDayInfo = getVideoOneDayInfosList(true, pv, 3);

            if (videoOneDayInfo == null||(videoOneDayInfo!=null&&videoOneDayInfo.getVideoHourOfDayInfoList().size()<=0)) {
                stopPlayByNoData(playVideoData);
                if (isSync) {
                    countSyncPlay--;
                }
                playSync(pv.isNotOnlyShowTime());
                return;
            } else {
                if (pv.isPush()) {
                    // Calendar.getInstance uses the default time zone, so the start point is local
                    // wall-clock time. For a pushPlayTime at 14:05:30 local, playback starts at
                    // hour 14, minute 5, second 30. Without a push time it starts at 00:00:00.
                    Calendar instance = Calendar.getInstance();
                    if (pushPlayTime > 0) {
                        instance.setTimeInMillis(pushPlayTime);
                        startPlayVideo(pv, instance.get(Calendar.HOUR_OF_DAY), instance.get(Calendar.MINUTE), instance.get(Calendar.SECOND), true);
                    } else {
                        startPlayVideo(pv, 0, 0, 0, true);
                    }

                    // Clearing the push flag here means only the first result after a push seeks
                    // to the pushed time.
                    pv.setPush(false);
                } else {
                    startPlayVideo(pv, 0, 0, 0, true);
                }
            }
        } else {
            stopPlayByNoData(playVideoData);
            if (isSync) {
                countSyncPlay--;
            }
            playSync(true);
        }
    }

}
