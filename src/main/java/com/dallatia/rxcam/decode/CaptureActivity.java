/*
 * Scans QR codes from the camera preview. onResume opens the camera and registers this activity
 * for preview frames, and the preview starts once both the camera and the surface exist, whichever
 * comes second. Each accepted frame goes to the decode thread, and its result comes back to the
 * main thread through mHandler. A miss clears isDecoding so the next frame is tried; a hit ends
 * the activity. onPause releases the camera and onDestroy stops the decode thread.
 */
package com.dallatia.rxcam.decode;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.Window;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.dallatia.rxcam.R;
import com.dallatia.rxcam.customwidget.CustomToast;

import java.io.IOException;
import java.util.EnumMap;
import java.util.Map;

/**
 * QR code scanner. Camera preview frames are decoded one at a time on a worker thread; the first
 * code found beeps and returns RESULT_OK with "decode_content" (the text) and the caller's
 * "scan_id". Back returns RESULT_CANCELED.
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    private Camera mCamera;
    private SurfaceHolder mSurfaceHolder;
    private boolean hasSurface = false;
    private int mPreviewWidth;
    private int mPreviewHeight;
    /**
     * True while a frame is being decoded; frames arriving meanwhile are dropped.
     */
    private boolean isDecoding = false;
    private BeepManager mBeepManager;
    private HandlerThread mDecodeThread;
    private Handler mDecodeHandler;
    /**
     * Results are posted back to the main thread through this handler, so isDecoding is cleared
     * there and handleDecode runs there.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * One reader is reused for every frame and is used only on the decode thread; decode resets it
     * after each attempt.
     */
    private final QRCodeReader mReader = new QRCodeReader();
    private final Map<DecodeHintType, Object> mHints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.capture_activity);
        mBeepManager = new BeepManager(this, true);
        // TRY_HARDER makes the reader spend more time per frame to find codes it would otherwise
        // miss.
        mHints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        mSurfaceHolder = ((SurfaceView) findViewById(R.id.capture_preview)).getHolder();
        mSurfaceHolder.addCallback(this);
        mDecodeThread = new HandlerThread("decode");
        mDecodeThread.start();
        // This handler runs on the decode thread's single looper, so posted frames are decoded one
        // after another and never in parallel.
        mDecodeHandler = new Handler(mDecodeThread.getLooper());
    }

    @Override
    protected void onResume() {
        super.onResume();
        mBeepManager.updatePrefs();
        try {
            // Camera.open throws a RuntimeException when the camera is busy or unavailable, and
            // returns null when there is no back-facing camera; both cases end in the toast below.
            mCamera = Camera.open();
        } catch (RuntimeException e) {
            mCamera = null;
        }
        if (mCamera == null) {
            CustomToast.showToast(this, R.string.capture_no_camera, Color.BLACK);
            return;
        }
        // The preview size is read once per resume, and every frame handed to onPreviewFrame has
        // this size.
        Camera.Size size = mCamera.getParameters().getPreviewSize();
        mPreviewWidth = size.width;
        mPreviewHeight = size.height;
        mCamera.setPreviewCallback(this);
        // If the surface survived a pause, surfaceCreated will not be called again, so the preview
        // starts here.
        if (hasSurface) {
            startPreview();
        }
    }

    @Override
    protected void onPause() {
        if (mCamera != null) {
            // The callback is cleared before release so that no frame is delivered for a released
            // camera.
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Any queued decodes are dropped. A decode already running still posts its result, which
        // handleDecode ignores because the activity is finishing.
        mDecodeThread.quit();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        finish();
    }

    private void startPreview() {
        try {
            mCamera.setPreviewDisplay(mSurfaceHolder);
            // This rotates only what is displayed; the frame bytes passed to decode keep the
            // sensor's orientation.
            mCamera.setDisplayOrientation(90);
            mCamera.startPreview();
        } catch (IOException e) {
            CustomToast.showToast(this, R.string.capture_no_camera, Color.BLACK);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        hasSurface = true;
        if (mCamera != null) {
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
    }

    @Override
    public void onPreviewFrame(final byte[] data, Camera camera) {
        if (isDecoding || data == null) {
            return;
        }
        // The flag is set before posting, so every frame that arrives until the result comes back
        // is dropped.
        isDecoding = true;
        final int width = mPreviewWidth;
        final int height = mPreviewHeight;
        mDecodeHandler.post(new Runnable() {
            @Override
            public void run() {
                final String text = decode(data, width, height);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // On success the flag stays true, so no further frame is decoded while the
                        // activity finishes.
                        if (text == null) {
                            isDecoding = false;
                        } else {
                            handleDecode(text);
                        }
                    }
                });
            }
        });
    }

    /**
     * Reads the luminance (Y) plane of an NV21 preview frame; returns the QR text or null.
     */
    private String decode(byte[] data, int width, int height) {
        try {
            // The crop is the whole frame. Because NV21 stores the Y plane first, the first width
            // × height bytes are the luminance the reader needs.
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0,
                    width, height, false);
            Result result = mReader.decode(new BinaryBitmap(new HybridBinarizer(source)), mHints);
            return result.getText();
        } catch (ReaderException e) {
            return null;
        } catch (IllegalArgumentException e) {
            // The luminance source rejects sizes that do not fit the data, and such a frame simply
            // counts as no code.
            return null;
        } finally {
            mReader.reset();
        }
    }

    private void handleDecode(String text) {
        if (isFinishing()) {
            return;
        }
        mBeepManager.playBeepSoundAndVibrate();
        Intent intent = new Intent();
        intent.putExtra("decode_content", text);
        // The caller's scan_id is echoed back unchanged, or 0 when the caller gave none.
        intent.putExtra("scan_id", getIntent().getIntExtra("scan_id", 0));
        setResult(RESULT_OK, intent);
        finish();
    }
}
