/*
 * Stand-in for a recorder (DVR/NVR) behind its vendor network SDK, not a real device: one
 * recorder simulated in-process from recorders.properties. It keeps its users, logins, settings,
 * PTZ moves and presets, and computes its recording timetable from the date.
 */
package dvr.sdk;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Random;

/**
 * Each recorder is built from the properties under its id, with defaults for missing keys, and is
 * matched to a login by address and port or by a device or product id that is compared ignoring
 * case. Its timetable is not stored: segments() draws it from a Random seeded by the name and the
 * date, so a past day gives the same segments on every query. Settings sections are built from
 * defaults on first use and kept in mConfig, so later changes stay. loginInfo() answers from the
 * user list and channel count instead, and treats the first configured user as admin.
 */
class Recorder {
	static final int REC_NORMAL = 1;
	static final int REC_MOTION = 2;
	static final int REC_ALARM = 4;

	final String mName;
	final int mType;
	final int mChannels;
	final int mAnalog;
	final String mAddress;
	final int mPort;
	final String mDeviceId;
	final String mProductId;
	final int mMaxUsers;
	final int mMaxPlayback;
	final LinkedHashMap<String, String> mUsers = new LinkedHashMap<String, String>();
	final HashMap<String, List<Map<String, Object>>> mConfig = new HashMap<String, List<Map<String, Object>>>();
	final HashMap<Integer, Integer> mPtzMoves = new HashMap<Integer, Integer>();
	final HashSet<String> mPresets = new HashSet<String>();
	int mLogins;
	int mPlaybacks;
	Object mTalker;

	Recorder(String id, Properties p) {
		mName = p.getProperty(id + ".name", id);
		mType = Integer.parseInt(p.getProperty(id + ".type", "0"));
		mChannels = Integer.parseInt(p.getProperty(id + ".channels", "4"));
		mAnalog = Integer.parseInt(p.getProperty(id + ".analog", "0"));
		mAddress = p.getProperty(id + ".address");
		mPort = Integer.parseInt(p.getProperty(id + ".port", "9000"));
		mDeviceId = p.getProperty(id + ".deviceid", "");
		mProductId = p.getProperty(id + ".productid", "");
		mMaxUsers = Integer.parseInt(p.getProperty(id + ".maxusers", "1"));
		mMaxPlayback = Integer.parseInt(p.getProperty(id + ".playback", "1"));
		for (String user : p.getProperty(id + ".users", "").split(",")) {
			int colon = user.indexOf(':');
			if (colon > 0) {
				mUsers.put(user.substring(0, colon).trim(), user.substring(colon + 1).trim());
			}
		}
	}

	boolean reachedBy(int by, String target, int port) {
		if (by == NetSdk.BY_DEVICE_ID) {
			return mDeviceId.length() > 0 && mDeviceId.equalsIgnoreCase(target);
		} else if (by == NetSdk.BY_PRODUCT_ID) {
			return mProductId.length() > 0 && mProductId.equalsIgnoreCase(target);
		}
		return mAddress != null && mAddress.equals(target) && mPort == port;
	}

