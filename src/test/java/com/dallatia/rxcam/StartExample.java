package com.dallatia.rxcam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dallatia.rxcam.activity.MainActivity;
import com.dallatia.rxcam.activity.StartupActivity;
import com.dallatia.rxcam.activity.TermsActivity;
import com.dallatia.rxcam.hd.activity.MainFragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as a user starts it, as a phone or, with -Dform=tablet, as a tablet: the splash
 * with its permission question, the terms on a first run, then the main screen. It saves a
 * screenshot of the screen reached to target/start-<form>.png and prints the texts on it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {

	@Test
	public void start() throws Exception {
		String form = System.getProperty("form", "phone");
		boolean tablet = form.equals("tablet");
		if (tablet) {
			RuntimeEnvironment.setQualifiers(AppHost.TABLET);
		}
		Activity screen = AppHost.launch();
		assertEquals(StartupActivity.class, screen.getClass());
		screen = AppHost.next(10000);
		// A first run shows the terms; the user accepts them.
		assertEquals(TermsActivity.class, screen.getClass());
		screen.findViewById(R.id.bt_accept_terms).performClick();
		screen = AppHost.next(10000);
		assertNotNull(screen);
		assertEquals(tablet ? MainFragmentActivity.class : MainActivity.class, screen.getClass());

		View root = screen.getWindow().getDecorView();
		Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		File file = new File("target/start-" + form + ".png");
		FileOutputStream out = new FileOutputStream(file);
		shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screen: " + screen.getClass().getSimpleName() + ", screenshot: " + file.getAbsolutePath());
		printTexts(root);
	}

	private static void printTexts(View view) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				printTexts(group.getChildAt(i));
			}
		}
	}
}
