/*
 * Keeps one SQLite database open for the whole app and maps its rows to the app's view data.
 * getInstance creates the single instance, whose constructor makes the folder, opens the file and
 * creates any missing table; destroy clears it and closes the handle. Row reads and writes go
 * through exec and query, which do nothing or return null once the handle is gone. Devices come
 * back as EyeHomeDevice objects, channel and favourite lists as ChildInfo and GroupInfo named by
 * AppUtil, and picture and record rows as MediaInfo grouped by device and channel.
 */
package com.dallatia.rxcam.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dallatia.rxcam.util.AppUtil;
import com.dallatia.rxcam.viewdata.ChildInfo;
import com.dallatia.rxcam.viewdata.GroupInfo;
import com.dallatia.rxcam.viewdata.MediaInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The one database of the app, equipment.db in ApplicationAttr.getEyehomedbdir().
 *
 * dvr_usr and channelinfo keep the column order of DeviceAddActivity's positional inserts
 * (14 and 10 values). dvr_usr columns 11 and 12 are the push switch and a spare, both written 0.
 * channelinfo numbers channels from 1. picture, record and favorite number them from 0, like
 * the rest of the app. Everything here binds its values, so names may contain quotes.
 */
public class DBhelper {

	public static final String DB_NAME = "equipment.db";

	/**
	 * The if-not-exists form lets these run on every open without touching existing data. Times
	 * are stored as text and parsed to a long in loadMedia.
	 */
	private static final String[] CREATE_SQL = {
			"create table if not exists dvr_usr (id integer primary key autoincrement,"
					+ " devicename text, deviceip text, deviceport integer, usrname text,"
					+ " usrpwd text, chnum integer, ddnsid text, useddnsid integer, pushid text,"
					+ " usepush integer, reserve integer, productid text, useproductid integer)",
			"create table if not exists channelinfo (id integer primary key autoincrement,"
					+ " devicename text, channel text, channelname text, reserve1 text,"
					+ " reserve2 text, reserve3 text, reserve4 text, reserve5 text, reserve6 text)",
			"create table if not exists picture (id integer primary key autoincrement,"
					+ " devicename text, channel integer, imagename text, time text)",
			"create table if not exists record (id integer primary key autoincrement,"
					+ " devicename text, channel integer, videoname text, imagename text, time text)",
			"create table if not exists favorite (id integer primary key autoincrement,"
					+ " devicename text, channel integer)" };

	/**
	 * Every table has a devicename column, which delDevice relies on when it deletes from each of
	 * them; resetDatabase drops them in this order.
	 */
	private static final String[] TABLES = { "dvr_usr", "channelinfo", "picture", "record", "favorite" };

	/**
	 * Guarded by the class lock: getInstance is static synchronized and destroy locks
	 * DBhelper.class, the same monitor.
	 */
	private static DBhelper sInstance = null;

	private final Context mContext;
	/**
	 * Each method copies this into a local before its null check, so a destroy on another thread
	 * between check and use cannot turn the call into a null dereference.
	 */
	private volatile SQLiteDatabase mSqlDB;
	// Media of the last picture/record load, shared with the screens, which only clear it.
	private final List<MediaInfo> mAllImageMediaInfo = new ArrayList<MediaInfo>();

	private DBhelper(Context context) {
		// Only the application context is kept, so the singleton does not hold on to an activity.
		mContext = context.getApplicationContext();
		// Relies on AppUtil.initDBPath to fill in the folder that the next line reads.
		if (ApplicationAttr.getEyehomedbdir() == null || "".equals(ApplicationAttr.getEyehomedbdir())) {
			AppUtil.initDBPath(mContext);
		}
		File dir = new File(ApplicationAttr.getEyehomedbdir());
		// openOrCreateDatabase does not create missing parent folders, so the folder is made
		// first.
		dir.mkdirs();
		mSqlDB = SQLiteDatabase.openOrCreateDatabase(new File(dir, DB_NAME), null);
		createTables(mSqlDB);
	}

