/*
 * Opens the image picker, copies the picked content into cache/photo, then starts the shape screen
 * with that file's path under "imagePath". The launcher finishes after any result: cancelled,
 * failed or copied.
 */
package com.gartera.instashape;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The launcher: opens the system image picker, copies the picked photo into the app's cache and
 * opens the shape screen on that copy.
 */
public class StartActivity extends Activity {
	private static final String TAG = "StartActivity";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A saved state means recreation, and a second picker must not start.
		if (savedInstanceState == null) {
			startActivityForResult(new Intent(Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 1);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK && data != null) {
			File photo = new File(getCacheDir(), "photo");
			try (InputStream in = getContentResolver().openInputStream(data.getData());
					OutputStream out = new FileOutputStream(photo)) {
				byte[] buffer = new byte[8192];
				// Copies in 8 KB chunks until read returns -1 at the end of the stream.
				for (int n; (n = in.read(buffer)) > 0;) {
					out.write(buffer, 0, n);
				}
				startActivity(new Intent(this, ShapeSecondActivity.class)
						.putExtra("imagePath", photo.getPath()));
			} catch (IOException e) {
				Log.e(TAG, "cannot copy " + data.getData(), e);
			}
		}
		finish();
	}
}
