/*
 * Stand-in for the vendor network SDK of the recorders (DVR/NVR), not a real device: a live or
 * recorded stream of one recorder channel. It sends no pictures, only a frame callback every
 * FRAME_MS from a worker thread with the frame time in microseconds (the recorder's wall clock
 * written as UTC). A recorded stream follows the recorder's timetable and ends after its last
 * segment. Recorded streams of a sync group play one timeline: a channel sends frames only of the
 * moments it recorded.
 */
package dvr.sdk;

import java.util.Collections;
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
	private volatile List<Stream> mGroup;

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
		List<Stream> group = mGroup != null ? mGroup : Collections.singletonList(this);
		for (Stream stream : group) {
			if (stream.isOpen()) {
				if (stream != this) {
					return; // a sync group plays on the timer of its first open stream
				}
				break;
			}
		}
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
				time = mSeeked ? mPosUs : mPosUs + advance;
			}
		}
		if (mSegments == null) {
			mListener.onFrame(time);
			return;
		}
		// the group's next moment: the first that one of its streams has recorded
		long next = -1;
		for (Stream stream : group) {
			long at = stream.locate(time);
			if (at >= 0 && (next < 0 || at < next)) {
				next = at;
			}
		}
		for (Stream stream : group) {
			if (next < 0) {
				if (stream.isOpen()) {
					stream.close();
					stream.mListener.onEnd();
				}
			} else if (stream.show(next)) {
				stream.mListener.onFrame(stream.mDayUs + next);
			}
		}
	}

	/** The first recorded moment at or after pos within the requested end, or -1 (also when closed). */
	private synchronized long locate(long pos) {
		if (mTask == null) {
			return -1;
		}
		for (int[] segment : mSegments) {
			if (pos <= segment[2] * 1000000L + 999999L) {
				pos = Math.max(pos, segment[1] * 1000000L);
				return pos <= mEndUs ? pos : -1;
			}
		}
		return -1;
	}

	/** Moves to pos, a moment of the group's timeline: true when this channel recorded it. */
	private synchronized boolean show(long pos) {
		mPosUs = pos;
		mSeeked = false;
		mStep = false;
		return locate(pos) == pos;
	}

	/** Makes this recorded stream one of a sync group, which plays one timeline; null ends it. */
	public void sync(List<Stream> group) {
		mGroup = group;
	}

	/** The time of the last moment played (microseconds, as the frames), or -1 before one. */
	public synchronized long time() {
		return mSeeked ? -1 : mDayUs + mPosUs;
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