	public static synchronized DBhelper getInstance(Context context) {
		// Only the first call's context is used; later contexts are ignored until destroy clears
		// the instance.
		if (sInstance == null) {
			sInstance = new DBhelper(context);
		}
		return sInstance;
	}

	/** Closes the database at exit; the next getInstance opens it again. */
	public void destroy() {
		synchronized (DBhelper.class) {
			// An older instance destroyed late does not discard a newer one.
			if (sInstance == this) {
				sInstance = null;
			}
		}
		SQLiteDatabase db = mSqlDB;
		// Nulled before closing so methods reading mSqlDB afterwards take their no-database path.
		mSqlDB = null;
		if (db != null) {
			db.close();
		}
	}

	/** The open database, or null once destroyed. */
	public SQLiteDatabase getSqlDB() {
		return mSqlDB;
	}

	/** Drops every table and creates the schema again on the same open handle. */
	public void resetDatabase() {
		SQLiteDatabase db = mSqlDB;
		if (db == null) {
			return;
		}
		for (String table : TABLES) {
			// Table names come from the constant list, not from callers.
			db.execSQL("drop table if exists " + table);
		}
		createTables(db);
	}

	private static void createTables(SQLiteDatabase db) {
		for (String sql : CREATE_SQL) {
			db.execSQL(sql);
		}
	}

	private void exec(String sql, Object[] args) {
		SQLiteDatabase db = mSqlDB;
		if (db != null) {
			// After destroy the write is silently skipped.
			db.execSQL(sql, args);
		}
	}

	private Cursor query(String sql, String[] args) {
		SQLiteDatabase db = mSqlDB;
		// Callers check for null, which here stands for a destroyed database.
		return db != null ? db.rawQuery(sql, args) : null;
	}

	private static String text(Cursor c, int index) {
		String s = c.getString(index);
		// NULL columns become empty strings so callers can call equals and length without checks.
		return s != null ? s : "";
	}

	// ---------------------------------------------------------------- devices

	/** Every dvr_usr row as a new EyeHomeDevice, in id order; null when there is none. */
	public EyeHomeDevice[] getAllDevices() {
		List<EyeHomeDevice> list = new ArrayList<EyeHomeDevice>();
		// The column indices read below follow this select list, which leaves out the reserve
		// column.
		Cursor c = query("select id, devicename, deviceip, deviceport, usrname, usrpwd, chnum,"
				+ " ddnsid, useddnsid, pushid, usepush, productid, useproductid from dvr_usr order by id", null);
		if (c == null) {
			return null;
		}
		try {
			while (c.moveToNext()) {
				EyeHomeDevice device = new EyeHomeDevice();
				device.setDvrId(c.getInt(0));
				device.setDeviceName(text(c, 1));
				device.setDeviceIP(text(c, 2));
				device.setDevicePort(c.getInt(3));
				device.setUsrName(text(c, 4));
				device.setUsrPassword(text(c, 5));
				device.setChannelNum(c.getInt(6));
				device.setDdnsid(text(c, 7));
				device.setUseDDNSid(c.getInt(8) != 0);
				device.setPushId(text(c, 9));
				device.setUsedPush(c.getInt(10) != 0);
				device.setProductId(text(c, 11));
				device.setUseProductId(c.getInt(12) != 0);
				// The P2P type is set only for an enabled id of two or more characters; otherwise
				// it is not set here.
				if (device.isUseDDNSid() && device.getDdnsid().length() >= 2) {
					device.setP2pType(AppUtil.checkDDNSIDType(device.getDdnsid()));
				}
				list.add(device);
			}
		} finally {
			c.close();
		}
		// Callers get null rather than an empty array when there are no devices.
		return list.isEmpty() ? null : list.toArray(new EyeHomeDevice[list.size()]);
	}

	public boolean isDeviceNameDuplicate(String name) {
		// The schema has no unique constraint on devicename; uniqueness depends on this check.
		return getDBid(name) != -1;
	}

