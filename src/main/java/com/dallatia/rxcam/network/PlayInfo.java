package com.dallatia.rxcam.network;

/**
 * Event and status codes of the device layer. Preview codes come as the data of
 * viewInfoUpdate(1, ...), record-play codes as the data of viewInfoUpdate(2, ...); the search and
 * media-end codes are themselves the type of a viewInfoUpdate, so they differ from 1 and 2. Login
 * and connect codes go into msg.arg1 and EyeHomeDevice.setConnectStatus, which also holds -1, so
 * none of them is -1 or NetTypeP2PRelay.
 */
public enum PlayInfo {
	NetMsgPreviewWaitLogin(10),
	NetMsgPreviewOpenStream(11),
	NetMsgPreviewOpenStreamSuccess(12),
	NetMsgPreviewOpenStreamFail(13),
	NetMsgPreviewStreamClosed(14),
	NetMsgPreviewDevOffLine(15),
	NetMsgPreviewDevOnLine(16),
	NetMsgPreviewCloseVideo(17),
	NetMsgPreviewMaxPrevNumErr(18),

	NetMsgRecordPlayClosed(20),
	NetMsgRecordPlayNoData(21),
	NetMsgRecordPlayWaitLogin(22),
	NetMsgRecordPlayOpenStream(23),
	NetMsgRecordPlayOpenStreamSuccess(24),
	NetMsgRecordPlayOpenStreamFail(25),
	NetMsgRecordPlayMutexPlayback(26),

	NetMsgSearchDayDone(30),
	NetMsgSearchMonthDone(31),

	PlayMsgMediaEnd(40),

	NetMsgConnectStart(50),
	NetMsgConnectFail(51),
	NetMsgLoginSuccess(52),
	NetMsgLoginFail(53),
	NetMsgLoginPasswordError(54),
	NetMsgLoginNoUserName(55),
	NetMsgOverMaxUser(56),

	NetTypeP2PRelay(60),

	MsgDevStatReport(70);

	private final int mValue;

	private PlayInfo(int value) {
		mValue = value;
	}

	public int getValue() {
		return mValue;
	}
}
