package com.dallatia.rxcam.viewdata;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * One channel row: the device, the channel (0-based) and its label; for the picture and video
 * lists also the media of that channel. Parcelled in the "sel_list" of the channel picker (the
 * media list is not parcelled).
 */
public class ChildInfo implements Parcelable {

	private String mDeviceName;
	private String mName;
	private int mChannel;
	private int mDvrId = -1;
	private List<MediaInfo> mMediaInfoList;
	private String mImageName = "";
	private int mFavoriteFlag = 0;
	private boolean mOnline = true;
	private boolean mStop = true;
	private boolean mSelect = false;

	public ChildInfo(String deviceName, String name, int channel, List<MediaInfo> mediaInfoList) {
		mDeviceName = deviceName;
		mName = name;
		mChannel = channel;
		mMediaInfoList = mediaInfoList;
	}

	public String getDeviceName() {
		return mDeviceName;
	}

	public String getName() {
		return mName;
	}

	public int getChannel() {
		return mChannel;
	}

	public int getDvrId() {
		return mDvrId;
	}

	public void setDvrId(int dvrId) {
		mDvrId = dvrId;
	}

	/** The media of this channel, or null for a plain channel row. */
	public List<MediaInfo> getMediaInfoList() {
		return mMediaInfoList;
	}

	/** Thumbnail: the first image of the channel. */
	public void setImageName(String imageName) {
		mImageName = imageName;
	}

	public int getFavoriteFlag() {
		return mFavoriteFlag;
	}

	public void setFavoriteFlag(int favoriteFlag) {
		mFavoriteFlag = favoriteFlag;
	}

	public boolean isOnline() {
		return mOnline;
	}

	public void setOnline(boolean online) {
		mOnline = online;
	}

	public void setStop(boolean stop) {
		mStop = stop;
	}

	public boolean isSelect() {
		return mSelect;
	}

	public void setSelect(boolean select) {
		mSelect = select;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mDeviceName);
		dest.writeString(mName);
		dest.writeInt(mChannel);
		dest.writeInt(mDvrId);
		dest.writeString(mImageName);
		dest.writeInt(mFavoriteFlag);
		dest.writeInt(mOnline ? 1 : 0);
		dest.writeInt(mStop ? 1 : 0);
		dest.writeInt(mSelect ? 1 : 0);
	}

	public static final Parcelable.Creator<ChildInfo> CREATOR = new Parcelable.Creator<ChildInfo>() {
		@Override
		public ChildInfo createFromParcel(Parcel source) {
			ChildInfo child = new ChildInfo(source.readString(), source.readString(), source.readInt(), null);
			child.mDvrId = source.readInt();
			child.mImageName = source.readString();
			child.mFavoriteFlag = source.readInt();
			child.mOnline = source.readInt() == 1;
			child.mStop = source.readInt() == 1;
			child.mSelect = source.readInt() == 1;
			return child;
		}

		@Override
		public ChildInfo[] newArray(int size) {
			return new ChildInfo[size];
		}
	};
}
