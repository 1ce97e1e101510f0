package com.dallatia.rxcam.util;

import android.content.Context;
import android.os.Environment;

import com.dallatia.rxcam.R;
import com.dallatia.rxcam.customwidget.Intents;
import com.dallatia.rxcam.db.ApplicationAttr;
import com.dallatia.rxcam.db.DBhelper;
import com.dallatia.rxcam.db.DevicesManager;
import com.dallatia.rxcam.db.EyeHomeDevice;
import com.dallatia.rxcam.network.SCDevice;
import com.dallatia.rxcam.network.UserRightParam;
import com.dallatia.rxcam.viewdata.LoginRsp;

import java.io.File;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Static helpers of the app: start-up (folders, database, device list), device and channel
 * rules, file names and byte conversions.
 */
public class AppUtil {

	/** True on a tablet-sized screen (smallest width 600 dp, like res/layout-sw600dp). */
	public static boolean isTable = false;

	private static final Object INIT_LOCK = new Object();
	private static int sMediaCounter = 0;
	private static String sLastMediaTime = "";

	public static void initTable(Context context) {
		isTable = context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
	}

	/** Folders and database, once per process (until Intents.isStartInit is cleared at exit). */
	public static void startInit(Context context) {
		synchronized (INIT_LOCK) {
			if (Intents.isStartInit) {
				return;
			}
			initProgramName(context);
			copyDatabase(context, false);
			Intents.isStartInit = true;
		}
	}

	/** Library set-up: the device SDK. */
	public static void init(Context context) {
		SCDevice.getInstance().init();
	}

	/**
	 * Puts the stored devices into DevicesManager and logs each new one in on its own thread, so
	 * the live and playback screens find them logged in.
	 */
	public static void loadAllDevicesFromDB(Context context) {
		final DevicesManager devicesManager = DevicesManager.getInstance(context);
		EyeHomeDevice[] devices = DBhelper.getInstance(context).getAllDevices();
		if (devices == null) {
			return;
		}
		for (final EyeHomeDevice device : devices) {
			if (devicesManager.getEyeHomeDeviceByDvrID(device.getDvrId()) != null) {
				continue;
			}
			devicesManager.insertDevice(device);
			new Thread() {
				@Override
				public void run() {
					devicesManager.deviceLogin(device);
				}
			}.start();
		}
	}

	/** Sets and creates the snapshot, recording, crash-log and database folders. */
	public static void initProgramName(Context context) {
		File base = context.getExternalFilesDir(null);
		if (base == null) {
			base = context.getFilesDir();
		}
		ApplicationAttr.setSnapshotImageDir(makeDir(new File(base, "snapshot")));
		ApplicationAttr.setRecordVideoDir(makeDir(new File(base, "record")));
		ApplicationAttr.setCrashLogSaveDir(makeDir(new File(base, "crash")));
		initDBPath(context);
	}

	public static void initDBPath(Context context) {
		ApplicationAttr.setEyehomedbdir(makeDir(context.getDatabasePath(DBhelper.DB_NAME).getParentFile()));
	}

	private static String makeDir(File dir) {
		dir.mkdirs();
		return dir.getAbsolutePath() + File.separator;
	}

	/**
	 * Makes sure equipment.db exists with its schema. With overwrite the database is replaced by
	 * an empty one on the same connection, so a handle fetched before stays usable.
	 */
	public static void copyDatabase(Context context, boolean overwrite) {
		DBhelper helper = DBhelper.getInstance(context);
		if (overwrite) {
			helper.resetDatabase();
		}
	}

	/** Doubles single quotes for a '...' SQL literal; nothing else changes. */
	public static String sqliteEscape(String value) {
		return value.replace("'", "''");
	}

	/**
	 * Kind of a device id (at least 2 characters): 0 = P2P UID (starts with two letters and holds
	 * digits), 2 = numeric P2P id (digits only); both connect without a port. 1 = any other
	 * id, a DDNS name that needs the port.
	 */
	public static int checkDDNSIDType(String id) {
		if (checkStrIsNum(id)) {
			return 2;
		}
		if (id.length() >= 2 && Character.isLetter(id.charAt(0)) && Character.isLetter(id.charAt(1))) {
			for (int i = 2; i < id.length(); i++) {
				if (Character.isDigit(id.charAt(i))) {
					return 0;
				}
			}
		}
		return 1;
	}

	/** Only ASCII letters and digits, at least one. */
	public static boolean checkStrIsNumChar(String value) {
		if (value == null || value.length() == 0) {
			return false;
		}
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if (!((c >= '0' && c <= '9') || (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z'))) {
				return false;
			}
		}
		return true;
	}

	/** Only ASCII digits, at least one. */
	public static boolean checkStrIsNum(String value) {
		if (value == null || value.length() == 0) {
			return false;
		}
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if (c < '0' || c > '9') {
				return false;
			}
		}
		return true;
	}

	/** The recorder family from the login response: 1 NVR, 6 hybrid, 0/2/3/4 others; -1 unknown. */
	public static int getDeviceType(EyeHomeDevice device) {
		if (device == null) {
			return -1;
		}
		LoginRsp loginRsp = device.getLoginRsp();
		return loginRsp != null ? loginRsp.getDeviceType() : -1;
	}