	/** The id of the row with that name, -1 if none. */
	public int getDBid(String name) {
		Cursor c = query("select id from dvr_usr where devicename=?", new String[] { name });
		if (c == null) {
			return -1;
		}
		try {
			// With duplicate names the first row the query returns is used.
			return c.moveToFirst() ? c.getInt(0) : -1;
		} finally {
			c.close();
		}
	}

	public void insertEyeHomeDevice(String name, String ip, int port, String ddnsid, String usrName,
			String usrPwd, int chnum, int useDDNSid, String pushId, String productId, int useProductId) {
		// Bind order follows the columns, not the parameter list: ddnsid is the fourth argument
		// but the eighth column, after chnum; the two literal zeros fill usepush and reserve.
		exec("insert into dvr_usr values(null,?,?,?,?,?,?,?,?,?,0,0,?,?)", new Object[] { name, ip, port,
				usrName, usrPwd, chnum, ddnsid, useDDNSid, pushId, productId, useProductId });
	}

	public void updateEyeHomeDevice(String name, String ip, int port, String ddnsid, String usrName,
			String usrPwd, int chnum, int useDDNSid, String pushId, int dvrId, String productId,
			int useProductId) {
		// Keyed by id so the name itself can change; favourite, picture and record rows follow a
		// rename only through updateFavorite, updataPictureName and updataVideoName.
		exec("update dvr_usr set devicename=?,deviceip=?,deviceport=?,ddnsid=?,usrname=?,usrpwd=?,"
				+ "chnum=?,useddnsid=?,pushid=?,productid=?,useproductid=? where id=?", new Object[] { name,
				ip, port, ddnsid, usrName, usrPwd, chnum, useDDNSid, pushId, productId, useProductId, dvrId });
	}

	public void updataPasswd(String pwd, int dvrId) {
		exec("update dvr_usr set usrpwd=? where id=?", new Object[] { pwd, dvrId });
	}

	/** Removes the device row with its channels and favourites, and media still under its name. */
	public void delDevice(String deviceName) {
		for (String table : TABLES) {
			exec("delete from " + table + " where devicename=?", new Object[] { deviceName });
		}
	}

	// ---------------------------------------------------------------- channels and favourites

	private int getAnalogChNum(EyeHomeDevice device) {
		// The analog channel count is read only for device type 6 with a login response; any other
		// case passes 0 to AppUtil.getChannelName.
		if (device != null && device.getLoginRsp() != null && AppUtil.getDeviceType(device) == 6) {
			return device.getLoginRsp().getAnalogChNum();
		}
		return 0;
	}

	private ChildInfo newChannelChild(EyeHomeDevice device, String deviceName, int channel, int dvrId) {
		String name = AppUtil.getChannelName(mContext, channel, device, getAnalogChNum(device));
		ChildInfo child = new ChildInfo(deviceName, name, channel, null);
		child.setDvrId(dvrId);
		return child;
	}

	/** Children 0..channelNum-1 of one device. */
	public List<ChildInfo> loadChannelInfo(String deviceName, int channelNum) {
		EyeHomeDevice device = DevicesManager.getInstance(mContext).getEyeHomeDeviceByDevName(deviceName);
		// dvrId comes from the loaded device when DevicesManager knows the name, else from the
		// table, and is -1 when neither has it.
		int dvrId = device != null ? device.getDvrId() : getDBid(deviceName);
		List<ChildInfo> list = new ArrayList<ChildInfo>();
		for (int i = 0; i < channelNum; i++) {
			list.add(newChannelChild(device, deviceName, i, dvrId));
		}
		return list;
	}

	public void saveFavorite(String deviceName, int channel) {
		// The table has no unique constraint, so this existence check is what keeps one row per
		// device and channel.
		if (!isFavorite(deviceName, channel)) {
			exec("insert into favorite values(null,?,?)", new Object[] { deviceName, channel });
		}
	}

	public void deleteFavorite(String deviceName, int channel) {
		exec("delete from favorite where devicename=? and channel=?", new Object[] { deviceName, channel });
	}

