package com.dallatia.rxcam.db;

import com.dallatia.rxcam.network.UserRightParam;
import com.dallatia.rxcam.viewdata.DevAbility;
import com.dallatia.rxcam.viewdata.LoginRsp;

import java.util.ArrayList;
import java.util.List;

/**
 * One recorder as the app knows it: the dvr_usr row (dvrId = its id) plus the login state.
 * String properties are never null by default (""), the port defaults to 9000 and the user to
 * "admin". The login flags are read from several threads, so they are volatile.
 */
public class EyeHomeDevice {

	private int mDvrId = 0;
	private String mDeviceName = "";
	private String mDeviceIP = "";
	private int mDevicePort = 9000;
	private String mDdnsid = "";
	private boolean mUseDDNSid = false;
	private String mProductId = "";
	private boolean mUseProductId = false;
	private String mPushId = "";
	private boolean mUsedPush = false;
	private String mUsrName = "admin";
	private String mUsrPassword = "";
	private int mChannelNum = 0;
	private int mP2pType = 0;
	private int mLoginType = 0;
	// -1 = no status yet; the PlayInfo codes stored here are never -1.
	private int mConnectStatus = -1;
	// The kind of P2P link; the stand-in device layer has no relay, so it stays -1.
	private int mP2pConnectStatus = -1;

	private volatile boolean mLogined = false;
	private volatile boolean mLoginThreadRunning = false;
	private volatile boolean mLoginThreadStop = false;

	private volatile LoginRsp mLoginRsp = null;
	private volatile UserRightParam mUsrRight = null;
	private volatile DevAbility mDevAbility = null;
	// One Integer per channel, 1 = online. Replaced as a whole, never edited in place.
	private volatile List<Integer> mChnStatusList = new ArrayList<Integer>();

	public int getDvrId() {
		return mDvrId;
	}

	public void setDvrId(int dvrId) {
		mDvrId = dvrId;
	}

	public String getDeviceName() {
		return mDeviceName;
	}

	public void setDeviceName(String deviceName) {
		mDeviceName = deviceName;
	}

	public String getDeviceIP() {
		return mDeviceIP;
	}

	public void setDeviceIP(String deviceIP) {
		mDeviceIP = deviceIP;
	}

	public int getDevicePort() {
		return mDevicePort;
	}

	public void setDevicePort(int devicePort) {
		mDevicePort = devicePort;
	}

	public String getDdnsid() {
		return mDdnsid;
	}

	public void setDdnsid(String ddnsid) {
		mDdnsid = ddnsid;
	}

	public boolean isUseDDNSid() {
		return mUseDDNSid;
	}

	public void setUseDDNSid(boolean useDDNSid) {
		mUseDDNSid = useDDNSid;
	}

	public String getProductId() {
		return mProductId;
	}

	public void setProductId(String productId) {
		mProductId = productId;
	}

	public boolean isUseProductId() {
		return mUseProductId;
	}

	public void setUseProductId(boolean useProductId) {
		mUseProductId = useProductId;
	}

	public String getPushId() {
		return mPushId;
	}

	public void setPushId(String pushId) {
		mPushId = pushId;
	}

	public boolean isUsedPush() {
		return mUsedPush;
	}

	/** For the push service, which switches alarm push on and off per device. */
	public void setUsedPush(boolean usedPush) {
		mUsedPush = usedPush;
	}

	public String getUsrName() {
		return mUsrName;
	}

	public void setUsrName(String usrName) {
		mUsrName = usrName;
	}

	public String getUsrPassword() {
		return mUsrPassword;
	}

	public void setUsrPassword(String usrPassword) {
		mUsrPassword = usrPassword;
	}

	public int getChannelNum() {
		return mChannelNum;
	}

	public void setChannelNum(int channelNum) {
		mChannelNum = channelNum;
	}

	public int getP2pType() {
		return mP2pType;
	}

	public void setP2pType(int p2pType) {
		mP2pType = p2pType;
	}

	public int getLoginType() {
		return mLoginType;
	}

	public void setLoginType(int loginType) {
		mLoginType = loginType;
	}

	public int getConnectStatus() {
		return mConnectStatus;
	}

	public void setConnectStatus(int connectStatus) {
		mConnectStatus = connectStatus;
	}

	public int getP2pConnectStatus() {
		return mP2pConnectStatus;
	}

	/** The recorder family from the login response (2 = no sub stream), or -1 before login. */
	public int getDeviceType() {
		LoginRsp loginRsp = mLoginRsp;
		return loginRsp != null ? loginRsp.getDeviceType() : -1;
	}

	public boolean isLogined() {
		return mLogined;
	}

	public void setLogined(boolean logined) {
		mLogined = logined;
	}

	public boolean isLoginThreadRunning() {
		return mLoginThreadRunning;
	}

	void setLoginThreadRunning(boolean running) {
		mLoginThreadRunning = running;
	}

	boolean isLoginThreadStop() {
		return mLoginThreadStop;
	}

	public void setLoginThreadStop(boolean stop) {
		mLoginThreadStop = stop;
	}

	public LoginRsp getLoginRsp() {
		return mLoginRsp;
	}

	public void setLoginRsp(LoginRsp loginRsp) {
		mLoginRsp = loginRsp;
	}

	public UserRightParam getUsrRight() {
		return mUsrRight;
	}

	public void setUsrRight(UserRightParam usrRight) {
		mUsrRight = usrRight;
	}

	public DevAbility getDevAbility() {
		return mDevAbility;
	}

	public void setDevAbility(DevAbility devAbility) {
		mDevAbility = devAbility;
	}

	public List<Integer> getChnStatusList() {
		return mChnStatusList;
	}

	void setChnStatusList(List<Integer> chnStatusList) {
		mChnStatusList = chnStatusList;
	}
}
