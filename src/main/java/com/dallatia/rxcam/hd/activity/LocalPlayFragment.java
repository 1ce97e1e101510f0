/*
 * Lists locally recorded videos from the database as device groups and children, shows the chosen
 * child's items in a grid, and deletes selected items, a whole child or a swiped row. It also
 * plays one item through SCMediaPlayer into an OpenGLSurfaceView, with pause, stop, speed,
 * single-step, mute, snapshot and seek controls. listGroups and mMediaInfoList are the live lists
 * behind the two adapters, and mCurrGroupPos/mCurrChildPos point at the child shown in the grid.
 * Delete threads and player callbacks report back by posting numbered messages to ProcessHandler,
 * which does the follow-up on the thread that built it. onActivityCreated must run before
 * onResume, and onResume builds the views that onStop and the player controls use.
 */
package com.dallatia.rxcam.hd.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuExpandableListView;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.gc.materialdesign.views.ButtonIcon;
import com.gc.materialdesign.views.ButtonIconText;
import com.dallatia.rxcam.R;
import com.dallatia.rxcam.activity.AppBaseFragment;
import com.dallatia.rxcam.customwidget.DataUpdater;
import com.dallatia.rxcam.customwidget.OpenGLSurfaceView;
import com.dallatia.rxcam.customwidget.ProgressDialog;
import com.dallatia.rxcam.db.ApplicationAttr;
import com.dallatia.rxcam.db.DBhelper;
import com.dallatia.rxcam.db.DevicesManager;
import com.dallatia.rxcam.decode.BeepManager;
import com.dallatia.rxcam.hd.customadapter.CustomExpandableAdapter;
import com.dallatia.rxcam.hd.customadapter.ImgVideoAdapter;
import com.dallatia.rxcam.hd.customwigdet.PromptDialog;
import com.dallatia.rxcam.media.SCMediaPlayer;
import com.dallatia.rxcam.network.PlayInfo;
import com.dallatia.rxcam.network.SCDevice;
import com.dallatia.rxcam.util.AppUtil;
import com.dallatia.rxcam.util.DataObserver;
import com.dallatia.rxcam.viewdata.ChildInfo;
import com.dallatia.rxcam.viewdata.GroupInfo;
import com.dallatia.rxcam.viewdata.MediaInfo;
import com.dallatia.rxcam.viewdata.PlayVideoData;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 本地播放
 * 
 */
public class LocalPlayFragment extends AppBaseFragment implements DataObserver{
    private final static String TAG = LocalPlayFragment.class.getSimpleName();
    /**
     * ProcessHandler built in initDevice; it receives codes from the delete threads, the player
     * callbacks, the snapshot flash and PromptDialog.
     */
    private Handler mHandler;
    private BeepManager mBeepManager;// deals with sound and vibration
    private ImageView mFlashImageView;
    /**
     * The grid page and the player page; each is inflated once and then swapped in and out of
     * mLocalPlayContentLayout.
     */
    private View mLocalPlayVideosView, mPlayRecordView;
    private GridView mLocalPlayVideosGridView;
    private ImgVideoAdapter mLocalPlayVideoAdapter;
    /**
     * Passed by reference to mPictureExpandableAdapter, so it is only changed in place (clear,
     * addAll, remove) and the adapter is then notified.
     */
    private List<GroupInfo> listGroups = new ArrayList<GroupInfo>();
    
    private SwipeMenuExpandableListView mLocalPlayExpandableListView = null;
    private CustomExpandableAdapter mPictureExpandableAdapter = null;
    private FrameLayout mDeviceListLayout, mVideoViewLayout;
    private LinearLayout mLocalPlayContentLayout, mPictureTool;
    private ButtonIconText mDeleteBtn, mClearBtn, mCancelBtn;
    /**
     * Backs the grid adapter the same way; it holds references to the shown child's MediaInfo
     * objects, so selection flags set here also sit on the child's own items.
     */
    private List<MediaInfo> mMediaInfoList = new ArrayList<MediaInfo>();
    /**
     * -1 means no child chosen; set on child click and used by both delete paths and by
     * reShowLocalPlayVideoView to find the shown child.
     */
    private int mCurrGroupPos = -1, mCurrChildPos = -1;
    private ProgressDialog mProgressDialog;
    private DataUpdater mDataUpdater;
    private DevicesManager mDevicesManager;
    private DBhelper mDBhelper;
    private OpenGLSurfaceView mGLView;
    private ButtonIcon mGoBackBtn, mPasueBtn, mStopBtn, mFlowBtn, mFastBtn,
    		mStepBtn, mPictureBtn, mSoundBtn;
    private TextView mProgressTimeText, mDurationTimeText, mSpeedText;
    private SeekBar mSeekbar;
    private SCMediaPlayer mSCMediaPlayer;
    private PlayVideoData mCurrPlayVideoData;
    private PromptDialog mPromptDialog;
    /**
     * True from the start of a seek drag until the first player update after release, when
     * startTimeBarRefreshThread clears it.
     */
    private boolean isDraging = false;
    /**
     * Length of the played range divided by 1000, the value formatTime receives for the total
     * time.
     */
    private int mMediaDuration;
    /**
     * mMediaDuration / 10000; seek-bar progress times this gives the position, so progress 10000
     * covers the whole range. Example: a duration of 120000 gives 12.0.
     */
    private float seekrate;
    private int currDragProgress = 0;// seekbar progress while dragging
    private int playSpeedIndex = 4;// index into playSpeeds
    private long[] times = new long[2];// start and end time of videoplayrecord
    private long currTime;// seek position set when the seekbar is released
    /**
     * Values sent to localPlayFF by index; getSpeedInfo labels indexes 0 to 3 as x1/16 to x1/2, so
     * the negative values stand for the slow rates, and index 4 (value 1) is x1.
     */
    private int[] playSpeeds = { -16, -8, -4, -2, 1, 2, 4, 8, 16 };
    /**
     * File name of the item being played, relative to ApplicationAttr.getRecordVideoDir();
     * playStart does nothing while it is empty.
     */
    private String mVideoPath = "";
    /**
     * True while registered with mDataUpdater; it also gates the player callbacks, so updates
     * arriving after onStop are ignored.
     */
    private boolean isRegist = false;
    private boolean isOpenAudio = false;// default: audio is off;
    /**
     * Thresholds used by formatTime, whose input is in milliseconds.
     */
    private int minuteMillis = 60 * 1000;
    private int hourMillis = 60 * 60 * 1000;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // This layout holds the list panel and the content area that initLocalPlayListView later
        // finds through the activity.
        return inflater.inflate(R.layout.picture_view, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initDevice();
        initLocalPlayListView();
    }