	public boolean isFavorite(String deviceName, int channel) {
		// rawQuery binds strings only; the integer affinity of the channel column makes the text
		// '3' compare equal to the stored 3.
		Cursor c = query("select id from favorite where devicename=? and channel=?", new String[] {
				deviceName, String.valueOf(channel) });
		if (c == null) {
			return false;
		}
		try {
			return c.moveToFirst();
		} finally {
			c.close();
		}
	}

	public void updateFavorite(String newName, String oldName) {
		exec("update favorite set devicename=? where devicename=?", new Object[] { newName, oldName });
	}

	public void deleteAllFavorites(String deviceName) {
		exec("delete from favorite where devicename=?", new Object[] { deviceName });
	}

	/** The favourite channels of the given devices, in the order they were added. */
	public List<ChildInfo> loadFavoriteChannels(EyeHomeDevice[] devices) {
		if (devices == null) {
			return null;
		}
		Cursor c = query("select devicename, channel from favorite order by id", null);
		if (c == null) {
			return null;
		}
		List<ChildInfo> list = new ArrayList<ChildInfo>();
		try {
			while (c.moveToNext()) {
				String name = text(c, 0);
				// Rows whose device is not in the given array are skipped; the first device with
				// the name is used.
				for (EyeHomeDevice device : devices) {
					if (device.getDeviceName().equals(name)) {
						list.add(newChannelChild(device, name, c.getInt(1), device.getDvrId()));
						break;
					}
				}
			}
		} finally {
			c.close();
		}
		return list;
	}

	/** One group per device with a child per channel; favoured children have flag 1. */
	public List<GroupInfo> loadAllChannelInFavorite(EyeHomeDevice[] devices) {
		if (devices == null) {
			return null;
		}
		List<GroupInfo> groups = new ArrayList<GroupInfo>();
		for (EyeHomeDevice device : devices) {
			GroupInfo group = new GroupInfo(device.getDeviceName());
			group.setDvrId(device.getDvrId());
			for (int i = 0; i < device.getChannelNum(); i++) {
				ChildInfo child = newChannelChild(device, device.getDeviceName(), i, device.getDvrId());
				// One isFavorite query per channel, so a device with 16 channels costs 16 lookups.
				child.setFavoriteFlag(isFavorite(device.getDeviceName(), i) ? 1 : 0);
				group.getListChilds().add(child);
			}
			groups.add(group);
		}
		return groups;
	}

	// ---------------------------------------------------------------- pictures and records

	public void savePicture(String deviceName, int channel, String imageName, String time) {
		exec("insert into picture values(null,?,?,?,?)", new Object[] { deviceName, channel, imageName, time });
	}

	/** The row only; callers delete the file. */
	public void deletePicture(String deviceName, String imageName) {
		exec("delete from picture where devicename=? and imagename=?", new Object[] { deviceName, imageName });
	}

	public void updataPictureName(String newName, String oldName) {
		exec("update picture set devicename=? where devicename=?", new Object[] { newName, oldName });
	}

	public void saveRecord(String deviceName, int channel, String videoName, String imageName, String time) {
		exec("insert into record values(null,?,?,?,?,?)", new Object[] { deviceName, channel, videoName,
				imageName, time });
	}

	/** The row only; callers delete the video and its thumbnail. */
	public void deleteRecord(String deviceName, String videoName) {
		exec("delete from record where devicename=? and videoname=?", new Object[] { deviceName, videoName });
	}

	public void updataVideoName(String newName, String oldName) {
		exec("update record set devicename=? where devicename=?", new Object[] { newName, oldName });
	}

