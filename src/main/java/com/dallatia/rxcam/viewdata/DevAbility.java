/*
 * Five boolean flags with getters only; each starts false, so an unfilled instance reports every
 * ability as absent.
 */
package com.dallatia.rxcam.viewdata;

/**
 * Functions a recorder offers for configuration (SCDevice.getDevAbility).
 */
public class DevAbility {
	private boolean mOSDAbility;
	private boolean mMainStreamAbility;
	private boolean mSubStreamAbility;
	private boolean mSnapStreamAbility;
	private boolean mStatus;

	public boolean isOSDAbility() {
		return mOSDAbility;
	}

	public boolean isMainStreamAbility() {
		return mMainStreamAbility;
	}

	public boolean isSubStreamAbility() {
		return mSubStreamAbility;
	}

	public boolean isSnapStreamAbility() {
		return mSnapStreamAbility;
	}

	public boolean isStatus() {
		return mStatus;
	}
}
