/*
 * Hosts a two-pane settings screen. A left menu list picks a section, and the right container
 * shows one content view at a time. The title resource id shown in the header bar serves as the
 * navigation state that the action and back buttons read. Every show method repeats the same
 * steps: set the title, empty the container, detach the cached view from any parent, build it only
 * when no instance exists, feed it data through its own onResume or setter, then add it.
 * Configuration sub-screens call back through ProcessHandler with numbered messages; the last code
 * lands in mCurrLayoutIndex, which back navigation and copy results read together with
 * mCurrDevName and mCurrStreamType.
 */
package com.dallatia.rxcam.hd.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.gc.materialdesign.views.ButtonIconText;
import com.dallatia.rxcam.R;
import com.dallatia.rxcam.customwidget.ProgressDialog;
import com.dallatia.rxcam.db.DBhelper;
import com.dallatia.rxcam.db.DevicesManager;
import com.dallatia.rxcam.db.EyeHomeDevice;
import com.dallatia.rxcam.hd.customadapter.AlarmMsgAdapter;
import com.dallatia.rxcam.hd.customadapter.DeviceDataAdapter;
import com.dallatia.rxcam.hd.customadapter.FavoriteChannelExpandableAdapter;
import com.dallatia.rxcam.hd.customadapter.SettingItemInfoAdapter;
import com.dallatia.rxcam.hd.customwigdet.FavriteExpandableListView;
import com.dallatia.rxcam.hd.customwigdet.PromptDialog;
import com.dallatia.rxcam.hd.customwigdet.SettingHeadLayout;
import com.dallatia.rxcam.network.PlayInfo;
import com.dallatia.rxcam.network.SCDevice;
import com.dallatia.rxcam.service.PNotificationService;
import com.dallatia.rxcam.util.AppUtil;
import com.dallatia.rxcam.viewdata.AlarmInfo;
import com.dallatia.rxcam.viewdata.ChildInfo;
import com.dallatia.rxcam.viewdata.ConfUserData;
import com.dallatia.rxcam.viewdata.GroupInfo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Views are found through getActivity().findViewById, so this fragment's inflated layout must
 * already be attached to the activity before initView runs; that is why setup happens in
 * onActivityCreated rather than in onCreate.
 */
public class SettingFragment extends Fragment {

    private static final String TAG = "SettingFragment";
    //onResume 是否已执行过初始化
    private boolean isRegist = false;
    //本地控制当前索引
    private int mCurrLayoutIndex = 0;
    //本地控制当前设备名
    private String mCurrDevName;
    //本地控制当前流类型
    private int mCurrStreamType;
    //当前用户是否为管理员
    private int mIsAdmin;

    /**
     * Created in initView on the thread that runs the fragment callbacks. It is handed to the
     * prompt dialog, the help and configuration layouts and DevicesManager, so screen changes they
     * request all arrive through handleMessage.
     */
    private ProcessHandler mHandler;

    //设备管理
    private SCDevice mScDevice;
    //数据表操作类
    private DBhelper mDBhelper;
    //设备管理类
    private DevicesManager mDevicesManager;

    //逻辑层控件
    //左侧列表
    private ListView mItemList;
    //右侧容器
    private LinearLayout mSettingContentLayout;
    //右侧头部和返回按钮
    private SettingHeadLayout mSettingHeadbar;

    //清空
    private ButtonIconText device_clear;
    //清空布局
    private LinearLayout bt_clear_layout;

    //设备列表
    private SwipeMenuListView mDevsListView;
    //Adapter
    private SettingItemInfoAdapter mSettingItemInfoAdapter;
    //Adapter
    private DeviceDataAdapter mDeviceDataAdapter;

    /**
     * Shared by the add-device and edit-device screens. Other screens call setAddDevHandlerNull on
     * it, and setDDNSID assumes it already exists.
     */
    private SettingDeviceLinearLayout mSettingDeviceLinearLayout;
    private LinearLayout mAboutLinearLayout;
    private LinearLayout mHelpLinearLayout;

    /**
     * Created in onResume, so delDevice and handler message 0 rely on the fragment having resumed
     * at least once.
     */
    private ProgressDialog mProgressDialog;

    /**
     * Rebuilt from the database on every showFavoriteChannels call, and refilled in place by
     * progressReceive.
     */
    private FavoriteChannelExpandableAdapter mChannelListAdapter;
    /**
     * Inflated wrapper around mFavoriteListView. Both are kept and reused across visits to the
     * favorites section.
     */
    private View mFavoriteListViewLayout;
    private FavriteExpandableListView mFavoriteListView;
    private SwipeMenuListView mAlarmListView;
    /**
     * Built on the first visit to the alarm list and kept afterwards, even when the list view that
     * shows it is rebuilt.
     */
    private AlarmMsgAdapter mAlarmMsgAdapter;
    /**
     * Emptied together with the shared alarm list in delDevice.
     */
    private List<AlarmInfo> selList = new ArrayList<AlarmInfo>();
    /**
     * Time in milliseconds of the last accepted save click. The action button uses it to drop
     * repeat saves that come within three seconds.
     */
    private long mBeforeClickTime = 0;

    /**
     * Cached configuration screens, each built on first use by its show method. Because they are
     * reused, progressConfCopyChannelLayoutResult can hand a copy result back to the same instance
     * the user left.
     */
    private ConfSelDeviceLayout mConfSelDeviceLayout;
    private ConfigurationLayout mConfigurationLayout;
    private ConfInfoLayout mConfInfoLayout;
    private ConfLiveLayout mConfLiveLayout;
    private ConfSubStreamLayout mConfSubStreamLayout;
    private ConfNVRLiveLayout mConfNVRLiveLayout;
    private ConfNVRStreamLayout mConfNVRStreamLayout;
    private ConfIPCStreamLayout mConfIPCStreamLayout;
    private ConfMainStreamLayout mConfMainStreamLayout;
    private ConfScheduleLayout mConfScheduleLayout;
    private ConfScheduleHalfHourLayout mConfScheduleHalfHourLayout;
    private ConfNetworkLayout mConfNetworkLayout;
    private ConfUserLayout mConfUserLayout;
    private ConfUserBrowseLayout mConfUserBrowseLayout;
    private ConfUserEditLayout mConfUserEditLayout;
    private ConfCopyChannelLayout mConfCopyChannelLayout;

    /**
     * Opened by the action button from any title it does not handle otherwise. It is refreshed
     * through progressReceive and progressReceiveInAlarmManagerLayout while the alarm menu is
     * selected.
     */
    private AlarmManagerLayout mAlarmManagerLayout;
    /**
     * Built once in initView and reused for the clear-all confirmation. It is given code 502 and
     * mHandler, which match the 502 branch of ProcessHandler.
     */
    private PromptDialog mPromptDialog;

