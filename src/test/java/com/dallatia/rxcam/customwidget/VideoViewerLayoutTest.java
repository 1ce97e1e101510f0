/*
 * A Robolectric test in NATIVE graphics mode, so bitmaps and JPEG files hold real pixels. It takes
 * cell 2 of a DragGridViewAdapter and drives the cell's viewer through the loading, playing and
 * stopped states, drawing after each change. After each draw it calls SCDevice.snapshot for device
 * 7, channel 2. The call must return -1 unless that cell is playing those ids. It must return 1
 * when it has written a JPEG with a coloured background and light text.
 */
package com.dallatia.rxcam.customwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.dallatia.rxcam.customadapter.DragGridViewAdapter;
import com.dallatia.rxcam.network.SCDevice;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.nio.file.Files;
import java.nio.file.Paths;

/** A phone cell as RemoteVideoPlayActivity drives it, saved as the snapshot paths save it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoViewerLayoutTest {
	@Rule
	public TemporaryFolder mFolder = new TemporaryFolder();

	@Test
	public void onlyAPlayingCellHasAFrameToSave() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The adapter is built with null for the other three arguments; only its cells are used.
		DragGridViewAdapter adapter = new DragGridViewAdapter(activity, null, null, null);
		VideoViewerLayout cell = (VideoViewerLayout) adapter.getItem(2);
		String path = mFolder.newFile("snap.jpg").getPath();

		// Loading with ids of -1 leaves the cell bound to no device, so a snapshot for 7/2 finds
		// nothing.
		cell.getVideoViewer().loadingRefresh(-1, -1, "dvr1 CH03");
		cell.videoViewerDraw();
		assertEquals(-1, SCDevice.snapshot(7, 2, path, 0));

		// playRefresh binds the cell to device 7, channel 2, the same ids the snapshot asks for.
		cell.getVideoViewer().playRefresh(7, 2, "");
		cell.videoViewerDraw();
		assertEquals(1, SCDevice.snapshot(7, 2, path, 0));
		byte[] jpeg = Files.readAllBytes(Paths.get(path));
		Bitmap saved = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
		// a coloured frame with light text on it
		int background = saved.getPixel(2, 2);
		assertNotEquals(Color.BLACK, background);
		int light = 0;
		for (int y = 0; y < saved.getHeight(); y++) {
			for (int x = 0; x < saved.getWidth(); x++) {
				int p = saved.getPixel(x, y);
				// A pixel counts as light when all three channels exceed 220, and more than 50
				// such pixels must be found.
				if (Color.red(p) > 220 && Color.green(p) > 220 && Color.blue(p) > 220) {
					light++;
				}
			}
		}
		assertTrue(light > 50);

		cell.getVideoViewer().stopRefresh(7, 2);
		cell.videoViewerDraw();
		// After stopRefresh the cell no longer has a frame to save.
		assertEquals(-1, SCDevice.snapshot(7, 2, path, 0));
	}
}