    @Override
    public void onResume() {
        // Setup runs only when not yet registered: on the first resume and on each resume after
        // onStop, which unregisters. A resume while still registered only calls super.
        if (isRegist) {
            super.onResume();
            return;
        }else if (!isRegist) {
            mDataUpdater.registerObserver(this);
            isRegist = true;
        }
        mBeepManager.updatePrefs();// if changed have set pref,the change should
                                   // also apply to current state.
        showLocalPlayVideoViews();
        // Builds the player page here, before anything can call playStop, which uses its seek bar.
        showPlayRecordView();
        // get video list info
        getAllVideos();
        mPictureExpandableAdapter.notifyDataSetChanged();
        // A new dialog is built on each registering resume; both selection and child deletes show
        // it, and code 0 dismisses it.
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setMsgText(R.string.deleting_files);
        super.onResume();
    }

    /**
     * Get All Videos
     */
    private void getAllVideos() {
        // Refills the shared list in place; a null result from the database leaves it empty.
        listGroups.clear();
        List<GroupInfo> list = mDBhelper.loadLocalVideoData();
        if (list != null) {
            listGroups.addAll(list);
        }
    }

    private void reShowLocalPlayVideoView() {
        // Positions left at -1 or pointing past the group list are reset to -1, and the grid then
        // keeps whatever mMediaInfoList holds; otherwise the grid is refilled from that child's
        // current items.
        if (listGroups == null || listGroups.size() <= mCurrGroupPos
                || mCurrGroupPos == -1 || mCurrChildPos == -1) {
            mCurrGroupPos = -1;
            mCurrChildPos = -1;
        } else {
            ChildInfo cInfoTemp = (ChildInfo) mPictureExpandableAdapter.
            		getChild(mCurrGroupPos, mCurrChildPos);
            showSelectLocalPlayVideoView(cInfoTemp.getMediaInfoList());
        }
        mDeviceListLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onStop() {
        // Unregistering drops further player callbacks; clearing isRegist makes the next onResume
        // reload the list.
        if (isRegist) {
            mDataUpdater.unRegisterObserver(this);
            isRegist = false;
        }
        // Stops playback while the player views still exist; emptying the content area lets
        // onResume put the grid back.
        playStop();
        mLocalPlayContentLayout.removeAllViews();
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void initDevice() {
        // Each object is created only if missing, so a repeated onActivityCreated keeps the
        // existing ones. The handler is made on the thread running onActivityCreated, and its
        // messages are handled there.
        if (mHandler == null) {
            mHandler = new ProcessHandler(this);
        }
        if (mBeepManager == null) {
            mBeepManager = new BeepManager(getActivity(), true);
        }
        if (mDevicesManager == null) {
            mDevicesManager = DevicesManager.getInstance(getActivity());
        }
        if (mDBhelper == null) {
            mDBhelper = DBhelper.getInstance(getActivity());
        }
        if (mSCMediaPlayer == null) {
            mSCMediaPlayer = SCMediaPlayer.getInstance();
        }
        if (mDataUpdater == null) {
            mDataUpdater = DataUpdater.getInstance();
            // The player gets the same updater this fragment registers with in onResume; the link
            // is made only when the updater is first fetched.
            mSCMediaPlayer.setDataUpdater(mDataUpdater);
        }
    }

    private void initLocalPlayListView() {
        // Views are looked up through the activity, so this needs the fragment's layout to be
        // attached, which holds by onActivityCreated.
        mDeviceListLayout = (FrameLayout) getActivity()
                .findViewById(R.id.picture_list_layout);
        mLocalPlayExpandableListView = (SwipeMenuExpandableListView) getActivity()
                .findViewById(R.id.picture_list_expandble);
        // The adapter reads listGroups directly, so later in-place changes only need
        // notifyDataSetChanged.
        mPictureExpandableAdapter = new CustomExpandableAdapter(getActivity(),
                listGroups, 1);
        mLocalPlayExpandableListView.setAdapter(mPictureExpandableAdapter);
        initSwipeMenuListView();
        // clicking a child shows its videos
        mLocalPlayExpandableListView
                .setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

                    @Override
                    public boolean onChildClick(ExpandableListView parent,
                            View v, int groupPosition, int childPosition,
                            long id) {
                        // Remembers the child for deletes and for going back, clears selection
                        // flags left on the previous child's items, resets the delete label, then
                        // fills the grid with this child's items. Returning false leaves the
                        // list's own click handling in place.
                        ChildInfo cInfo = (ChildInfo) mPictureExpandableAdapter
                                .getChild(groupPosition, childPosition);
                        // save group postion and child position
                        mCurrGroupPos = groupPosition;
                        mCurrChildPos = childPosition;
                        cancelSel();
                        mDeleteBtn.getTextView().setText(R.string.bt_delete);
                        showSelectLocalPlayVideoView(cInfo.getMediaInfoList());
                        return false;
                    }
                });

        mLocalPlayContentLayout = (LinearLayout) getActivity().findViewById(
                R.id.picture_items_content);
        mPictureTool = (LinearLayout) getActivity().findViewById(
                R.id.picture_tool);
        // The select/delete toolbar starts hidden; a long click in the grid shows it.
        mPictureTool.setVisibility(View.GONE);
        mDeleteBtn = (ButtonIconText) getActivity().findViewById(
                R.id.delete_picture);
        mDeleteBtn.setOnClickListener(btnOnClickListener);
        mClearBtn = (ButtonIconText) getActivity().findViewById(
                R.id.clear_picture);
        mClearBtn.setOnClickListener(btnOnClickListener);
        mCancelBtn = (ButtonIconText) getActivity().findViewById(
                R.id.cancel_picture);
        mCancelBtn.setOnClickListener(btnOnClickListener);
        mPromptDialog = new PromptDialog(getActivity());
    }

