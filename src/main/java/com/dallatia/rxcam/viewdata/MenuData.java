package com.dallatia.rxcam.viewdata;

/**
 * One item of the phone side menu: its label and its normal and pressed icons.
 */
public class MenuData {

	private String mName;
	private int mImage;
	private int mImagePre;

	public MenuData(String name, int image, int imagePre) {
		mName = name;
		mImage = image;
		mImagePre = imagePre;
	}

	public String getName() {
		return mName;
	}

	public int getImage() {
		return mImage;
	}

	public int getImagePre() {
		return mImagePre;
	}
}
