package com.dallatia.rxcam.media;

import com.dallatia.rxcam.customwidget.DataUpdater;
import com.dallatia.rxcam.network.PlayInfo;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * Plays a recording that SCDevice.liveStartRecord / playRecordStart wrote: FILE_TAG, the device
 * name, the channel, then the time of each frame (microseconds). Each frame is announced with
 * DataUpdater.viewUpdate(0, 0, time) at the recorded pace times the speed, and the end of the
 * file with viewInfoUpdate(PlayMsgMediaEnd, ...).
 */
public class SCMediaPlayer {

	public static final String FILE_TAG = "RXREC1";

	private static final int FRAME_MS = 250;

	private static SCMediaPlayer sInstance;

	private final ScheduledExecutorService mTimer = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "media-player");
			t.setDaemon(true);
			return t;
		}
	});
	private DataUpdater mDataUpdater;
	private ScheduledFuture<?> mTask;
	private long[] mTimes;
	private int mIndex = -1;
	private int mSpeed = 1;
	private int mSlowTicks;
	private boolean mPaused;
	private boolean mStep;

	private SCMediaPlayer() {
	}

	public static synchronized SCMediaPlayer getInstance() {
		if (sInstance == null) {
			sInstance = new SCMediaPlayer();
		}
		return sInstance;
	}

	public void setDataUpdater(DataUpdater dataUpdater) {
		mDataUpdater = dataUpdater;
	}

	/** Opens the file and starts playing it: 1, or -1 when it is no recording or has no frame. */
	public synchronized int localStart(String path) {
		localStop();
		ArrayList<Long> times = new ArrayList<Long>();
		try {
			DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(path)));
			try {
				if (!FILE_TAG.equals(in.readUTF())) {
					return -1;
				}
				in.readUTF();
				in.readInt();
				while (true) {
					times.add(in.readLong());
				}
			} catch (EOFException e) {
				// end of the frame list
			} finally {
				in.close();
			}
		} catch (IOException e) {
			return -1;
		}
		if (times.isEmpty()) {
			return -1;
		}
		mTimes = new long[times.size()];
		for (int i = 0; i < mTimes.length; i++) {
			mTimes[i] = times.get(i);
		}
		mIndex = -1;
		mSpeed = 1;
		mPaused = false;
		mStep = false;
		mTask = mTimer.scheduleAtFixedRate(new Runnable() {
			@Override
			public void run() {
				tick();
			}
		}, FRAME_MS, FRAME_MS, TimeUnit.MILLISECONDS);
		return 1;
	}

	public synchronized void localStop() {
		if (mTask != null) {
			mTask.cancel(false);
			mTask = null;
		}
		mTimes = null;
		mIndex = -1;
	}

	public synchronized void localPlayPause() {
		mPaused = true;
	}

	public synchronized void localPlayResume() {
		mPaused = false;
	}

	/** 1, 2 ... 16 frames per tick, or -2 ... -16 for one frame every 2 ... 16 ticks. */
	public synchronized void localPlayFF(int speed) {
		mSpeed = speed == 0 ? 1 : speed;
		mSlowTicks = 0;
	}

	/** 0 sound on, 1 off. The recordings carry no sound, so there is nothing to switch. */
	public void localPlayMute(int mute) {
	}

	/** Pauses and shows the next frame. */
	public synchronized void localPlayStep() {
		mPaused = true;
		mStep = true;
	}

	/** Goes on from the first frame at or after the time (microseconds). */
	public synchronized void localSeek(long time) {
		if (mTimes == null) {
			return;
		}
		int index = 0;
		while (index < mTimes.length - 1 && mTimes[index] < time) {
			index++;
		}
		mIndex = index - 1;
	}

	/** Time of the frame shown last, 0 before the first. */
	public synchronized long getLocalTime() {
		return mTimes != null && mIndex >= 0 ? mTimes[mIndex] : 0;
	}

	/** [first, last] frame time of the open file, or null. */
	public synchronized ArrayList<Long> getLocalRange() {
		if (mTimes == null) {
			return null;
		}
		ArrayList<Long> range = new ArrayList<Long>();
		range.add(mTimes[0]);
		range.add(mTimes[mTimes.length - 1]);
		return range;
	}

	private void tick() {
		long time;
		boolean end = false;
		synchronized (this) {
			if (mTimes == null || (mPaused && !mStep)) {
				return;
			}
			int next = mIndex + 1;
			if (mStep) {
				mStep = false;
			} else if (mSpeed > 1) {
				next = mIndex + mSpeed;
			} else if (mSpeed < 0 && ++mSlowTicks % -mSpeed != 0) {
				return;
			}
			if (next >= mTimes.length) {
				end = true;
				time = mTimes[mTimes.length - 1];
				mTask.cancel(false);
				mTask = null;
			} else {
				mIndex = next;
				time = mTimes[next];
			}
		}
		DataUpdater updater = mDataUpdater;
		if (updater == null) {
			return;
		}
		if (end) {
			updater.viewInfoUpdate(PlayInfo.PlayMsgMediaEnd.getValue(), 0, 0, 0, 0, time);
		} else {
			updater.viewUpdate(0, 0, time);
		}
	}
}
