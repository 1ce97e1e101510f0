/*
 * Hosts the main screen: a side menu whose rows switch one fragment container between live view,
 * remote playback, local recordings, snapshots, device management and help screens. Menu rows,
 * fragment tags and the current and previous selection all use the same drawable resource id, so a
 * click, a broadcast or a notification can find the existing fragment by tag or create it, then
 * swap it in with changeFragment. One receiver routes broadcasts for alarm playback, alarm
 * refresh, alarm dialogs and screen on/off to the matching fragment. A background thread watches
 * the system auto-rotate setting and, through the static handler, starts a sensor listener that
 * chooses the requested orientation. Two back presses close together tear down the device library
 * and end the process.
 */
package com.dallatia.rxcam.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.dallatia.rxcam.R;
import com.dallatia.rxcam.customwidget.AlarmMsgTextLayout;
import com.dallatia.rxcam.customwidget.CustomToast;
import com.dallatia.rxcam.customwidget.Intents;
import com.dallatia.rxcam.customwidget.MenuItemLinearLayout;
import com.dallatia.rxcam.customwidget.ResideMenu;
import com.dallatia.rxcam.customwidget.SnackBar;
import com.dallatia.rxcam.db.ApplicationAttr;
import com.dallatia.rxcam.db.DBhelper;
import com.dallatia.rxcam.db.DevicesManager;
import com.dallatia.rxcam.network.SCDevice;
import com.dallatia.rxcam.service.PNotificationService;
import com.dallatia.rxcam.util.AppUtil;
import com.dallatia.rxcam.util.CrashApplication;
import com.dallatia.rxcam.viewdata.AlarmInfo;
import com.dallatia.rxcam.viewdata.MenuData;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class MainActivity extends FragmentActivity {
    private static final String TAG = "MainActivity";//log输出TAG
    /**
     * Holds the drawable resource id of the selected row, not a list position; getView compares it
     * with each row's icon id to draw the highlight. 0 means nothing has been chosen, and
     * destoryInit uses that to skip the fragment teardown.
     */
    private int currIndexMenu = 0;//当前点击的菜单项
    /**
     * Drawable id of the last row opened by a click or by a jump to live or playback; a click on
     * that same row only closes the menu instead of rebuilding its fragment. refreshMenuItemStatus
     * leaves it unchanged.
     */
    private int oldIndexMenu = 0;//菜单项中上一次点击的菜单项
    /**
     * One ninth of the screen height, e.g. a screen 1920 px tall gives 1920 / 9 = 213 px per row;
     * recomputed on each configuration change.
     */
    private int itemHeight = 0;//菜单项的高度
    private DisplayMetrics metric;//屏幕属性
    private int mWidth;//屏幕宽度
    private int mHeight;//屏幕高度
    public static float density = 1.0f;//屏幕密度
    public ResideMenu resideMenu;//滑动菜单
    private AppBaseFragment currFragment;//当前显示的fragment
    private FragmentManager mFragmentManager;//用于操作fragment
    public static boolean isOnStart = false;//判断MainActivity是否是对用户可见的
    /**
     * Static so menu rows and the rotation thread can post to it; replaced in every onCreate with
     * a handler that holds this activity only through a weak reference.
     */
    public static Handler mHandler = null;
    public static boolean isCreate = false;//MainActivity是否创建完
    /**
     * Polls the auto-rotate setting; interrupted in onDestroy.
     */
    private Thread screenRotateThread;
    private Intent BgAlarmStartActivityIntent;//用户在后台收到报警点击Notification消息栏后，携带的数据，如是否有报警信息等
    /**
     * True while the sensor listener started through message 10006 is meant to be running, so the
     * thread disables it only once when auto-rotate is turned off.
     */
    private boolean isStartMyScreenOrientationListener;
    /**
     * Last seen value of the system auto-rotate setting: -1 before the first poll, so the first
     * pass always acts, then 1 for on and 0 for off.
     */
    private int isEnableRotationInSystem = -1;

    /**
     * 此类用来处理菜单栏上的Icon单击事件
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {

        // Row views carry their icon drawable id as view id, so the switch maps a row to its
        // screen; each branch reuses the fragment already registered under that id as tag, or
        // builds a new one, and replaces the container with it.
        @Override
        public void onClick(View v) {
            // 当前已点击的菜单项与上一次点击的菜单项相同时，直接关闭侧滑菜单，不再重复打开对应的Fragment
            if (oldIndexMenu == v.getId()) {
                resideMenu.closeMenu(oldIndexMenu);
                return;
            } else {
                switch (v.getId()) {
                    // 直播
                    case R.drawable.menu_live:
                        LiveActivity mLiveVideo = (LiveActivity) mFragmentManager.findFragmentByTag(String.valueOf(R.drawable.menu_live));
                        if (mLiveVideo == null) {
                            mLiveVideo = new LiveActivity();
                        }
                        changeFragment(mLiveVideo, R.drawable.menu_live);
                        currFragment = mLiveVideo;
                        break;
                    // 远程回放
                    case R.drawable.menu_playback:
                        RemoteVideoPlayActivity mRemoteVideoPlayDeviceListActivity = (RemoteVideoPlayActivity) mFragmentManager.findFragmentByTag(String.valueOf(R.drawable.menu_playback));
                        if (mRemoteVideoPlayDeviceListActivity == null) {
                            mRemoteVideoPlayDeviceListActivity = new RemoteVideoPlayActivity();
                        }
                        changeFragment(mRemoteVideoPlayDeviceListActivity, R.drawable.menu_playback);
                        currFragment = mRemoteVideoPlayDeviceListActivity;
                        break;
                    // 本地回放
                    case R.drawable.menu_record:
                        RecordManagerActivity mLocalVideoPlay = (RecordManagerActivity) mFragmentManager.findFragmentByTag(String.valueOf(R.drawable.menu_record));
                        if (mLocalVideoPlay == null) {
                            mLocalVideoPlay = new RecordManagerActivity();
                        }
                        changeFragment(mLocalVideoPlay, R.drawable.menu_record);
                        currFragment = mLocalVideoPlay;
                        break;
                    // 抓拍管理
                    case R.drawable.menu_image:
                        SnapShotManagerActivity mSnapShotManagerActivity = (SnapShotManagerActivity) mFragmentManager.findFragmentByTag(String.valueOf(R.drawable.menu_image));
                        if (mSnapShotManagerActivity == null) {
                            mSnapShotManagerActivity = new SnapShotManagerActivity();
                        }
                        changeFragment(mSnapShotManagerActivity, R.drawable.menu_image);
                        currFragment = mSnapShotManagerActivity;
                        break;
                    // 设备管理
                    case R.drawable.menu_device:
                        DeviceManagerActivity mDeviceManagerActivity = (DeviceManagerActivity) mFragmentManager.findFragmentByTag(String.valueOf(R.drawable.menu_device));
                        if (mDeviceManagerActivity == null) {
                            mDeviceManagerActivity = new DeviceManagerActivity();
                        }
                        changeFragment(mDeviceManagerActivity, R.drawable.menu_device);
                        currFragment = mDeviceManagerActivity;
                        break;
                    // 配置管理
                    case R.drawable.menu_settting:
                        ConfSelDeviceActivity mNetworkSettingActivity = (ConfSelDeviceActivity) mFragmentManager.findFragmentByTag(String.valueOf(R.drawable.menu_settting));
                        if (mNetworkSettingActivity == null) {
                            mNetworkSettingActivity = new ConfSelDeviceActivity();
                        }
                        changeFragment(mNetworkSettingActivity, R.drawable.menu_settting);
                        currFragment = mNetworkSettingActivity;
                        break;
                    // 关于帮助
                    case R.drawable.menu_about:
                        HelpMenuFragment mHelpInfo = (HelpMenuFragment) mFragmentManager.findFragmentByTag(String.valueOf(R.drawable.menu_about));
                        if (mHelpInfo == null) {
                            mHelpInfo = new HelpMenuFragment();
                        }
                        changeFragment(mHelpInfo, R.drawable.menu_about);
                        currFragment = mHelpInfo;
                        break;
                    // 报警信息管理
                    case R.drawable.menu_alarm:
                        AlarmMsgManagerActivity alarmMsgManagerActivity = (AlarmMsgManagerActivity) mFragmentManager.findFragmentByTag(String.valueOf(R.drawable.menu_alarm));
                        if (alarmMsgManagerActivity == null) {
                            alarmMsgManagerActivity = new AlarmMsgManagerActivity();
                        }
                        changeFragment(alarmMsgManagerActivity, R.drawable.menu_alarm);
                        currFragment = alarmMsgManagerActivity;
                        break;
                    default:
                        break;

                }
                // Recorded after the switch so the next click on this same row takes the early
                // return above; notifyDataSetChanged redraws the highlight on the new row.
                oldIndexMenu = currIndexMenu = v.getId();
                resideMenu.closeMenu(currIndexMenu);
                mMainMenuAdapter.notifyDataSetChanged();
                //按钮点击事件,保存当前点击的对象
                mCurrItemView = v;
            }
        }
    };
    private MainMenuAdapter mMainMenuAdapter;
    private View mCurrItemView;
    private List<MenuData> mMenuDataList = new ArrayList<MenuData>();
    /**
     * Window in milliseconds within which a second back press exits.
     */
    private long waitTime = 3000L;//MainActivity用

    /**
     * Time of the back press that showed the exit toast; 0 means none yet, so the first press
     * always shows it.
     */
    private long touchTime = 0L;//MainActivity用
    static boolean onExitProgress = false;

    /**
     * Created on the main thread via message 10006; disabled by the rotation thread when
     * auto-rotate is turned off, and in onDestroy.
     */
    private OrientationEventListener mOrientationListener;//MainActivity用
    /**
     * Raw degree reading from the previous accepted sensor callback, -1 before the first; tablets
     * compare it with the new reading to tell a half turn from a quarter turn.
     */
    private int oldRotation = -1;
    /**
     * Band of the latest accepted reading: 0 near 0°, 1 near 180°, 2 near 90°, 3 near 270°;
     * onResume seeds it from the display rotation.
     */
    private int mRotation = 0;
    /**
     * Band last acted on; an orientation is requested only when the band differs, so holding the
     * device still sends no repeated requests. Because it starts at 0, a first reading near
     * upright changes nothing.
     */
    private int mOldRotation = 0;

    /**
     * Start of the current 900 ms debounce window; 0 means no window is open.
     */
    private long mRotationStartTIme = 0L;
    private long mRotationEndTIme = 0L;
    private long duringTime;

    /**
     * The activity adds itself to the application on create and resume and removes itself in
     * onDestroy.
     */
    protected CrashApplication application;
    protected LocalBroadcastManager mLocalBroadcastManager;
    protected IntentFilter mIntentFilter;
    /**
     * One receiver instance serves both the local manager and the context registration, so
     * onDestroy unregisters it from both.
     */
    protected LocalBroadcastReceiver mNotifyReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The title feature has to be requested before setContentView, or the window rejects it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        application = (CrashApplication) getApplication();

        mFragmentManager = getSupportFragmentManager();
        isCreate = true;
        mHandler = new ProcessHandler(MainActivity.this);
        metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        mWidth = metric.widthPixels;
        mHeight = metric.heightPixels;
        itemHeight = mHeight / 9;
        // Must run before the first fragment is shown below, which uses resideMenu and
        // mMainMenuAdapter.
        setUpMenu();

        // Shared image loader setup: lower thread priority, one cached size per image in memory,
        // MD5 file names on disk and newest-first task order; the loader must be initialised
        // before anything uses it.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(MainActivity.this).threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .writeDebugLogs()
                .build();
        // 初始化ImageLoader
        ImageLoader.getInstance().init(config);
        // Only on a fresh start: after re-creation the fragment manager restores the previous
        // fragment by itself, and the selection fields stay 0 until a row is clicked.
        if (savedInstanceState == null) {
            LiveActivity mLiveVideo = (LiveActivity) mFragmentManager.findFragmentByTag(String.valueOf(R.drawable.menu_live));
            if (mLiveVideo == null) {
                mLiveVideo = new LiveActivity();
            }
            changeFragment(mLiveVideo, R.drawable.menu_live);
            currFragment = mLiveVideo;
            resideMenu.initMenuAnimation();
            currIndexMenu = R.drawable.menu_live;
            oldIndexMenu = R.drawable.menu_live;
            resideMenu.closeMenu(currIndexMenu);
            mMainMenuAdapter.notifyDataSetChanged();
        }

        application.addActivity(this);

        initBroadcastReceiver();

        // Fills AppUtil.isTable, which the orientation listener reads to choose tablet or phone
        // behaviour.
        AppUtil.initTable(this);//先初始化是不是平板

        // Started after mHandler exists, because the thread posts message 10006 to it.
        startscreenRotateThread();
        // Kept so onResume can read alarm extras from a launch made by tapping a notification.
        BgAlarmStartActivityIntent = getIntent();
    }

    /**
     * Loop: while the setting equals the last seen value, sleep 500 ms and check again; when it
     * differs, act once and loop straight back. Example: auto-rotate on at launch, -1 != 1, so the
     * first pass locks the orientation and posts 10006; the next pass sees 1 == 1 and sleeps. An
     * interrupt during the sleep ends the loop; otherwise the interrupted flag stops it.
     */
    private void startscreenRotateThread() {
        screenRotateThread = new Thread() {
            @Override
            public void run() {
                while (!this.isInterrupted()) {
                    if (isEnableRotationInSystem == Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0)) {
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            break;
                        }
                        continue;
                    }
                    if (Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1) {
                        isEnableRotationInSystem = 1;
                        // NOSENSOR stops the system from rotating the activity, so the sensor
                        // listener started by message 10006 on the main thread decides the
                        // orientation instead.
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
                        // 启动屏幕方向监听
                        mHandler.sendEmptyMessage(10006);
                        isStartMyScreenOrientationListener = true;
                    } else {
                        // Auto-rotate off: the listener is disabled only if this thread had
                        // started it.
                        isEnableRotationInSystem = 0;
                        if (isStartMyScreenOrientationListener) {
                            stopScreenOrientationListener();
                            isStartMyScreenOrientationListener = false;
                        }
                    }
                    if (isEnableRotationInSystem == -1) {
                        isEnableRotationInSystem = Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
                    }
                }
            }
        };
        screenRotateThread.start();
    }

    /**
     * 初始化滑动菜单资源
     */
    private void setUpMenu() {
        // attachToActivity wraps this activity's content in the sliding menu; the adapter builds
        // its rows when constructed.
        resideMenu = new ResideMenu(this);
        resideMenu.attachToActivity(this);
        resideMenu.setScaleAndTranslationValue(0.8f, 0.75f);
        mMainMenuAdapter = new MainMenuAdapter(this);
        resideMenu.setLeftMenuListAdapter(mMainMenuAdapter);
    }

    /**
     * 报警信息触发事件播放视频,设备已经登录过了
     */
    private void loginedLivePlayVideo(Bundle bundle) {
        // Handles the device-logged-in broadcast. The bundle is stored on the live fragment first,
        // so whether that fragment is already on screen (then played at once through
        // playVideoForDeviceLogined) or is swapped in now, it has the request; in the second case
        // live also becomes the current and previous selection.
        LiveActivity mLiveVideo = (LiveActivity) mFragmentManager.findFragmentByTag(String.valueOf(R.drawable.menu_live));
        if (mLiveVideo == null) {
            mLiveVideo = new LiveActivity();
        }
        mLiveVideo.setPlayVideoBundle(bundle);
        if (currIndexMenu == R.drawable.menu_live) {
            mLiveVideo.playVideoForDeviceLogined();
        } else {
            changeFragment(mLiveVideo, R.drawable.menu_live);
            currFragment = mLiveVideo;
            currIndexMenu = R.drawable.menu_live;
            oldIndexMenu = R.drawable.menu_live;
            mMainMenuAdapter.notifyDataSetChanged();
        }

    }

    /**
     * 报警通知触发事件播放视频
     */
    private void gotoLivePlayVideo(Bundle bundle) {
        // Same flow as loginedLivePlayVideo, but a live fragment already on screen is started with
        // playVideoByNotification.
        LiveActivity mLiveVideo = (LiveActivity) mFragmentManager.findFragmentByTag(String.valueOf(R.drawable.menu_live));
        if (mLiveVideo == null) {
            mLiveVideo = new LiveActivity();
        }
        mLiveVideo.setPlayVideoBundle(bundle);
        if (currIndexMenu == R.drawable.menu_live) {
            mLiveVideo.playVideoByNotification();
        } else {
            changeFragment(mLiveVideo, R.drawable.menu_live);
            currFragment = mLiveVideo;
            currIndexMenu = R.drawable.menu_live;
            oldIndexMenu = R.drawable.menu_live;
            mMainMenuAdapter.notifyDataSetChanged();
        }

    }

    /**
     * 转到回放播放视频
     *
     * @param action
     */
    private void gotoPlaybackVideo(String action, Bundle bundle) {
        // If playback is already showing, the action and bundle go straight to progressReceive,
        // which is how screen on/off reach it; otherwise the bundle is stored and the playback
        // fragment is swapped in, with the selection moved to it.
        RemoteVideoPlayActivity mRemoteVideoPlayActivity = (RemoteVideoPlayActivity) mFragmentManager.findFragmentByTag(String.valueOf(R.drawable.menu_playback));
        if (mRemoteVideoPlayActivity == null) {
            mRemoteVideoPlayActivity = new RemoteVideoPlayActivity();
        }
        if (currIndexMenu == R.drawable.menu_playback) {
            mRemoteVideoPlayActivity.progressReceive(action, bundle);
        } else {
            mRemoteVideoPlayActivity.setPlayVideoBundle(bundle);
            changeFragment(mRemoteVideoPlayActivity, R.drawable.menu_playback);
            currFragment = mRemoteVideoPlayActivity;
            currIndexMenu = R.drawable.menu_playback;
            oldIndexMenu = R.drawable.menu_playback;
            mMainMenuAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 改变当前fragment
     */
    private void changeFragment(Fragment targetFragment, int tag) {
        // Replaces whatever is in the container and registers the fragment under the drawable id
        // as a string, the tag every lookup in this class uses. commitAllowingStateLoss lets the
        // switch go through after the activity state has been saved, e.g. when a broadcast arrives
        // in the background, instead of throwing; such a switch may be lost if the activity is
        // re-created.
        mFragmentManager
                .beginTransaction()
                .replace(R.id.main_fragment, targetFragment,
                        String.valueOf(tag)).setTransitionStyle(
                        FragmentTransaction.TRANSIT_FRAGMENT_FADE).commitAllowingStateLoss();
    }

    /**
     * 更新菜单项的选中状态
     *
     * @param index
     */
    public void refreshMenuItemStatus(int index) {
        // Only moves the highlight; oldIndexMenu and the shown fragment stay as they are.
        // ProcessHandler calls this for message 10007 with the id in arg1.
        currIndexMenu = index;
        mMainMenuAdapter.notifyDataSetChanged();
    }

    /**
     * 获取菜单数据
     */
    private void getMenuData() {
        // Cleared first so a rebuild doesn't duplicate rows. Each entry pairs a title with its
        // normal icon, which also serves as row id and fragment tag, and its selected icon; six
        // rows are built, in menu order.
        mMenuDataList.clear();
        mMenuDataList.add(new MenuData(getString(R.string.title_menu_live), R.drawable.menu_live, R.drawable.menu_live_pre));
        mMenuDataList.add(new MenuData(getString(R.string.title_menu_remote_play), R.drawable.menu_playback, R.drawable.menu_playback_pre));
        mMenuDataList.add(new MenuData(getString(R.string.title_menu_local_play), R.drawable.menu_record, R.drawable.menu_record_pre));
        mMenuDataList.add(new MenuData(getString(R.string.title_image_manager), R.drawable.menu_image, R.drawable.menu_image_pre));
        mMenuDataList.add(new MenuData(getString(R.string.title_menu_device), R.drawable.menu_device, R.drawable.menu_device_pre));
        mMenuDataList.add(new MenuData(getString(R.string.title_menu_help), R.drawable.menu_about, R.drawable.menu_about_pre));
    }

    /* 
     * 屏幕方向改变，屏幕重新计算窗口大小
	 */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Landscape hides the status bar with FULLSCREEN and portrait restores it. The display is
        // measured again so the side menu takes the new width and rows the new height, e.g.
        // turning a 1080x1920 screen gives width 1920 and rows of 1080 / 9 = 120 px, applied as
        // each row is bound again.
        super.onConfigurationChanged(newConfig);
        if (isOrientationPort()) {
            // 竖屏
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            // 横屏

            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        mWidth = metric.widthPixels; // 屏幕宽度（像素）
        mHeight = metric.heightPixels; // 屏幕高度（像素）

        resideMenu.setmMenuWidth(mWidth);

        mWidth = metric.widthPixels; // 屏幕宽度（像素）
        mHeight = metric.heightPixels; // 屏幕高度（像素）

        itemHeight = mHeight / 9;

    }

    /**
     * 判断是否竖屏
     */
    private boolean isOrientationPort() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * 判断是否横屏
     */
    private boolean isOrientationLand() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    @Override
    public void onBackPressed() {
        // Exits only on a second press within waitTime. Example: presses at t and t+1200 ms exit;
        // at t and t+3500 ms the second press shows the toast again and restarts the window. On
        // exit isCreate is cleared, the activity finishes, and unless the library is already
        // de-initialised message 2000 runs destoryInit through the handler.
        long currentTimeMillis = System.currentTimeMillis();
        if (currentTimeMillis - touchTime >= waitTime) {
            CustomToast.showToast(this, R.string.press_twotime_quit, Color.BLACK);
            touchTime = currentTimeMillis;
        } else {
            isCreate = false;
            super.onBackPressed();
            if (!Intents.isDeInitLib) {
                // 反初始化并退出
                mHandler.sendEmptyMessage(2000);
            }
        }
    }

    /**
     * Teardown order: the shown fragment is stopped and destroyed by hand (skipped when no
     * selection was ever made), then the P2P layer, database helper, device objects and
     * DevicesManager devices are released, the library flags are flipped, this activity's onStop
     * and onDestroy run, and System.exit(0) ends the process. Nothing runs after the exit, so
     * every release has to come before it.
     */
    public void destoryInit() {
        if (currIndexMenu != 0) {
            Fragment fragment = mFragmentManager.findFragmentByTag(String.valueOf(currIndexMenu));
            fragment.onStop();
            fragment.onDestroy();
        }
        SCDevice.getInstance().deInitP2P();
        DBhelper.getInstance(this).destroy();
        SCDevice.getInstance();
        SCDevice.destroyAll();
        DevicesManager.getInstance(MainActivity.this).deleteAllDevices();

        Intents.isDeInitLib = true;
        Intents.isInitLib = false;

        onStop();
        onDestroy();
        System.exit(0);

    }

    /**
     * The application life cycle
     **/
    @Override
    protected void onResume() {
        // Marks the activity visible for showNotificationDialog and registers it with the
        // application again.
        isOnStart = true;
        application.addActivity(this);
        mRotation = getWindowManager().getDefaultDisplay().getRotation();
        // If any storage path held by ApplicationAttr is missing, initProgramName is run to set
        // them.
        if (ApplicationAttr.getSnapshotImageDir() == null || ApplicationAttr.getRecordVideoDir() == null || ApplicationAttr.getCrashLogSaveDir() == null || ApplicationAttr.getEyehomedbdir() == null) {
            AppUtil.initProgramName(this);
        }

        // A launch from an alarm notification carries extras: they become a new AlarmInfo in the
        // service's shared list, timestamped now, and are handed to the live fragment. The field
        // is cleared so the alarm is taken once, not on every resume.
        if (BgAlarmStartActivityIntent != null) {
            // 判断是否携带有数据
            Bundle bundle = BgAlarmStartActivityIntent.getExtras();
            if (bundle != null && bundle.size() > 0) {
                int pushType = bundle.getInt("pushType");
                PNotificationService.mAlarmInfoList.add(new AlarmInfo(bundle.getString("devicename"), bundle.getString("title_str"), bundle.getString("channel"), bundle
                        .getString("msg_str"), true, Calendar.getInstance().getTimeInMillis(), 4, true, pushType));
                LiveActivity mLiveVideo = (LiveActivity) mFragmentManager.findFragmentByTag(String.valueOf(R.drawable.menu_live));
                if (mLiveVideo == null) {
                    mLiveVideo = new LiveActivity();
                }
                mLiveVideo.setPlayVideoBundle(bundle);
                BgAlarmStartActivityIntent = null;
            }
        }
        super.onResume();
    }

    @Override
    protected void onStop() {
        // Cleared so showNotificationDialog ignores alarms while the screen is not visible.
        isOnStart = false;
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Unregister broadcast listeners
        if (mNotifyReceiver != null) {
            // Registered in both places by initBroadcastReceiver, so it is removed from both.
            mLocalBroadcastManager.unregisterReceiver(mNotifyReceiver);
            unregisterReceiver(mNotifyReceiver);
        }
        // Stops sensor callbacks that would otherwise keep requesting orientations for a finished
        // screen.
        if (mOrientationListener != null)
            mOrientationListener.disable();
        // The shared static bar would otherwise keep this destroyed screen reachable.
        if (AppBaseActivity.mSnackBar != null && AppBaseActivity.mSnackBar.isShowing()) {
            AppBaseActivity.mSnackBar.dismiss();
        }
        AppBaseActivity.mSnackBar = null;
        application.removeActivity(this);
        // Resets the Intents start flag, stops the rotation poll and empties the shared alarm
        // list.
        Intents.isStartInit = false;
        if (screenRotateThread != null)
            screenRotateThread.interrupt();
        if (PNotificationService.mAlarmInfoList != null)
            PNotificationService.mAlarmInfoList.clear();
        super.onDestroy();
    }

    /**
     * 初始化接受者
     */
    private void initBroadcastReceiver() {
        // Each object is created only when absent, so a repeated call reuses them. The local
        // manager carries the app's own actions; screen on and off are also registered with the
        // context, because the system sends them as global broadcasts, which a
        // LocalBroadcastManager never delivers.
        if (mNotifyReceiver == null)
            mNotifyReceiver = new LocalBroadcastReceiver();

        if (mIntentFilter == null)
            mIntentFilter = new IntentFilter();

        if (mLocalBroadcastManager == null)
            mLocalBroadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());
        mIntentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        mIntentFilter.addAction(Intent.ACTION_SCREEN_ON);
        mIntentFilter.addAction("com.dallatia.rxcamhd.DEV_LOGIN_SUCCESSFUL_PLAY_VIDEO");
        mIntentFilter.addAction("com.dallatia.intent.action.PLAY_ALARM_VIDEO");
        mIntentFilter.addAction("com.dallatia.intent.action.REFRESH_ALARM_MSG");
        mIntentFilter.addAction("com.dallatia.intent.action.SHOW_ALARM_DIALOG");
        mLocalBroadcastManager.registerReceiver(mNotifyReceiver, mIntentFilter);
        IntentFilter screenFilter = new IntentFilter();
        screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
        screenFilter.addAction(Intent.ACTION_SCREEN_ON);
        registerReceiver(mNotifyReceiver, screenFilter);
    }

    /**
     * 本地广播接收者
     */
    class LocalBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Dispatches on the action string; each registered action has its own branch.
            String action = intent.getAction();
            Bundle bundle = intent.getExtras();
            if (action.equals("com.dallatia.rxcamhd.DEV_LOGIN_SUCCESSFUL_PLAY_VIDEO")) {//Alarm触发事件播放
                loginedLivePlayVideo(intent.getExtras());
            } else if (action.equals("com.dallatia.intent.action.PLAY_ALARM_VIDEO")) {// Live就播放视频，否则转到回放页面
                progressAlarmPlay(action, bundle);
            } else if (action.equals("com.dallatia.intent.action.REFRESH_ALARM_MSG")) {
                // The alarm screen refreshes its own state only when it is current; the current
                // fragment's alarm icon and the menu are refreshed in any case.
                if (currIndexMenu == R.drawable.menu_alarm) {
                    AlarmMsgManagerActivity mAlarmMsgManagerActivity = (AlarmMsgManagerActivity) mFragmentManager.findFragmentByTag(String.valueOf(R.drawable.menu_alarm));
                    if (mAlarmMsgManagerActivity == null) {
                        mAlarmMsgManagerActivity = new AlarmMsgManagerActivity();
                    }
                    mAlarmMsgManagerActivity.changeState();
                }
                // currFragment is set once any fragment has been shown by this instance; it is
                // null after re-creation until then.
                if (currFragment != null)
                    currFragment.refreshAlarmIcon();
                if (mMainMenuAdapter != null) {
                    mMainMenuAdapter.notifyDataSetChanged();
                }
            } else if (action.equals(Intent.ACTION_SCREEN_ON) || action.equals(Intent.ACTION_SCREEN_OFF)) {
                // Screen on/off matter only to remote playback, which receives the action through
                // gotoPlaybackVideo.
                if (currIndexMenu == R.drawable.menu_playback) {
                    gotoPlaybackVideo(action, bundle);
                }
            } else if (action.equals("com.dallatia.intent.action.SHOW_ALARM_DIALOG")) {//显示报警提示的广播接受
                showNotificationDialog(intent);
            }
        }
    }

    /**
     * Static, with a weak reference, so queued messages don't keep a finished activity alive;
     * messages arriving after it has been collected are dropped.
     */
    static class ProcessHandler extends Handler {
        WeakReference<MainActivity> mWeakReference;

        public ProcessHandler(MainActivity activity) {
            mWeakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            MainActivity mainActivity = mWeakReference.get();
            if (mainActivity == null)
                return;
            // 2000 tears down and exits, 1000 exits at once, 10007 moves the menu highlight to the
            // id in arg1, 10006 starts the orientation listener.
            switch (msg.what) {
                // 反初始化并退出
                case 2000:
                    mainActivity.destoryInit();
                    break;
                // 直接退出进程
                case 1000:
                    System.exit(0);
                    break;
                // 刷新菜单项选中状态
                case 10007:
                    mainActivity.refreshMenuItemStatus(msg.arg1);
                    break;
                // 启动屏幕方向监听
                case 10006:
                    mainActivity.startScreenOrientationListener();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Rows come from mMenuDataList, filled once in the constructor; getItem returns the position
     * itself, and row ids are positions.
     */
    class MainMenuAdapter extends BaseAdapter {

        private LayoutInflater mInflater;

        public MainMenuAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
            getMenuData();
        }

        public int getCount() {
            return mMenuDataList.size();
        }

        public Object getItem(int item) {
            return item;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder = null;

            MenuData data = mMenuDataList.get(position);

            // A new row gets its icon drawable id as view id, which onClickListener switches on,
            // plus a ViewHolder so recycled rows skip findViewById.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.menulist, null);
                holder = new ViewHolder();
                holder.menuIcon = (ImageView) convertView.findViewById(R.id.icon);
                holder.menuText = (TextView) convertView.findViewById(R.id.text);
                holder.alarmCountIcon = (AlarmMsgTextLayout) convertView.findViewById(R.id.alarm_msg_count_icon);
                convertView.setId(data.getImage());
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            ((MenuItemLinearLayout) convertView).setmHandler(mHandler);
            // The row whose id matches currIndexMenu is drawn selected, with the pressed icon and
            // selected text colour; every other row gets the normal icon and colour.
            if (data.getImage() == currIndexMenu) {
                convertView.setBackgroundResource(R.color.list_transparent);
                holder.menuIcon.setImageResource(data.getImagePre());
                holder.menuText.setTextColor(getResources().getColor(R.color.menu_text_color));
            } else {
                convertView.setBackgroundResource(R.color.transparent);
                holder.menuIcon.setImageResource(data.getImage());
                holder.menuText.setTextColor(getResources().getColor(R.color.menu_text_color_up));
            }

            // The alarm count badge is hidden on every bind.
            holder.alarmCountIcon.setVisibility(View.GONE);

            holder.menuText.setText(data.getName());
            convertView.setOnClickListener(onClickListener);

            // Applied on every bind, so a new itemHeight reaches recycled rows too.
            setItemWidth(convertView);

            return convertView;

        }

        /**
         * Sets the row height to itemHeight, creating list layout params with full width when the
         * view has none, as happens for a row inflated without a parent.
         */
        private void setItemWidth(View convertView) {
            AbsListView.LayoutParams layoutParam = (AbsListView.LayoutParams) convertView.getLayoutParams();
            if (layoutParam == null) {
                convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, itemHeight));
            } else {
                layoutParam.height = itemHeight;
            }
        }

        /**
         * Caches the three child views of a row.
         */
        class ViewHolder {
            ImageView menuIcon;
            TextView menuText;
            AlarmMsgTextLayout alarmCountIcon;
        }

    }

    /**
     * Notification点击事件跳转到直播或回放界面并进行播放
     *
     * @param action
     * @param bundle
     */
    private void progressAlarmPlay(String action, Bundle bundle) {
        // isPlayLive in the bundle chooses live view or remote playback; a missing key reads as
        // false, so playback. A null bundle skips navigation, but the alarm icon and menu are
        // still refreshed.
        if (bundle != null) {//点击Notification跳转
            boolean isPlayLive = bundle.getBoolean("isPlayLive");
            if (isPlayLive) {
                gotoLivePlayVideo(bundle);
            } else {
                gotoPlaybackVideo(action, bundle);
            }
        }
        currFragment.refreshAlarmIcon();
        if (mMainMenuAdapter != null)
            mMainMenuAdapter.notifyDataSetChanged();
    }

    private final void startScreenOrientationListener() {
        // Maps sensor degrees to four bands and requests a screen orientation when the band
        // changes; readings between bands (e.g. 45°) request nothing.
        mOrientationListener = new OrientationEventListener(this) {
            @Override
            public void onOrientationChanged(int orientation) {
                // Readings are ignored while the side menu is open or still animating.
                if (resideMenu.isOpened() || !resideMenu.isAnimationEnd())
                    return;
                if (orientation == OrientationEventListener.ORIENTATION_UNKNOWN)
                    return;
                // Debounce: the first reading opens a window and later ones are dropped until 900
                // ms have passed. Example: readings at 0, 300 and 600 ms are dropped, the one at
                // 950 ms is used and closes the window, and the next reading opens a new one.
                if (mRotationStartTIme == 0L) {
                    mRotationStartTIme = System.currentTimeMillis();
                    return;
                }
                mRotationEndTIme = System.currentTimeMillis();
                duringTime = mRotationEndTIme - mRotationStartTIme;
                if (duringTime < 900L)
                    return;
                mRotationStartTIme = 0L;
                // Near 0° (0–20 or 340–360): phones go to portrait.
                if (((orientation >= 0) && (orientation <= 20)) || ((orientation >= 340) && (orientation <= 360))) {
                    mRotation = 0;
                    if (mRotation != mOldRotation) {
                        mOldRotation = mRotation;
                        // On tablets the result depends on the current configuration. On phones each
                        // band maps to one fixed orientation.
                        if (AppUtil.isTable) {
                            if (MainActivity.this.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
                                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                            } else {
                                // Tablet already in landscape: a jump of 180° or more from the
                                // last reading gives reverse landscape. Example: last 350, now 10,
                                // |10 − 350| = 340, so reverse landscape; last 30, now 10,
                                // difference 20, so portrait.
                                if (Math.abs(orientation - oldRotation) >= 180)
                                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                                else
                                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                            }
                        } else
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    }
                } else if ((orientation >= 160) && (orientation <= 200)) {
                    // Near 180°: phones go to reverse portrait; tablets not in landscape go to
                    // reverse landscape, and in landscape a jump of 180° or more gives landscape,
                    // otherwise reverse portrait.
                    mRotation = 1;
                    if (mRotation != mOldRotation) {
                        mOldRotation = mRotation;
                        if (AppUtil.isTable) {
                            if (MainActivity.this.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
                                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                            } else {
                                if (Math.abs(orientation - oldRotation) >= 180)
                                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                                else
                                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                            }
                        } else
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                    }
                } else if ((orientation > 70) && (orientation < 110)) {
                    // Between 70° and 110°, exclusive: phones go to reverse landscape; tablets not
                    // in portrait go to portrait, and in portrait a jump of 180° or more gives
                    // reverse portrait, otherwise reverse landscape.
                    mRotation = 2;
                    if (mRotation != mOldRotation) {
                        mOldRotation = mRotation;
                        if (AppUtil.isTable) {
                            if (MainActivity.this.getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
                                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                            } else {
                                if (Math.abs(orientation - oldRotation) >= 180)
                                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                                else
                                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                            }
                        } else
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                    }
                } else if ((orientation > 250) && (orientation < 290)) {
                    // Between 250° and 290°, exclusive: phones go to landscape; tablets not in
                    // portrait go to reverse portrait, and in portrait a jump of 180° or more
                    // gives portrait, otherwise landscape.
                    mRotation = 3;
                    if (mRotation != mOldRotation) {
                        mOldRotation = mRotation;
                        if (AppUtil.isTable) {
                            if (MainActivity.this.getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
                                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                            } else {
                                if (Math.abs(orientation - oldRotation) >= 180)
                                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                                else
                                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                            }
                        } else
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    }
                }
                // Stored for every reading that passes the debounce, in a band or not, as the base
                // for the next half-turn test.
                oldRotation = orientation;
            }
        };
        mOrientationListener.enable();
    }

    private final void stopScreenOrientationListener() {
        // Called from the rotation thread when auto-rotate is turned off.
        mOrientationListener.disable();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // In landscape with live view or remote playback showing, the down x and the up x and y
        // are reported to that fragment; the event is always passed on to super, so views still
        // receive it.
        if (isOrientationLand() && currFragment != null && (currFragment instanceof LiveActivity || currFragment instanceof RemoteVideoPlayActivity)) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (currFragment instanceof LiveActivity)
                        ((LiveActivity) currFragment).setTouchDown(ev.getX());
                    else
                        ((RemoteVideoPlayActivity) currFragment).setTouchDown(ev.getX());
                    break;
                case MotionEvent.ACTION_MOVE:
                    break;
                case MotionEvent.ACTION_UP:
                    if (currFragment instanceof LiveActivity)
                        ((LiveActivity) currFragment).setTouchUp(ev.getX(), ev.getY());
                    else
                        ((RemoteVideoPlayActivity) currFragment).setTouchUp(ev.getX(), ev.getY());
                    break;
                case MotionEvent.ACTION_HOVER_MOVE:
                    break;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

        /*************************
         * 推送通知用
         **********************************/

    protected void showNotificationDialog(Intent intent) {
        // Ignored while the screen is not visible or without extras. The bar lives in a static
        // field shared with AppBaseActivity, so any bar still showing is dismissed before a new
        // one, built from the AlarmInfo stored under alarmInfo, takes its place.
        if (!isOnStart || intent == null || intent.getExtras() == null) {
            return;
        }
        Bundle extras = intent.getExtras();
        //如果有SnackBar正在显示，先关闭它，再显示本次的报警信息
        if (AppBaseActivity.mSnackBar != null && AppBaseActivity.mSnackBar.isShowing()) {
            AppBaseActivity.mSnackBar.dismiss();
        }
        AppBaseActivity.mSnackBar = new SnackBar(this, (AlarmInfo) extras.getSerializable("alarmInfo"));
        AppBaseActivity.mSnackBar.show();
    }

    public ResideMenu getResideMenu() {
        return resideMenu;
    }

}
