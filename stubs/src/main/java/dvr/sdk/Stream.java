/*
 * Stand-in for the vendor network SDK of the recorders (DVR/NVR), not a real device: a live or
 * recorded stream of one recorder channel. It sends no pictures, only a frame callback every
 * FRAME_MS from a worker thread with the frame time in microseconds (the recorder's wall clock
 * written as UTC). A recorded stream follows the recorder's timetable and ends after its last
 * segment.
 */
package dvr.sdk;

import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

public class Stream {
	public interface Listener {
		void onFrame(long timeUs);

		void onEnd();
	}

	public static final int FRAME_MS = 250;

	private static final ScheduledExecutorService TIMER = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "recorder-frames");
			t.setDaemon(true);
			return t;
		}
	});

	private final Listener mListener;
	private Recorder mRecorder;
	private List<int[]> mSegments;
	private long mDayUs;
	private long mPosUs;
	private long mEndUs;
	private int mSpeed = 1;
	private boolean mPaused;
	private boolean mStep;
	private boolean mSeeked = true;
	private boolean mAudio;
	private ScheduledFuture<?> mTask;

	public Stream(Listener listener) {
		mListener = listener;
	}

	synchronized void start(Recorder recorder, List<int[]> segments, long dayUs, int startSec, int endSec) {
		mRecorder = recorder;
		mSegments = segments;
		mDayUs = dayUs;
		mPosUs = startSec * 1000000L;
		mEndUs = endSec * 1000000L + 999999L;
		mTask = TIMER.scheduleAtFixedRate(new Runnable() {
			@Override
			public void run() {
				tick();
			}
		}, FRAME_MS, FRAME_MS, TimeUnit.MILLISECONDS);
	}

	private void tick() {
		long time;
		synchronized (this) {
			if (mTask == null || (mPaused && !mStep)) {
				return;
			}
			if (mSegments == null) {
				long now = System.currentTimeMillis();
				time = (now + TimeZone.getDefault().getOffset(now)) * 1000L;
			} else {
				long advance = mSpeed > 0 ? FRAME_MS * 1000L * mSpeed : FRAME_MS * 1000L / -mSpeed;
				time = locate(mSeeked ? mPosUs : mPosUs + advance);
				mSeeked = false;
				mStep = false;
				if (time >= 0) {
					mPosUs = time;
					time += mDayUs;
				}
			}
		}
		if (time >= 0) {
			mListener.onFrame(time);
		} else {
			close();
			mListener.onEnd();
		}
	}

	/** The first recorded moment at or after pos within the requested end, or -1. */
	private long locate(long pos) {
		for (int[] segment : mSegments) {
			if (pos <= segment[2] * 1000000L + 999999L) {
				pos = Math.max(pos, segment[1] * 1000000L);
				return pos <= mEndUs ? pos : -1;
			}
		}
		return -1;
	}

	public synchronized void pause() {
		mPaused = true;
	}

	public synchronized void resume() {
		mPaused = false;
	}

	/** 1, 2 ... 16 times faster, or -2 ... -16 for 1/2 ... 1/16 of normal speed. */
	public synchronized void setSpeed(int speed) {
		mSpeed = speed == 0 ? 1 : speed;
	}

	/** Pauses and moves on by one frame. */
	public synchronized void step() {
		mPaused = true;
		mStep = true;
	}

	public synchronized void seek(int startSec, int endSec) {
		mPosUs = startSec * 1000000L;
		mEndUs = endSec * 1000000L + 999999L;
		mSeeked = true;
	}

	public synchronized void setAudio(boolean on) {
		mAudio = on;
	}

	synchronized boolean isOpen() {
		return mTask != null;
	}

	public void close() {
		synchronized (NetSdk.class) {
			synchronized (this) {
				if (mTask != null) {
					mTask.cancel(false);
					mTask = null;
					if (mSegments != null) {
						mRecorder.mPlaybacks--;
					}
				}
			}
		}
	}
}
