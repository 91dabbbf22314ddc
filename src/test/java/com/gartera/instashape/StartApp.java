package com.gartera.instashape;

import android.app.Activity;
import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Starts the app in its host here, Robolectric, from the launcher: answers the picker with the
 * photo named by -Dphoto and writes the screen that then shows to target/screen.png. The README's
 * start command runs it; the test command leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	@Test
	public void start() throws IOException {
		Activity screen = ShapeSecondActivityTest.open(new File(System.getProperty("photo")));
		Bitmap shown = ShapeSecondActivityTest.render(screen.getWindow().getDecorView());
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			shown.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("The screen is in target/screen.png");
	}
}