    /**
     * Does no setup here. Views and singletons are wired in onActivityCreated, once the activity
     * layout holds this fragment's view.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

    }

    /**
     * Wires the left menu, the header buttons, the device list and the clear button. It must run
     * before onResume, which calls showDevicesView and uses mSettingItemInfoAdapter.
     */
    private void initView() {


        // Created first because the clear dialog and every configuration layout built later take
        // this handler.
        mHandler = new ProcessHandler(SettingFragment.this);

        //逻辑层控件
        //左侧列表
        mItemList = (ListView) getActivity().findViewById(R.id.setting_itemlist);
        //右侧容器
        mSettingContentLayout = (LinearLayout) getActivity().findViewById(R.id.setting_items_content);
        //右侧头部和返回按钮
        mSettingHeadbar = (SettingHeadLayout) getActivity().findViewById(R.id.setting_head_bar);


        bt_clear_layout = (LinearLayout) getActivity().findViewById(R.id.bt_clear_layout);
        // The clear-all bar belongs to the alarm list only, so it starts hidden and each menu
        // branch sets its visibility.
        bt_clear_layout.setVisibility(View.GONE);

        //dialog
        mPromptDialog = new PromptDialog(getActivity());
        // Starting on the device title makes the action button treat the first screen as the
        // device list, so a tap opens the add-device form.
        mSettingHeadbar.setHeadTitle(R.string.title_menu_device);

        //设置左侧列表
        mSettingItemInfoAdapter = new SettingItemInfoAdapter(getActivity());
        mItemList.setAdapter(mSettingItemInfoAdapter);
        mItemList.setOnItemClickListener(mItemListListener);

        /* 设备管理--- 第一个子项界面********start********
         * 左侧第一项----点击一栏右侧显示内容 */

        //设备管理-----设备列表
        mDeviceDataAdapter = new DeviceDataAdapter(getActivity());
        // Built in code rather than taken from the layout. A freshly made view has no layout
        // params, so the first branch below gives it match-parent params.
        mDevsListView = new SwipeMenuListView(getActivity());
        if (mDevsListView.getLayoutParams() == null) {
            mDevsListView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        } else {
            mDevsListView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
            mDevsListView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
        }

        mDevsListView.setAdapter(mDeviceDataAdapter);
        mDevsListView.setOnItemClickListener(mDevsListViewItemClickListener);
        //设置设备列表滑动删除
        initSwipeMenuListView();
        // 设备管理---- 第一个子项界面**********end***********/

        //按钮操作
        mSettingHeadbar.actionBtn.setOnClickListener(actionBtnOnClickListener);
        mSettingHeadbar.gobackDeviceBtn.setOnClickListener(gobackDeviceBtnOnClickListener);

        //删除所有通知
        device_clear = (ButtonIconText) getActivity().findViewById(R.id.device_clear_btn);
        // Opens the confirmation only. The actual clearing happens when ProcessHandler receives
        // code 502.
        device_clear.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    // On code 502 the handler clears the alarms and sends a local
                    // REFRESH_ALARM_MSG broadcast. Message 0, queued during the clear, then
                    // dismisses the progress dialog.
                    case R.id.device_clear_btn:
                        //界面提示
                        mPromptDialog.setDialogInfo(R.string.del_alarm_title, R.string.push_clearall,
                                R.string.confirm, R.string.bt_cancel, 502, false, mHandler);
                        mPromptDialog.show();
                        break;
                }

            }
        });
    }

    /**
     * Clear-all sequence: show the progress dialog and empty the alarm lists, redraw the alarm
     * list, then queue message 0. Message 0 runs on a later pass of the message loop, after the
     * current 502 branch has finished, and dismisses the dialog.
     */
    private void progressDialogOperation(int resultCode) {
        delDevice();
        refreshAlarmIcon();
        changeState();
        if (mHandler != null) {
            mHandler.sendEmptyMessage(0);
        }
    }

    /**
     * Gives every device row one delete item, coloured with del_btn_bg_color and as wide as the
     * x40 dimension. Tapping it reports index 0, the only index created, and the adapter then asks
     * for confirmation to delete that position.
     */
    private void initSwipeMenuListView() {

        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                // create "delete" item
                SwipeMenuItem openItem = new SwipeMenuItem(
                        getActivity());
                // set item background
                openItem.setBackground(R.color.del_btn_bg_color);
                // set item width
                openItem.setWidth(getResources().getDimensionPixelOffset(R.dimen.x40));
                // set item icon
                openItem.setIcon(R.drawable.ic_delete);
                // add to menu
                menu.addMenuItem(openItem);

            }
        };
        // set creator
        mDevsListView.setMenuCreator(creator);

        // step 2. listener item click event
        mDevsListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, int index) {

                switch (index) {
                    case 0:
                        // delete
                        mDeviceDataAdapter.showDelDialog(position);
                        break;
                }
            }
        });

    }

    //左边Item点击事件
    AdapterView.OnItemClickListener mItemListListener = new AdapterView.OnItemClickListener() {

        // Branches on the clicked row's view id, compared against drawable resource ids. Rows must
        // therefore carry these drawable ids as their view ids for a section to open.
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {

            //点击菜单后只想当前选中效果
            currIndex = view.getId();
            // currIndex is assigned before the switch. progressReceive, refreshAlarmIcon and
            // progressReceiveInAlarmManagerLayout therefore follow the last tapped row, even one
            // whose id matches no case.
            switch (view.getId()) {

                case R.drawable.setting_devicemanage:
                    //设备管理定向到子项第一个
                    showDevicesView();
                    // The clear bar only makes sense in the alarm list, so the device and
                    // favorites branches hide it and the alarm branch shows it.
                    bt_clear_layout.setVisibility(View.GONE);
                    //设置当前选中
                    mSettingItemInfoAdapter.setmSelectedTag(R.string.title_menu_device);
                    mSettingItemInfoAdapter.notifyDataSetChanged();
                    break;
                case R.drawable.setting_myfavorites:
                    //显示收藏的通道
                    showFavoriteChannels();
                    bt_clear_layout.setVisibility(View.GONE);
                    //设置当前选中
                    mSettingItemInfoAdapter.setmSelectedTag(R.string.title_favorites);
                    mSettingItemInfoAdapter.notifyDataSetChanged();
                    break;
                case R.drawable.menu_settting:

                    //设置显示
                    showConfSelDeviceLayout();
                    //设置当前选中
                    mSettingItemInfoAdapter.setmSelectedTag(R.string.title_config_view);
                    mSettingItemInfoAdapter.notifyDataSetChanged();
                    break;
                case R.drawable.menu_alarm:
                    //报警信息
                    showAlarmMsgView();
                    bt_clear_layout.setVisibility(View.VISIBLE);
                    //设置当前选中
                    mSettingItemInfoAdapter.setmSelectedTag(R.string.title_menu_alarm);
                    mSettingItemInfoAdapter.notifyDataSetChanged();
                    break;
                // The row with the help drawable id opens the about screen and selects the about
                // title in the menu.
                case R.drawable.setting_help:
                    //关于
                    showAboutView();
                    //设置当前选中
                    mSettingItemInfoAdapter.setmSelectedTag(R.string.title_about);
                    mSettingItemInfoAdapter.notifyDataSetChanged();
                    break;

                default:
                    break;
            }

            //点击隐藏输入键盘
            hideIME();
        }

    };
    /**
     * Last selected left-menu id. It starts on device management to match the screen onResume
     * opens first.
     */
    private int currIndex = R.drawable.setting_devicemanage;

    //顶部按钮点击事件
    View.OnClickListener actionBtnOnClickListener = new View.OnClickListener() {

        // The header title decides the action. The device list title opens the add form, and the
        // add and edit titles save. The copy title runs the copy, and any other title opens the
        // alarm manager view.
        @Override
        public void onClick(View v) {

            int resId = mSettingHeadbar.getHeadTitleId();

            if (resId == R.string.title_config_new_devices ||
                    resId == R.string.title_edit_device ||
                    resId == R.string.title_menu_device) {//添加设备
                if (resId == R.string.title_menu_device) {//添加设备界面
                    showDeviceInfo();//显示添加设备布局
                } else if (resId == R.string.title_config_new_devices ||
                        resId == R.string.title_edit_device) {//添加设备、修改设备信息
                    if (mSettingDeviceLinearLayout != null) {//判断是点击的保存
                        long nowTime = Calendar.getInstance().getTimeInMillis();
                        // A save counts only if more than 3000 ms have passed since the last
                        // accepted one. Example: a save accepted at 10000, a click at 12500 is
                        // dropped (2500 ms later), and a click at 13001 saves again. Dropped
                        // clicks do not move mBeforeClickTime.
                        if (nowTime - mBeforeClickTime > 3 * 1000) {
                            //加入设备，保存设备，修改设备信息
                            mSettingDeviceLinearLayout.saveDeviceDBInfo();
                            mBeforeClickTime = nowTime;
                        }
                    }
                }
            } else if (resId == R.string.menu_copy_title) {//“复制”
                if (mConfCopyChannelLayout != null) {
                    mConfCopyChannelLayout.doCopyAction();
                }
            } else {
                // The alarm manager view replaces the alarm list, so the clear-all bar goes away
                // with it.
                bt_clear_layout.setVisibility(View.GONE);
                showAlarmManagerView();
            }

            //点击隐藏输入键盘
            hideIME();
        }

    };

    //返回按钮点击事件
    View.OnClickListener gobackDeviceBtnOnClickListener = new View.OnClickListener() {

        // Maps the current header title to its parent screen. Configuration sub-screens return to
        // the device's configuration menu named by mCurrDevName. The copy screen returns to
        // whichever screen opened it, picked by the copy layout's flag together with
        // mCurrLayoutIndex.
        @Override
        public void onClick(View v) {

            int resId = mSettingHeadbar.getHeadTitleId();

            if (resId == R.string.title_config_new_devices || resId == R.string.title_edit_device) {//返回菜单布局
                //恢复原名称和内容
                if (mSettingDeviceLinearLayout != null) {
                    mSettingDeviceLinearLayout.recoverOldDeviceInfo();//恢复设备原先信息
                }
                showDevicesView();//返回菜单布局


            } else if (resId == R.string.favorite_channel_video) {//实时视频返回
                //返回到列表
                showFavoriteChannels();

            } else if (resId == R.string.title_menu_help) {//帮助界面不处理

            } else if (resId == R.string.title_config_view) {//返回设备选择
                showConfSelDeviceLayout();

            } else if (resId == R.string.lable_system_info) {//系统信息
                // Each configuration sub-screen comes back here. The stream, schedule, network and
                // user show methods never change mCurrDevName, so it still names the device chosen
                // for the configuration menu.
                showConfigurationLayout(mCurrDevName);
            } else if (resId == R.string.lable_preview_set) {//预览设置
                showConfigurationLayout(mCurrDevName);
            } else if (resId == R.string.lable_sub_stream) {//子码流
                showConfigurationLayout(mCurrDevName);
            } else if (resId == R.string.lable_main_stream) {//主码流
                showConfigurationLayout(mCurrDevName);
            } else if (resId == R.string.lable_record_schedule) {//录像计划
                showConfigurationLayout(mCurrDevName);
            } else if (resId == R.string.lable_network) {//网络
                showConfigurationLayout(mCurrDevName);
            } else if (resId == R.string.lable_users) {//用户
                showConfigurationLayout(mCurrDevName);
            } else if (resId == R.string.menu_copy_title) {//‘复制’返回
                if (mConfCopyChannelLayout != null) {
                    // Message 911, which opens the copy screen, leaves mCurrLayoutIndex untouched,
                    // so it still names the opener. Example: sub stream screen opened by 913, then
                    // copy: flag is lable_sub_stream and the index is 913, so
                    // showConfSubStreamLayout reopens it.
                    if (mConfCopyChannelLayout.getmFlag() == R.string.lable_preview_set) {//预览设置
                        showConfLiveLayout(mCurrDevName);
                    } else if (mConfCopyChannelLayout.getmFlag() == R.string.lable_sub_stream) {//‘子码流’返回
                        // Sub stream copies can start from the single-device screen (913) or from
                        // the NVR (922) or IPC (923) stream screens. The last two reopen with the
                        // saved mCurrStreamType. Any other index leaves the copy screen showing.
                        if (mCurrLayoutIndex == 913) {
                            showConfSubStreamLayout(mCurrDevName);
                        } else if (mCurrLayoutIndex == 922) {
                            showConfNVRStreamLayout(mCurrDevName, mCurrStreamType);
                        } else if (mCurrLayoutIndex == 923) {
                            showConfIPCStreamLayout(mCurrDevName, mCurrStreamType);
                        }

                    } else if (mConfCopyChannelLayout.getmFlag() == R.string.lable_main_stream) {//‘主码流’返回
                        if (mCurrLayoutIndex == 914) {
                            showConfMainStreamLayout(mCurrDevName);
                        } else if (mCurrLayoutIndex == 920) {
                            showConfNVRStreamLayout(mCurrDevName, mCurrStreamType);
                        } else if (mCurrLayoutIndex == 921) {
                            showConfIPCStreamLayout(mCurrDevName, mCurrStreamType);
                        }

                    } else if (mConfCopyChannelLayout.getmFlag() == R.string.lable_record_schedule) {//‘录像'
                        if (mCurrLayoutIndex == 915) {
                            showConfScheduleLayout(mCurrDevName);
                        } else if (mCurrLayoutIndex == 924) {
                            showConfScheduleHalfHourLayout(mCurrDevName);
                        }
                    }
                }
            } else if (resId == R.string.conf_menu_user_edit) {//用户编辑，返回用户列表
                // mIsAdmin was stored by message 917. A value above zero returns to
                // ConfUserLayout; otherwise the back button returns to ConfUserBrowseLayout.
                if (mIsAdmin > 0) {
                    showConfUserLayout(mCurrDevName);
                } else {
                    showConfUserBrowseLayout(mCurrDevName);
                }
            } else if (resId == R.string.menu_alarm_title) {
                showAlarmMsgView();
                bt_clear_layout.setVisibility(View.VISIBLE);
            }

            //点击隐藏输入键盘
            hideIME();
        }

    };

    //dp 转 px
    private int dp2px(int dp) {
        // Scales by display density, and the int cast truncates. For example, 10 dp at density 1.5
        // gives 15 px, while 5 dp gives 7.5, which becomes 7 px.
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, getResources().getDisplayMetrics());

        return px;
    }

    //显示添加布局
    private void showDeviceInfo() {

        //设置标题
        mSettingHeadbar.setHeadTitle(R.string.title_config_new_devices);
        //清空Layout
        mSettingContentLayout.removeAllViews();

        // Shared pattern: removeAllViews on the old parent empties that whole parent, not just
        // this view. Once detached, getParent returns null, so the next check builds a new
        // instance only when none exists and otherwise reuses the old one.
        if (mSettingDeviceLinearLayout != null && mSettingDeviceLinearLayout.getParent() != null) {
            ((ViewGroup) mSettingDeviceLinearLayout.getParent()).removeAllViews();
        }

        if (mSettingDeviceLinearLayout == null || mSettingDeviceLinearLayout.getParent() != null) {
            mSettingDeviceLinearLayout = new SettingDeviceLinearLayout(getActivity());
        }

        // refreshDevices and setAddDevHandler run before initDeviceInfo. Passing null selects the
        // blank new-device form, while the edit path passes the tapped device instead.
        mSettingDeviceLinearLayout.refreshDevices();
        //用户验证回调
        mSettingDeviceLinearLayout.setAddDevHandler();
        //加入新的设备布局
        mSettingDeviceLinearLayout.initDeviceInfo(null);
        //添加设备布局
        mSettingContentLayout.addView(mSettingDeviceLinearLayout);
    }

    //关于
    private void showAboutView() {

        // Every non-device screen first clears the add-device handler. Only the add, edit and
        // setDDNSID paths call setAddDevHandler, so the handler is attached only while those
        // screens are in use.
        if (mSettingDeviceLinearLayout != null)
            mSettingDeviceLinearLayout.setAddDevHandlerNull();

        //设置标题
        mSettingHeadbar.setHeadTitle(R.string.title_about);

        mSettingContentLayout.removeAllViews();

        if (mAboutLinearLayout != null && mAboutLinearLayout.getParent() != null) {
            ((ViewGroup) mAboutLinearLayout.getParent()).removeAllViews();
        }

        if (mAboutLinearLayout == null || mAboutLinearLayout.getParent() != null) {
            mAboutLinearLayout = new AboutLinearLayout(getActivity());
        }

        //加入新的关于布局
        mSettingContentLayout.addView(mAboutLinearLayout);
    }

    //帮助
    private void showHelpView() {

        // Unlike the about view, the help layout receives mHandler and can post messages to
        // ProcessHandler.
        if (mSettingDeviceLinearLayout != null)
            mSettingDeviceLinearLayout.setAddDevHandlerNull();

        //设置标题
        mSettingHeadbar.setHeadTitle(R.string.title_menu_help);

        mSettingContentLayout.removeAllViews();

        if (mHelpLinearLayout != null && mHelpLinearLayout.getParent() != null) {
            ((ViewGroup) mHelpLinearLayout.getParent()).removeAllViews();
        }

        if (mHelpLinearLayout == null || mHelpLinearLayout.getParent() != null) {
            mHelpLinearLayout = new HelpLinearLayout(getActivity(), mHandler);
        }
        //加入新的帮助布局
        mSettingContentLayout.addView(mHelpLinearLayout);
    }

    //点击隐藏输入键盘
    public void hideIME() {
        // Runs after every menu, action and back click. The keyboard is hidden only when the IME
        // is active, a view has focus and that view still has a window token. HIDE_NOT_ALWAYS
        // leaves a keyboard opened with SHOW_FORCED on screen.
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hide the keyboard
        if (inputMethodManager.isActive()) {
            View focusedView = getActivity().getCurrentFocus();
            if (focusedView != null) {
                IBinder ibinder = focusedView.getApplicationWindowToken();

                if (ibinder != null) {
                    inputMethodManager.hideSoftInputFromWindow(ibinder, InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        }
    }

    //显示设备列表
    private void showDevicesView() {

        // The list view is rebuilt only if it was never made, and it always gets the same adapter.
        // refreshList runs after the list is attached, so the reload lands in the visible list.
        if (mSettingDeviceLinearLayout != null)
            mSettingDeviceLinearLayout.setAddDevHandlerNull();

        //设置标题
        mSettingHeadbar.setHeadTitle(R.string.title_menu_device);

        //清空Layout
        mSettingContentLayout.removeAllViews();

        if (mDevsListView != null && mDevsListView.getParent() != null) {
            ((ViewGroup) mDevsListView.getParent()).removeAllViews();
        }

        if (mDevsListView == null || mDevsListView.getParent() != null) {
            //设备管理-----设备列表
            mDevsListView = new SwipeMenuListView(getActivity());
            mDevsListView.setAdapter(mDeviceDataAdapter);
            mDevsListView.setOnItemClickListener(mDevsListViewItemClickListener);
        }

        //添加DevsList
        mSettingContentLayout.addView(mDevsListView);

        //刷新设备列表
        mDeviceDataAdapter.refreshList();
    }

    //收藏的通道信息
    private void showFavoriteChannels() {

        if (mSettingDeviceLinearLayout != null)
            mSettingDeviceLinearLayout.setAddDevHandlerNull();

        // Groups are reloaded from the database for all devices DevicesManager knows on every
        // visit, and a fresh adapter is built from them. Favorites changed since the last visit
        // therefore appear.
        List<GroupInfo> groups = mDBhelper.loadAllChannelInFavorite(mDevicesManager.getAllDevices());
        mChannelListAdapter = new FavoriteChannelExpandableAdapter(getActivity(), groups);

        mSettingContentLayout.removeAllViews();

        if (mFavoriteListViewLayout != null && mFavoriteListViewLayout.getParent() != null) {
            ((ViewGroup) mFavoriteListViewLayout.getParent()).removeAllViews();
        }

        if (mFavoriteListViewLayout == null || mFavoriteListViewLayout.getParent() != null) {
            // With a null root the attach flag has no effect, so the layout comes back unattached
            // and is added to the container at the end of this method.
            mFavoriteListViewLayout = LayoutInflater.from(getActivity()).inflate(R.layout.favorite_channels, null, true);
            mFavoriteListView = (FavriteExpandableListView) mFavoriteListViewLayout.findViewById(R.id.favorite_channel_listview);
        }

        mFavoriteListView.setAdapter(mChannelListAdapter);
        mFavoriteListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent,
                                        View v, int groupPosition, int childPosition,
                                        long id) {

                // A tap toggles the favorite. If the row's checkbox is checked, the database entry
                // is deleted and flag becomes 0; otherwise the entry is saved and flag stays 1.
                // The child model's flag is updated so a rebind shows the same state.
                ChildInfo channel = (ChildInfo) mChannelListAdapter.getChild(groupPosition, childPosition);
                CheckBox mCheckBox = (CheckBox) v.findViewById(R.id.favorite_channel_check);

                int flag = 1;
                if (mCheckBox.isChecked()) {
                    flag = 0;
                    mDBhelper.deleteFavorite(channel.getDeviceName(), channel.getChannel());
                    mCheckBox.setChecked(false);

                } else {
                    mDBhelper.saveFavorite(channel.getDeviceName(), channel.getChannel());
                    mCheckBox.setChecked(true);
                }
                channel.setFavoriteFlag(flag);

                // Returning false reports the click as unhandled, so ExpandableListView still runs
                // its own child-click handling.
                return false;
            }
        });

        //设置标题
        mSettingHeadbar.setHeadTitle(R.string.title_favorites);
        //添加收藏通道

        mSettingContentLayout.addView(mFavoriteListViewLayout);

    }

    //显示报警信息
    private void showAlarmMsgView() {

        if (mSettingDeviceLinearLayout != null)
            mSettingDeviceLinearLayout.setAddDevHandlerNull();

        //设置标题
        mSettingHeadbar.setHeadTitle(R.string.title_menu_alarm);

        //清空
        mSettingContentLayout.removeAllViews();

        if (mAlarmListView != null && mAlarmListView.getParent() != null) {
            ((ViewGroup) mAlarmListView.getParent()).removeAllViews();
        }

        // The adapter survives between visits, and only the list view is rebuilt when it is
        // missing.
        if (mAlarmMsgAdapter == null) {
            mAlarmMsgAdapter = new AlarmMsgAdapter(getActivity());
        }

        if (mAlarmListView == null || mAlarmListView.getParent() != null) {
            mAlarmListView = new SwipeMenuListView(getActivity());
            mAlarmListView.setAdapter(mAlarmMsgAdapter);
            mAlarmListView.setOnItemClickListener(mAlarmMsgListViewItemClickListener);
        }

        // A list built in code has no layout params, so it gets match-parent params. An existing
        // list just has its params widened.
        if (mAlarmListView.getLayoutParams() == null) {
            mAlarmListView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        } else {
            mAlarmListView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
            mAlarmListView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
        }

        //新增滑动删除
        initAlarmSwipeMenuListView();

        // The swipe menu is installed again on each visit before the list is attached. refreshList
        // then reloads the alarms into the attached list.
        mSettingContentLayout.addView(mAlarmListView);

        //刷新报警信息
        mAlarmMsgAdapter.refreshList();
    }

    //报警信息
    private void initAlarmSwipeMenuListView() {

        // Same single delete item as the device list. Index 0 asks the alarm adapter to confirm
        // deletion at that position.
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                // create "delete" item
                SwipeMenuItem openItem = new SwipeMenuItem(
                        getActivity());
                // set item background
                openItem.setBackground(R.color.del_btn_bg_color);
                // set item width
                openItem.setWidth(getResources().getDimensionPixelOffset(R.dimen.x40));
                // set item icon
                openItem.setIcon(R.drawable.ic_delete);
                // add to menu
                menu.addMenuItem(openItem);
            }
        };
        // set creator
        mAlarmListView.setMenuCreator(creator);

        // step 2. listener item click event
        mAlarmListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, int index) {

                switch (index) {
                    case 0:
                        // delete
                        mAlarmMsgAdapter.showDelDialog(position);
                        break;
                }
            }
        });
    }

    //设备列表Item点击事件
    AdapterView.OnItemClickListener mDevsListViewItemClickListener = new AdapterView.OnItemClickListener() {

        // Opens the edit screen for the tapped device. It uses the same detach and reuse steps as
        // showDeviceInfo, but initDeviceInfo receives the adapter's EyeHomeDevice at that
        // position. The edit title then makes the action button save and the back button restore.
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {

            //进入编辑设置
            mSettingHeadbar.setHeadTitle(R.string.title_edit_device);

            //清空
            mSettingContentLayout.removeAllViews();

            if (mSettingDeviceLinearLayout != null && mSettingDeviceLinearLayout.getParent() != null) {
                ((ViewGroup) mSettingDeviceLinearLayout.getParent()).removeAllViews();
            }

            if (mSettingDeviceLinearLayout == null || mSettingDeviceLinearLayout.getParent() != null) {
                mSettingDeviceLinearLayout = new SettingDeviceLinearLayout(getActivity());
            }

            mSettingDeviceLinearLayout.refreshDevices();
            //用户验证回调
            mSettingDeviceLinearLayout.setAddDevHandler();
            //初始化具体的设备信息，跟编辑设备界面
            mSettingDeviceLinearLayout.initDeviceInfo((EyeHomeDevice) mDeviceDataAdapter.getItem(position));
            //添加EditDevice
            mSettingContentLayout.addView(mSettingDeviceLinearLayout);

        }

    };

    //报警信息列表Item点击事件
    AdapterView.OnItemClickListener mAlarmMsgListViewItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int pos,
                                long id) {

            //播放报警录像
            Intent intent = new Intent(getActivity(), PNotificationService.class);
            Bundle bundle = new Bundle();
            // The alarm is read from PNotificationService's static mAlarmInfoList by position, so
            // the adapter's rows must follow that list's order and pos must be within its size.
            AlarmInfo info = PNotificationService.mAlarmInfoList.get(pos);

            // Marking the alarm selected before packing means the select extra is always true. The
            // service is then started with the play-alarm-video action and these extras.
            info.setSelect(true);
            bundle.putString("devicename", info.getDeviceName());
            bundle.putString("channel", info.getChannel());
            bundle.putLong("play_time", info.getPlayTime());
            bundle.putString("title_str", info.getAlarmTypeMsg());
            bundle.putString("msg_str", info.getMsg());
            bundle.putBoolean("select", info.isSelect());
            bundle.putInt("pushType", info.getPushType());

            intent.putExtras(bundle);
            intent.setAction("com.dallatia.intent.action.PROGRESS_PLAY_ALARM_VIDEO");
            getActivity().startService(intent);

        }

    };

    /**
     * Needs mProgressDialog, which onResume creates. Empties the static alarm list shared with
     * PNotificationService and the item click, plus the local selection list. The adapter is
     * redrawn afterwards by changeState.
     */
    private void delDevice() {
        mProgressDialog.show();
        PNotificationService.mAlarmInfoList.clear();
        selList.clear();
    }

    /**
     * Does nothing until the alarm list has been shown once, because that is where the adapter is
     * created.
     */
    public void changeState() {
        if (mAlarmMsgAdapter != null) {
            mAlarmMsgAdapter.notifyDataSetChanged();
        }
    }

    private void showAlarmManagerView() {

        if (mSettingDeviceLinearLayout != null) {
            mSettingDeviceLinearLayout.setAddDevHandlerNull();
        }

        //设置标题
        mSettingHeadbar.setHeadTitle(R.string.menu_alarm_title);
        //清空Layout
        mSettingContentLayout.removeAllViews();

        if (mAlarmManagerLayout != null && mAlarmManagerLayout.getParent() != null) {
            ((ViewGroup) mAlarmManagerLayout.getParent()).removeAllViews();
        }

        if (mAlarmManagerLayout == null || mAlarmManagerLayout.getParent() != null) {
            mAlarmManagerLayout = new AlarmManagerLayout(getActivity());
        }

        //加入新的布局
        mSettingContentLayout.addView(mAlarmManagerLayout);

        // onResume runs after the view is attached here, whereas the configuration layouts get
        // onResume before addView.
        mAlarmManagerLayout.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.setting_view,
                container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        // initView runs before initDevice. Both finish before onResume, which needs
        // mSettingItemInfoAdapter and mDevicesManager.
        super.onActivityCreated(savedInstanceState);
        //布局
        initView();
        initDevice();
    }

    /**
     * Each singleton is fetched only when not already held, so SCDevice.init runs once per
     * fragment instance, when mScDevice is first set.
     */
    private void initDevice() {
        if (mDevicesManager == null) {
            mDevicesManager = DevicesManager.getInstance(getActivity());
        }
        if (mDBhelper == null) {
            mDBhelper = DBhelper.getInstance(getActivity());
        }
        //设备管理
        if (mScDevice == null) {
            mScDevice = SCDevice.getInstance();
            mScDevice.init();
        }
    }

    /**
     * Lets the host pass a DDNS id into the add/edit form. mSettingDeviceLinearLayout must already
     * exist, meaning add or edit was opened at least once; otherwise this throws
     * NullPointerException. The verification handler is reattached before the id is set.
     */
    public void setDDNSID(String ddnsID) {
        mSettingDeviceLinearLayout.setAddDevHandler();
        mSettingDeviceLinearLayout.setDDNSID(ddnsID);
    }

    /**
     * A resume with no onStop since the last one only calls super. The first resume after a start
     * does the full work: it resets to the device list unless the camera flag is set, reselects
     * the device menu, registers mHandler with DevicesManager and builds a new progress dialog.
     */
    @Override
    public void onResume() {

        if (isRegist) {
            super.onResume();
            return;
        }

        if (!isRegist) {
            isRegist = true;
        }

        // The flag is static on SettingDeviceLinearLayout and is also checked in onStop. A screen
        // left with it set is neither cleared on stop nor replaced on the next resume, and the
        // flag is reset here after one use.
        if (!SettingDeviceLinearLayout.isOpenCamera) {
            //默认跳转到设备管理
            showDevicesView();
        } else {
            SettingDeviceLinearLayout.isOpenCamera = false;
        }


        //设置当前选中
        mSettingItemInfoAdapter.setmSelectedTag(R.string.title_menu_device);
        mSettingItemInfoAdapter.notifyDataSetChanged();

        //用户验证回调
        mDevicesManager.setAddDevHandler(this.mHandler);
        mProgressDialog = new ProgressDialog(getActivity());
        super.onResume();
    }

    /**
     * Passes null to DevicesManager.setAddDevHandler, the reverse of the registration in onResume.
     */
    @Override
    public void onPause() {

        //用户验证回调
        mDevicesManager.setAddDevHandler(null);

        super.onPause();

    }

    /**
     * Clears isRegist so the next onResume runs its full setup again, and detaches the add-device
     * handler. The content pane is emptied unless the camera flag is set, so onResume starts again
     * from the device list.
     */
    @Override
    public void onStop() {
        if (isRegist) {
            isRegist = false;
        }
        if (mSettingDeviceLinearLayout != null) {
            mSettingDeviceLinearLayout.setAddDevHandlerNull();
        }

        if (!SettingDeviceLinearLayout.isOpenCamera) {
            //清空Layout
            mSettingContentLayout.removeAllViews();
        }
        super.onStop();
    }

    @Override
    public void onDestroy() {

        mChannelListAdapter = null;

        super.onDestroy();
    }

    //报警信息更新，修改设备名称等信息
    public void progressReceive(Intent intent) {

        // Public hook for updates about alarms and devices. Only the section in currIndex is
        // refreshed, and only when its view isShown, so hidden sections pick up changes on their
        // next show. For the alarm section the extras must carry dvrId; without extras nothing
        // happens.
        switch (currIndex) {

            case R.drawable.setting_devicemanage:
                if (mDevsListView != null && mDevsListView.isShown()) {
                    mDeviceDataAdapter.notifyDataSetChanged();
                }
                break;
            case R.drawable.setting_myfavorites:
                if (mFavoriteListView != null && mFavoriteListView.isShown()) {
                    // The favorites adapter is refilled with a new group list from the database
                    // rather than rebuilt, so the list keeps its adapter.
                    List<GroupInfo> groups = mDBhelper.loadAllChannelInFavorite(mDevicesManager.getAllDevices());
                    mChannelListAdapter.setmListGroups(groups);
                    mChannelListAdapter.notifyDataSetChanged();
                }
                break;
            case R.drawable.menu_alarm:
                //报警信息
                if (mAlarmManagerLayout != null && mAlarmManagerLayout.isShown()) {
                    //几个图标，哪个有报警信息
                    if (intent != null && intent.getExtras() != null) {
                        mAlarmManagerLayout.refreshDevicesData(intent.getExtras().getInt("dvrId"));
                    }
                }
                break;
            case R.drawable.menu_settting:
                //设置
                if (mConfSelDeviceLayout != null && mConfSelDeviceLayout.isShown()) {
                    mSettingItemInfoAdapter.notifyDataSetChanged();
                    mConfSelDeviceLayout.changeState();
                }
                break;

            default:
                break;
        }
    }

    /**
     * Forwards the intent only while the alarm menu is the current section. The alarm manager view
     * does not need to be on screen.
     */
    public void progressReceiveInAlarmManagerLayout(Intent intent) {

        if (currIndex == R.drawable.menu_alarm) {
            if (mAlarmManagerLayout != null) {
                mAlarmManagerLayout.progressReceive(intent);
            }
        }
    }

    /**
     * Static handler that holds the fragment weakly, so queued messages do not keep a destroyed
     * fragment alive. A message arriving after the fragment is gone is dropped. The what code
     * selects a screen or action, and arg1, arg2, obj and the data bundle carry its parameters.
     */
    static class ProcessHandler extends Handler {

        WeakReference<SettingFragment> mWeakReference;

        public ProcessHandler(SettingFragment fragment) {
            mWeakReference = new WeakReference<SettingFragment>(fragment);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {

            SettingFragment host = mWeakReference.get();
            if (host == null) {
                return;
            }

            // Every message except the copy messages (911, 912) overwrites mCurrLayoutIndex with
            // its what code before dispatch. This includes clear-complete (0), status reports
            // (1110) and messages that return early on a missing name. Back navigation and
            // copy-result handling
            // compare this field against screen codes such as 910, 913, 914, 915, 920 to 924, so
            // it holds the last message code, not necessarily the screen on display.
            if (msg.what != 911 && msg.what != 912) {
                host.mCurrLayoutIndex = msg.what;
            }

            switch (msg.what) {
                // Queued by progressDialogOperation after clearing. It needs mProgressDialog from
                // onResume and redraws the alarm list if that is the current section.
                case 0://清空报警信息完成

                    if (host.mProgressDialog.isShowing()) {
                        host.mProgressDialog.dismiss();
                    }
                    host.refreshAlarmIcon();

                    break;

                case 904://关于

                    host.showAboutView();
                    host.mSettingItemInfoAdapter.setmSelectedTag(R.string.title_about);
                    host.mSettingItemInfoAdapter.notifyDataSetChanged();

                    break;

                case 136: {//修改密码

                    // The new password arrives under passwd. A null or empty value is ignored, and
                    // the edit layout receives the value for both of its password arguments.
                    String name = msg.getData().getString("passwd");
                    if (name == null || name.equals("")) {
                        return;
                    }
                    host.changePasswordInConfUserEditLayout(name);
                    break;
                }

                case 502: {//确认清空报警信息

                    // Clearing runs first, then the local broadcast tells other receivers to
                    // reload alarm messages. Message 0, queued inside progressDialogOperation, is
                    // handled only after this branch returns.
                    host.progressDialogOperation(msg.arg1);

                    Intent intent = new Intent(); // 定义Intent
                    intent.setAction("com.dallatia.intent.action.REFRESH_ALARM_MSG");
                    LocalBroadcastManager.getInstance(host.getActivity()).sendBroadcast(intent);
                    break;
                }

                case 1110://设备状态上报

                    // arg1 picks the query. The device-status-report value asks DevicesManager for
                    // one channel's status, and any other value asks for all channels; arg2 is
                    // passed to either call.
                    if (msg.arg1 == PlayInfo.MsgDevStatReport.getValue()) {
                        host.mDevicesManager.getOneChannelStatus(msg.arg2);
                    } else {
                        host.mDevicesManager.getChanneslStatus(msg.arg2);
                    }

                    break;

                case 907:

                    // Returns to device selection, which also clears mCurrDevName.
                    host.showConfSelDeviceLayout();
                    break;

                case 908: {

                    // From here through 924, device screens read the name under devicename. A null
                    // or empty name ends handling without changing the screen.
                    String devName = msg.getData().getString("devicename");
                    if (devName == null || devName.equals("")) {
                        return;
                    }
                    host.showConfigurationLayout(devName);
                    break;
                }

                case 909: {

                    String devName = msg.getData().getString("devicename");
                    if (devName == null || devName.equals("")) {
                        return;
                    }
                    host.showConfInfoLayout(devName);
                    break;
                }

                case 910: {

                    String devName = msg.getData().getString("devicename");
                    if (devName == null || devName.equals("")) {
                        return;
                    }
                    host.showConfLiveLayout(devName);
                    break;
                }

                case 919: {

                    String devName = msg.getData().getString("devicename");
                    if (devName == null || devName.equals("")) {
                        return;
                    }
                    host.showConfNVRLiveLayout(devName);
                    break;
                }

                case 911: {

                    // Opens the copy screen. arg1 and arg2 become its index and count, the flag
                    // entry in the data bundle names the source setting by its title string id,
                    // and obj is the list of selected channels.
                    int flag = msg.getData().getInt("flag");
                    host.showConfCopyChannelLayout(msg.arg1, msg.arg2, flag, (ArrayList<Integer>) msg.obj);
                    break;
                }

                case 912: {

                    // Copy result: arg1 is the index, arg2 the source flag and obj the channel
                    // list. The result goes back to the screen named by mCurrLayoutIndex.
                    host.progressConfCopyChannelLayoutResult(msg.arg1, msg.arg2, (ArrayList<Integer>) msg.obj);
                    break;
                }

                case 913: {

                    String devName = msg.getData().getString("devicename");
                    if (devName == null || devName.equals("")) {
                        return;
                    }
                    host.showConfSubStreamLayout(devName);
                    break;
                }

                // 920 (main stream path) and 922 (sub stream path) both open the NVR stream screen
                // and differ only in the code kept in mCurrLayoutIndex. stream_type is saved so
                // the back button can reopen the screen from the copy screen with the same value.
                case 920:
                case 922: {

                    Bundle bundle = msg.getData();
                    String devName = bundle.getString("devicename");
                    if (devName == null || devName.equals("")) {
                        return;
                    }
                    host.mCurrStreamType = bundle.getInt("stream_type");
                    host.showConfNVRStreamLayout(devName, host.mCurrStreamType);
                    break;
                }

                // Same as the NVR case for the IPC stream screen: 921 on the main stream path and
                // 923 on the sub stream path.
                case 921:
                case 923: {

                    Bundle bundle = msg.getData();
                    String devName = bundle.getString("devicename");
                    if (devName == null || devName.equals("")) {
                        return;
                    }
                    host.mCurrStreamType = bundle.getInt("stream_type");
                    host.showConfIPCStreamLayout(devName, host.mCurrStreamType);
                    break;
                }

                case 914: {

                    String devName = msg.getData().getString("devicename");
                    if (devName == null || devName.equals("")) {
                        return;
                    }
                    host.showConfMainStreamLayout(devName);
                    break;
                }

                case 915: {

                    String devName = msg.getData().getString("devicename");
                    if (devName == null || devName.equals("")) {
                        return;
                    }
                    host.showConfScheduleLayout(devName);
                    break;
                }

                case 924: {

                    String devName = msg.getData().getString("devicename");
                    if (devName == null || devName.equals("")) {
                        return;
                    }
                    host.showConfScheduleHalfHourLayout(devName);
                    break;
                }

                case 916: {

                    String devName = msg.getData().getString("devicename");
                    if (devName == null || devName.equals("")) {
                        return;
                    }
                    host.showConfNetworkLayout(devName);
                    break;
                }

                case 917: {

                    String devName = msg.getData().getString("devicename");
                    if (devName == null || devName.equals("")) {
                        return;
                    }
                    // arg1 above zero selects the editable user list. The value is kept so that
                    // going back from user editing returns to the same kind of list.
                    host.mIsAdmin = msg.arg1;
                    if (host.mIsAdmin > 0) {
                        host.showConfUserLayout(devName);
                    } else {
                        host.showConfUserBrowseLayout(devName);
                    }
                    break;
                }

                case 918: {

                    Bundle bundle = msg.getData();
                    if (bundle == null) {
                        return;
                    }
                    // The bundle must hold position and user_list, which showConfUserEditLayout
                    // reads.
                    host.showConfUserEditLayout(bundle);
                    break;
                }

                default:
                    break;
            }

        }
    }

    /**
     * Redraws the alarm list only when the alarm menu is current and its adapter exists. It is
     * called on the clear path, from progressDialogOperation and again for message 0.
     */
    public void refreshAlarmIcon() {
        if (currIndex == R.drawable.menu_alarm) {
            if (mAlarmMsgAdapter != null) {
                mAlarmMsgAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Entry to device configuration. mCurrDevName is cleared because no device is chosen yet. The
     * layout's onResume runs before it is attached, and showConfigurationLayout later calls its
     * onStop.
     */
    private void showConfSelDeviceLayout() {

        mCurrDevName = "";

        if (mSettingDeviceLinearLayout != null)
            mSettingDeviceLinearLayout.setAddDevHandlerNull();

        //设置标题
        mSettingHeadbar.setHeadTitle(R.string.title_config_device);

        //清空
        mSettingContentLayout.removeAllViews();

        if (mConfSelDeviceLayout != null && mConfSelDeviceLayout.getParent() != null) {
            ((ViewGroup) mConfSelDeviceLayout.getParent()).removeAllViews();
        }

        if (mConfSelDeviceLayout == null || mConfSelDeviceLayout.getParent() != null) {
            mConfSelDeviceLayout = new ConfSelDeviceLayout(getActivity(), mHandler);
        }

        mConfSelDeviceLayout.onResume();

        mSettingContentLayout.addView(mConfSelDeviceLayout);
    }

    private void showConfigurationLayout(String devName) {

        // The name is kept here so that back presses from any sub-screen can rebuild this menu.
        mCurrDevName = devName;

        if (mSettingDeviceLinearLayout != null)
            mSettingDeviceLinearLayout.setAddDevHandlerNull();

        if (mConfSelDeviceLayout != null) {
            // The device-selection layout is stopped when its per-device menu replaces it.
            mConfSelDeviceLayout.onStop();
        }

        //设置标题
        mSettingHeadbar.setHeadTitle(R.string.title_config_view);

        //清空
        mSettingContentLayout.removeAllViews();

        if (mConfigurationLayout != null && mConfigurationLayout.getParent() != null) {
            ((ViewGroup) mConfigurationLayout.getParent()).removeAllViews();
        }

        if (mConfigurationLayout == null || mConfigurationLayout.getParent() != null) {
            mConfigurationLayout = new ConfigurationLayout(getActivity(), mHandler);
        }

        Bundle bundle = new Bundle();
        bundle.putString("devicename", devName);
        // The name reaches the layout in a bundle under devicename, the same key the handler
        // reads.
        mConfigurationLayout.onResume(bundle);

        mSettingContentLayout.addView(mConfigurationLayout);

    }

    private void showConfInfoLayout(String devName) {

        // Records the device so the back button returns to its configuration menu.
        mCurrDevName = devName;

        //设置标题
        mSettingHeadbar.setHeadTitle(R.string.lable_system_info);

        //清空
        mSettingContentLayout.removeAllViews();


        if (mConfInfoLayout != null && mConfInfoLayout.getParent() != null) {
            ((ViewGroup) mConfInfoLayout.getParent()).removeAllViews();
        }

        if (mConfInfoLayout == null || mConfInfoLayout.getParent() != null) {
            mConfInfoLayout = new ConfInfoLayout(getActivity(), mHandler);
        }

        Bundle bundle = new Bundle();
        bundle.putString("devicename", devName);
        mConfInfoLayout.onResume(bundle);

        mSettingContentLayout.addView(mConfInfoLayout);

    }

    private void showConfLiveLayout(String devName) {

        mCurrDevName = devName;

        //设置标题
        mSettingHeadbar.setHeadTitle(R.string.lable_preview_set);

        //清空
        mSettingContentLayout.removeAllViews();

        if (mConfLiveLayout != null && mConfLiveLayout.getParent() != null) {
            ((ViewGroup) mConfLiveLayout.getParent()).removeAllViews();
        }

        if (mConfLiveLayout == null || mConfLiveLayout.getParent() != null) {
            mConfLiveLayout = new ConfLiveLayout(getActivity(), mHandler);
        }

        // Takes the name directly, unlike the layouts that receive a bundle.
        mConfLiveLayout.onResume(devName);

        mSettingContentLayout.addView(mConfLiveLayout);

    }

    private void showConfNVRLiveLayout(String devName) {

        mCurrDevName = devName;

        //设置标题
        mSettingHeadbar.setHeadTitle(R.string.lable_preview_set);

        //清空
        mSettingContentLayout.removeAllViews();

        if (mConfNVRLiveLayout != null && mConfNVRLiveLayout.getParent() != null) {
            ((ViewGroup) mConfNVRLiveLayout.getParent()).removeAllViews();
        }

        if (mConfNVRLiveLayout == null || mConfNVRLiveLayout.getParent() != null) {
            mConfNVRLiveLayout = new ConfNVRLiveLayout(getActivity(), mHandler);
        }

        Bundle bundle = new Bundle();
        bundle.putString("devicename", devName);
        mConfNVRLiveLayout.onResume(bundle);

        mSettingContentLayout.addView(mConfNVRLiveLayout);

    }

    /**
     * Parameters go straight to the copy layout's onResume. The copy title then makes the action
     * button call doCopyAction and the back button read getmFlag.
     */
    private void showConfCopyChannelLayout(int index, int count, int flag, ArrayList<Integer> selChannelsArray) {

        //设置标题
        mSettingHeadbar.setHeadTitle(R.string.menu_copy_title);

        //清空
        mSettingContentLayout.removeAllViews();

        if (mConfCopyChannelLayout != null && mConfCopyChannelLayout.getParent() != null) {
            ((ViewGroup) mConfCopyChannelLayout.getParent()).removeAllViews();
        }

        if (mConfCopyChannelLayout == null || mConfCopyChannelLayout.getParent() != null) {
            mConfCopyChannelLayout = new ConfCopyChannelLayout(getActivity(), mHandler);
        }

        mConfCopyChannelLayout.onResume(index, count, flag, selChannelsArray);

        mSettingContentLayout.addView(mConfCopyChannelLayout);

    }


    /**
     * Returns to the screen that opened the copy screen without rebuilding it. flag picks the kind
     * of setting and mCurrLayoutIndex the exact layout; the cached instance receives setResult and
     * is reattached. If that instance is null or the index matches no branch, nothing changes and
     * the copy screen stays. Example: flag lable_record_schedule with index 924 goes to the
     * half-hour schedule layout.
     */
    private void progressConfCopyChannelLayoutResult(int index, int flag, ArrayList<Integer> selChannelsArray) {

        if (flag == R.string.lable_preview_set) {//预览设置
            if (mCurrLayoutIndex == 910) {

                if (mConfLiveLayout == null) {
                    return;
                }

                //设置标题
                mSettingHeadbar.setHeadTitle(R.string.lable_preview_set);

                //清空
                mSettingContentLayout.removeAllViews();

                mConfLiveLayout.setResult(index, selChannelsArray);

                if (mConfLiveLayout.getParent() != null) {
                    ((ViewGroup) mConfLiveLayout.getParent()).removeAllViews();
                }

                mSettingContentLayout.addView(mConfLiveLayout);

            } else if (mCurrLayoutIndex == 919) {
                if (mConfNVRLiveLayout == null) {
                    return;
                }

                //设置标题
                mSettingHeadbar.setHeadTitle(R.string.lable_preview_set);

                //清空
                mSettingContentLayout.removeAllViews();

                mConfNVRLiveLayout.setResult(index, selChannelsArray);

                if (mConfNVRLiveLayout.getParent() != null) {
                    ((ViewGroup) mConfNVRLiveLayout.getParent()).removeAllViews();
                }

                mSettingContentLayout.addView(mConfNVRLiveLayout);
            }

        } else if (flag == R.string.lable_sub_stream) {//子码流

            if (mCurrLayoutIndex == 913) {

                if (mConfSubStreamLayout == null) {
                    return;
                }

                //设置标题
                mSettingHeadbar.setHeadTitle(R.string.lable_sub_stream);
                //清空
                mSettingContentLayout.removeAllViews();
                mConfSubStreamLayout.setResult(index, selChannelsArray);

                if (mConfSubStreamLayout.getParent() != null) {
                    ((ViewGroup) mConfSubStreamLayout.getParent()).removeAllViews();
                }

                mSettingContentLayout.addView(mConfSubStreamLayout);

            } else if (mCurrLayoutIndex == 922) {
                if (mConfNVRStreamLayout == null) {
                    return;
                }

                //设置标题
                mSettingHeadbar.setHeadTitle(R.string.lable_sub_stream);
                //清空
                mSettingContentLayout.removeAllViews();
                mConfNVRStreamLayout.setResult(index, selChannelsArray);
                if (mConfNVRStreamLayout.getParent() != null) {
                    ((ViewGroup) mConfNVRStreamLayout.getParent()).removeAllViews();
                }
                mSettingContentLayout.addView(mConfNVRStreamLayout);
            }

        } else if (flag == R.string.lable_main_stream) {//主码流

            if (mCurrLayoutIndex == 914) {

                if (mConfMainStreamLayout == null) {
                    return;
                }

                //设置标题
                mSettingHeadbar.setHeadTitle(R.string.lable_main_stream);
                //清空
                mSettingContentLayout.removeAllViews();
                mConfMainStreamLayout.setResult(index, selChannelsArray);

                if (mConfMainStreamLayout.getParent() != null) {
                    ((ViewGroup) mConfMainStreamLayout.getParent()).removeAllViews();
                }

                mSettingContentLayout.addView(mConfMainStreamLayout);

            } else if (mCurrLayoutIndex == 920) {
                if (mConfNVRStreamLayout == null) {
                    return;
                }

                //设置标题
                mSettingHeadbar.setHeadTitle(R.string.lable_sub_stream);
                //清空
                mSettingContentLayout.removeAllViews();
                mConfNVRStreamLayout.setResult(index, selChannelsArray);
                if (mConfNVRStreamLayout.getParent() != null) {
                    ((ViewGroup) mConfNVRStreamLayout.getParent()).removeAllViews();
                }
                mSettingContentLayout.addView(mConfNVRStreamLayout);
            }

        } else if (flag == R.string.lable_record_schedule) {//录像计划

            if (mCurrLayoutIndex == 915) {

                if (mConfScheduleLayout == null) {
                    return;
                }

                //设置标题
                mSettingHeadbar.setHeadTitle(R.string.lable_record_schedule);

                //清空
                mSettingContentLayout.removeAllViews();

                mConfScheduleLayout.setResult(index, selChannelsArray);

                if (mConfScheduleLayout.getParent() != null) {
                    ((ViewGroup) mConfScheduleLayout.getParent()).removeAllViews();
                }

                mSettingContentLayout.addView(mConfScheduleLayout);

            } else if (mCurrLayoutIndex == 924) {

                if (mConfScheduleHalfHourLayout == null) {
                    return;
                }

                //设置标题
                mSettingHeadbar.setHeadTitle(R.string.lable_record_schedule);

                //清空
                mSettingContentLayout.removeAllViews();

                mConfScheduleHalfHourLayout.setResult(index, selChannelsArray);

                if (mConfScheduleHalfHourLayout.getParent() != null) {
                    ((ViewGroup) mConfScheduleHalfHourLayout.getParent()).removeAllViews();
                }

                mSettingContentLayout.addView(mConfScheduleHalfHourLayout);
            }

        }
    }

    private void showConfSubStreamLayout(String devName) {

        //设置标题
        mSettingHeadbar.setHeadTitle(R.string.lable_sub_stream);
        //清空
        mSettingContentLayout.removeAllViews();

        if (mConfSubStreamLayout != null && mConfSubStreamLayout.getParent() != null) {
            ((ViewGroup) mConfSubStreamLayout.getParent()).removeAllViews();
        }

        if (mConfSubStreamLayout == null || mConfSubStreamLayout.getParent() != null) {
            mConfSubStreamLayout = new ConfSubStreamLayout(getActivity(), mHandler);
        }

        Bundle bundle = new Bundle();
        // The device must be known to DevicesManager under this name, because its LoginRsp is read
        // and passed along as a serializable extra. An unknown name makes getLoginRsp throw.
        EyeHomeDevice device = mDevicesManager.getEyeHomeDeviceByDevName(devName);
        bundle.putString("devicename", devName);
        bundle.putSerializable("LoginRsp", device.getLoginRsp());
        mConfSubStreamLayout.onResume(bundle);
        mSettingContentLayout.addView(mConfSubStreamLayout);
    }

    private void showConfNVRStreamLayout(String devName, int channel) {

        //设置标题
        mSettingHeadbar.setHeadTitle(R.string.lable_sub_stream);
        //清空
        mSettingContentLayout.removeAllViews();

        if (mConfNVRStreamLayout != null && mConfNVRStreamLayout.getParent() != null) {
            ((ViewGroup) mConfNVRStreamLayout.getParent()).removeAllViews();
        }

        if (mConfNVRStreamLayout == null || mConfNVRStreamLayout.getParent() != null) {
            mConfNVRStreamLayout = new ConfNVRStreamLayout(getActivity(), mHandler);
        }

        Bundle bundle = new Bundle();
        bundle.putString("devicename", devName);
        // The second argument is stored under stream_type. Callers pass the value kept in
        // mCurrStreamType.
        bundle.putInt("stream_type", channel);
        mConfNVRStreamLayout.onResume(bundle);

        mSettingContentLayout.addView(mConfNVRStreamLayout);

    }

    private void showConfIPCStreamLayout(String devName, int channel) {

        //设置标题
        mSettingHeadbar.setHeadTitle(R.string.lable_sub_stream);
        //清空
        mSettingContentLayout.removeAllViews();

        if (mConfIPCStreamLayout != null && mConfIPCStreamLayout.getParent() != null) {
            ((ViewGroup) mConfIPCStreamLayout.getParent()).removeAllViews();
        }

        if (mConfIPCStreamLayout == null || mConfIPCStreamLayout.getParent() != null) {
            mConfIPCStreamLayout = new ConfIPCStreamLayout(getActivity(), mHandler);
        }

        Bundle bundle = new Bundle();
        bundle.putString("devicename", devName);
        // Same stream_type handling as the NVR stream screen. Callers pass mCurrStreamType here
        // too.
        bundle.putInt("stream_type", channel);
        mConfIPCStreamLayout.onResume(bundle);

        mSettingContentLayout.addView(mConfIPCStreamLayout);
    }

    private void showConfMainStreamLayout(String devName) {

        //设置标题
        mSettingHeadbar.setHeadTitle(R.string.lable_main_stream);
        //清空
        mSettingContentLayout.removeAllViews();

        if (mConfMainStreamLayout != null && mConfMainStreamLayout.getParent() != null) {
            ((ViewGroup) mConfMainStreamLayout.getParent()).removeAllViews();
        }

        if (mConfMainStreamLayout == null || mConfMainStreamLayout.getParent() != null) {
            mConfMainStreamLayout = new ConfMainStreamLayout(getActivity(), mHandler);
        }

        Bundle bundle = new Bundle();
        // Like the sub stream screen, this needs a device registered under devName so that its
        // LoginRsp can be passed along.
        EyeHomeDevice device = mDevicesManager.getEyeHomeDeviceByDevName(devName);
        bundle.putString("devicename", devName);
        bundle.putSerializable("LoginRsp", device.getLoginRsp());
        mConfMainStreamLayout.onResume(bundle);

        mSettingContentLayout.addView(mConfMainStreamLayout);

    }

    private void showConfScheduleLayout(String devName) {

        //设置标题
        mSettingHeadbar.setHeadTitle(R.string.lable_record_schedule);
        //清空
        mSettingContentLayout.removeAllViews();

        if (mConfScheduleLayout != null && mConfScheduleLayout.getParent() != null) {
            ((ViewGroup) mConfScheduleLayout.getParent()).removeAllViews();
        }

        if (mConfScheduleLayout == null || mConfScheduleLayout.getParent() != null) {
            mConfScheduleLayout = new ConfScheduleLayout(getActivity(), mHandler);
        }

        Bundle bundle = new Bundle();
        bundle.putString("devicename", devName);
        mConfScheduleLayout.onResume(bundle);

        mSettingContentLayout.addView(mConfScheduleLayout);

    }


    private void showConfScheduleHalfHourLayout(String devName) {

        //设置标题
        mSettingHeadbar.setHeadTitle(R.string.lable_record_schedule);
        //清空
        mSettingContentLayout.removeAllViews();

        if (mConfScheduleHalfHourLayout != null && mConfScheduleHalfHourLayout.getParent() != null) {
            ((ViewGroup) mConfScheduleHalfHourLayout.getParent()).removeAllViews();
        }

        if (mConfScheduleHalfHourLayout == null || mConfScheduleHalfHourLayout.getParent() != null) {
            mConfScheduleHalfHourLayout = new ConfScheduleHalfHourLayout(getActivity(), mHandler);
        }

        Bundle bundle = new Bundle();
        bundle.putString("devicename", devName);
        mConfScheduleHalfHourLayout.onResume(bundle);

        mSettingContentLayout.addView(mConfScheduleHalfHourLayout);
    }

    private void showConfNetworkLayout(String devName) {

        //设置标题
        mSettingHeadbar.setHeadTitle(R.string.lable_network);
        //清空
        mSettingContentLayout.removeAllViews();

        if (mConfNetworkLayout != null && mConfNetworkLayout.getParent() != null) {
            ((ViewGroup) mConfNetworkLayout.getParent()).removeAllViews();
        }

        if (mConfNetworkLayout == null || mConfNetworkLayout.getParent() != null) {
            mConfNetworkLayout = new ConfNetworkLayout(getActivity(), mHandler);
        }

        Bundle bundle = new Bundle();
        bundle.putString("devicename", devName);
        mConfNetworkLayout.onResume(bundle);

        mSettingContentLayout.addView(mConfNetworkLayout);
    }

    private void showConfUserLayout(String devName) {

        //设置标题
        mSettingHeadbar.setHeadTitle(R.string.lable_users);
        //清空
        mSettingContentLayout.removeAllViews();

        if (mConfUserLayout != null && mConfUserLayout.getParent() != null) {
            ((ViewGroup) mConfUserLayout.getParent()).removeAllViews();
        }

        if (mConfUserLayout == null || mConfUserLayout.getParent() != null) {
            mConfUserLayout = new ConfUserLayout(getActivity(), mHandler);
        }

        // Shown for message 917 when mIsAdmin is above zero, and on back from user editing in the
        // same case.
        mConfUserLayout.onResume(devName);

        mSettingContentLayout.addView(mConfUserLayout);
    }

    private void showConfUserBrowseLayout(String devName) {

        //设置标题
        mSettingHeadbar.setHeadTitle(R.string.lable_users);
        //清空
        mSettingContentLayout.removeAllViews();

        if (mConfUserBrowseLayout != null && mConfUserBrowseLayout.getParent() != null) {
            ((ViewGroup) mConfUserBrowseLayout.getParent()).removeAllViews();
        }

        if (mConfUserBrowseLayout == null || mConfUserBrowseLayout.getParent() != null) {
            mConfUserBrowseLayout = new ConfUserBrowseLayout(getActivity(), mHandler);
        }

        // Shown instead of ConfUserLayout when mIsAdmin is zero or below.
        mConfUserBrowseLayout.onResume(devName);

        mSettingContentLayout.addView(mConfUserBrowseLayout);

    }

    @SuppressWarnings("unchecked")
    private void showConfUserEditLayout(Bundle bundle) {

        // position defaults to 0 when absent. user_list must be present and position within its
        // size, or the name lookup throws. The user name bytes are decoded to UTF-8 for the header
        // title, and the same bundle goes to the layout's onResume.
        int position = bundle.getInt("position");
        ArrayList<ConfUserData> users = (ArrayList<ConfUserData>) bundle.getSerializable("user_list");

        String userName = AppUtil.byteToUTF8Str(users.get(position).getUserName());
        //设置标题
        mSettingHeadbar.setHeadTitle(R.string.conf_menu_user_edit, userName);
        //清空
        mSettingContentLayout.removeAllViews();

        if (mConfUserEditLayout != null && mConfUserEditLayout.getParent() != null) {
            ((ViewGroup) mConfUserEditLayout.getParent()).removeAllViews();
        }

        if (mConfUserEditLayout == null || mConfUserEditLayout.getParent() != null) {
            mConfUserEditLayout = new ConfUserEditLayout(getActivity(), mHandler);
        }

        mConfUserEditLayout.onResume(bundle);

        mSettingContentLayout.addView(mConfUserEditLayout);

    }

    private void changePasswordInConfUserEditLayout(String passwd) {

        // Ignored when the edit layout has never been built. The same string fills both password
        // arguments of changePassword.
        if (mConfUserEditLayout != null) {
            mConfUserEditLayout.changePassword(passwd, passwd);
        }
    }
}
