package com.dallatia.rxcam.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import com.gc.materialdesign.views.ButtonIcon;
import com.dallatia.rxcam.R;
import com.dallatia.rxcam.customadapter.DragGridViewAdapter;
import com.dallatia.rxcam.customwidget.DataUpdater;
import com.dallatia.rxcam.customwidget.VideoViewerLayout;
import com.dallatia.rxcam.customwidget.VideoViewerLayoutGroup;
import com.dallatia.rxcam.db.DBhelper;
import com.dallatia.rxcam.db.DevicesManager;
import com.dallatia.rxcam.db.EyeHomeDevice;
import com.dallatia.rxcam.mediamanager.PlaybackVideoViewerManager;
import com.dallatia.rxcam.network.SCDevice;
import com.dallatia.rxcam.network.UserRightParam;
import com.dallatia.rxcam.util.AppUtil;
import com.dallatia.rxcam.util.TimerTaskManager;
import com.dallatia.rxcam.viewdata.ChildInfo;
import com.dallatia.rxcam.viewdata.PlayVideoData;
import java.util.ArrayList;
import java.util.List;

public class RemoteVideoPlayActivity extends AppBaseFragment {

    private int mTotalViews;								// 总显示视频个数
    private int mPages;										// 页数

    private DragGridViewAdapter mDragGridViewAdapter;
    private PlaybackVideoViewerManager mPlaybackVideoViewerManager;
    private DataUpdater mDataUpdater;
    private boolean isRegister;

    // 当前显示视频个数
    private int showViews;
    private int oldShowViews;
    private int oldPage;

    private Handler mLiveHandler;
    private ArrayList<PlayVideoData> mPlayVideoDataList;

    private PlayVideoData playVideoData;
    private TextView showDevInfoText;
    private TextView showChannelInfoText;
    private TextView playbackSpeedText;

    private int mSelVideosNum;
    private int mCurrPosition;
    private int mCurrPageIndex;

    private int channel;
    private int dvrId;

    private int isShowBarType;

    private VideoViewerLayoutGroup mLiveViewPager;

    private boolean isPopToast;
    private boolean isHaveOneChannelNoRight;

    private boolean isOpenAudio = false;

    private SCDevice mScDevice;
    private DevicesManager mDevManager;

    private TimerTaskManager mTimerTaskManager;
    private DBhelper mDBhelper;

    private boolean isSync = false;
    private int countPlay = 0;
    private int countSyncPlay = 0;


    /**
     * Stops every recording on the current page. Stop calls run on their own threads so the UI
     * thread does not wait on the device. Without mounted external storage only a toast is shown
     * and no recording state changes.
     */
    private void stopALLRecordState() {
        // 外部存储不可用时直接返回
        String status = Environment.getExternalStorageState();
        if (!status.equals(Environment.MEDIA_MOUNTED)) {
            showToast(getString(R.string.nostorage));
            return;
        }

        boolean isShowRecordDone = false;

        for (int i = 0; i < showViews; i++) {
            int index = mCurrPageIndex + i;
            // Slots are addressed as mCurrPageIndex + i. Indexes outside mPlayVideoDataList are
            // skipped instead of throwing.
            if (mPlayVideoDataList.size() > index && index >= 0) {
                PlayVideoData playVideoData = mPlayVideoDataList.get(index);
                if (playVideoData == null || (!playVideoData.isUsed())) {
                    continue;
                }

                if (null != mScDevice) {
                    // Copied into finals so the background thread uses the values read now,
                    // whatever later happens to playVideoData.
                    final int dvrId = playVideoData.getDvrId();
                    final int channel = playVideoData.getChannel();

                    if (playVideoData.isRecording()) {
                        // The flag is cleared before the stop thread starts, so the button refresh
                        // at the end already shows the not-recording icon.
                        playVideoData.setRecording(false);
                        new Thread() {
                            public void run() {
                                mScDevice.liveStopRecord(dvrId, channel);
                            };
                        }.start();

                        isShowRecordDone = true;
                    }
                }
            }
            if (isShowRecordDone) {
                showToast(R.string.record_done);
            }
        }

        // Runs even when nothing was recording, so the buttons always match the current state.
        showOperationBtnInWindow();
    }

