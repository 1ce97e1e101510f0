package com.dallatia.rxcam.customwidget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.dallatia.rxcam.db.DevicesManager;
import com.dallatia.rxcam.db.EyeHomeDevice;
import com.dallatia.rxcam.media.SCMediaPlayer;
import com.dallatia.rxcam.network.SCDevice;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Video surface of one (dvrId, channel). Decoding is not rebuilt, so each DrawFrame paints the
 * current frame as a placeholder: a solid colour with the device name, "CH n" and the frame time.
 * The frame is published with SCDevice.setRenderFrame, which is what a snapshot saves. The local
 * player binds (0, 0) and takes its time from SCMediaPlayer. DrawFrame may run on the thread that
 * delivers the frame callbacks.
 */
public class OpenGLSurfaceView extends View {
	private static final int FRAME_WIDTH = 352;
	private static final int FRAME_HEIGHT = 288;

	private int mDvrId = -1;
	private int mChannel = -1;
	private String mDeviceName = "";
	private volatile boolean isClear = true;
	private final Object mFrameLock = new Object();
	// Two buffers: the published one stays untouched while the next frame is drawn.
	private final Bitmap[] mFrames = new Bitmap[2];
	private int mFrontIndex = -1;
	private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mBitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private final Rect mDstRect = new Rect();
	private final SimpleDateFormat mTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
	private final Renderer mRenderer = new Renderer();

	public OpenGLSurfaceView(Context context) {
		super(context);
		init();
	}

	public OpenGLSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		// Frame times are the device wall clock stored as UTC.
		mTimeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		mTextPaint.setColor(Color.WHITE);
		mTextPaint.setTextSize(26);
	}

	/**
	 * Binds the view to a stream; -1 unbinds it.
	 */
	public void setRenderDevice(int dvrId, int channel) {
		synchronized (mFrameLock) {
			if (dvrId != mDvrId || channel != mChannel) {
				mFrontIndex = -1;
				forgetFrame();
				postInvalidate();
			}
			mDvrId = dvrId;
			mChannel = channel;
			mDeviceName = "";
			if (dvrId > 0) {
				EyeHomeDevice device = DevicesManager.getInstance(getContext()).getEyeHomeDeviceByDvrID(dvrId);
				if (device != null && device.getDeviceName() != null) {
					mDeviceName = device.getDeviceName();
				}
			}
		}
	}

	/**
	 * true blanks the view and ignores frames until it is set back to false; the last frame is no
	 * longer there to be saved.
	 */
	public void setClearFlag(boolean clear) {
		isClear = clear;
		if (clear) {
			synchronized (mFrameLock) {
				mFrontIndex = -1;
				forgetFrame();
			}
		}
		postInvalidate();
	}

	private void forgetFrame() {
		if (mDvrId >= 0 && mChannel >= 0) {
			SCDevice.setRenderFrame(mDvrId, mChannel, null);
		}
	}

	public Renderer getRenderer() {
		return mRenderer;
	}

	/**
	 * Draws the current frame of the bound stream and publishes it.
	 */
	public void DrawFrame() {
		if (isClear) {
			return;
		}
		int dvrId;
		int channel;
		Bitmap frame;
		synchronized (mFrameLock) {
			if (isClear || mDvrId < 0 || mChannel < 0) {
				return;
			}
			dvrId = mDvrId;
			channel = mChannel;
			int back = mFrontIndex == 0 ? 1 : 0;
			if (mFrames[back] == null) {
				mFrames[back] = Bitmap.createBitmap(FRAME_WIDTH, FRAME_HEIGHT, Bitmap.Config.ARGB_8888);
			}
			frame = mFrames[back];
			long time;
			if (dvrId == 0 && channel == 0) {
				time = SCMediaPlayer.getInstance().getLocalTime();
			} else {
				time = SCDevice.getInstance().getPlayTime(dvrId, channel);
			}
			drawPlaceholder(new Canvas(frame), dvrId, channel, time);
			mFrontIndex = back;
			SCDevice.setRenderFrame(dvrId, channel, frame);
		}
		postInvalidate();
	}

	private void drawPlaceholder(Canvas canvas, int dvrId, int channel, long timeUs) {
		float[] hsv = { ((dvrId * 7 + channel) * 47) % 360, 0.6f, 0.45f };
		canvas.drawColor(Color.HSVToColor(hsv));
		float x = 16;
		float line = mTextPaint.getTextSize() * 1.4f;
		float y = FRAME_HEIGHT / 2 - line;
		if (!(dvrId == 0 && channel == 0)) {
			canvas.drawText(mDeviceName, x, y, mTextPaint);
			canvas.drawText("CH " + (channel + 1), x, y + line, mTextPaint);
		}
		if (timeUs >= 0) {
			canvas.drawText(mTimeFormat.format(new Date(timeUs / 1000)), x, y + 2 * line, mTextPaint);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.BLACK);
		synchronized (mFrameLock) {
			if (isClear || mFrontIndex < 0) {
				return;
			}
			Bitmap frame = mFrames[mFrontIndex];
			computeDstRect(frame.getWidth(), frame.getHeight());
			canvas.drawBitmap(frame, null, mDstRect, mBitmapPaint);
		}
	}

	/**
	 * Type 0 stretches over the whole view; 1 keeps the frame's own aspect, 2 is 4:3 and 3 is 16:9,
	 * each centred as large as fits.
	 */
	private void computeDstRect(int frameWidth, int frameHeight) {
		int w = getWidth();
		int h = getHeight();
		float aspect;
		switch (mRenderer.getType()) {
		case 1:
			aspect = (float) frameWidth / frameHeight;
			break;
		case 2:
			aspect = 4f / 3f;
			break;
		case 3:
			aspect = 16f / 9f;
			break;
		default:
			mDstRect.set(0, 0, w, h);
			return;
		}
		int dw = w;
		int dh = (int) (w / aspect);
		if (dh > h) {
			dh = h;
			dw = (int) (h * aspect);
		}
		int left = (w - dw) / 2;
		int top = (h - dh) / 2;
		mDstRect.set(left, top, left + dw, top + dh);
	}

	/**
	 * Scaling mode of the surface: 0 stretch, 1 origin, 2 4:3, 3 16:9.
	 */
	public class Renderer {
		private int mType = 0;

		public void setType(int type) {
			mType = type;
			postInvalidate();
		}

		public int getType() {
			return mType;
		}
	}
}
