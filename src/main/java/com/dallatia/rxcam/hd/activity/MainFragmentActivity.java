/*
 * Hosts the app's main screen: a full-screen TabHost with six tabs (live, playback, localplay,
 * picture, setting, help) whose screens are fragments that the tab-change listener swaps in
 * realtabcontent. Startup work in onCreate runs once per process behind Intents.isInitLib, and the
 * tab bar is padded to seven entries. Alarm and login events reach the screen as local broadcasts,
 * received between onResume and onStop, or as launch intents taken in onResume. Playback requests
 * are posted to the static ProcessHandler after a 1500 ms delay so the tab's fragment exists
 * before it is looked up by tag. The same handler runs the exit sequence when it gets code 138.
 */
package com.dallatia.rxcam.hd.activity;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.gc.materialdesign.views.ButtonIcon;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.dallatia.rxcam.R;
import com.dallatia.rxcam.customwidget.AlarmMsgTextLayout;
import com.dallatia.rxcam.customwidget.Intents;
import com.dallatia.rxcam.customwidget.ProgressDialog;
import com.dallatia.rxcam.customwidget.SnackBar;
import com.dallatia.rxcam.db.DBhelper;
import com.dallatia.rxcam.db.DevicesManager;
import com.dallatia.rxcam.db.EyeHomeDevice;
import com.dallatia.rxcam.hd.customwigdet.PromptDialog;
import com.dallatia.rxcam.hd.customwigdet.VerticalTabWigdet;
import com.dallatia.rxcam.network.SCDevice;
import com.dallatia.rxcam.service.PNotificationService;
import com.dallatia.rxcam.util.AppUtil;
import com.dallatia.rxcam.util.CrashApplication;
import com.dallatia.rxcam.viewdata.AlarmInfo;
import com.dallatia.rxcam.viewdata.NotificationInfo;

import java.lang.ref.WeakReference;
import java.util.Calendar;

public class MainFragmentActivity extends FragmentActivity{
	
	private final static String TAG = "MainFragmentActivity";
	
	/**
	 * Screen size in pixels, read from the default display's metrics in each onCreate; public and
	 * static so code outside this activity can read it without a reference.
	 */
	public static int width;
	public static int height;
	/**
	 * True between onResume and onStop of the current instance.
	 */
	public static boolean isOnStart = false;
	/**
	 * Set by the tab listener: true only while the live tab is selected, false after any other
	 * real tab.
	 */
	public static boolean isOnLive = false;
	public static boolean isUSBConn = false;
	
	private CrashApplication application;
	
	TabHost.TabSpec liveSpec; //Tab内容区域
	TabHost.TabSpec playbackSpec;
	TabHost.TabSpec localPlaySpec;
	TabHost.TabSpec pictureSpec;
	TabHost.TabSpec setSpec;
	TabHost.TabSpec helpSpec;
	LinearLayout playTabIndicator; //Tab按钮
	LinearLayout liveTabIndicator; //Tab按钮
	LinearLayout localPlayTabIndicator; //Tab按钮
	LinearLayout pictureTabIndicator;
	LinearLayout settingTabIndicator; //Tab按钮
	LinearLayout helpTabIndicator; //Tab按钮
	private TabHost tabhost = null;
	private VerticalTabWigdet mVerticalTabWigdet;
	private TextView mTitleBarTextView;
	private RelativeLayout mMenuLayout;
	private ButtonIcon mOperationTabHostBtn;
	/**
	 * Created anew by each onCreate and shared statically; the message codes it handles are in
	 * ProcessHandler.handleMessage.
	 */
	public static Handler mHandler;
	private DevicesManager mDevicesManager;
	/**
	 * Zero means the tab host has not yet been measured; the global layout listener fills it once.
	 */
	private int mTabHostHeight;
	private AlarmMsgTextLayout mAlarmManagerIconLayout;
	/**
	 * Null until the tab listener first runs, then the tag of the selected tab, for example
	 * "setting".
	 */
	private String mCurrTabId;
	private SettingFragment mSettingView;
	/**
	 * Guards against registering the receiver twice, since onResume can run again without onStop
	 * in between.
	 */
	private boolean isRegisterPushBroadcast = false;
	private IntentFilter mIntentFilter;
	private LocalBroadcastReceiver mNotifyReceiver;
	protected LocalBroadcastManager mLocalBroadcastManager;
	
	private PromptDialog exitPromptDialog;
	
	private ProgressDialog progressDialog;
		
