/*
 * Lets the user view and edit a device's recording schedule: one channel and one week day at a
 * time, as 48 half-hour slots, where each slot stores an alarm, a motion and a normal flag packed
 * into three bits. Data is loaded and saved on worker threads through SCDevice, and each result
 * comes back to ProcessHandler as a message. The grid holds only one channel and day, so the shown
 * grid is written back into mConfScheduleDatas before every switch, save or copy. Copy requests
 * are sent to the handler given to the constructor, and the chosen targets come back through
 * setResult.
 */
package com.dallatia.rxcam.hd.activity;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.gc.materialdesign.views.ButtonIconText;
import com.dallatia.rxcam.R;
import com.dallatia.rxcam.cellview.HalfHourLayout;
import com.dallatia.rxcam.customwidget.ProgressDialog;
import com.dallatia.rxcam.db.DevicesManager;
import com.dallatia.rxcam.db.EyeHomeDevice;
import com.dallatia.rxcam.network.SCDevice;
import com.dallatia.rxcam.viewdata.ConfScheduleData;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ConfScheduleHalfHourLayout extends BaseLinearLayout {

	private static final String TAG = "ConfScheduleHalfHourLayout";

	/**
	 * Holds the Context given to the constructor; used for strings, adapters and toasts.
	 */
	private Context mContext;
	
	private ArrayList<ConfScheduleData> mConfScheduleDatas;
	
	private Spinner mScheduleChannelSpinner;
	
	private Spinner mScheduleWeekSpinner;
	
	private HalfHourLayout mChannelLayout;
	
	private Handler mHandler;
	
	private ButtonIconText mCopyWeekBtn;
	
	private ButtonIconText mCopyChannelBtn;
	
	private ButtonIconText mRefreshViewBtn;
	
	private ButtonIconText mSaveBtn;
	
	public SCDevice mScDevice;
	
	private EyeHomeDevice mCurrEyeHomeDevice;
	
	private DevicesManager mDevManager;
	
	private Handler mLocalHandler;
	
	protected ProgressDialog waitDialog;
	
	/**
	 * Last week days chosen for copying; sent back with the next copy request so the earlier
	 * choice stays selected, and cleared by refreshView.
	 */
	private ArrayList<Integer> mCopySelWeekList;
	
	private ArrayList<Integer> mCopySelChannelList;
	
	private List<String> mChannelsList = new ArrayList<String>();
	
	/**
	 * Set the first time the layout listener in refreshView runs, so that listener shows channel
	 * 0, day 0 only once.
	 */
	private boolean isInitConfScheduleInfo = false;
	// Channel and week day whose half hours the grid currently shows, or -1 when none.
	private int mShownChannelPos = -1;
	private int mShownWeekPos = -1;
	
	/**
	 * Inflates the layout into itself, then sets up the handler and device singletons before the
	 * views, because initView builds the channel spinner.
	 */
	public ConfScheduleHalfHourLayout(Context context, Handler handler) {
		super(context, null);
		LayoutInflater.from(context).inflate(R.layout.conf_halfhour_schedule, this, true);
		mContext = context;
		mHandler = handler;
		
		initDevice();
		initView();
	}
	
	
	/**
	 * A bundle holding "devicename" switches the current device and rebuilds the channel list.
	 * Without one, the previous device is kept, and the schedule is always reloaded.
	 */
	public void onResume(Bundle data) {
		if (data != null) {
			String eyeId = data.getString("devicename");
			if (eyeId != null) {
				mCurrEyeHomeDevice = mDevManager.getEyeHomeDeviceByDevName(eyeId);
				resetChannelSpinner();
			}
		}
		
		refreshView();
	}
	
	/**
	 * Builds labels from the channel-name string plus a 1-based index. For example, a device with
	 * 3 channels gives name1, name2 and name3. A null device or a channel count of zero gives an
	 * empty spinner.
	 */
	private void resetChannelSpinner() {
		mChannelsList.clear();
		if(mCurrEyeHomeDevice != null && mCurrEyeHomeDevice.getChannelNum() > 0) {
			String channelName = mContext.getString(R.string.conf_dev_channel_name_text);
			for(int i = 1; i <= mCurrEyeHomeDevice.getChannelNum(); i++) {
				mChannelsList.add(channelName + i);
			}
		}
		ArrayAdapter<String> channelAdapter = new ArrayAdapter<String>(mContext, R.layout.custom_spinner_item
				, mChannelsList.toArray(new String[mChannelsList.size()]));
		channelAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mScheduleChannelSpinner.setAdapter(channelAdapter);
	}
	
	/**
	 * The ProcessHandler made here is bound to the looper of the thread that builds the layout, so
	 * worker-thread results are handled on that thread.
	 */
	private void initDevice() {
		mLocalHandler = new ProcessHandler(this);
		
		if(mDevManager == null) {
			mDevManager = DevicesManager.getInstance(mContext);
		}
		if(mScDevice == null) {
			mScDevice = SCDevice.getInstance();
		}
	}
	
	/**
	 * All four buttons share one click listener, which tells them apart by view id.
	 */
	private void initView() {
		waitDialog = new ProgressDialog(mContext);
		waitDialog.setCancelable(true);
		
		mScheduleChannelSpinner = (Spinner)findViewById(R.id.schedule_channel_spinner);
		mScheduleWeekSpinner = (Spinner)findViewById(R.id.schedule_week_spinner);
		mChannelLayout = (HalfHourLayout)findViewById(R.id.channel_layout);
		mCopyWeekBtn = (ButtonIconText)findViewById(R.id.schedule_copy_week_btn);
		mCopyChannelBtn = (ButtonIconText)findViewById(R.id.schedule_copy_channel_btn);
		mRefreshViewBtn = (ButtonIconText)findViewById(R.id.schedule_ref_channels_info);
		mSaveBtn = (ButtonIconText)findViewById(R.id.schedule_save_channels_info);
		
		mCopyWeekBtn.setOnClickListener(mCopyOnClickListener);
		mCopyChannelBtn.setOnClickListener(mCopyOnClickListener);
		mRefreshViewBtn.setOnClickListener(mCopyOnClickListener);
		mSaveBtn.setOnClickListener(mCopyOnClickListener);
		
		// With no device the channel spinner starts empty. Spinner positions map directly to
		// indexes in mConfScheduleDatas.
		resetChannelSpinner();
        mScheduleChannelSpinner.setSelection(0);
        mScheduleChannelSpinner.setOnItemSelectedListener(onItemSelectedListener);
        
        ArrayAdapter<String> weekAdapter = new ArrayAdapter<String>(mContext, R.layout.custom_spinner_item
        		, getResources().getStringArray(R.array.schedule_week_arr_sel));
        weekAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mScheduleWeekSpinner.setAdapter(weekAdapter);
        mScheduleWeekSpinner.setSelection(0);
        mScheduleWeekSpinner.setOnItemSelectedListener(onItemSelectedListener);
	}
	
	/**
	 * Shared by both spinners and told apart by the parent's id.
	 */
	AdapterView.OnItemSelectedListener onItemSelectedListener = new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos,
				long arg3) {
			// Saves grid edits into the channel and day that were shown before the switch. A
			// position of -1 means the grid holds nothing to keep, for example just after a
			// reload.
			if (mConfScheduleDatas != null && mShownChannelPos >= 0 && mShownChannelPos < mConfScheduleDatas.size()) {
				packHalfHours(mConfScheduleDatas.get(mShownChannelPos), mShownWeekPos);
			}
			if (parent.getId() == R.id.schedule_channel_spinner) {
				resetConfScheduleInfo(pos, 0);
				// A new channel always opens on day 0. If the week spinner was on another day,
				// this fires the week branch as well, which packs channel pos and day 0 back
				// unchanged before showing them again.
				mScheduleWeekSpinner.setSelection(0);
			} else if(parent.getId() == R.id.schedule_week_spinner) {
				resetConfScheduleInfo(mScheduleChannelSpinner.getSelectedItemPosition(), pos);
			}	
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
			
		}
	};
	
	View.OnClickListener mCopyOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.schedule_copy_week_btn) {
				doCopyWeek();
			} else if (v.getId() == R.id.schedule_copy_channel_btn) {
				doCopyChannels();
			} else if (v.getId() == R.id.schedule_ref_channels_info) {
				refreshView();
			} else if (v.getId() == R.id.schedule_save_channels_info) {
				doSave();
			}
		}
	};
	
	/**
	 * Shows a toast and stops when the device is missing, logged out or has no channels. Otherwise
	 * it sends message 911 with arg1 = 1 (week copy) and the previous week selection.
	 */
	private void doCopyWeek() {
		if(mCurrEyeHomeDevice == null || !mCurrEyeHomeDevice.isLogined() || mCurrEyeHomeDevice.getChannelNum() <= 0) {
    		showToast(mContext, R.string.save_network_data_successful);
    		return;
    	}
		
		if (mHandler != null) {
	    	Message msg = mHandler.obtainMessage();
			msg.what = 911;
			msg.arg1 = 1;
			msg.arg2 = 0;
			msg.obj = mCopySelWeekList;
			
			Bundle data = new Bundle();
			data.putInt("flag", R.string.lable_record_schedule);
			msg.setData(data);
			
			mHandler.sendMessage(msg);
	    }
	}
	
	/**
	 * Same request as doCopyWeek, but arg1 = 0 marks a channel copy and arg2 carries the channel
	 * count so the receiver knows how many channels to offer.
	 */
	private void doCopyChannels() {
		if(mCurrEyeHomeDevice == null || !mCurrEyeHomeDevice.isLogined() || mCurrEyeHomeDevice.getChannelNum() <= 0) {
    		showToast(mContext, R.string.connect_fail);
    		return;
    	}
		
		if (mHandler != null) {
	    	Message msg = mHandler.obtainMessage();
			msg.what = 911;
			msg.arg1 = 0;
			msg.arg2 = mCurrEyeHomeDevice.getChannelNum();
			msg.obj = mCopySelChannelList;
			
			Bundle data = new Bundle();
			data.putInt("flag", R.string.lable_record_schedule);
			msg.setData(data);
			
			mHandler.sendMessage(msg);
	    }
	}
	
	
	/**
	 * Packs the grid first so the edits on screen are saved too. Then the whole list, with every
	 * channel, is sent on a worker thread, and its result returns as message 1111.
	 */
	private void doSave() {
		if (mCurrEyeHomeDevice == null || !mCurrEyeHomeDevice.isLogined()) {
    		showToast(mContext, R.string.connect_fail);
    		return;
    	}
		if (mConfScheduleDatas == null) {
			showToast(mContext, R.string.msg_refresh_failed);
			return;
		}
		
		int selChannelPos = mScheduleChannelSpinner.getSelectedItemPosition();
		packHalfHours(mConfScheduleDatas.get(selChannelPos), mScheduleWeekSpinner.getSelectedItemPosition());
		
		waitDialog.show();
		
		new Thread() {

			public void run() {
				int result = mScDevice.setScheduleParameter(mCurrEyeHomeDevice.getDvrId(), mConfScheduleDatas);
				mLocalHandler.sendMessage(mLocalHandler.obtainMessage(1111, result, 0));
			};
			
		}.start();
		
	}
	
	/**
	 * Writes the grid on screen into the given channel's half hours of week day selWeekPos.
	 */
	private void packHalfHours(ConfScheduleData channelSchedules, int selWeekPos) {
		// The grid arrays hold ASCII '0'/'1' characters, not numbers, so three of them form a
		// binary string.
		byte[] normalHours = mChannelLayout.getMainView().getNormalHourBytes();
		byte[] motionHours = mChannelLayout.getMainView().getMotionHourBytes();
		byte[] alarmHours = mChannelLayout.getMainView().getAlarmHourBytes();
		
		byte[][] weeksConfSchedules = channelSchedules.getHalfHour();
		
		byte[] bytes;
		String binaryString;
		// Pack the alarm/motion/normal flags of each half hour into a 3-bit value
		for(int i = 0; i < 48; i++) {
			bytes = new byte[3];
			bytes[2] = normalHours[i];
			bytes[1] = motionHours[i];
			bytes[0] = alarmHours[i];
			
			binaryString = new String(bytes);
			// Alarm is the high bit and normal the low bit. For example, alarm '1', motion '0',
			// normal '1' gives "101", so 5 is stored in the slot.
			int unsignedByte = Integer.valueOf(binaryString, 2);
			
			weeksConfSchedules[selWeekPos][i] = (byte)unsignedByte;
		}
	}
	
	/**
	 * When the device is not logged in, it only shows a toast and keeps the old data. Otherwise it
	 * reloads on a worker thread and posts message 1107 with 1 for success or 0 for failure.
	 */
	private void refreshView() {
		if (mCurrEyeHomeDevice == null || !mCurrEyeHomeDevice.isLogined()) {
    		showToast(mContext, R.string.connect_fail);
    	} else {
			waitDialog.show();
			new Thread() {

				public void run() {
					int result = initConfScheduleData();
					mLocalHandler.sendMessage(mLocalHandler.obtainMessage(1107 , result, 0));
				};
				
			}.start();
		}
		
		// A one-shot listener that removes itself on the first layout pass and shows channel 0,
		// day 0 when data is already loaded. resetConfScheduleInfo does nothing while the list is
		// null.
		mChannelLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			
			@Override
			public void onGlobalLayout() {
				mChannelLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				if (!isInitConfScheduleInfo) {
					isInitConfScheduleInfo = true;
					resetConfScheduleInfo(0, 0);
				}
			}
			
		});
		
		// Clears the remembered copy targets so the next copy dialog starts with no selection.
		if(mCopySelChannelList != null && mCopySelChannelList.size() > 0) {
    		mCopySelChannelList.clear();
    	}
    	
    	if(mCopySelWeekList != null && mCopySelWeekList.size() > 0) {
    		mCopySelWeekList.clear();
    	}
	}
	
	/**
	 * Runs on the worker thread and replaces mConfScheduleDatas there. It returns 0 when init is
	 * negative or the fetched list is null. It returns 1 otherwise, including when mScDevice is
	 * null.
	 */
	private int initConfScheduleData() {
		if (mScDevice != null) {
			if (mScDevice.initScheduleParameter(mCurrEyeHomeDevice.getDvrId()) < 0) {
				return 0;
			}
			
			int dvrId = mCurrEyeHomeDevice.getDvrId();
			mConfScheduleDatas = mScDevice.getScheduleParameter(dvrId);
			if (mConfScheduleDatas == null) {
				return 0;
			}
		}
		return 1;
	}
	
	/**
	 * Does nothing for a missing list, a position out of range or a null channel entry. In those
	 * cases the shown positions stay as they were.
	 */
	private void resetConfScheduleInfo(int selChannelPos, int selWeekPos) {
		if (mConfScheduleDatas != null && selChannelPos >= 0 && mConfScheduleDatas.size() > selChannelPos) {
			ConfScheduleData channelSchedule = mConfScheduleDatas.get(selChannelPos);
			if (channelSchedule != null) {
				
				byte[] normalHours = new byte[48];
				byte[] motionHours = new byte[48];
				byte[] alarmHours = new byte[48];
				
				// Each slot byte is turned into exactly three '0'/'1' characters. newBytes is
				// reused, because every pass overwrites all three of its entries.
				byte[] week = channelSchedule.getHalfHour()[selWeekPos];
				
				int unsignedByte;
				byte[] bytes;
				int length;
				byte[] newBytes = new byte[3];
				// Unpack each half-hour value into its low 3 binary digits as '0'/'1' characters
				for(int i = 0; i < 48; i++) {
					unsignedByte = week[i];
					bytes = Integer.toBinaryString(unsignedByte).getBytes();
					length = bytes.length;
					
					// Short binary strings are left-padded with '0' (0x30). For example, the value
					// 2 gives "10", which becomes "010", so only motion is set.
					if(length <= 3) {
						int index = 0;
						for(int k = 0; k < (3 - length); k++) {
							newBytes[index++] = 0x30;
						}
						for(int k = 0; k < length; k++) {
							newBytes[index++] = bytes[k];
						}
					} else {
						// Longer strings keep their last three digits, the low three bits. A
						// negative byte is widened to an int, and its two's-complement string is
						// 32 digits long, so the same rule applies.
						int index = 0;
						for(int k = length - 3; k < length; k++) {
							newBytes[index++] = bytes[k];
						}
					}
					
					normalHours[i] = newBytes[2];
					motionHours[i] = newBytes[1];
					alarmHours[i] = newBytes[0];
				}
				
				// Records what the grid now shows only after it is filled, so that the next switch
				// packs it back into the matching channel and day.
				mChannelLayout.getMainView().setHourCellDataAndRefreshUI(normalHours, motionHours, alarmHours);
				mShownChannelPos = selChannelPos;
				mShownWeekPos = selWeekPos;
			}
		}
	}
	
	/**
	 * Holds the layout weakly, so a message still queued does not keep the layout alive. It
	 * ignores messages once the layout has been collected.
	 */
	static class ProcessHandler extends Handler {

		WeakReference<ConfScheduleHalfHourLayout> mWeakReference;
		
		public ProcessHandler(ConfScheduleHalfHourLayout viewGroup) {
			mWeakReference = new WeakReference<ConfScheduleHalfHourLayout>(viewGroup);
		}
		
		@Override
		public void handleMessage(Message msg) {
			ConfScheduleHalfHourLayout layout = mWeakReference.get();
			if (layout == null) {
				return;
			}
			
			int result;
			switch (msg.what) {
			
			case 1111:
				layout.waitDialog.dismiss();
				
				result = msg.arg1;
				if (result > 0) {
					layout.showToast(layout.mContext, R.string.msg_save_success);
				} else {
					layout.showToast(layout.mContext, R.string.msg_save_failed);
				}
				
				break;
				
			case 1107:
				layout.waitDialog.dismiss();
				// Forgets the shown position so that the next selection event does not write the
				// old grid over the freshly loaded data.
				layout.mShownChannelPos = -1;
				
				// Setting a spinner to the position it already holds does not fire its listener.
				// In that case the grid is refreshed directly; otherwise the selection event does
				// it.
				if (layout.mScheduleChannelSpinner.getSelectedItemPosition() != 0) {
					layout.mScheduleChannelSpinner.setSelection(0);
				} else {
					layout.resetConfScheduleInfo(0, 0);
					layout.mScheduleWeekSpinner.setSelection(0);
				}
				
				if (msg.arg1 == 0) {					
					layout.showToast(layout.mContext, R.string.msg_refresh_failed);
				}
				
				break;

			default:
				break;
			}
		}
		
	}

	/**
	 * Called with the targets chosen after a copy request. It first packs the grid into the
	 * selected channel and day, in the same way as packHalfHours, so that the copy includes the
	 * edits on screen.
	 */
	public void setResult(int type, ArrayList<Integer> copyList) {
		byte[] normalHours = mChannelLayout.getMainView().getNormalHourBytes();
		byte[] motionHours = mChannelLayout.getMainView().getMotionHourBytes();
		byte[] alarmHours = mChannelLayout.getMainView().getAlarmHourBytes();
		
		int selChannelPos = mScheduleChannelSpinner.getSelectedItemPosition();
		ConfScheduleData channelSchedules = mConfScheduleDatas.get(selChannelPos);
		int selWeekPos = mScheduleWeekSpinner.getSelectedItemPosition();
		byte[][] weeksConfSchedules = channelSchedules.getHalfHour();
		
		byte[] bytes;
		String binaryString;
		for(int i = 0; i < 48; i++) {
			bytes = new byte[3];
			bytes[2] = normalHours[i];
			bytes[1] = motionHours[i];
			bytes[0] = alarmHours[i];
			
			binaryString = new String(bytes);
			int unsignedByte = Integer.valueOf(binaryString, 2);
			
			weeksConfSchedules[selWeekPos][i] = (byte)unsignedByte;
		}
		
		// 10001 copies channels. Each chosen channel gets the selected channel's whole half-hour
		// table, all seven days, through setHalfHour.
		if (type == 10001) {
			mCopySelChannelList = copyList;
		
			int copyCount = mCopySelChannelList != null ? mCopySelChannelList.size() : 0;
			
			if(copyCount != 0) {
				for(int i = 0; i < copyCount; i++) {
					int pos = mCopySelChannelList.get(i);
					mConfScheduleDatas.get(pos).setHalfHour(channelSchedules.getHalfHour());
				}
			}
		} else if(type == 10002) {
			// 10002 copies week days. The shown day's 48 slots are copied into each chosen day of
			// the same channel, and other channels are left unchanged.
			mCopySelWeekList = copyList;
			
			int copyCount = mCopySelWeekList != null ? mCopySelWeekList.size() : 0;
			
			if(copyCount != 0) {
				byte[][] halfHours = mConfScheduleDatas.get(selChannelPos).getHalfHour();
				
				for(int i = 0; i < copyCount; i++) {
					int pos = mCopySelWeekList.get(i);
					
					for(int j = 0; j < 48; j++) {
						halfHours[pos][j] = weeksConfSchedules[selWeekPos][j];
					}
				}
			}
		}
	}
	
	
	/**
	 * Only passes the change to the superclass. No view or data is rebuilt here.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
}
