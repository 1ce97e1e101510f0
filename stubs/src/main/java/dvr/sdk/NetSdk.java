/*
 * Stand-in for the vendor network SDK of the recorders (DVR/NVR), not a real device: the
 * recorders listed in recorders.properties are simulated in-process. Logins give a handle (> 0)
 * or an ERR_ code; every other call takes that handle. Settings are lists of key/value maps (one
 * map per channel or user), copied in and out.
 */
package dvr.sdk;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;

public final class NetSdk {
	public static final int BY_ADDRESS = 0;
	public static final int BY_DEVICE_ID = 1;
	public static final int BY_PRODUCT_ID = 2;

	public static final int ERR_CONNECT = -1;
	public static final int ERR_NO_USER = -2;
	public static final int ERR_PASSWORD = -3;
	public static final int ERR_MAX_USER = -4;
	public static final int ERR_HANDLE = -5;
	public static final int ERR_PARAM = -6;
	public static final int ERR_NO_DATA = -7;
	public static final int ERR_BUSY = -8;

	private static class Login {
		Recorder mRecorder;
		String mUser;
		final ArrayList<Stream> mStreams = new ArrayList<Stream>();
	}

	private static ArrayList<Recorder> sRecorders;
	private static final HashMap<Integer, Login> sLogins = new HashMap<Integer, Login>();
	private static int sNextHandle = 1;

	private NetSdk() {
	}

	/** Reads the recorder list once; every call below does this itself when needed. */
	public static synchronized void init() {
		if (sRecorders != null) {
			return;
		}
		sRecorders = new ArrayList<Recorder>();
		Properties p = new Properties();
		try {
			InputStream in = NetSdk.class.getClassLoader().getResourceAsStream("recorders.properties");
			p.load(in);
			in.close();
		} catch (IOException e) {
			throw new IllegalStateException("recorders.properties", e);
		}
		for (String id : p.getProperty("recorders", "").split(",")) {
			sRecorders.add(new Recorder(id.trim(), p));
		}
	}

	public static synchronized int login(int by, String target, int port, String user, String password) {
		init();
		for (Recorder r : sRecorders) {
			if (r.reachedBy(by, target, port)) {
				String expected = r.mUsers.get(user);
				if (expected == null) {
					return ERR_NO_USER;
				} else if (!expected.equals(password)) {
					return ERR_PASSWORD;
				} else if (r.mLogins >= r.mMaxUsers) {
					return ERR_MAX_USER;
				}
				r.mLogins++;
				Login login = new Login();
				login.mRecorder = r;
				login.mUser = user;
				sLogins.put(sNextHandle, login);
				return sNextHandle++;
			}
		}
		return ERR_CONNECT;
	}

	public static synchronized int logout(int handle) {
		Login login = sLogins.remove(handle);
		if (login == null) {
			return ERR_HANDLE;
		}
		for (Stream s : login.mStreams) {
			s.close();
		}
		if (login.mRecorder.mTalker == login) {
			login.mRecorder.mTalker = null;
		}
		login.mRecorder.mLogins--;
		return 0;
	}

	/** A copy of a setting list, or of what the recorder reports about the login; null on error. */
	public static synchronized List<Map<String, Object>> getConfig(int handle, String section) {
		Login login = sLogins.get(handle);
		if (login == null) {
			return null;
		}
		List<Map<String, Object>> list = login.mRecorder.loginInfo(section, login.mUser);
		return list != null ? list : copy(login.mRecorder.config(section));
	}

	/** Replaces a setting list; it must have as many entries as the recorder's. */
	public static synchronized int setConfig(int handle, String section, List<Map<String, Object>> values) {
		Login login = sLogins.get(handle);
		if (login == null) {
			return ERR_HANDLE;
		}
		List<Map<String, Object>> old = login.mRecorder.config(section);
		if (old == null || values == null || values.size() != old.size()) {
			return ERR_PARAM;
		}
		List<Map<String, Object>> kept = copy(values);
		if ("user".equals(section)) {
			for (Map<String, Object> user : kept) {
				byte[] password = (byte[]) user.put("Password", new byte[0]);
				if (password != null && password.length > 0) {
					login.mRecorder.mUsers.put(new String((byte[]) user.get("UserName")), new String(password));
				}
			}
		}
		login.mRecorder.mConfig.put(section, kept);
		return 1;
	}

	/** Changes the password of the logged-in user (8 to 13 characters). */
	public static synchronized int setPassword(int handle, String password) {
		Login login = sLogins.get(handle);
		if (login == null) {
			return ERR_HANDLE;
		} else if (password == null || password.length() < 8 || password.length() > 13) {
			return ERR_PARAM;
		}
		login.mRecorder.mUsers.put(login.mUser, password);
		return 0;
	}