	/**
	 * Static so that a new bar can dismiss the one still shown; cleared in onDestroy.
	 */
	private static SnackBar mSnackBar;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The no-title feature has to be requested before content is set, so it precedes
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
		WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.main); 
		
		application = (CrashApplication) getApplication();
		AppUtil.startInit(getApplicationContext());
		// Library setup and loading devices from the database run once per process; the flag stays
		// true for later instances of this activity.
		if (!Intents.isInitLib) {
			AppUtil.init(MainFragmentActivity.this);
			AppUtil.loadAllDevicesFromDB(MainFragmentActivity.this);
			Intents.isInitLib = true;
		}
		
		if (mDevicesManager == null) {
			mDevicesManager = DevicesManager.getInstance(MainFragmentActivity.this);
		}

		
		tabhost = (TabHost) findViewById(android.R.id.tabhost); 
		tabhost.setup();//tabhost初始化 
		
		mVerticalTabWigdet = (VerticalTabWigdet)findViewById(android.R.id.tabs);
		
		mMenuLayout = (RelativeLayout)findViewById(R.id.menu_layout);
		
		// The display size is read before any tab is added, so it is already set when the first
		// fragment is created.
		DisplayMetrics dm = new DisplayMetrics();        
        getWindowManager().getDefaultDisplay().getMetrics(dm);  
        width = dm.widthPixels;
        height = dm.heightPixels;
        
        mTitleBarTextView = (TextView)findViewById(R.id.navigationbar_module_title);
        
        mOperationTabHostBtn = (ButtonIcon)findViewById(R.id.operation_tabhost_btn);
        // Toggles the side menu; any state other than GONE, INVISIBLE included, is treated as
        // shown and turns to GONE.
        mOperationTabHostBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mMenuLayout.getVisibility() == View.GONE) {
					mMenuLayout.setVisibility(View.VISIBLE);
				} else {
					mMenuLayout.setVisibility(View.GONE);
				}
			}
		});
        
        mAlarmManagerIconLayout = (AlarmMsgTextLayout)findViewById(R.id.alarm_msg_count_icon_layout);
        
        // Runs before the tabs exist; this only hides the alarm icon.
        refreshAlarmIcon();
        
        // The indicator views have to exist before the tab specs below pass them to setIndicator.
        findTabView();
        
        TabHost.OnTabChangeListener changeListener = new TabHost.OnTabChangeListener() {

			@Override
			public void onTabChanged(String tabId) {
				// Recorded first so broadcasts arriving later can route to the current tab's
				// fragment.
				mCurrTabId = tabId;
				// Keyboard opened on the old tab is closed before its fragment is taken away.
				hideIME();
				FragmentManager fragmentManager = getSupportFragmentManager();
				LiveFragment liveFragment = (LiveFragment) fragmentManager.findFragmentByTag("live");
				PlaybackFragment playbackFragment = (PlaybackFragment) fragmentManager.findFragmentByTag("playback");
				LocalPlayFragment localPlayFragment = (LocalPlayFragment) fragmentManager.findFragmentByTag("localplay");
				PictureFragment pictureFragment = (PictureFragment) fragmentManager.findFragmentByTag("picture");
				SettingFragment settingFragment = (SettingFragment) fragmentManager.findFragmentByTag("setting");
				HelpFragment helpFragment = (HelpFragment) fragmentManager.findFragmentByTag("help");
				FragmentTransaction transaction = fragmentManager.beginTransaction();
				
				// All six fragments are taken out first, so only the one chosen below stays
				// attached in realtabcontent. Live, setting and help are detached, which keeps each
				// in the manager under its tag to be reattached later; the other three are removed.
				if (liveFragment != null) {
					transaction.detach(liveFragment);
				}
				
				if (playbackFragment != null) {
					transaction.remove(playbackFragment);
				}
				
				if (localPlayFragment != null) {
					transaction.remove(localPlayFragment);
				}
				
				if (pictureFragment != null) {
					transaction.remove(pictureFragment);
				}
				
				if (settingFragment != null) {
					transaction.detach(settingFragment);
				}
				
				if (helpFragment != null) {
					transaction.detach(helpFragment);
				}
				
				// Live, setting and help are reused by reattaching the existing instance.
				// Playback, localplay and picture are added as a new instance every time they are
				// selected, in place of the one removed above.
				if (tabId.equalsIgnoreCase("live")) {
					isOnLive = true;
					if (liveFragment == null) {
						liveFragment = new LiveFragment();
						transaction.add(R.id.realtabcontent, liveFragment, "live");
					} else {
						transaction.attach(liveFragment);
					}
					mTitleBarTextView.setText(R.string.title_menu_live);
				} else if (tabId.equalsIgnoreCase("playback")) {
					isOnLive = false;
					transaction.add(R.id.realtabcontent, new PlaybackFragment(), "playback");
					mTitleBarTextView.setText(R.string.title_menu_remote_play);
				} else if (tabId.equalsIgnoreCase("localplay")) {
					isOnLive = false;
					transaction.add(R.id.realtabcontent, new LocalPlayFragment(), "localplay");
					mTitleBarTextView.setText(R.string.title_menu_local_play);
				} else if (tabId.equalsIgnoreCase("picture")) {
					isOnLive = false;
					transaction.add(R.id.realtabcontent, new PictureFragment(), "picture");
					mTitleBarTextView.setText(R.string.title_menu_image);
				} else if (tabId.equalsIgnoreCase("setting")) {
					isOnLive = false;
					if (settingFragment == null) {
						// onActivityResult relies on mSettingView, which holds the new or the
						// reattached (also restored) setting fragment.
						mSettingView = new SettingFragment();
						transaction.add(R.id.realtabcontent, mSettingView, "setting");
					} else {
						mSettingView = settingFragment;
						transaction.attach(settingFragment);
					}
					mTitleBarTextView.setText(R.string.title_config_view);
				} else if (tabId.equalsIgnoreCase("help")) {
					isOnLive = false;
					if (helpFragment == null) {
						helpFragment = new HelpFragment();
						transaction.add(R.id.realtabcontent, helpFragment, "help");
					} else {
						transaction.attach(helpFragment);
					}
					mTitleBarTextView.setText(R.string.title_menu_help);
				}
				
				// The swap is committed as one transaction, so the old fragment and the new one
				// change in a single step.
				transaction.commit();
				// Repaints every indicator so that only the newly selected tab shows its "_on"
				// image and highlighted text.
				initTabhost();
			}
        };
        
    	// The listener is set before any addTab, so when TabHost selects the first tab added, the
    	// live fragment is created through it as well.
    	tabhost.setOnTabChangedListener(changeListener);//setOnTabChangeListener接口，监听Tab切换事件 
		
		// Each tab's own content comes from DummyTabContent; the screen the user sees is the
		// fragment the listener puts in realtabcontent. Tags here must match the strings the
		// listener compares.
		liveSpec = tabhost.newTabSpec("live").setIndicator(
				liveTabIndicator).setContent(new DummyTabContent(getBaseContext()));
		tabhost.addTab(liveSpec);

		playbackSpec = tabhost.newTabSpec("playback").setIndicator(
				playTabIndicator).setContent(new DummyTabContent(getBaseContext()));
		tabhost.addTab(playbackSpec);
		
		localPlaySpec = tabhost.newTabSpec("localplay").setIndicator(
				localPlayTabIndicator).setContent(new DummyTabContent(getBaseContext()));
		tabhost.addTab(localPlaySpec);
		
		pictureSpec = tabhost.newTabSpec("picture").setIndicator(
				pictureTabIndicator).setContent(new DummyTabContent(getBaseContext()));
		tabhost.addTab(pictureSpec);
		
		setSpec = tabhost.newTabSpec("setting").setIndicator(
				settingTabIndicator).setContent(new DummyTabContent(getBaseContext()));
		tabhost.addTab(setSpec);
		
		helpSpec = tabhost.newTabSpec("help").setIndicator(
				helpTabIndicator).setContent(new DummyTabContent(getBaseContext()));
		tabhost.addTab(helpSpec);
		
        // fill the tab bar up to seven entries with invisible placeholders
        if (tabhost.getTabWidget().getChildCount() < 7) {
        	// With the six real tabs, 7 - 6 gives one placeholder, tagged "view0".
        	int emptyCount = 7 - tabhost.getTabWidget().getChildCount();
    		for (int i=0; i<emptyCount; i++) {
    			// A placeholder's ImageView keeps the id from the layout, not a drawable id, so
    			// setTabImage matches no case and never changes its image.
    			LinearLayout emptyLinearLayout = (LinearLayout)LayoutInflater.from(MainFragmentActivity.this).inflate(R.layout.tab_indicator, mVerticalTabWigdet, false);
    			ImageView bgImageView = (ImageView)emptyLinearLayout.getChildAt(0);
    			bgImageView.setImageResource(R.drawable.maintab_picture);
    			// INVISIBLE, not GONE, so the placeholder still takes its share of the bar's
    			// height.
    			emptyLinearLayout.setVisibility(View.INVISIBLE);
    			tabhost.addTab(tabhost.newTabSpec("view" + i).setIndicator(emptyLinearLayout).setContent(new DummyTabContent(getBaseContext())));
    		}
        }
		
        // Tab sizes are only known after layout, so the first pass with a measured height records
        // it and repaints the indicators.
        tabhost.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			
			@Override
			public void onGlobalLayout() {
				// Later layout passes do nothing once a nonzero height is stored; a pass that
				// measures zero leaves it at zero, and the next pass tries again.
				if (mTabHostHeight == 0) {
					mTabHostHeight = tabhost.getMeasuredHeight();
					initTabhost();
				}
			}
		});
		
		// The live tab is already current after the first addTab, so this call does not run the
		// listener a second time.
		tabhost.setCurrentTab(0);
		
		mHandler  = new ProcessHandler(this);
		if (!Intents.isInitLib) {
			AppUtil.init(MainFragmentActivity.this);
			AppUtil.loadAllDevicesFromDB(MainFragmentActivity.this);
			Intents.isInitLib = true;
		}
		
		// The dialog gets the handler and code 138, the code ProcessHandler treats as the exit
		// sequence.
		exitPromptDialog = new PromptDialog(this, mHandler, 
				R.string.exit_title, R.string.exit_msg, 138);
		
        // ImageLoader
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.writeDebugLogs()
				.build();
		// Images load on threads at NORM_PRIORITY - 2 (that is 3), newest request first (LIFO).
		// Only one size of each image is kept in memory, and disk files are named by MD5.
		ImageLoader.getInstance().init(config);
	}
	
	/**
	 * Walks every child of the tab widget, placeholders included. Child 0 of each indicator is its
	 * image and child 1 its label, the layout findTabView relies on.
	 */
	private void initTabhost() {
		for (int i=0; i<tabhost.getTabWidget().getChildCount(); i++) {
			LinearLayout layout = (LinearLayout)tabhost.getTabWidget().getChildAt(i);
			ImageView bgImageView = (ImageView)layout.getChildAt(0);
			setTabImage(bgImageView, i);
			
			setTabTextColor((TextView)layout.getChildAt(1), i);
		}
	}
	
	/**
	 * The selected tab's label uses menuitem_text and every other label is white; index is the
	 * tab's position in the widget.
	 */
	private void setTabTextColor(TextView textView, int index) {
		if (tabhost.getCurrentTab() == index) {
			textView.setTextColor(getResources().getColor(R.color.menuitem_text));
		} else {
			textView.setTextColor(getResources().getColor(android.R.color.white));
		}
	}
	
	/**
	 * The ImageView's id was set to its normal drawable id in findTabView, so the id names the
	 * tab. Example: with current tab 2, localplay shows maintab_localplay_on and the other five
	 * show their plain drawables.
	 */
	private void setTabImage(ImageView bgImageView, int index) {
		switch (bgImageView.getId()) {
		case R.drawable.maintab_livebutton:
			if (tabhost.getCurrentTab() == index) {
				bgImageView.setImageResource(R.drawable.maintab_livebutton_on);
			} else {
				bgImageView.setImageResource(R.drawable.maintab_livebutton);
			}
			break;
		case R.drawable.maintab_remoteplay:
			if (tabhost.getCurrentTab() == index) {
				bgImageView.setImageResource(R.drawable.maintab_remoteplay_on);
			} else {
				bgImageView.setImageResource(R.drawable.maintab_remoteplay);
			}
			break;
		case R.drawable.maintab_localplay:
			if (tabhost.getCurrentTab() == index) {
				bgImageView.setImageResource(R.drawable.maintab_localplay_on);
			} else {
				bgImageView.setImageResource(R.drawable.maintab_localplay);
			}
			break;
		case R.drawable.maintab_picture:
			if (tabhost.getCurrentTab() == index) {
				bgImageView.setImageResource(R.drawable.maintab_picture_on);
			} else {
				bgImageView.setImageResource(R.drawable.maintab_picture);
			}
			break;
		case R.drawable.maintab_configbutton:
			if (tabhost.getCurrentTab() == index) {
				bgImageView.setImageResource(R.drawable.maintab_configbutton_on);
			} else {
				bgImageView.setImageResource(R.drawable.maintab_configbutton);
			}
			break;
		case R.drawable.menu_help:
			if (tabhost.getCurrentTab() == index) {
				bgImageView.setImageResource(R.drawable.menu_help_on);
			} else {
				bgImageView.setImageResource(R.drawable.menu_help);
			}
			break;
		}
	}

    /**
     * Starts a thread that runs without end: every 30 seconds it sends a local broadcast with the
     * action below and fixed uid, event_type and event_time extras.
     */
    private void testTUTKPUSH() {
		new Thread() {
			public void run() {
				while (true) {
					try {
						Thread.sleep(30000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					Intent mIntent = new Intent();
					mIntent.setAction("com.google.android.c2dm.intent.RECEIVE");
					Bundle bundle = new Bundle();
					String uid = "V41YTW5FNDVFFPF8111A";
					bundle.putString("uid", uid);
					bundle.putString("event_type", "0");
					bundle.putString("event_time", "1190536113");
				    mIntent.putExtras(bundle);
				    
					LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(mIntent);
				}
			}
		}.start();
    }
	
	/**
	 * Hands a live-play request to the live fragment found by tag, and does nothing if that
	 * fragment is not in the manager.
	 */
	private void playAlarmData(String deviceName, String channel, boolean isPush, int pushType, boolean isPlayLive) {
		LiveFragment liveFragment = (LiveFragment) getSupportFragmentManager().findFragmentByTag("live");
		if (liveFragment != null) {
			liveFragment.playVideoByNotification(deviceName, channel, isPush, pushType, isPlayLive);
		}
	}
	
	/**
	 * Hands a playback request to the playback fragment found by tag. The type argument is not
	 * forwarded; the fragment always gets -1.
	 */
	private void playAlarmData(String deviceName, String channel, long playTime, int type) {
		PlaybackFragment playbackFragment = (PlaybackFragment) getSupportFragmentManager().findFragmentByTag("playback");
		if (playbackFragment != null) {
			playbackFragment.playVideoByNotification(deviceName, channel, playTime, -1);
		}
	}
	
	/**
	 * Runs on handler code 1001 and needs showExitProgressDialog to have run first, because
	 * progressDialog is only created there.
	 */
	private void goback() {
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		} 
		// Calls the superclass directly, leaving the screen without the exit prompt that this
		// class's onBackPressed shows.
		super.onBackPressed();
	}
	
	/**
	 * A new dialog is built on every call, and progressDialog keeps only the latest.
	 */
	private void showExitProgressDialog() {
		progressDialog = new ProgressDialog(MainFragmentActivity.this);
		progressDialog.setMsgText(R.string.exiting_msg);
		progressDialog.show();
	}
	
	private void finishView() {
		finish();
		// overridePendingTransition only affects the transition when it is called right after
		// finish.
		overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
	}
	
	/**
	 * The current tab is found from the title text the tab listener set. Live or playback stops
	 * its fragment's work; any other tab is left alone.
	 */
	private void saveData() {
		if (mTitleBarTextView.getText().equals(getString(R.string.title_menu_live))) {
			LiveFragment liveFragment = (LiveFragment) getSupportFragmentManager().findFragmentByTag("live");
			liveFragment.progressStop(true);
		} else if (mTitleBarTextView.getText().equals(getString(R.string.title_menu_remote_play))) {
			PlaybackFragment playbackFragment = (PlaybackFragment) getSupportFragmentManager().findFragmentByTag("playback");
			playbackFragment.progressStop(true);
		}
	}
	
	/**
	 * Every indicator is inflated from tab_indicator, whose children are an image (0), a label (1)
	 * and a line image (2); initTabhost and setTabImage index them the same way.
	 */
	private void findTabView() {
		liveTabIndicator = (LinearLayout)LayoutInflater.from(MainFragmentActivity.this).inflate(R.layout.tab_indicator, mVerticalTabWigdet, false);
		ImageView bgImageView = (ImageView)liveTabIndicator.getChildAt(0);
		// The drawable id is reused as the view id so setTabImage can tell the tabs apart by
		// getId.
		bgImageView.setId(R.drawable.maintab_livebutton);
		bgImageView.setImageResource(R.drawable.maintab_livebutton);
		
		playTabIndicator = (LinearLayout)LayoutInflater.from(MainFragmentActivity.this).inflate(R.layout.tab_indicator, mVerticalTabWigdet, false);
		ImageView playBgImageView = (ImageView)playTabIndicator.getChildAt(0);
		playBgImageView.setId(R.drawable.maintab_remoteplay);
		playBgImageView.setImageResource(R.drawable.maintab_remoteplay);
		
		localPlayTabIndicator = (LinearLayout)LayoutInflater.from(MainFragmentActivity.this).inflate(R.layout.tab_indicator, mVerticalTabWigdet, false);
		ImageView localplayBgImageView = (ImageView)localPlayTabIndicator.getChildAt(0);
		localplayBgImageView.setId(R.drawable.maintab_localplay);
		localplayBgImageView.setImageResource(R.drawable.maintab_localplay);
		
		pictureTabIndicator = (LinearLayout)LayoutInflater.from(MainFragmentActivity.this).inflate(R.layout.tab_indicator, mVerticalTabWigdet, false);
		ImageView imageviewBgImageView = (ImageView)pictureTabIndicator.getChildAt(0);
		imageviewBgImageView.setId(R.drawable.maintab_picture);
		imageviewBgImageView.setImageResource(R.drawable.maintab_picture);
		
		settingTabIndicator = (LinearLayout)LayoutInflater.from(MainFragmentActivity.this).inflate(R.layout.tab_indicator, mVerticalTabWigdet, false);
		ImageView settingBgImageView = (ImageView)settingTabIndicator.getChildAt(0);
		settingBgImageView.setId(R.drawable.maintab_configbutton);
		settingBgImageView.setImageResource(R.drawable.maintab_configbutton);
		
		helpTabIndicator = (LinearLayout)LayoutInflater.from(MainFragmentActivity.this).inflate(R.layout.tab_indicator, mVerticalTabWigdet, false);
		ImageView helpBgImageView = (ImageView)helpTabIndicator.getChildAt(0);
		helpBgImageView.setId(R.drawable.menu_help);
		helpBgImageView.setImageResource(R.drawable.menu_help);
		
		TextView liveTextView = (TextView)liveTabIndicator.getChildAt(1);
		liveTextView.setVisibility(View.VISIBLE);
		liveTextView.setText(R.string.title_menu_live);
		
		// The line image is made INVISIBLE so it keeps its space in the indicator.
		ImageView liveLineImageView = (ImageView)liveTabIndicator.getChildAt(2);
		liveLineImageView.setVisibility(View.INVISIBLE);
		
		TextView playTextView = (TextView)playTabIndicator.getChildAt(1);
		playTextView.setVisibility(View.VISIBLE);
		playTextView.setText(R.string.title_menu_remote_play);
		
		ImageView playLineImageView = (ImageView)playTabIndicator.getChildAt(2);
		playLineImageView.setVisibility(View.INVISIBLE);
		
		TextView localPlayTextView = (TextView)localPlayTabIndicator.getChildAt(1);
		localPlayTextView.setVisibility(View.VISIBLE);
		localPlayTextView.setText(R.string.title_menu_local_play);
		
		ImageView localPlayLineImageView = (ImageView)localPlayTabIndicator.getChildAt(2);
		localPlayLineImageView.setVisibility(View.INVISIBLE);
		
		TextView pictureTextView = (TextView)pictureTabIndicator.getChildAt(1);
		pictureTextView.setVisibility(View.VISIBLE);
		pictureTextView.setText(R.string.title_image_manager);
		
		ImageView pictureLineImageView = (ImageView)pictureTabIndicator.getChildAt(2);
		pictureLineImageView.setVisibility(View.INVISIBLE);
		
		TextView settingTextView = (TextView)settingTabIndicator.getChildAt(1);
		settingTextView.setVisibility(View.VISIBLE);
		settingTextView.setText(R.string.title_config_view);
		
		ImageView settingLineImageView = (ImageView)settingTabIndicator.getChildAt(2);
		settingLineImageView.setVisibility(View.INVISIBLE);
		
		TextView helptextView = (TextView)helpTabIndicator.getChildAt(1);
		helptextView.setVisibility(View.VISIBLE);
		helptextView.setText(R.string.title_menu_help);
		
		ImageView helplineImageView = (ImageView)helpTabIndicator.getChildAt(2);
		helplineImageView.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Hides the keyboard only when the input method is active and the focused view has a window
	 * token; HIDE_NOT_ALWAYS leaves a keyboard that was shown explicitly.
	 */
	private void hideIME() {
		InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		if(imm.isActive()){
			View localView = getCurrentFocus();
			if (localView != null) {
				IBinder localIBinder = localView.getApplicationWindowToken();
				if (localIBinder != null) {
				   imm.hideSoftInputFromWindow(localIBinder, InputMethodManager.HIDE_NOT_ALWAYS);//隐藏输入法
				}
			}
		}
	}
	
	@Override  ///按下返回键
	public void onBackPressed() {
		// Back never leaves the screen directly; it only opens the exit prompt, and a second press
		// while the prompt is showing does nothing.
		if (!exitPromptDialog.isShowing()) {
			exitPromptDialog.show();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The application adds this activity on every resume and removes it only in onDestroy.
		application.addActivity(this);
		// Registered on resume and removed on stop, so broadcasts sent while the screen is stopped
		// are not received.
		initBroadcastReceiver();
		isOnStart = true;
		Intent intent = getIntent();
		// onNewIntent makes a new intent the activity's own. Its extras are handled once, then
		// dropped, so later resumes do not play them again.
		if (intent != null && intent.getExtras() != null) {
			playVideoByNotification(intent);
			intent.replaceExtras((Bundle) null);
		}
	}
	
	@Override
	protected void onStop() {
		isOnStart = false;
		// Does nothing when the receiver is not registered.
		unregisterReceiver();
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		// Clears Intents.isStartInit as this instance is destroyed.
		Intents.isStartInit = false;
		application.removeActivity(this);
		// The static bar would otherwise keep this destroyed screen reachable.
		if (mSnackBar != null && mSnackBar.isShowing()) {
			mSnackBar.dismiss();
		}
		mSnackBar = null;
		super.onDestroy();
	}
	
	/**
	 * Selects the live or playback tab, then posts the request to the handler so the fragment is
	 * looked up after the tab switch. Called from onResume with the launch intent and from the
	 * receiver for two broadcast actions.
	 */
	private void playVideoByNotification(Intent intent) {
		final Bundle bundle = intent.getExtras();
		if (bundle != null) {
			
			// A missing "isPlayLive" reads as false, so such an intent opens the playback tab.
			boolean isPlayLive = bundle.getBoolean("isPlayLive");
			if (isPlayLive) {
				// Selecting the tab already shown does not run the listener, so the existing
				// fragment stays; otherwise the listener adds or reattaches it.
				tabhost.setCurrentTabByTag("live");
			} else {
				tabhost.setCurrentTabByTag("playback");
			}
			
			boolean push = bundle.getBoolean("push");
			String deviceName = bundle.getString("devicename");
			int pushType = bundle.getInt("pushType");
			String channel = bundle.getString("channel");
			boolean isFromDevAdd = bundle.getBoolean("isFromDevAdd");
			
			// The 1500 ms delay lets the committed tab transaction run before ProcessHandler looks
			// the fragment up by tag.
			if (mHandler != null) {
				Message msg = mHandler.obtainMessage();
				msg.what = 905;
				Bundle data = new Bundle();
				data.putString("devicename", deviceName);
				data.putString("channel", channel);
				data.putBoolean("push", push);
				data.putBoolean("isPlayLive", isPlayLive);
				data.putInt("pushType", pushType);
				data.putBoolean("isFromDevAdd", isFromDevAdd);
				// Playback also carries "play_time" and "type"; a live request sends neither.
				if (!isPlayLive) {
					long playTime = bundle.getLong("play_time");
					int type = bundle.getInt("type");
					data.putLong("play_time", playTime);
					data.putInt("type", type);
				}
				msg.setData(data);
				mHandler.sendMessageDelayed(msg, 1500);
			}
			
			// Only hides the alarm icon again.
			refreshAlarmIcon();
			// Notifications are cleared only for a push that carries "alarmindex"; a value of -1
			// or no value skips the loop.
			if (push && bundle.getInt("alarmindex", -1) != -1) {
				for (NotificationInfo m : PNotificationService.mNotificationInfoList) {
					// The device name has to match, and so does the channel; two null channels
					// count as a match.
					if (m.deviceName.equals(deviceName) && (channel == null ? m.channel == null : channel.equals(m.channel))) {
						NotificationManager notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
						// Notifications use the device name as tag and the alarm index as id, so
						// only that device's alarm is cancelled.
						notificationManager.cancel(deviceName, m.alarmIndex);
					}
				}
			}
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// onResume runs after onNewIntent, and it reads getIntent, so storing the new intent here
		// is how its extras get played.
		setIntent(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		String result = null;
		// A screen made anew holds no setting fragment until its tab is shown, nor the form that
		// the scan was for, so a result that reaches it then is dropped.
		if (RESULT_OK == resultCode && mSettingView != null) {
			Bundle bundle = intent.getExtras();
        	// The result's "decode_content" string is handed to the setting fragment shown.
        	result = bundle.getString("decode_content");
        	mSettingView.setDDNSID(result);
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}
	
	/**
	 * Creates the receiver, filter and manager the first time, then registers them unless they are
	 * already registered.
	 */
	private void initBroadcastReceiver() {
		if (mNotifyReceiver == null) {
			mNotifyReceiver = new LocalBroadcastReceiver();
		}
		
		if (mIntentFilter == null) {
	    	mIntentFilter = new IntentFilter();
		}
		
		if (mLocalBroadcastManager == null) {
			mLocalBroadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());
		}
		
    	// Nine actions; LocalBroadcastReceiver.onReceive handles each of them.
    	mIntentFilter.addAction("com.dallatia.rxcamhd.DEV_LOGIN_SUCCESSFUL_PLAY_VIDEO");
    	mIntentFilter.addAction("com.dallatia.rxcamhd.LOGIN_DATA_CHANGE");
    	mIntentFilter.addAction("com.dallatia.intent.action.PLAY_ALARM_VIDEO");
    	mIntentFilter.addAction("com.dallatia.intent.action.REFRESH_ALARM_MSG");
    	mIntentFilter.addAction("com.dallatia.intent.action.SHOW_ALARM_DIALOG");
    	mIntentFilter.addAction("com.dallatia.intent.action.DEVICE_BIND_START");
    	mIntentFilter.addAction("com.dallatia.intent.action.DEVICE_UNBIND_START");
    	mIntentFilter.addAction("com.dallatia.intent.action.DEVICE_BIND_END");
    	mIntentFilter.addAction("com.dallatia.intent.action.DEVICE_UNBIND_END");
    	
    	if (!isRegisterPushBroadcast) {
    		mLocalBroadcastManager.registerReceiver(mNotifyReceiver, mIntentFilter);
    		isRegisterPushBroadcast = true;
    	}
	}
	
	/**
	 * The flag is reset so the next onResume registers the receiver again.
	 */
	private void unregisterReceiver() {
		if (mNotifyReceiver != null && isRegisterPushBroadcast) {
			mLocalBroadcastManager.unregisterReceiver(mNotifyReceiver);
			isRegisterPushBroadcast = false;
		}
	}
	
	/**
	 * Shows the alarm passed as the "alarmInfo" extra in a SnackBar; an intent with no extras is
	 * ignored.
	 */
	protected void showNotificationDialog(Intent intent) {
		if (intent == null || intent.getExtras() == null) {
			return;
		}
		Bundle bundle = intent.getExtras();
		// Only one bar is shown at a time; a newer alarm replaces the one on screen.
		if (mSnackBar != null && mSnackBar.isShowing()) {
			mSnackBar.dismiss();
		}
		
		// Read as Serializable; the sender has to have put an AlarmInfo under this key.
		AlarmInfo m = (AlarmInfo)bundle.getSerializable("alarmInfo");
		mSnackBar = new SnackBar(MainFragmentActivity.this, m);
		mSnackBar.show();
	}
    
    /**
     * Registered only through LocalBroadcastManager, so it only receives broadcasts sent within
     * the app.
     */
    class LocalBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Both play actions take the same path as a launch intent: switch tabs, then play
			// after the delay.
			if (intent.getAction().equals("com.dallatia.intent.action.PLAY_ALARM_VIDEO")) {
				playVideoByNotification(intent);
			} else if (intent.getAction().equals("com.dallatia.rxcamhd.DEV_LOGIN_SUCCESSFUL_PLAY_VIDEO")) {
				playVideoByNotification(intent);
			} else if (intent.getAction().equals("com.dallatia.intent.action.REFRESH_ALARM_MSG")) {
				refreshAlarmIcon();
				// The setting fragment's own alarm icon is refreshed only while the setting tab is
				// current.
				if (mCurrTabId.equalsIgnoreCase("setting")) {
					SettingFragment settingFragment = (SettingFragment) getSupportFragmentManager().findFragmentByTag("setting");
					if (settingFragment != null) {
						settingFragment.refreshAlarmIcon();
					}
				}
			} else if (intent.getAction().equals("com.dallatia.rxcamhd.LOGIN_DATA_CHANGE")) {
				// Login updates go only to the fragment of the current tab; on localplay, picture
				// or help they are ignored.
				if (mCurrTabId != null) {
					if(mCurrTabId.equalsIgnoreCase("live")) {
						LiveFragment liveFragment = (LiveFragment) getSupportFragmentManager().findFragmentByTag("live");
						if (liveFragment != null) {
							liveFragment.progressReceive(intent);
						}
					} else if(mCurrTabId.equalsIgnoreCase("playback")) {
						PlaybackFragment playbackFragment = (PlaybackFragment) getSupportFragmentManager().findFragmentByTag("playback");
						if (playbackFragment != null) {
							playbackFragment.progressReceive(intent);
						}
					} else if(mCurrTabId.equalsIgnoreCase("setting")) {
						SettingFragment settingFragment = (SettingFragment) getSupportFragmentManager().findFragmentByTag("setting");
						if (settingFragment != null) {
							settingFragment.progressReceive(intent);
						}
					} 
				}
			} else if (intent.getAction().equals("com.dallatia.intent.action.DEVICE_BIND_START")
					|| intent.getAction().equals("com.dallatia.intent.action.DEVICE_UNBIND_START")
					|| intent.getAction().equals("com.dallatia.intent.action.DEVICE_BIND_END")
					|| intent.getAction().equals("com.dallatia.intent.action.DEVICE_UNBIND_END")) {
				// Bind and unbind progress is passed on only while the setting tab is shown.
				if (mCurrTabId.equalsIgnoreCase("setting")) {
					SettingFragment settingFragment = (SettingFragment) getSupportFragmentManager().findFragmentByTag("setting");
					if (settingFragment != null) {
						settingFragment.progressReceiveInAlarmManagerLayout(intent);
					}
				}
			} else if (intent.getAction().equals("com.dallatia.intent.action.SHOW_ALARM_DIALOG")) {
				// Shows the alarm in a SnackBar on whichever tab is current.
				showNotificationDialog(intent);
			}
		}
    }
    
    /**
     * Whatever the alarm state, this always hides the alarm icon layout.
     */
    private void refreshAlarmIcon() {
		mAlarmManagerIconLayout.setVisibility(View.GONE);
    }
    
	/**
	 * Static and holding only a weak reference, so messages waiting in the queue do not keep the
	 * activity alive.
	 */
	static class ProcessHandler extends Handler {
		 
        /**
         * Cleared by the garbage collector once the activity is no longer strongly held.
         */
        WeakReference<MainFragmentActivity> mWeakReference;

        public ProcessHandler(MainFragmentActivity activity) {

            mWeakReference = new WeakReference<MainFragmentActivity>(activity);

        }
        @Override
        public void handleMessage(final Message msg) {
            // get() returns null once the activity has been collected.
            final MainFragmentActivity mMainActivity = mWeakReference.get();
                switch (msg.what) {
			// Exit sequence: show progress, stop the current stream, take the device list, release
			// the libraries on a worker thread, cancel device notifications, then end the process.
			case 138:
				mMainActivity.showExitProgressDialog();
				
				// Runs before the release thread starts, so the current stream is stopped first.
				mMainActivity.saveData();
				
				// Read before the release thread clears the devices.
				EyeHomeDevice[] eyeHomeDevices = mMainActivity.mDevicesManager.getAllDevices();
				new Thread() {
					public void run() {
						// Intents.isDeInitLib makes the release happen at most once per process.
						if (!Intents.isDeInitLib) {
							SCDevice.getInstance().deInitP2P();
							DBhelper.getInstance(mMainActivity).destroy();
							SCDevice.destroyAll();
							mMainActivity.mDevicesManager.deleteAllDevices();
							Intents.isDeInitLib = true;
						}
					}
				}.start();
				
				// Cancels every stored notification whose device name matches a device from the
				// list taken above.
				if (eyeHomeDevices != null) {
					for (EyeHomeDevice device : eyeHomeDevices) {
						for (NotificationInfo notificationInfo : PNotificationService.mNotificationInfoList) {
							if (device != null && notificationInfo.deviceName.equals(device.getDeviceName())) {
								NotificationManager notificationManager = (NotificationManager)mMainActivity.getSystemService(NOTIFICATION_SERVICE);
								notificationManager.cancel(device.getDeviceName(), notificationInfo.alarmIndex);
							}
						}
					}
				}
				// Ends the process on the main thread right after the release thread is started.
				System.exit(0);
				break;
			// Ends the process immediately, with no release or cleanup.
			case 1000:
				System.exit(0);
				break;
			// Delayed play request posted by playVideoByNotification.
			case 905: 
				Bundle bundle = msg.getData();
				String deviceName = bundle.getString("devicename");
				String channel = bundle.getString("channel");
				// A missing pushType reads as -1.
				int pushType = bundle.getInt("pushType", -1);
				boolean isPlayLive = bundle.getBoolean("isPlayLive");
				boolean push = bundle.getBoolean("push");
				boolean isFromDevAdd = bundle.getBoolean("isFromDevAdd");
				
				// Both branches make the same call. The fifth argument is isFromDevAdd, and
				// playAlarmData passes it on as its isPlayLive parameter.
				if (isPlayLive) {
					if (!LiveFragment.isLiveToStop && !push) {
						mMainActivity.playAlarmData(deviceName, channel, push, pushType, isFromDevAdd);
					} else {
						mMainActivity.playAlarmData(deviceName, channel, push, pushType, isFromDevAdd);
					}
				} else {
					// A missing "play_time" reads as 0, and the calendar then keeps the current
					// time.
					long playTime = bundle.getLong("play_time");
					int type = bundle.getInt("type");
					Calendar calendar = Calendar.getInstance();
					if (playTime > 0) {
						calendar.setTimeInMillis(playTime);
					}
					mMainActivity.playAlarmData(deviceName, channel, playTime, type);
				}
				break;
			// Code 1001 runs goback, which closes the exit progress dialog if it is showing and
			// then performs the default back action.
			case 1001:
				mMainActivity.goback();
				break;
				}
        }

	}
}