	/**
	 * Recording segments {type, startSec, endSec} of one channel and day, in time order. About one
	 * day in three has none; days after today have none, and today ends at the current time.
	 */
	List<int[]> segments(int channel, int year, int month, int day, int typeMask) {
		ArrayList<int[]> list = new ArrayList<int[]>();
		Calendar now = Calendar.getInstance();
		Calendar date = Calendar.getInstance();
		date.clear();
		date.set(year, month - 1, day);
		if (channel < 0 || channel >= mChannels || date.after(now)) {
			return list;
		}
		int last = 86399;
		if (date.get(Calendar.YEAR) == now.get(Calendar.YEAR)
				&& date.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR)) {
			last = now.get(Calendar.HOUR_OF_DAY) * 3600 + now.get(Calendar.MINUTE) * 60 + now.get(Calendar.SECOND);
		}
		long seed = mName.hashCode() * 1000003L + year * 10000 + month * 100 + day;
		if (new Random(seed).nextInt(3) == 0) {
			return list;
		}
		Random random = new Random(seed * 31 + channel);
		int start = random.nextInt(3600);
		while (start < last) {
			int end = Math.min(start + 600 + random.nextInt(7200), last);
			int pick = random.nextInt(8);
			int type = pick == 0 ? REC_ALARM : (pick < 3 ? REC_MOTION : REC_NORMAL);
			if ((type & typeMask) != 0) {
				list.add(new int[] { type, start, end });
			}
			// some segments follow on directly, others after a pause
			start = end + 1 + (random.nextBoolean() ? 0 : 300 + random.nextInt(5400));
		}
		return list;
	}

	/** Settings the recorder keeps, made on first use; null for an unknown section. */
	List<Map<String, Object>> config(String section) {
		List<Map<String, Object>> list = mConfig.get(section);
		if (list == null) {
			list = defaults(section);
			if (list != null) {
				mConfig.put(section, list);
			}
		}
		return list;
	}

	/** What the recorder reports about a login: "login", "ability", "right" and "status". */
	List<Map<String, Object>> loginInfo(String section, String user) {
		ArrayList<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		HashMap<String, Object> m = new HashMap<String, Object>();
		boolean admin = user.equals(mUsers.keySet().iterator().next());
		long all = (1L << mChannels) - 1;
		if ("login".equals(section)) {
			m.put("ChannelNum", mChannels);
			m.put("AnalogChNum", mAnalog);
			m.put("DevPlayBackCap", mMaxPlayback);
			m.put("DualtalkShowTag", mType == 1 ? 0 : 1);
			m.put("UiType", mType == 0 ? 2 : (mType == 6 ? 3 : 0));
			m.put("IsAdmin", admin ? 1 : 0);
			m.put("MacAddr", mac().getBytes());
			m.put("DeviceType", mType);
		} else if ("ability".equals(section)) {
			m.put("OSDAbility", true);
			m.put("MainStreamAbility", true);
			m.put("SubStreamAbility", true);
			m.put("SnapStreamAbility", mType == 1);
			m.put("Status", mType == 1 || mType == 6);
		} else if ("right".equals(section)) {
			m.put("UserPreview", 1);
			m.put("UserPlayBack", 1);
			m.put("UserPtzControl", admin ? 1 : 0);
			m.put("PreviewChannel", all);
			m.put("PlayBackChannel", all);
			m.put("PtzControlChannel", admin ? all : 0L);
		} else if ("status".equals(section)) {
			for (int i = 0; i < mChannels; i++) {
				HashMap<String, Object> channel = new HashMap<String, Object>();
				channel.put("Online", 1);
				list.add(channel);
			}
			return list;
		} else {
			return null;
		}
		list.add(m);
		return list;
	}

	private List<Map<String, Object>> defaults(String section) {
		int count = mChannels;
		if ("info".equals(section) || "network".equals(section) || "liveosd".equals(section)) {
			count = 1;
		} else if ("user".equals(section)) {
			count = mUsers.size();
		}
		String[] users = mUsers.keySet().toArray(new String[0]);
		ArrayList<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < count; i++) {
			HashMap<String, Object> m = new HashMap<String, Object>();
			if ("info".equals(section)) {
				m.put("DeviceName", mName.getBytes());
				m.put("DeviceId", Math.abs(mName.hashCode()) % 1000000);
				m.put("DeviceType", (mType == 1 ? "NVR" : (mType == 6 ? "HVR" : "DVR")).getBytes());
				m.put("HardwareVer", ("HW" + mChannels + "." + mType).getBytes());
				m.put("SoftwareVer", ("SW" + mChannels + "." + mType + ".0").getBytes());
				m.put("IeClientVer", "1.0".getBytes());
				m.put("IpAddr", ip().getBytes());
				m.put("MacAddress", mac().getBytes());
				m.put("HddStatus", "1 x 1000GB".getBytes());
				m.put("Port", mPort);
				m.put("WebPort", 80);
				m.put("P2pUID", mDeviceId.getBytes());
			} else if ("network".equals(section)) {
				String[] parts = ip().split("\\.");
				byte[] address = new byte[4];
				for (int j = 0; j < 4; j++) {
					address[j] = (byte) Integer.parseInt(parts[j]);
				}
				byte[] gateway = address.clone();
				gateway[3] = 1;
				m.put("NetworkMode", 2);
				m.put("Port", mPort);
				m.put("WebPort", 80);
				m.put("MobilePort", 80);
				m.put("IpAddress", address);
				m.put("NetMask", new byte[] { (byte) 255, (byte) 255, (byte) 255, 0 });
				m.put("Gateway", gateway);
				m.put("Dns1", gateway.clone());
				m.put("Dns2", new byte[] { 8, 8, 8, 8 });
				for (String key : new String[] { "PPPOEuser", "Password", "Apn", "DialCode", "WirelessUser", "WirelessPwd" }) {
					m.put(key, new byte[0]);
				}
			} else if ("live".equals(section)) {
				m.put("ChannelName", ("CH" + (i + 1)).getBytes());
				m.put("Preview", 1);
				m.put("PreviewTimeSet", 1);
				m.put("RecordTimeSet", 1);
			} else if ("liveosd".equals(section)) {
				m.put("PreviewTimeSet", 1);
				m.put("RecordTimeSet", 1);
			} else if ("nvrlive".equals(section)) {
				m.put("ChnName", ("IPC" + (i + 1)).getBytes());
				m.put("ShowChnNameFlag", 1);
				m.put("ShowDateTimeFlag", 1);
			} else if (section.matches("stream[012]")) {
				int[][] sizes = { { 1920, 1080, 1280, 720, 704, 576 }, { 704, 576, 352, 288 }, { 352, 288, 320, 240 } };
				int[] size = sizes[section.charAt(6) - '0'];
				int fps = size[0] > 704 ? 25 : 15;
				ArrayList<Map<String, Object>> ranges = new ArrayList<Map<String, Object>>();
				for (int j = 0; j < size.length; j += 2) {
					HashMap<String, Object> range = new HashMap<String, Object>();
					range.put("ResolutionWidth", size[j]);
					range.put("ResolutionHight", size[j + 1]);
					range.put("FrameRateMin", 1);
					range.put("FrameRateMax", fps);
					range.put("BitrateRange", -1);
					ranges.add(range);
				}
				m.put("VideoSwitch", 1);
				m.put("AudioSwitch", mType == 1 ? 0 : 1);
				m.put("RangeList", ranges);
				m.put("Num", ranges.size());
				m.put("Fps", fps);
			} else if ("schedule".equals(section)) {
				int[] normal = new int[7];
				Arrays.fill(normal, 0xFFFFFF);
				byte[][] halfHour = new byte[7][48];
				for (byte[] day : halfHour) {
					Arrays.fill(day, (byte) REC_NORMAL);
				}
				m.put("NormalHourList", normal);
				m.put("MotionHourList", new int[7]);
				m.put("AlarmHourList", new int[7]);
				m.put("HalfHour", halfHour);
			} else if ("user".equals(section)) {
				m.put("UserName", users[i].getBytes());
				m.put("HaveUser", 1);
				m.put("HaveSwitch", mUsers.get(users[i]).length() > 0 ? 1 : 0);
				m.put("Password", new byte[0]);
			} else {
				return null;
			}
			list.add(m);
		}
		return list;
	}

	private String ip() {
		return mAddress != null ? mAddress : "192.168.1." + (100 + Math.abs(mName.hashCode()) % 100);
	}

	private String mac() {
		int h = mName.hashCode();
		return String.format("00:1A:%02X:%02X:%02X:%02X", h >>> 24, (h >> 16) & 255, (h >> 8) & 255, h & 255);
	}
}