    private void showOperationBtnInWindow() {
        for (int i = 0; i < showViews; i++) {
            showOperationBtnInWindow(i);
        }
    }

    /**
     * index is both an adapter window and an index into mPlayVideoDataList, so both must have more
     * than index items. isShowBarType 1 shows the record button, with the pressed icon while
     * recording. 0 shows the snapshot button. Any other value hides it, and unused windows always
     * hide it.
     */
    private void showOperationBtnInWindow(int index) {
        ButtonIcon btn = ((VideoViewerLayout) mDragGridViewAdapter
                .getItem(index)).getmOperationBtn();

        PlayVideoData playVideoData = mPlayVideoDataList.get(index);
        if (playVideoData.isUsed()) {
            if (!(isShowBarType == 0 || isShowBarType == 1)) {
                btn.setVisibility(View.GONE);
            } else {
                btn.setVisibility(View.VISIBLE);
                if (isShowBarType == 1) {
                    if (playVideoData.isRecording()) {
                        btn.getIcon()
                                .setImageResource(R.drawable.record_btn_pre_selector);
                    } else {
                        btn.getIcon()
                                .setImageResource(R.drawable.record_btn_selector);
                    }
                } else if (isShowBarType == 0) {
                    btn.getIcon().setImageResource(
                            R.drawable.snapshot_btn_selector);
                }
            }
        } else {
            btn.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The observer is registered at most once, and even when the result carries no data.
        if(!isRegister){
            mDataUpdater.registerObserver(mPlaybackVideoViewerManager);
            isRegister = true;
        }
        // A result without data only does the registration above.
        if (data == null) {
            return;
        }
        isHaveOneChannelNoRight = false;
        isPopToast = false;

        Bundle bundle = data.getExtras();
        boolean isFavorite = bundle.getBoolean("isFavorite");
        int year = bundle.getInt("year");
        int month = bundle.getInt("month");
        int day = bundle.getInt("day");
        int alarmType = bundle.getInt("alarm_type",-1);
        // count defaults to 1 (one window) and "alarm_type" defaults to -1.
        int count = bundle.getInt("count",1);
        ArrayList<ChildInfo> list = bundle.getParcelableArrayList("sel_list");
        // Without "sel_list" the result describes a single channel taken from the "dvrId",
        // "devicename" and "channel" extras.
        if(null != list){
            mSelVideosNum = list.size();
        }else{
            mSelVideosNum = 1;
        }

        // Both counters restart so a new synchronized start is counted from zero.
        countSyncPlay = 0;
        countPlay = 0;

        if(list == null){
            int dvrID = bundle.getInt("dvrId");
            String devName = bundle.getString("devicename");
            int channel = bundle.getInt("channel");

            PlayVideoData playVideoData = new PlayVideoData();
            playVideoData.setDvrId(dvrID);
            playVideoData.setDeviceName(devName);
            playVideoData.setChannel(channel);
            playVideoData.setAlarmType(alarmType);
            playVideoData.setYear(year);
            playVideoData.setMonth(month);
            playVideoData.setDay(day);

            if(isSync){
                onViewStopDragSync(playVideoData,count, true);
                return;
            }
            // A single channel goes into the selected window mCurrPosition.
            onViewStopDrag(playVideoData, mCurrPosition,count,true);
            return;

        }else{
            // A list replaces everything shown: all windows stop, then item i goes into window i.
            // In sync mode nothing is started here.
            stopAllPlayVideoViews();

            if(!isSync){
                int size  = list.size();
                for(int i=0; i<size; i++){
                    PlayVideoData playVideoData = new PlayVideoData();
                    ChildInfo childInfo = list.get(i);
                    playVideoData.setDvrId(childInfo.getDvrId());
                    playVideoData.setDeviceName(childInfo.getDeviceName());
                    playVideoData.setChannel(childInfo.getChannel());
                    playVideoData.setAlarmType(alarmType);
                    playVideoData.setYear(year);
                    playVideoData.setMonth(month);
                    playVideoData.setDay(day);
                    onViewStopDrag(playVideoData, i,count, true);
                }
            }
        }
    }

    public void onViewStopDragSync(PlayVideoData playVideoData,int count, boolean isPlay){
        // Sync play of one channel restarts every played window among the first four so they start
        // together. If the device is not logged in, message 147 is posted for the target window,
        // or for count windows from mCurrPageIndex, and nothing plays. The device for the dvrId
        // must exist.
        EyeHomeDevice device = mDevManager.getEyeHomeDeviceByDvrID(playVideoData.getDvrId());
        int position = getPlayVideoDataPos(playVideoData.getDvrId()
                ,playVideoData.getChannel(), playVideoData.getFlag());
        if(!device.isLogined()){
            if (mLiveHandler != null) {
                if(count == 1){
                    Message msg = mLiveHandler.obtainMessage();
                    msg.what = 147;
                    msg.arg1 = position;
                    mLiveHandler.sendMessage(msg);
                }else if(count >1){
                    for(int i=0; i<count; i++){
                        position = mCurrPageIndex + i;
                        Message msg = mLiveHandler.obtainMessage();
                        msg.what = 147;
                        msg.arg1 = position;
                        mLiveHandler.sendMessage(msg);
                    }
                }
            }
            return;
        }
        if(isSync && count == 1){
            stopExistLiveMiniView(playVideoData.getDeviceName(),
                    playVideoData.getChannel(),mCurrPosition);

            setPlayVideoData(playVideoData, position, isPlay);
            // countSyncPlay is how many starts playSync waits for. countPlay counts the starts
            // made so far.
            countSyncPlay = getAllVideoViewPlayedCount();
            countPlay  = 0;
            stopPlayVideo(false, position);
            // Reads entries 0 to 3, so mPlayVideoDataList must hold at least four.
            for(int i=0; i<4; i++){
                PlayVideoData playVideoData2 = mPlayVideoDataList.get(i);
                if(playVideoData2.isPlayed()){
                    playVideoData2.setPause(false);
                    playVideoData2.setProgressDrag(false);
                    playVideoData2.setProgressDragRun(false);
                    onViewStopDrag(playVideoData2, i,1, isPlay);
                }
            }
        }
    }


    /**
     * 开始播放
     */

    public void onViewStopDrag(PlayVideoData playVideoData, int position,int count, boolean isPlay) {
        // Starts playVideoData in window position, or count windows from mCurrPageIndex. A device
        // that is not logged in gets one message 147 per affected window instead. The device for
        // the dvrId must exist.
        EyeHomeDevice device = mDevManager.getEyeHomeDeviceByDvrID(playVideoData.getDvrId());
        if(!device.isLogined()){
            if (mLiveHandler != null) {
                if(count == 1){
                    Message msg = mLiveHandler.obtainMessage();
                    msg.what = 147;
                    msg.arg1 = position;
                    mLiveHandler.sendMessage(msg);
                }else if(count >1){
                    for(int i=0; i<count; i++){
                        Message msg = mLiveHandler.obtainMessage();
                        msg.what = 147;
                        msg.arg1 = mCurrPageIndex + i;
                        mLiveHandler.sendMessage(msg);
                    }
                }
            }
            return;
        }

        if(isPlay){
            // 一次最多刷新4个窗口
            int playCount = count;
            if(playCount>4){
                playCount = 4;
            }
            for(int i=0; i<playCount; i++){
                PlayVideoData playVideoData2;
                int index;
                if(playCount == 1){
                    int channel = playVideoData.getChannel();
                    playVideoData2 = getPlayVideoData(position);

                    // For a single window, another window already showing the same device name and
                    // channel is stopped first, unless the target is reopening.
                    if(playVideoData2 != null && !playVideoData2.isReopen()){
                        if(playVideoData2.isNotOnlyShowTime() && playCount == 1){
                            stopExistLiveMiniView(playVideoData.getDeviceName(),
                                    channel,position);
                        }
                    }
                    index = position;
                }else{
                    index = mCurrPageIndex + i;
                    playVideoData2 = getPlayVideoData(index);
                }
                // Every per-window flag is reset so drag or success state from the last playback
                // does not carry over.
                playVideoData2.setPush(false);
                playVideoData2.setPlayCount(10);
                playVideoData2.setLoading(true);
                playVideoData2.setDragingTimeBar(false);
                playVideoData2.setProgressDrag(false);
                playVideoData2.setProgressDragRun(false);
                playVideoData2.setPlaySuccessful(false);
                VideoViewerLayout videoViewLayout = getVideoViewerLayout(
                        index);
                videoViewLayout.getVideoViewer().loadingRefresh(-1,-1,"");
            }
            if(count>1){
                if(isSync){
                    mScDevice.stopPlaySync(true);
                }
                // When several windows are filled, played windows from count up to 35 are stopped.
                // The list must hold 36 entries, since getPlayVideoData returns null past its end.
                for(int i=count; i<36; i++){
                    PlayVideoData playVideoData2 = getPlayVideoData(i);
                    if(playVideoData2.isPlayed()){
                        if(playVideoData2.isNotOnlyShowTime()){
                            stopPlayVideoView(i, false, true, true);
                        }
                    }
                }
            }

            playVoide(playVideoData, position,playCount, isPlay);
        }else{
            // Without isPlay, count is passed on uncapped.
            playVoide(playVideoData, position, count, isPlay);
        }
    }

    // 判断当前页面视频播放窗口是否有时间轴停止的窗口
    private boolean checkCurrPageVideoViewIsPause() {
        int playVideosSize = mPlayVideoDataList.size();
        int totalViews = mCurrPageIndex + showViews;
        if (playVideosSize > 0 && playVideosSize >= totalViews) {
            for (int i = mCurrPageIndex; i < totalViews; i++) {
                final PlayVideoData playData = mPlayVideoDataList.get(i);
                if (playData.isPlayed()
                        && playData.isStop()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Fills the first page from the favorite channels. The first getCount windows start playing
     * and the rest only receive channel data. A missing device or a channel without playback right
     * ends the loop, leaving later favorites unplaced.
     */
    private void progressFavoriteListPlay() {
        EyeHomeDevice[] devices = mDevManager.getAllDevices();
        if (devices == null || devices.length <= 0) {
            return;
        }


        List<ChildInfo> list = mDBhelper.loadFavoriteChannels(devices);
        if(list == null){
            return;
        }
        int remoteSize = list.size();
        oldPage = 0;
        showViews = getPageViews(remoteSize);
        oldShowViews = showViews;
        mPages = 1;
        // mPages is 1, so mTotalViews equals showViews and favorites beyond one page are dropped.
        mTotalViews = showViews * mPages;
        mCurrPageIndex = 0;
        setAllVideoViewsToNormalScreen();

        if (mLiveViewPager.getCurrentItem() != 0) {
            mLiveViewPager.setCurrentItem(0);
        }

        if(remoteSize > mTotalViews){
            remoteSize = mTotalViews;
        }
        int getCount = showViews;
        if(remoteSize<showViews){
            getCount = remoteSize;
        }
        // Windows from remoteSize to 3 are stopped without a loading image so they show empty.
        for(int i=remoteSize; i<4; i++){
            stopPreVideoView(i, false);
        }

        for(int i=0; i<remoteSize; i++){
            ChildInfo childInfo = list.get(i);
            EyeHomeDevice device = mDevManager
                    .getEyeHomeDeviceByDevName(childInfo.getDeviceName());

            // Device type 2 plays with playType 2, all others with 1.
            int playType = 1;
            if(device != null && device.getDeviceType() == 2){
                playType = 2;
            }
            if( device == null){
                return;
            }
            UserRightParam userRight = device.getUsrRight();
            if(null != userRight){
                if(0 == userRight.UserPlayBack){
                    toastUserAuthorized();
                    return;
                }
            }

            if( i < getCount){
                playVideoAfterStopPreVideo(i,
                        childInfo.getDeviceName(),
                        childInfo.getChannel(), true, true, playType);
            }else {
                playVideoAfterStopPreVideo(i,
                        childInfo.getDeviceName(),
                        childInfo.getChannel(), false, false, playType);
            }
        }
    }

    /**
     * Same as progressFavoriteListPlay for an explicit list, but all windows stop first. Devices
     * missing or not logged in are skipped, and at most four windows are filled.
     */
    private void progressPlayVideoList(ArrayList<ChildInfo> dvrParamList) {
        EyeHomeDevice[] devices = mDevManager.getAllDevices();
        if (devices == null || devices.length <= 0) {
            return;
        }

        int remoteSize = dvrParamList.size();
        if (remoteSize <= 0) {
            return;
        }

        oldPage = 0;
        showViews = getPageViews(remoteSize);
        oldShowViews = showViews;
        mPages = 1;
        mTotalViews = showViews * mPages;
        mCurrPageIndex = 0;
        setAllVideoViewsToNormalScreen();

        if (mLiveViewPager.getCurrentItem() != 0) {
            mLiveViewPager.setCurrentItem(0);
        }

        if(remoteSize > mTotalViews){
            remoteSize = mTotalViews;
        }
        int getCount = showViews;
        if(remoteSize<showViews){
            getCount = remoteSize;
        }

        stopAllLiveVideoViews(true);

        for(int i=0; i<remoteSize; i++) {
            ChildInfo childInfo = dvrParamList.get(i);
            EyeHomeDevice device = mDevManager
                    .getEyeHomeDeviceByDvrID(childInfo.getDvrId());
            if(device == null || !device.isLogined()){
                continue;
            }
            int playType = 1;
            if(device != null && device.getDeviceType() == 2){
                playType = 2;
            }

            UserRightParam userRight = device.getUsrRight();
            if(null != userRight){
                if(0 == userRight.UserPlayBack){
                    toastUserAuthorized();
                    return;
                }
            }
            // Reaching index 4 ends the loop.
            if(i<4){
                if( i < getCount){
                    playVideoAfterStopPreVideo(i,
                            device.getDeviceName(),
                            childInfo.getChannel(), true, true, playType);
                }else {
                    playVideoAfterStopPreVideo(i,
                            device.getDeviceName(),
                            childInfo.getChannel(), false, false, playType);
                }
            }else{
                return;
            }
        }

    }

    // 停止页面已经回放的视频
    private void stopAllLiveVideoViews(boolean isSetLoadImage) {
        showDevInfoText.setText("");
        showChannelInfoText.setText("");
        String speedString =getSpeedInfo(4);
        playbackSpeedText.setText(speedString);
        // Timers and labels are always reset. Windows only stop when mScDevice is not null.
        stopAllRelayTimerTask();

        int playVideoSize = mPlayVideoDataList.size();

        if (null != mScDevice) {

            // Sync playback is stopped as a group before the single windows.
            if(isSync) mScDevice.stopPlaySync(true);
            for (int i = 0; i < playVideoSize; i++) {
                final PlayVideoData playVideoData = mPlayVideoDataList.get(i);

                if (playVideoData.isUsed()) {
                    stopLivePlay(i, isSetLoadImage);
                }
            }
        }
    }

    /**
     * Like stopAllLiveVideoViews, but the window at position keeps playing and the device text is
     * left as it is.
     */
    private void stopAppointedLiveVideoViews(boolean isSetLoadImage, int position) {
        if(showChannelInfoText != null){
            showChannelInfoText.setText("");
        }
        String speedString =getSpeedInfo(4);
        playbackSpeedText.setText(speedString);
        stopAllRelayTimerTask();

        int playVideoSize = mPlayVideoDataList.size();

        if (null != mScDevice) {

            if(isSync) mScDevice.stopPlaySync(true);
            for (int i = 0; i < playVideoSize; i++) {
                if(i != position){
                    final PlayVideoData playVideoData = mPlayVideoDataList.get(i);

                    if (playVideoData.isUsed()) {
                        stopLivePlay(i, isSetLoadImage);
                    }
                }
            }
        }
    }

    // 停止定时器任务
    private void stopAllRelayTimerTask() {
        mTimerTaskManager.clearTimerTask();
    }

    private void startPlayVideo(PlayVideoData playVideoData, int hour, int minute,
                                int second, boolean isSeekPlay) {
        int playback = 0;
        EyeHomeDevice device = mDevManager
                .getEyeHomeDeviceByDvrID(playVideoData.getDvrId());
        if (null != device && device.getLoginRsp() != null) {
            playback = device.getLoginRsp().getDevPlayBackCap();
        }
        // The current time becomes this playback's flag. playStart and getPlayVideoDataPos both
        // use it, so it must be set first. It also tells apart two windows showing the same
        // channel.
        playVideoData.setFlag(System.currentTimeMillis());
        if(playVideoData.isNotOnlyShowTime()){

            mScDevice.playStart(playVideoData
                    .getDvrId(), playVideoData.getChannel(),
                    playVideoData.getYear(), playVideoData
                            .getMonth(), playVideoData.getDay(), hour,
                    minute, second, 23, 59, 59,
                    isSync,playVideoData.getFlag(),playVideoData.getAlarmType(),
                    playback,0);
        }
        // In sync mode each start is counted. playSync calls startPlaySync once countPlay equals
        // countSyncPlay. For example, with countSyncPlay 3 the third start fires it and resets
        // countPlay to 0.
        if(isSync){
            countPlay++;
        }else{
            countPlay = 0;
        }
        playSync(playVideoData.isNotOnlyShowTime());

        int position = getPlayVideoDataPos(
                playVideoData.getDvrId(), playVideoData.getChannel(),playVideoData.getFlag());

        if(isSeekPlay){
            // A seek that changes the device, channel or date of the first window on the page
            // posts message 204 for it.
            if ((playVideoData.getDvrId() != playVideoData.getOldDvrId()
                    || playVideoData.getChannel() != playVideoData.getOldChannel()
                    || playVideoData.getYear() != playVideoData.getOldYear()
                    || playVideoData.getMonth() != playVideoData.getOldMonth()
                    || playVideoData.getDay() != playVideoData.getOldDay())
                    && mLiveHandler != null && position == mCurrPageIndex) {
                Message reStartMsg = mLiveHandler.obtainMessage();
                reStartMsg.what = 204;
                reStartMsg.arg1 = position;
                mLiveHandler.sendMessage(reStartMsg);
            }
        }

        // Only the selected window posts 170 or 169 by device type, and calls playMute when audio
        // is on.
        if(playVideoData.isNotOnlyShowTime() && position == mCurrPosition){
            PlayVideoData pvd = getPlayVideoData(position);
            if (pvd == null){
                return;
            }

            EyeHomeDevice pvdDevice = mDevManager.getEyeHomeDeviceByDvrID(playVideoData.getDvrId());
            int deviceType = AppUtil.getDeviceType(pvdDevice);

            int volume = 0;
            if(!isOpenAudio){
                volume = -1;
            }
            if(deviceType == 1){
                mLiveHandler.sendEmptyMessage(170);
            }else{
                mLiveHandler.sendEmptyMessage(169);
                if(isOpenAudio) mScDevice.playMute(
                        playVideoData.getDvrId(), playVideoData.getChannel(), volume);
            }

        }
    }

    private void playSync(boolean isStart){
        if(countSyncPlay == countPlay && isSync){
            if(isStart) mScDevice.startPlaySync();
            countPlay = 0;
        }
    }

    /**
     * Returns the first window matching all three values, or -1 when none does.
     */
    public int getPlayVideoDataPos(int dvrId, int channel, long flag) {
        PlayVideoData playVideoData = null;
        int playVideoListSize = mPlayVideoDataList.size();
        for (int i = 0; i < playVideoListSize; i++) {
            playVideoData = mPlayVideoDataList.get(i);
            if (dvrId == playVideoData.getDvrId()
                    && channel == playVideoData.getChannel()
                    && flag == playVideoData.getFlag()
                    ) {
                return i;
            }
        }

        return -1;
    }

    public PlayVideoData getPlayVideoData(int pos) {

        // Out-of-range positions return null instead of throwing.
        if (mPlayVideoDataList.size() <= pos || pos < 0) {
            return null;
        }

        return mPlayVideoDataList.get(pos);
    }

    /**
     * Ignores the flag, so it returns the first window with this dvrId and channel even if several
     * show it.
     */
    public PlayVideoData getPlayVideoData(int dvrID, int channel) {
        PlayVideoData playVideoData = null;
        int playVideoListSize = mPlayVideoDataList.size();

        for (int i = 0; i < playVideoListSize; i++) {
            playVideoData = mPlayVideoDataList.get(i);
            if (dvrID == playVideoData.getDvrId()
                    && channel == playVideoData.getChannel()) {
                return playVideoData;
            }
        }

        return null;
    }

    public PlayVideoData getPlayVideoData(int dvrID, int channel,long flag) {
        PlayVideoData playVideoData = null;
        int playVideoListSize = mPlayVideoDataList.size();

        for (int i = 0; i < playVideoListSize; i++) {
            playVideoData = mPlayVideoDataList.get(i);
            if (dvrID == playVideoData.getDvrId()
                    && channel == playVideoData.getChannel()
                    && flag == playVideoData.getFlag()) {
                return playVideoData;
            }
        }

        return null;
    }

    // 停止指定位置的已在回放的视频，释放状态及连接
    private void stopPreVideoView(int position, boolean isSetLoadImage) {

        // Stops window position and frees its slot: used is cleared, stop is set, and channel and
        // dvrId become -1. With isSetLoadImage the slot stays marked loading and played under a
        // loading image. Otherwise it is idle.
        if (position == mCurrPosition) {
            showDevInfoText.setText("");
            showChannelInfoText.setText("");
            String speedString =getSpeedInfo(4);
            playbackSpeedText.setText(speedString);
        }

        VideoViewerLayout videoViewerLayout = (VideoViewerLayout) mDragGridViewAdapter.getItem(position);
        videoViewerLayout.hidePTZArrowTool();
        // position must lie within mPlayVideoDataList.
        PlayVideoData playVideoData = mPlayVideoDataList.get(position);
        if(playVideoData != null){
            playVideoData.setPlaySuccessful(false);
        }

        if (isSetLoadImage) {
            videoViewerLayout.getVideoViewer().loadingRefresh(-1,-1,null);
        } else {
            videoViewerLayout.getVideoViewer().stopRefresh(-1,-1);
        }

        EyeHomeDevice device = null;
        // Only a window that is in use or loading makes device calls.
        if ((playVideoData.isUsed() || playVideoData.isLoading()) && null != mScDevice) {
            device = mDevManager.getEyeHomeDeviceByDvrID(playVideoData.getDvrId());
            final int dvrID = playVideoData.getDvrId();
            final int channel = playVideoData.getChannel();

            // Recording is stopped before playStop.
            if(playVideoData.isRecording()){
                changeRecordState(position,false);
            }
            // The selected window is muted before its stream stops.
            if(mCurrPosition == position){
                mScDevice.playMute(dvrID, channel, -1);
            }

            mScDevice.playStop(dvrID, channel, false);

            // A DDNS id keeps its timer task while any other used window among the first
            // mTotalViews shares it. The task is removed with the last such window.
            if(device != null && device.isUseDDNSid()){
                String ddnsId = device.getDdnsid();
                int count = 0;
                for(int i=0; i<mTotalViews; i++){
                    PlayVideoData playVideoDataTmp = mPlayVideoDataList.get(i);
                    if(playVideoDataTmp.isUsed()){
                        if(i != position){
                            EyeHomeDevice deviceTmp = mDevManager.getEyeHomeDeviceByDvrID(playVideoDataTmp.getDvrId());
                            if(deviceTmp.isUseDDNSid()&&ddnsId.equalsIgnoreCase(deviceTmp.getDdnsid())){
                                count++;
                            }
                        }
                    }
                }

                if(count == 0 && mTimerTaskManager.isTimerTaskExist(ddnsId)){
                    mTimerTaskManager.removeTimerTask(ddnsId);
                }
            }
        }

        playVideoData.setUsed(false);

        if (isSetLoadImage) {
            playVideoData.setLoading(true);
            playVideoData.setPlayed(true);
        } else {
            playVideoData.setLoading(false);
            playVideoData.setPlayed(false);
        }
        playVideoData.setChannel(-1);
        // device is only set for an active or loading window, so user rights are cleared only
        // then.
        if(device != null){
            device.setUsrRight(null);
        }
        playVideoData.setDvrId(-1);
        playVideoData.setStop(true);
    }


}