	private List<MediaInfo> loadMedia(boolean records, String deviceName) {
		String sql = records ? "select devicename, channel, imagename, time, videoname from record"
				: "select devicename, channel, imagename, time from picture";
		String[] args = null;
		// A null name loads the rows of every device.
		if (deviceName != null) {
			sql += " where devicename=?";
			args = new String[] { deviceName };
		}
		List<MediaInfo> list = new ArrayList<MediaInfo>();
		Cursor c = query(sql + " order by id", args);
		if (c == null) {
			return list;
		}
		try {
			while (c.moveToNext()) {
				long time = 0;
				try {
					// A time that is empty or not a number leaves 0, e.g. a NULL column, which
					// text turns into an empty string.
					time = Long.parseLong(text(c, 3));
				} catch (NumberFormatException e) {
				}
				// Pictures have no video, so their video name is an empty string.
				list.add(new MediaInfo(text(c, 0), c.getInt(1), text(c, 2), records ? text(c, 4) : "", time));
			}
		} finally {
			c.close();
		}
		return list;
	}

	/** Device groups (first stored first), a child per channel, the child's media oldest first. */
	private List<GroupInfo> loadMediaGroups(boolean records) {
		List<MediaInfo> all = loadMedia(records, null);
		// Contents are replaced under the list's own lock; getAllImageMediaInfo hands out this
		// same list, so holders see the new load.
		synchronized (mAllImageMediaInfo) {
			mAllImageMediaInfo.clear();
			mAllImageMediaInfo.addAll(all);
		}
		// LinkedHashMap keeps devices in order of their first row and TreeMap sorts channels
		// ascending; e.g. rows (A,2), (B,0), (A,0) give group A with channels 0 and 2, then B with
		// 0.
		Map<String, TreeMap<Integer, List<MediaInfo>>> byDevice = new LinkedHashMap<String, TreeMap<Integer, List<MediaInfo>>>();
		for (MediaInfo info : all) {
			TreeMap<Integer, List<MediaInfo>> byChannel = byDevice.get(info.getDeviceName());
			if (byChannel == null) {
				byChannel = new TreeMap<Integer, List<MediaInfo>>();
				byDevice.put(info.getDeviceName(), byChannel);
			}
			List<MediaInfo> media = byChannel.get(info.getChannel());
			if (media == null) {
				media = new ArrayList<MediaInfo>();
				byChannel.put(info.getChannel(), media);
			}
			media.add(info);
		}
		DevicesManager devicesManager = DevicesManager.getInstance(mContext);
		List<GroupInfo> groups = new ArrayList<GroupInfo>();
		for (Map.Entry<String, TreeMap<Integer, List<MediaInfo>>> entry : byDevice.entrySet()) {
			String deviceName = entry.getKey();
			EyeHomeDevice device = devicesManager.getEyeHomeDeviceByDevName(deviceName);
			GroupInfo group = new GroupInfo(deviceName);
			// -1 and a null device when DevicesManager has no device of that name; getChannelName
			// and getAnalogChNum then get null.
			group.setDvrId(device != null ? device.getDvrId() : -1);
			for (Map.Entry<Integer, List<MediaInfo>> channel : entry.getValue().entrySet()) {
				String name = AppUtil.getChannelName(mContext, channel.getKey(), device, getAnalogChNum(device));
				ChildInfo child = new ChildInfo(deviceName, name, channel.getKey(), channel.getValue());
				child.setDvrId(group.getDvrId());
				// A channel entry exists only after a media item was added to it, so get(0) always
				// has an element; the thumbnail is the first stored item's image.
				child.setImageName(channel.getValue().get(0).getImageName());
				group.getListChilds().add(child);
			}
			groups.add(group);
		}
		return groups;
	}

	public List<GroupInfo> loadPictureData() {
		return loadMediaGroups(false);
	}

	public List<GroupInfo> loadLocalVideoData() {
		return loadMediaGroups(true);
	}

	public List<MediaInfo> getImageMediaInfos(Context context, String deviceName) {
		// A non-null name filters to one device; these lists do not touch mAllImageMediaInfo.
		return loadMedia(false, deviceName);
	}

	public List<MediaInfo> getRecordMediaInfos(Context context, String deviceName) {
		return loadMedia(true, deviceName);
	}

	/** The media of the last load, which callers empty after a delete. */
	public List<MediaInfo> getAllImageMediaInfo() {
		return mAllImageMediaInfo;
	}
}