    /**
     * One listener serves the toolbar buttons and the player buttons; the view id picks the
     * action.
     */
    View.OnClickListener btnOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.delete_picture) {// delete selected files
                // The dialog is given code 502 and mHandler; ProcessHandler passes that message's
                // arg1 to progressDialogOperation, which matches it against the message string ids
                // used here to choose between deleting the selection and clearing the child.
                if (mMediaInfoList.size() > 0 && getAllSelViews() > 0) {
                    mPromptDialog.setDialogInfo(R.string.title_delete_file,
                            R.string.msg_confirm_delete_file, R.string.bt_delete,
                            R.string.bt_cancel, 502, false,
                            mHandler);
                    mPromptDialog.show();
                }
            } else if (v.getId() == R.id.clear_picture) {// clear all files
                // Clearing needs no selection: every item of the shown child is deleted.
                if (mMediaInfoList.size() > 0) {
                    mPromptDialog.setDialogInfo(R.string.title_delete_file,
                            R.string.msg_delete_file_all, R.string.bt_delete,
                            R.string.bt_cancel, 502, false,
                            mHandler);
                    mPromptDialog.show();
                }
            } else if (v.getId() == R.id.cancel_picture) {
                cancelSel();
                mPictureTool.setVisibility(View.GONE);
            } else if (v.getId() == R.id.localplay_goback_btn) {
                gobackShowPictures();
            } else if (v.getId() == R.id.localplay_capture_btn) {
                doSnapCapture();
            } else if (v.getId() == R.id.localplay_flow_btn) {
                // Slower and faster move one place through playSpeeds; the returned label is empty
                // when nothing is playing, which blanks the speed text.
                String strSpeed = videoPlayFF(false);
                mSpeedText.setText(strSpeed);
            } else if (v.getId() == R.id.localplay_fast_btn) {
                String strSpeed = videoPlayFF(true);
                mSpeedText.setText(strSpeed);
            } else if (v.getId() == R.id.localplay_sound_btn) {
                setSound();
            } else if (v.getId() == R.id.localplay_next_frame_btn) {
                playStep();
            } else if (v.getId() == R.id.localplay_stop_btn) {
                playStop();
            } else if (v.getId() == R.id.localplay_pause_btn) {
                playPause();
            }
        }
    };

    private void progressDialogOperation(int which) {
        // which is a message string id from the prompt dialogs set up in btnOnClickListener.
        if (which == R.string.msg_confirm_delete_file) {
            deleteSelRecord();
            mDeleteBtn.getTextView().setText(R.string.bt_delete);
        } else if (which == R.string.msg_delete_file_all) {
            deleteSelListChild();
            // The whole child is gone, so the selection toolbar is hidden.
            mPictureTool.setVisibility(View.GONE);
        }
    }

    private void showLocalPlayVideoViews() {
        // The grid page and its listeners are built once; later calls only put it back into the
        // content area.
        if (mLocalPlayVideosView == null) {
            mLocalPlayVideosView = LayoutInflater.from(getActivity()).inflate(
                    R.layout.sel_picture_views, null, true);
            mLocalPlayVideosGridView = (GridView) mLocalPlayVideosView
                    .findViewById(R.id.picture_gridview);
            mLocalPlayVideoAdapter = new ImgVideoAdapter(getActivity(),
                    mMediaInfoList, 1);
            mLocalPlayVideosGridView.setAdapter(mLocalPlayVideoAdapter);
            /*
             * listener for gridview: a long click shows the pictureTool; a
             * click while the tool is shown toggles the selection and updates
             * the delete button text, otherwise it starts playing the video
             */
            mLocalPlayVideosGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                        @Override
                        public boolean onItemLongClick(AdapterView<?> parent,
                                View view, int position, long id) {
                            mPictureTool.setVisibility(View.VISIBLE);
                            mDeleteBtn.getTextView().setText(R.string.bt_delete);
                            return false;
                        }
                    });
            mLocalPlayVideosGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent,
                                View view, int position, long id) {
                            if (mPictureTool.isShown()) {
                                MediaInfo mediaInfo = mMediaInfoList
                                        .get(position);
                                if (mediaInfo.isSelect()) {
                                    mediaInfo.setSelect(false);
                                    view.setBackgroundResource(R.color.white);
                                } else {
                                    mediaInfo.setSelect(true);
                                    view.setBackgroundResource(R.color.sel_picture_color);
                                }
                                // Example: with three items selected the button reads the delete
                                // text followed by (3); with none it shows the plain text.
                                int selCount = getAllSelViews();
                                if (selCount > 0) {
                                    mDeleteBtn.getTextView().setText(
                                            getString(R.string.bt_delete)
                                                    + "(" + selCount + ")");
                                } else {
                                    mDeleteBtn.getTextView().setText(
                                            getString(R.string.bt_delete));
                                }
                            } else {
                                // Swaps the grid for the player page and starts this item; the
                                // list panel stays hidden until gobackShowPictures.
                                addPlayRecordView(position);
                                mDeviceListLayout.setVisibility(View.GONE);
                            }
                        }
                    });
        }
        mLocalPlayContentLayout.removeAllViews();
        mLocalPlayContentLayout.addView(mLocalPlayVideosView);
    }

    /**
     * count the selected items
     * 
     * @return number of selected items
     */
    private int getAllSelViews() {
        // Counts the selected flags on the grid's items; an empty grid gives 0, which keeps the
        // delete button from opening its dialog.
        int selTotal = 0;
        for (MediaInfo info : mMediaInfoList) {
            if (info.isSelect()) {
                selTotal++;
            }
        }
        return selTotal;
    }

    private void showSelectLocalPlayVideoView(List<MediaInfo> infoList) {
        // Copies the references, not the items, so selection flags are shared with the child's
        // list; null or empty input leaves the grid empty.
        mMediaInfoList.clear();
        if (infoList != null && infoList.size() > 0) {
            mMediaInfoList.addAll(infoList);
        }
        mLocalPlayVideoAdapter.notifyDataSetChanged();
    }

    private void cancelSel() {
        // Clears the flags on the shared MediaInfo objects, so a child shown again later starts
        // with nothing selected.
        for (MediaInfo info : mMediaInfoList) {
            if (info.isSelect()) {
                info.setSelect(false);
            }
        }
        mLocalPlayVideoAdapter.notifyDataSetChanged();
    }

    private void deleteSelListChild() {
        // Relies on mCurrGroupPos and mCurrChildPos from the last child click; the clear button
        // only acts when the grid is non-empty.
        mProgressDialog.show();
        // The worker iterates this copy, so clearing mMediaInfoList below does not change what it
        // deletes.
        final List<MediaInfo> delList = new ArrayList<MediaInfo>(mMediaInfoList);
        List<ChildInfo> childInfoList = listGroups.get(mCurrGroupPos)
                .getListChilds();
        // The whole child goes, and its group goes with it when it was the last child. The lists
        // change and the adapters are notified on the main thread before the background delete.
        childInfoList.remove(mCurrChildPos);
        if (childInfoList.size() == 0) {
            listGroups.remove(mCurrGroupPos);
        }
        mMediaInfoList.clear();
        refreshUIAfterDel();
        new Thread() {
            @Override
            public void run() {
                // For each item the database row is removed by device and video name, then the
                // snapshot image and the video file; code 0 then dismisses the progress dialog and
                // refreshes both lists.
                for (MediaInfo info : delList) {
                    // delete record from database
                    mDBhelper.deleteRecord(info.getDeviceName(),
                            info.getVideoName());
                    // delete files from sdcard
                    AppUtil.deleteFile(ApplicationAttr.getSnapshotImageDir() + info.getImageName());
                    AppUtil.deleteFile(ApplicationAttr.getRecordVideoDir() + info.getVideoName());
                }
                if (mHandler != null) {
                    mHandler.sendEmptyMessage(0);
                }
            }

        }.start();
    }

    private void deleteSelRecord() {
        mProgressDialog.show();
        // The lists change and both adapters are notified on the main thread. Only the files and
        // rows are deleted on a worker thread; message 0 then dismisses mProgressDialog.
        final List<MediaInfo> delList = new ArrayList<MediaInfo>();
        // delete the selected items from the shown list and from the
        // child's list
        List<ChildInfo> childInfoList = listGroups.get(mCurrGroupPos)
                .getListChilds();
        // Removing at the same index from both lists relies on mMediaInfoList having been filled
        // in the same order from this child's list.
        List<MediaInfo> childList = childInfoList.get(mCurrChildPos)
                .getMediaInfoList();
        boolean isContainFirst = false; // whether the first item is
                                        // selected to delete or not
        int k = mMediaInfoList.size();
        // After a removal i and k step back, so the item that slid into slot i is checked next.
        // Example: [A selected, B selected, C] removes A at i=0, then B, now at i=0, leaving [C].
        // Slot 0 is only hit when the original first item was selected.
        for (int i = 0; i < k; i++) {
            MediaInfo mediaInfo = mMediaInfoList.get(i);
            if (mediaInfo.isSelect()) {
                if (i == 0) {
                    isContainFirst = true;
                }
                delList.add(mediaInfo);
                mMediaInfoList.remove(i);
                childList.remove(i);
                i--;
                k--;
            }
        }

        // the first one will be the display image of listview ,when it
        // is deleted, its information needs to be changed.
        if (isContainFirst && mMediaInfoList.size() > 0) {
            MediaInfo info = mMediaInfoList.get(0);
            childInfoList.get(mCurrChildPos).setImageName(info.getImageName());
        }
        // Order matters: an emptied child is removed first, and only then can its group be found
        // empty and removed.
        if (childList.size() == 0) {
            childInfoList.remove(mCurrChildPos);
        }
        if (childInfoList.size() == 0) {
            listGroups.remove(mCurrGroupPos);
        }
        refreshUIAfterDel();
        new Thread() {
            @Override
            public void run() {
                for (MediaInfo mediaInfo : delList) {
                    // delete record from database
                    mDBhelper.deleteRecord(mediaInfo.getDeviceName(),
                            mediaInfo.getVideoName());
                    // delete files from sdcard
                    AppUtil.deleteFile(ApplicationAttr.getSnapshotImageDir()
                            + mediaInfo.getImageName());
                    AppUtil.deleteFile(ApplicationAttr.getRecordVideoDir()
                            + mediaInfo.getVideoName());
                }
                if (mHandler != null) {
                    mHandler.sendEmptyMessage(0);
                }
            }
        }.start();
    }

    private void refreshUIAfterDel() {
        mPictureExpandableAdapter.notifyDataSetChanged();// refresh screenList
        mLocalPlayVideoAdapter.notifyDataSetChanged();
    }

    
    private void showPlayRecordView() {
        // Inflated once; its views are found on the inflated page, not through the activity,
        // because the page is not attached until addPlayRecordView.
        if (mPlayRecordView == null) {
            mPlayRecordView = LayoutInflater.from(getActivity()).inflate(
                    R.layout.localplay_video_view, null, true);
            // show videoview and button
            mVideoViewLayout = (FrameLayout) mPlayRecordView
                    .findViewById(R.id.video_view_layout);
            mGoBackBtn = (ButtonIcon) mPlayRecordView
                    .findViewById(R.id.localplay_goback_btn);
            mGoBackBtn.setOnClickListener(btnOnClickListener);
            mPasueBtn = (ButtonIcon) mPlayRecordView
                    .findViewById(R.id.localplay_pause_btn);
            mPasueBtn.setOnClickListener(btnOnClickListener);
            mStopBtn = (ButtonIcon) mPlayRecordView
                    .findViewById(R.id.localplay_stop_btn);
            mStopBtn.setOnClickListener(btnOnClickListener);
            mFlowBtn = (ButtonIcon) mPlayRecordView
                    .findViewById(R.id.localplay_flow_btn);
            mFlowBtn.setOnClickListener(btnOnClickListener);
            mFastBtn = (ButtonIcon) mPlayRecordView
                    .findViewById(R.id.localplay_fast_btn);
            mFastBtn.setOnClickListener(btnOnClickListener);
            mStepBtn = (ButtonIcon) mPlayRecordView
                    .findViewById(R.id.localplay_next_frame_btn);
            mStepBtn.setOnClickListener(btnOnClickListener);
            mPictureBtn = (ButtonIcon) mPlayRecordView
                    .findViewById(R.id.localplay_capture_btn);
            mPictureBtn.setOnClickListener(btnOnClickListener);
            mSoundBtn = (ButtonIcon) mPlayRecordView
                    .findViewById(R.id.localplay_sound_btn);
            mSoundBtn.setOnClickListener(btnOnClickListener);

            mFlashImageView = (ImageView) mPlayRecordView.findViewById(R.id.flash_image);
            mProgressTimeText = (TextView) mPlayRecordView
                    .findViewById(R.id.localplay_progresstime_text);
            mDurationTimeText = (TextView) mPlayRecordView
                    .findViewById(R.id.localplay_durationtime_text);
            mSpeedText = (TextView) mPlayRecordView
                    .findViewById(R.id.localplay_speed_text);
            mSeekbar = (SeekBar) mPlayRecordView
                    .findViewById(R.id.localplayseekbar);
            mSeekbar.setOnSeekBarChangeListener(onSeekBarChangeListener);
            mGLView = (OpenGLSurfaceView) mPlayRecordView.findViewById(R.id.video_view);
            mGLView.setRenderDevice(0, 0);
        }
    }

    private void addPlayRecordView(int position) {
        mLocalPlayContentLayout.removeAllViews();
        mLocalPlayContentLayout.addView(mPlayRecordView);
        // initiate videoPlayInfo and stop any way
        mCurrPlayVideoData = new PlayVideoData();
        MediaInfo info = mMediaInfoList.get(position);
        mCurrPlayVideoData.setDeviceName(info.getDeviceName());
        mCurrPlayVideoData.setChannel(info.getChannel());
        // Only the file name is kept; playStart adds the record directory.
        mVideoPath = info.getVideoName();
        // start
        playStart();
    }

    private void resetPlaySpeed() {
        playSpeedIndex = 4; // resume normal speed
        mSCMediaPlayer.localPlayFF(playSpeeds[playSpeedIndex]); // high index,
                                                           // fast speed(2^i)
        if (isOpenAudio) {
        	mSCMediaPlayer.localPlayMute(0);
        }
        mSpeedText.setText(getSpeedInfo(playSpeedIndex));
    }

    private void setSound() {
        // Does nothing until a video is playing. The choice is always stored in isOpenAudio and
        // shown on the icon, but the mute command is sent only at x1; at other speeds
        // resetPlaySpeed or videoPlayFF apply the stored choice when x1 is reached again.
        if (mCurrPlayVideoData.isPlayed()) {
            if (!isOpenAudio) {// sound is only unmuted at normal speed
                isOpenAudio = true;
                if( playSpeedIndex == 4 ){            	
                	mSCMediaPlayer.localPlayMute(0);
                }              
                mSoundBtn.getIcon().setImageResource(R.drawable.live_open_sound);
            } else {
                isOpenAudio = false;
                if( playSpeedIndex == 4 ){      
                	mSCMediaPlayer.localPlayMute(1);
                }  
                mSoundBtn.getIcon().setImageResource(R.drawable.live_close_sound);
            }
        }
    }

    private void gobackShowPictures() {
        // Stops a running video before its page leaves the layout; the grid is then refilled from
        // the remembered child and put back.
        if (mCurrPlayVideoData.isPlayed()) {
            // stop
            playStop();
        }
        mDeviceListLayout.setVisibility(View.VISIBLE);
        // remove view for not playing
        mLocalPlayContentLayout.removeAllViews();
        // show MediaAdapter of same elementlist
        reShowLocalPlayVideoView();
        // add pictureView
        mLocalPlayContentLayout.addView(mLocalPlayVideosView);
    }

    private void playPause() {
        // Three cases: paused (by this button, a speed change or a single step) resumes at x1 with
        // sound restored if chosen; playing pauses and shows the pause text; stopped starts the
        // same item again from the beginning.
        if (mCurrPlayVideoData.isPlayed()) {
            if (mCurrPlayVideoData.isPause()) {
                // Resetting the speed before resuming means a pause that came from a speed change
                // or a step resumes at x1.
                resetPlaySpeed();
                mSCMediaPlayer.localPlayResume();
                mCurrPlayVideoData.setPlayed(true);
                mCurrPlayVideoData.setStop(false);
                mCurrPlayVideoData.setPause(false);
                // refresh the stop btn UI
                if (isOpenAudio) {
                	mSCMediaPlayer.localPlayMute(0);
                    mSoundBtn.getIcon().setImageResource(
                            R.drawable.live_open_sound);
                }
                mPasueBtn.getIcon().setImageResource(R.drawable.live_play_pause);
            } else {
            	mSCMediaPlayer.localPlayPause();
                mCurrPlayVideoData.setPause(true);
                mPasueBtn.getIcon().setImageResource(
                        R.drawable.playback_remuseplayer);
                mSpeedText.setText(R.string.msg_pause);
            }
        } else {
            mCurrPlayVideoData.setPlayed(true);
            mCurrPlayVideoData.setStop(false);
            playStart();
            mPasueBtn.getIcon().setImageResource(R.drawable.live_play_pause);
        }
    }

    private void playStop() {
        // mCurrPlayVideoData is null until the first item is opened, and onStop calls this anyway.
        // The stop flag is set even when nothing plays, so queued seek-bar refreshes are dropped.
        if (mCurrPlayVideoData != null) {
            mCurrPlayVideoData.setStop(true);
        }
        currTime = 0;
        mSeekbar.setProgress(0);
        // Player teardown happens only if a video is playing; the seek position and bar are reset
        // either way.
        if (mCurrPlayVideoData != null && mCurrPlayVideoData.isPlayed()) {
            resetPlaySpeed();

            mSCMediaPlayer.localStop();
            mGLView.setClearFlag(true);
            
            // set default variable
            mCurrPlayVideoData.setPlayed(false);
            keepScreenOn(false);
            playSpeedIndex = 4;
            mPasueBtn.getIcon().setImageResource(R.drawable.playback_remuseplayer);
        }
    }

    private void playStart() {
        currTime = 0;
        mSeekbar.setProgress(0);
        // An empty path, before any item is opened, does nothing.
        if (mVideoPath != null && !mVideoPath.equals("")) {
            mGLView.setClearFlag(false);
            
            String videoPathName =  ApplicationAttr.getRecordVideoDir() + mVideoPath;
          
            int result = mSCMediaPlayer.localStart(videoPathName);
            // localStart returning more than 0 counts as success: playback starts muted with
            // isOpenAudio cleared, the screen is kept on, and the range is read for the duration
            // and seek scale. On failure only a toast is shown, but the pause icon and surface
            // below are still updated.
            if( result > 0){
            	isOpenAudio = false;
            	mCurrPlayVideoData.setPlayed(true);
            	keepScreenOn(true);
            	mCurrPlayVideoData.setPause(false);
            	mCurrPlayVideoData.setStop(false);
            	mSCMediaPlayer.localPlayMute(1);	
            	mSoundBtn.getIcon().setImageResource(
            			R.drawable.live_close_sound);
            	processPlaySuccess();
            }else{
            	showToast(getString(R.string.play_fail));
            }
            
            mPasueBtn.getIcon().setImageResource(R.drawable.live_play_pause);
            // show surface
            mGLView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * control fast/slow video flow
     * 
     * @return text of the current speed
     */
    private String videoPlayFF(boolean isAdd) {
        String strSpeed = "";
        if (mCurrPlayVideoData.isPlayed()) {
            // Steps one index; inside the array it sets that speed and mutes unless it landed on
            // x1 with sound chosen. Example: from 4, slower gives 3, localPlayFF(-2) and label
            // x1/2.
            int index = isAdd ? playSpeedIndex + 1 : playSpeedIndex - 1;
            // at the limits only leave single frame mode
            if (-1 < index && index < playSpeeds.length) {
                playSpeedIndex = index;
                mSCMediaPlayer.localPlayFF(playSpeeds[playSpeedIndex]);
                if (isOpenAudio && playSpeedIndex == 4) {
                	mSCMediaPlayer.localPlayMute(0);
                } else {
                	mSCMediaPlayer.localPlayMute(1);
                }
                strSpeed = getSpeedInfo(playSpeedIndex);
            } else if (index >= playSpeeds.length) {
                strSpeed = getSpeedInfo(playSpeeds.length - 1);                
                if (mCurrPlayVideoData.isSingleFrame()) {
                	mSCMediaPlayer.localPlayFF(playSpeeds[playSpeeds.length - 1]);
                    mCurrPlayVideoData.setSingleFrame(false);
                }
            } else if (index < 0) {
                strSpeed = getSpeedInfo(0);
                if (mCurrPlayVideoData.isSingleFrame()) {
                	mSCMediaPlayer.localPlayFF(playSpeeds[0]);
                    mCurrPlayVideoData.setSingleFrame(false);
                }
            }
            
            // Any index but 4, including the out-of-range -1 or 9, marks the video paused and
            // shows the resume icon, so the next pause press goes through resetPlaySpeed back to
            // x1.
            if( index != 4){
            	mCurrPlayVideoData.setPause(true);
            	mPasueBtn.getIcon().setImageResource(R.drawable.playback_remuseplayer);
            }else{
            	mCurrPlayVideoData.setPause(false);
            	mPasueBtn.getIcon().setImageResource(R.drawable.live_play_pause);
            }
        }
        return strSpeed;
    }

    private void doSnapCapture() {
        // Works only while playing and with an SD card present.
        if (mCurrPlayVideoData.isPlayed()) {
            // check sdcard existed.
            if (AppUtil.existSDCard()) {
                mBeepManager.playBeepSoundAndVibrate();
                // The snapshot runs on a worker thread and is not waited for; the database row is
                // saved straight after starting it, stamped with the current time in milliseconds.
                final String mediaName = AppUtil.getMediaFileName("IMAGE", "");
                final String path = ApplicationAttr.getSnapshotImageDir() + mediaName;
                new Thread(){
                	@Override
                    public void run() {
                    	SCDevice.snapshot(0, 0, path, 0);
                    	super.run();
                    }
                }.start();
                mDBhelper.savePicture(mCurrPlayVideoData.getDeviceName(),
                        mCurrPlayVideoData.getChannel(), mediaName,
                        String.valueOf(Calendar.getInstance().getTimeInMillis()));
                // animation
                mFlashImageView.setVisibility(View.VISIBLE);
                // The flash fades from full to one-tenth opacity over 300 ms and hides itself at
                // the end; code 130 after 1000 ms also hides it if it is still visible.
                AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.1f);
                alphaAnimation
                        .setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                mFlashImageView.setVisibility(View.GONE);
                            }
                        });
                alphaAnimation.setDuration(300);
                mFlashImageView.setAnimation(alphaAnimation);
                alphaAnimation.start();
                showToast(getString(R.string.msg_screenshot_save_succeed));

                if (mHandler != null) {
                    mHandler.sendEmptyMessageDelayed(130, 1000);
                }
            } else {
                showToast(getString(R.string.no_sdcard));
            }
        }
    }

    private void playStep() {
        // Mutes and advances one frame, marking both pause and single-frame. isOpenAudio is left
        // as it was, so resuming through playPause brings sound back if it was on; only
        // videoPlayFF at a speed limit clears single-frame.
        if (mCurrPlayVideoData.isPlayed()) {
            // sign as pause and show playresume for play continue
        	mSCMediaPlayer.localPlayMute(1);
            mSoundBtn.getIcon().setImageResource(R.drawable.live_close_sound);
        	mSCMediaPlayer.localPlayStep();
            mSpeedText.setText(R.string.msg_sing_fram);
            mCurrPlayVideoData.setPause(true);
            mCurrPlayVideoData.setSingleFrame(true);
            mPasueBtn.getIcon().setImageResource(
                    R.drawable.playback_remuseplayer);
        }
    }
    
	@Override
	public void viewUpdate(int handle, int updateType, long timestamp) {
		// On each view update from the player, with registration checked first, the time-bar work
		// posts at most one message and then the frame is drawn.
		if(isRegist){           
	        startTimeBarRefreshThread();
	        mGLView.DrawFrame();
		}
	}
			
	@Override
	public void viewInfoUpdate(int playInfo, int clientType, int winHandleIdx, 
			int handle, int type, long update_time) {	
		if(isRegist){
			// Only the media-end notice is handled; it is posted as code 404 so playStop runs on
			// the handler's thread.
			if( playInfo == PlayInfo.PlayMsgMediaEnd.getValue()){
			   if(mHandler != null){
			     mHandler.sendEmptyMessage(404);
			   }
			}
		}
	}
	
    private void processPlaySuccess() {
    	// The range needs at least two entries; a null result keeps the previous times. Example:
    	// times 5000000 and 125000000 give a duration of 120000, shown as 00:02:00, and seekrate
    	// 12.0.
    	ArrayList<Long> timeList = mSCMediaPlayer.getLocalRange();
    	if( timeList != null ){
    		times[0] = timeList.get(0);
        	times[1] = timeList.get(1);
    	}
        mMediaDuration = (int) ((times[1] - times[0])/1000);
        seekrate = ((float) mMediaDuration) / 10000;
        mDurationTimeText.setText(formatTime(mMediaDuration));
    }
    
    private void refreshSeekBar(Bundle bundle) {
        // Positions still queued after a stop are ignored.
        if (mCurrPlayVideoData.isStop()) {
            return;
        }
        int positionMillis = bundle.getInt("timestamp");
        mProgressTimeText.setText(formatTime(positionMillis));
        // Position over seekrate gives the bar value: 60000 / 12.0 = 5000. The bar is set only
        // when the value changed; setting it also fires onProgressChanged, which rewrites the time
        // text from the bar value.
        float progress = positionMillis / seekrate;
        if (progress != mSeekbar.getProgress()) {
            mSeekbar.setProgress((int) progress);
        }
    }
 
    /**
     * milliseonds convert to hh:mm:ss
     * 
     * @param time
     * @return hh:mm:ss
     */
    private String formatTime(int time) {
        // Input is milliseconds: 9500 gives 00:00:09, 125000 gives 00:02:05 and 3723000 gives
        // 01:02:03; zero or negative gives 00:00:00. Seconds are truncated, not rounded.
        String strTime = "00:00:00";
        if (time <= 0) {
            strTime = "00:00:00";
        } else if (time <= minuteMillis) {
            // convert to seconds
            time = time / 1000;
            if (time < 10) {
                strTime = "00:00:0" + time;
            } else {
                strTime = "00:00:" + time;
            }
        } else if (time <= hourMillis) {
            // convert to minutes
            int minu = time / minuteMillis;
            time = time % minuteMillis / 1000;

            String minutes, seconds;
            if (minu < 10) {
                minutes = "0" + minu;
            } else {
                minutes = String.valueOf(minu);
            }
            if (time < 10) {
                seconds = "0" + time;
            } else {
                seconds = String.valueOf(time);
            }

            strTime = "00:" + minutes + ":" + seconds;
        } else {
            // convert to hours
            int hours = time / hourMillis;
            int minu = time % hourMillis / minuteMillis;
            time = time % hourMillis % minuteMillis / 1000;

            String hour, minutes, seconds;
            if (hours < 10) {
                hour = "0" + hours;
            } else {
                hour = String.valueOf(hours);
            }
            if (minu < 10) {
                minutes = "0" + minu;
            } else {
                minutes = String.valueOf(minu);
            }
            if (time < 10) {
                seconds = "0" + time;
            } else {
                seconds = String.valueOf(time);
            }

            strTime = hour + ":" + minutes + ":" + seconds;
        }

        return strTime;
    }

    public void startTimeBarRefreshThread() {
        if (mCurrPlayVideoData != null && !mCurrPlayVideoData.isStop()) {
            // Nothing is posted while stopped, during a drag, or before playback has started.
            if (!mCurrPlayVideoData.isDragingTimeBar() && mCurrPlayVideoData.isPlayed()) {
                long currTimeStamp;
                // Right after a seek release isDraging is still set, so the seek target stands in
                // for the player time; that call posts nothing and clears isDraging.
                if (!isDraging) {
                    currTimeStamp =  mSCMediaPlayer.getLocalTime();
                } else {
                    currTimeStamp = currTime;
                }
                // Offset from the range start, scaled like mMediaDuration; a zero timestamp maps
                // to 0.
                int currIndex = (currTimeStamp == 0) ? 0 : (int) ((currTimeStamp - times[0])/1000);
                // Posts only when the time is more than 500 past currTime, which is 0 normally and
                // the seek target after a drag, so times before the seek target do not move the
                // bar back.
                if (!isDraging && currTimeStamp >= currTime && (currTimeStamp - currTime) > 500) {
                    if (mHandler != null) {
                        Message msgChanged = mHandler.obtainMessage();
                        msgChanged.what = 403;
                        Bundle data = new Bundle();
                        data.putInt("timestamp", currIndex);
                        msgChanged.setData(data);
                        mHandler.sendMessage(msgChanged);
                    }
                } else {
                    isDraging = false;// reset;
                }
            }
        }
    }

    /**
     * keep the screen is lightness when isOn is true, other is not keep
     * lightness
     * 
     * @param isOn
     */
    private void keepScreenOn(boolean isOn) {
        // Both branches do nothing when the fragment has no activity or the activity has no
        // window.
        if (isOn) {
            if (getActivity() != null && getActivity().getWindow() != null) {
                getActivity().getWindow().addFlags(
                        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        } else {
            if (getActivity() != null && getActivity().getWindow() != null) {
                getActivity().getWindow().clearFlags(
                        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        }
    }

    /**
     * listener of videoseekbar : change the postion when user drag the seekbar.
     */
    SeekBar.OnSeekBarChangeListener onSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        int time = 0;

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                boolean fromUser) {
            // Runs for user drags and for setProgress from refreshSeekBar alike, since fromUser is
            // not checked. Example: progress 5000 with seekrate 12.0 shows 60000 as 00:01:00.
            currDragProgress = progress;
            time = (int) (seekrate * currDragProgress);
            mProgressTimeText.setText(formatTime(time));
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // Pauses the player and marks the drag, so startTimeBarRefreshThread stops posting
            // positions.
            if (mCurrPlayVideoData.isPlayed()) {
                mCurrPlayVideoData.setDragingTimeBar(true);
                mSCMediaPlayer.localPlayPause();
                isDraging = true;
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (mCurrPlayVideoData.isDragingTimeBar()
                    && mCurrPlayVideoData.isPlayed()) {
                // Converts back to the range's scale: 12.0 times 5000 times 1000 plus 5000000
                // gives 65000000. The player then seeks, resumes and returns to x1, with sound if
                // chosen.
                currTime = (long)(seekrate * currDragProgress * 1000) + times[0];
                mSCMediaPlayer.localSeek(currTime);
                mSCMediaPlayer.localPlayResume();
                resetPlaySpeed();
                mPasueBtn.getIcon().setImageResource(R.drawable.live_play_pause);
                mCurrPlayVideoData.setDragingTimeBar(false);
            }
        }
    };

    /**
     * Static with a weak reference, so queued messages do not hold the fragment strongly. Codes: 0
     * ends a selection or child delete, 130 hides the flash, 175 ends a swipe delete, 403 moves
     * the seek bar, 404 stops at media end, 502 runs the confirmed dialog action.
     */
    static class ProcessHandler extends Handler {
        WeakReference<LocalPlayFragment> mWeakReference;

        public ProcessHandler(LocalPlayFragment pictureFragment) {
            mWeakReference = new WeakReference<LocalPlayFragment>(pictureFragment);
        }

        @Override
        public void handleMessage(Message msg) {
            LocalPlayFragment fm = mWeakReference.get();
            switch (msg.what) {
            case 0:
                if (fm.mProgressDialog.isShowing()) {
                    fm.mProgressDialog.dismiss();
                }
                fm.refreshUIAfterDel();
                break;
            case 130:
                if (fm.mFlashImageView.isShown()
                        || fm.mFlashImageView.getVisibility() == View.VISIBLE) {
                    fm.mFlashImageView.setVisibility(View.GONE);
                }
                break;
            case 175:
                fm.refreshUIAfterDel();
                break;
            case 403:
                fm.refreshSeekBar(msg.getData());
                break;
            case 404:
                fm.playStop();
                break;
            case 502:
                fm.progressDialogOperation(msg.arg1);
                break;
            default:
                break;
            }
        }
    }

    /**
     * initSwipeMenuList
     */
    private void initSwipeMenuListView() {

        // step1: create menu(MenuCreator)
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            // One delete item per row, so the click listener only handles index 0.
            @Override
            public void create(SwipeMenu menu) {
                // create deletebutton
                SwipeMenuItem menuItem = new SwipeMenuItem(getActivity());
                menuItem.setBackground(R.color.del_btn_bg_color);
                menuItem.setWidth(getResources().getDimensionPixelOffset(
                        R.dimen.x40));
                menuItem.setTitle(R.string.bt_delete);
                menuItem.setTitleColor(getResources().getColor(R.color.white));
                menuItem.setTitleSize(15);
                menu.addMenuItem(menuItem);
            }
        };
        // step2: set auto call creator.
        mLocalPlayExpandableListView.setMenuCreator(creator);
        // step3: set auto call listener
        mLocalPlayExpandableListView.setOnMenuItemClickListener(new SwipeMenuExpandableListView.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(final int groupPos, final int childPos,
                    SwipeMenu menu, final boolean isgroup, int index) {
                switch (index) {
                case 0:
                    // The list change and refresh happen on the main thread, and the grid is
                    // emptied whichever child it showed. For a child, its items are captured
                    // before it is removed; a group keeps no list, so the worker fetches every
                    // record of that device from the database instead.
                    GroupInfo groupInfo = listGroups.get(groupPos);
                    final String groupDeviceName = groupInfo.getDeviceName();
                    final List<MediaInfo> childMediaList;
                    if (isgroup) {
                        childMediaList = null;
                        // The swiped group is removed and the views refreshed on the main
                        // thread before its files and rows are deleted.
                        listGroups.remove(groupPos);
                    } else {
                        List<ChildInfo> childInfoList = groupInfo.getListChilds();
                        childMediaList = childInfoList.get(childPos).getMediaInfoList();
                        childInfoList.remove(childPos);
                        if (childInfoList.size() == 0) {
                            listGroups.remove(groupPos);
                        }
                    }
                    mMediaInfoList.clear();
                    refreshUIAfterDel();
                    new Thread() {
                        @Override
                        public void run() {
                            if (isgroup) {
                                List<MediaInfo> girdList = new ArrayList<MediaInfo>();
                                // An empty device name skips the query, so that case deletes no
                                // files.
                                if (mDBhelper != null
                                        && mDBhelper.getSqlDB() != null
                                        && !groupDeviceName.equals("")) {
                                    girdList = mDBhelper
                                            .getRecordMediaInfos(getActivity(), groupDeviceName);
                                }
                                for (MediaInfo info : girdList) {
                                    // delete video from database
                                    mDBhelper.deleteRecord(info.getDeviceName(),
                                            info.getVideoName());
                                    // delete video from sdcard
                                    AppUtil.deleteFile(ApplicationAttr.getSnapshotImageDir()
                                            + info.getImageName());
                                    AppUtil.deleteFile(ApplicationAttr.getRecordVideoDir()
                                            + info.getVideoName());
                                }
                                // Empties the list DBhelper returns from getAllImageMediaInfo
                                // before code 175 refreshes the adapters.
                                mDBhelper.getAllImageMediaInfo().clear();
                                if (mHandler != null) {
                                    mHandler.sendEmptyMessage(175);
                                }
                            } else {
                                for (MediaInfo info : childMediaList) {
                                    // delete video from database
                                    mDBhelper.deleteRecord(info.getDeviceName(),
                                            info.getVideoName());
                                    // delete files from sdcard
                                    AppUtil.deleteFile(ApplicationAttr.getSnapshotImageDir()
                                            + info.getImageName());
                                    AppUtil.deleteFile(ApplicationAttr.getRecordVideoDir()
                                            + info.getVideoName());
                                }
                                mDBhelper.getAllImageMediaInfo().clear();
                                if (mHandler != null) {
                                    mHandler.sendEmptyMessage(175);
                                }
                            }

                        }
                    }.start();
                    break;
                }
            }
        });
    }

    /**
     * Label for a playSpeeds index; anything outside 0 to 8 gives an empty string.
     */
    private String getSpeedInfo(int index) {
        String strSpeed = "";
        if (index == 0) {
            strSpeed = "x1/16";
        } else if (index == 1) {
            strSpeed = "x1/8";
        } else if (index == 2) {
            strSpeed = "x1/4";
        } else if (index == 3) {
            strSpeed = "x1/2";
        } else if (index == 4) {
            strSpeed = "x1";
        } else if (index == 5) {
            strSpeed = "x2";
        } else if (index == 6) {
            strSpeed = "x4";
        } else if (index == 7) {
            strSpeed = "x8";
        } else if (index == 8) {
            strSpeed = "x16";
        }
        return strSpeed;
    }
}
