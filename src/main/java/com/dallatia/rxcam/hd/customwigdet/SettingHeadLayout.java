/*
 * Provides a header bar for the settings screens: it inflates a layout holding a back button, a
 * title and an action button, and exposes all three as public fields. setHeadTitle uses a string
 * resource id both as the title text and as the key that decides which buttons are visible and
 * which icon they show. The last id passed is kept for getHeadTitleId. Callers may also change the
 * public buttons directly, for example to attach click listeners.
 */
package com.dallatia.rxcam.hd.customwigdet;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gc.materialdesign.views.ButtonIcon;
import com.dallatia.rxcam.R;

public class SettingHeadLayout extends RelativeLayout {
    /**
     * Assigned once in the constructor. They are public, so callers attach click handlers to them
     * directly.
     */
    public ButtonIcon gobackDeviceBtn;
    public TextView settingHeadTitle;
    public ButtonIcon actionBtn;

    /**
     * Holds whatever id was last passed to either setHeadTitle, even one that matched no case. It
     * is 0 until the first call.
     */
    private int titleId;

    /**
     * Delegates with null attributes, so code-created and XML-inflated headers share one setup
     * path.
     */
    public SettingHeadLayout(Context context) {
        this(context, null);
    }

    public SettingHeadLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Passing this as the root with attachToRoot true makes the inflated children children of
        // this RelativeLayout. The findViewById calls that follow depend on that.
        LayoutInflater.from(context).inflate(R.layout.setting_head_bar, this, true);