	/** rightType 0 = live preview, 1 = playback, 3 = PTZ; bit n of the mask = channel n. */
	public static boolean checkChannelRight(UserRightParam right, int channel, int rightType) {
		if (right == null) {
			return true;
		}
		long mask;
		switch (rightType) {
		case 0:
			mask = right.PreviewChannel;
			break;
		case 1:
			mask = right.PlayBackChannel;
			break;
		case 3:
			mask = right.PtzControlChannel;
			break;
		default:
			return false;
		}
		if (channel < 0 || channel > 63) {
			return false;
		}
		return (mask & (1L << channel)) != 0;
	}

	/** As above with the device's rights; a device whose rights are not fetched yet is not limited. */
	public static boolean checkChannelRight(EyeHomeDevice device, int channel, int rightType) {
		if (device == null) {
			return false;
		}
		return checkChannelRight(device.getUsrRight(), channel, rightType);
	}

	/**
	 * Display name of a 0-based channel: "Channel 01". On a hybrid recorder the channels after
	 * the analogChNum analog ones are IP channels, counted again from 01.
	 */
	public static String getChannelName(Context context, int channel, int analogChNum) {
		if (analogChNum > 0 && channel >= analogChNum) {
			return context.getString(R.string.ip_channel) + " " + twoDigits(channel - analogChNum + 1);
		}
		return context.getString(R.string.channel) + " " + twoDigits(channel + 1);
	}

	public static String getChannelName(Context context, int channel, EyeHomeDevice device, int analogChNum) {
		return getChannelName(context, channel, analogChNum);
	}

	private static String twoDigits(int n) {
		return n < 10 ? "0" + n : String.valueOf(n);
	}

	/**
	 * A new file name (no folder): type, time to the millisecond, a counter that keeps names of
	 * one batch apart, the suffix (channel or view), and .jpg for "IMAGE", .rec otherwise.
	 */
	public static synchronized String getMediaFileName(String type, String suffix) {
		String time = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(new Date());
		if (time.equals(sLastMediaTime)) {
			sMediaCounter++;
		} else {
			sLastMediaTime = time;
			sMediaCounter = 0;
		}
		StringBuilder name = new StringBuilder(type).append("_").append(time).append(sMediaCounter);
		if (suffix != null && suffix.length() > 0) {
			name.append("_").append(suffix);
		}
		name.append("IMAGE".equals(type) ? ".jpg" : ".rec");
		return name.toString();
	}

	public static boolean existSDCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static void deleteFile(String path) {
		try {
			File file = new File(path);
			if (file.isFile()) {
				file.delete();
			}
		} catch (Exception e) {
		}
	}

	/** For example "de-DE" or "zh-CN". */
	public static String getLocaleLanguage() {
		Locale locale = Locale.getDefault();
		return locale.getLanguage() + "-" + locale.getCountry();
	}

	public static int getStatusBarHeight(Context context) {
		int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
	}

	/** Views per page for count channels: the smallest of 1, 4, 9, 16 that holds them. */
	public static int getShowViews(int count) {
		if (count <= 1) {
			return 1;
		} else if (count <= 4) {
			return 4;
		} else if (count <= 9) {
			return 9;
		}
		return 16;
	}

	public static String[] String2StringsArr(String value, String separator) {
		return value.split(java.util.regex.Pattern.quote(separator));
	}

	/** a followed by b. */
	public static byte[] byteMerger(byte[] a, byte[] b) {
		byte[] result = new byte[a.length + b.length];
		System.arraycopy(a, 0, result, 0, a.length);
		System.arraycopy(b, 0, result, a.length, b.length);
		return result;
	}

	/** The 32 bits of value as ASCII '0'/'1' bytes, most significant first. */
	public static byte[] int2Bytes(int value) {
		byte[] bits = new byte[32];
		for (int i = 0; i < 32; i++) {
			bits[i] = (byte) (((value >>> (31 - i)) & 1) == 1 ? '1' : '0');
		}
		return bits;
	}

	/** Inverse of int2Bytes: ASCII '1' bytes are set bits, most significant first. */
	public static int bytes2Int(byte[] bits) {
		int value = 0;
		for (byte b : bits) {
			value = (value << 1) | (b == '1' ? 1 : 0);
		}
		return value;
	}

	/** UTF-8 text of a device C string, up to its first 0 byte. */
	public static String byteToUTF8Str(byte[] data) {
		if (data == null) {
			return "";
		}
		int len = 0;
		while (len < data.length && data[len] != 0) {
			len++;
		}
		return new String(data, 0, len, Charset.forName("UTF-8"));
	}

	/** "a.b.c.d" from the first 4 bytes, each unsigned. */
	public static String byteToIPStr(byte[] ip) {
		if (ip == null || ip.length < 4) {
			return "";
		}
		return (ip[0] & 0xff) + "." + (ip[1] & 0xff) + "." + (ip[2] & 0xff) + "." + (ip[3] & 0xff);
	}

	/** 4 bytes from "a.b.c.d"; a missing or unreadable part is 0. */
	public static byte[] IPStrToByte(String ip) {
		byte[] result = new byte[4];
		String[] parts = ip.trim().split("\\.");
		for (int i = 0; i < 4 && i < parts.length; i++) {
			try {
				result[i] = (byte) Integer.parseInt(parts[i].trim());
			} catch (NumberFormatException e) {
			}
		}
		return result;
	}
}