	/** Bit (day - 1) is set for each day of the month with recordings on a channel of the mask. */
	public static synchronized int searchMonth(int handle, int channelMask, int year, int month, int typeMask) {
		Login login = sLogins.get(handle);
		if (login == null) {
			return ERR_HANDLE;
		}
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(year, month - 1, 1);
		int days = 0;
		for (int day = 1; day <= c.getActualMaximum(Calendar.DAY_OF_MONTH); day++) {
			for (int ch = 0; ch < login.mRecorder.mChannels; ch++) {
				if ((channelMask & (1 << ch)) != 0 && !login.mRecorder.segments(ch, year, month, day, typeMask).isEmpty()) {
					days |= 1 << (day - 1);
				}
			}
		}
		return days;
	}

	/** Recording segments {type, startSec, endSec} of the day in time order, or null on error. */
	public static synchronized List<int[]> searchDay(int handle, int channel, int year, int month, int day, int typeMask) {
		Login login = sLogins.get(handle);
		return login == null ? null : login.mRecorder.segments(channel, year, month, day, typeMask);
	}

	/** Starts a live stream: stream type 0 main, 1 sub, 2 mobile. */
	public static synchronized int openLive(int handle, int channel, int streamType, Stream stream) {
		Login login = sLogins.get(handle);
		if (login == null) {
			return ERR_HANDLE;
		} else if (channel < 0 || channel >= login.mRecorder.mChannels || streamType < 0 || streamType > 2) {
			return ERR_PARAM;
		}
		keep(login, stream);
		stream.start(login.mRecorder, null, 0, 0, 0);
		return 0;
	}

	/** Starts playing the recordings of a day from startSec to endSec (seconds of the day). */
	public static synchronized int openPlayback(int handle, int channel, int year, int month, int day,
			int startSec, int endSec, int typeMask, Stream stream) {
		Login login = sLogins.get(handle);
		if (login == null) {
			return ERR_HANDLE;
		}
		List<int[]> segments = login.mRecorder.segments(channel, year, month, day, typeMask);
		if (segments.isEmpty() || segments.get(segments.size() - 1)[2] < startSec || segments.get(0)[1] > endSec) {
			return ERR_NO_DATA;
		} else if (login.mRecorder.mPlaybacks >= login.mRecorder.mMaxPlayback) {
			return ERR_BUSY;
		}
		Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		c.clear();
		c.set(year, month - 1, day);
		login.mRecorder.mPlaybacks++;
		keep(login, stream);
		stream.start(login.mRecorder, segments, c.getTimeInMillis() * 1000L, startSec, endSec);
		return 0;
	}

	/** A PTZ move (command codes are the caller's); stop != 0 ends the move. */
	public static synchronized int ptz(int handle, int channel, int command, int speed, int stop) {
		Login login = sLogins.get(handle);
		if (login == null) {
			return ERR_HANDLE;
		}
		login.mRecorder.mPtzMoves.put(channel, stop != 0 ? 0 : command);
		return 0;
	}

	/** Preset action 1 sets, 2 calls (it must exist), 3 deletes. */
	public static synchronized int preset(int handle, int channel, int action, int number) {
		Login login = sLogins.get(handle);
		if (login == null) {
			return ERR_HANDLE;
		}
		String key = channel + "/" + number;
		if (action == 1) {
			login.mRecorder.mPresets.add(key);
		} else if (action == 3) {
			login.mRecorder.mPresets.remove(key);
		} else if (!login.mRecorder.mPresets.contains(key)) {
			return ERR_PARAM;
		}
		return 0;
	}

	/** Two-way talk; one login of a recorder at a time. */
	public static synchronized int talk(int handle, boolean on) {
		Login login = sLogins.get(handle);
		if (login == null) {
			return ERR_HANDLE;
		}
		Recorder r = login.mRecorder;
		if (!on) {
			if (r.mTalker == login) {
				r.mTalker = null;
			}
			return 0;
		} else if (r.mTalker != null && r.mTalker != login) {
			return ERR_BUSY;
		}
		r.mTalker = login;
		return 0;
	}

	private static void keep(Login login, Stream stream) {
		for (int i = login.mStreams.size() - 1; i >= 0; i--) {
			if (!login.mStreams.get(i).isOpen()) {
				login.mStreams.remove(i);
			}
		}
		login.mStreams.add(stream);
	}

	@SuppressWarnings("unchecked")
	private static <T> T copy(T value) {
		Object copy = value;
		if (value instanceof byte[]) {
			copy = ((byte[]) value).clone();
		} else if (value instanceof int[]) {
			copy = ((int[]) value).clone();
		} else if (value instanceof byte[][]) {
			byte[][] rows = ((byte[][]) value).clone();
			for (int i = 0; i < rows.length; i++) {
				rows[i] = rows[i].clone();
			}
			copy = rows;
		} else if (value instanceof List) {
			ArrayList<Object> list = new ArrayList<Object>();
			for (Object item : (List<?>) value) {
				list.add(copy(item));
			}
			copy = list;
		} else if (value instanceof Map) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			for (Map.Entry<String, Object> e : ((Map<String, Object>) value).entrySet()) {
				map.put(e.getKey(), copy(e.getValue()));
			}
			copy = map;
		}
		return (T) copy;
	}
}