        gobackDeviceBtn = (ButtonIcon)findViewById(R.id.goback_device_btn);
        actionBtn = (ButtonIcon)findViewById(R.id.action_btn);
        settingHeadTitle = (TextView)findViewById(R.id.setting_head_title);

    }

    /**
     * 设置head显示的title和对应的按钮图标
     */
    public void setHeadTitle(int titleId) {
        // Stored before the switch, so an id that matches no case is still reported by
        // getHeadTitleId even though the view stays as it was.
        this.titleId = titleId;

        switch (titleId) {
            case R.string.label_local_config:
                settingHeadTitle.setText(R.string.label_local_config);
                gobackDeviceBtn.setVisibility(View.GONE);
                actionBtn.setVisibility(View.GONE);
                break;
            case R.string.title_menu_device:
                settingHeadTitle.setText(R.string.title_menu_device);
                gobackDeviceBtn.setVisibility(View.GONE);
                actionBtn.setVisibility(View.VISIBLE);
                // Only some cases set an icon, and none clears one. A case that shows a button
                // without setting its icon keeps the icon from an earlier call. Example: after
                // title_menu_alarm the action button shows alarm_setting, and a following
                // menu_copy_title call shows it again with that same icon.
                actionBtn.getIcon().setImageResource(R.drawable.adddev);

                break;
            case R.string.title_config_device:
                settingHeadTitle.setText(R.string.title_config_device);
                gobackDeviceBtn.setVisibility(View.GONE);
                actionBtn.setVisibility(View.GONE);
                break;
            case R.string.title_menu_alarm:
                settingHeadTitle.setText(R.string.title_menu_alarm);
                gobackDeviceBtn.setVisibility(View.GONE);
                actionBtn.setVisibility(View.VISIBLE);
                actionBtn.getIcon().setImageResource(R.drawable.alarm_setting);
                break;
            case R.string.title_menu_help:
                settingHeadTitle.setText(R.string.title_menu_help);
                gobackDeviceBtn.setVisibility(View.GONE);
                actionBtn.setVisibility(View.GONE);
                break;
            case R.string.title_config_new_devices:
                settingHeadTitle.setText(R.string.title_config_new_devices);
                gobackDeviceBtn.setVisibility(View.VISIBLE);
                actionBtn.setVisibility(View.VISIBLE);
                actionBtn.getIcon().setImageResource(R.drawable.save);
                // The back button gets its goback icon only here and in title_edit_device. Other
                // cases that make it visible rely on the layout's own icon or on an earlier call.
                gobackDeviceBtn.getIcon().setImageResource(R.drawable.goback);
                break;
            case R.string.title_config_view:
                settingHeadTitle.setText(R.string.title_config_view);
                gobackDeviceBtn.setVisibility(View.VISIBLE);
                actionBtn.setVisibility(View.GONE);
                break;
            case R.string.title_about:
                settingHeadTitle.setText(R.string.title_about);
                gobackDeviceBtn.setVisibility(View.GONE);
                actionBtn.setVisibility(View.GONE);
                break;
            case R.string.title_edit_device:
                settingHeadTitle.setText(R.string.title_edit_device);
                gobackDeviceBtn.setVisibility(View.VISIBLE);
                actionBtn.setVisibility(View.VISIBLE);
                actionBtn.getIcon().setImageResource(R.drawable.save);
                gobackDeviceBtn.getIcon().setImageResource(R.drawable.goback);
                break;
            case R.string.favorite_channel_video:
                settingHeadTitle.setText(R.string.favorite_channel_video);
                gobackDeviceBtn.setVisibility(View.VISIBLE);
                actionBtn.setVisibility(View.GONE);
                break;
            case R.string.title_favorites:
                settingHeadTitle.setText(R.string.title_favorites);
                gobackDeviceBtn.setVisibility(View.GONE);
                actionBtn.setVisibility(View.GONE);
                break;
            case R.string.lable_main_stream:
                settingHeadTitle.setText(R.string.lable_main_stream);
                gobackDeviceBtn.setVisibility(View.VISIBLE);
                actionBtn.setVisibility(View.GONE);
                break;
            case R.string.lable_preview_set:
                settingHeadTitle.setText(R.string.lable_preview_set);
                gobackDeviceBtn.setVisibility(View.VISIBLE);
                actionBtn.setVisibility(View.GONE);
                break;
            case R.string.lable_network:
                settingHeadTitle.setText(R.string.lable_network);
                gobackDeviceBtn.setVisibility(View.VISIBLE);
                actionBtn.setVisibility(View.GONE);
                break;
            case R.string.lable_record_schedule:
                settingHeadTitle.setText(R.string.lable_record_schedule);
                gobackDeviceBtn.setVisibility(View.VISIBLE);
                actionBtn.setVisibility(View.GONE);
                break;
            case R.string.lable_system_info:
                settingHeadTitle.setText(R.string.lable_system_info);
                gobackDeviceBtn.setVisibility(View.VISIBLE);
                actionBtn.setVisibility(View.GONE);
                break;
            case R.string.menu_copy_title:
                settingHeadTitle.setText(R.string.menu_copy_title);
                gobackDeviceBtn.setVisibility(View.VISIBLE);
                actionBtn.setVisibility(View.VISIBLE);
                // The only case where the action button is made visible without choosing its icon.
                break;

            case R.string.lable_sub_stream:
                settingHeadTitle.setText(R.string.lable_sub_stream);
                gobackDeviceBtn.setVisibility(View.VISIBLE);
                actionBtn.setVisibility(View.GONE);
                break;
            case R.string.lable_users:
                settingHeadTitle.setText(R.string.lable_users);
                gobackDeviceBtn.setVisibility(View.VISIBLE);
                actionBtn.setVisibility(View.GONE);
                break;
            case R.string.menu_alarm_title:
               	settingHeadTitle.setText(R.string.menu_alarm_title);
                gobackDeviceBtn.setVisibility(View.VISIBLE);
                actionBtn.setVisibility(View.GONE);
                break;
            // Unlisted ids change nothing, so the bar keeps the text and button visibility of the
            // previous call.
            default:
        }

    }

    /**
     * 设置自定义的标题文字
     */
    public void setHeadTitle(int titleId, String name) {
        this.titleId = titleId;
        switch (titleId) {
            case R.string.conf_menu_user_edit:
                settingHeadTitle.setText(name);
                gobackDeviceBtn.setVisibility(View.VISIBLE);
                actionBtn.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * 获取Head的当前标题
     */
    public int getHeadTitleId() {
        // Lets callers tell which header configuration is showing, such as when handling the
        // shared buttons. It returns 0 before any setHeadTitle call.
        return this.titleId;
    }
}
