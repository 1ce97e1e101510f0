/*
 * Drives a QR scan from DeviceAddActivity. Tapping its camera button starts CaptureActivity for
 * request 100, and a built NV21 preview frame holding a QR code is fed to that activity's camera
 * callback. The result intent is handed back to the add screen, which fills its device id field. A
 * frame with no code must leave the scanner open, and a second CaptureActivity checks that back
 * cancels with RESULT_CANCELED.
 */
package com.dallatia.rxcam.decode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.widget.EditText;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.dallatia.rxcam.R;
import com.dallatia.rxcam.activity.DeviceAddActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest {

	/** An NV21 preview frame whose luminance plane shows the QR code of text, centred. */
	private static byte[] qrFrame(String text, int width, int height) throws Exception {
		// The code is three quarters of the shorter edge, leaving a light margin around it; a 640
		// x 480 preview gives side 360.
		int side = Math.min(width, height) * 3 / 4;
		BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
		// NV21 holds a full-size luminance plane followed by interleaved chroma at quarter
		// resolution, so it takes width * height * 3 / 2 bytes (460800 for 640 x 480).
		byte[] frame = new byte[width * height * 3 / 2];
		// 0x80 is neutral chroma, so the trailing VU bytes carry no colour; the loop overwrites
		// only the first width * height bytes.
		Arrays.fill(frame, (byte) 0x80);
		// The code is centred: for 640 x 480 with side 360, left is 140 and top is 60.
		int left = (width - side) / 2;
		int top = (height - side) / 2;
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				boolean dark = x >= left && x < left + side && y >= top && y < top + side
						&& matrix.get(x - left, y - top);
				// 16 and 235 are the black and white levels of limited-range video luminance.
				frame[y * width + x] = dark ? (byte) 16 : (byte) 235;
			}
		}
		return frame;
	}

	@Test
	public void scanFromDeviceAddFillsTheDeviceIdAndBackCancels() throws Exception {
		ActivityController<DeviceAddActivity> addController = Robolectric.buildActivity(DeviceAddActivity.class).setup();
		DeviceAddActivity addActivity = addController.get();
		addActivity.findViewById(R.id.ddns_id_opencamerabut).performClick();
		ShadowActivity.IntentForResult scan = shadowOf(addActivity).getNextStartedActivityForResult();
		assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
		assertEquals(100, scan.requestCode);

		CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scan.intent).setup().get();
		// The preview size is read from the activity's private camera, so the frames match what
		// the decoder expects.
		Camera camera = ReflectionHelpers.getField(capture, "mCamera");
		Camera.Size size = camera.getParameters().getPreviewSize();
		// A frame without a code is dropped and the scanner keeps waiting for the next one.
		byte[] empty = new byte[size.width * size.height * 3 / 2];
		shadowOf(camera).invokePreviewCallback(empty);
		// A short wait is enough to see that the activity keeps running after a frame with no
		// code.
		waitFor(capture, 300);
		assertTrue(!capture.isFinishing());

		shadowOf(camera).invokePreviewCallback(qrFrame("NVR20240008", size.width, size.height));
		// 5000 ms is only an upper bound; waitFor returns as soon as the activity finishes.
		waitFor(capture, 5000);
		assertTrue(capture.isFinishing());
		ShadowActivity shadowCapture = shadowOf(capture);
		assertEquals(Activity.RESULT_OK, shadowCapture.getResultCode());
		Intent result = shadowCapture.getResultIntent();
		assertEquals("NVR20240008", result.getStringExtra("decode_content"));
		assertEquals(10002, result.getIntExtra("scan_id", 0));

		// receiveResult hands the result straight to the add screen's onActivityResult, matched by
		// the original intent and its request code.
		shadowOf(addActivity).receiveResult(scan.intent, shadowCapture.getResultCode(), result);
		assertEquals("NVR20240008", ((EditText) addActivity.findViewById(R.id.dev_ddns_id_text)).getText().toString());

		CaptureActivity cancelled = Robolectric.buildActivity(CaptureActivity.class, scan.intent).setup().get();
		cancelled.onBackPressed();
		assertTrue(cancelled.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).getResultCode());
	}

	/** Runs the main looper until the activity finishes or the time is up (decoding is threaded). */
	private static void waitFor(Activity activity, long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (!activity.isFinishing() && System.currentTimeMillis() < end) {
			// The sleep gives the decoding thread time to run. idle() then delivers what it posted
			// to the main looper. The loop ends quietly on timeout and leaves the failure to the
			// caller's assert.
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
