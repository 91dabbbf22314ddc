/*
 * Decodes the file behind the data Uri, shrinks it to the "picresolution" width keeping its
 * proportions, and shows it with the "foldername" text; the button sends that same Uri as an
 * image/jpeg stream through a chooser.
 */
package com.gartera.instashape;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Shows the saved picture, no wider than "picresolution", says in which folder it was saved, and
 * shares it through the system chooser.
 */
public class PhotoShare_Activity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_share);
		final Uri uri = getIntent().getData();
		if (uri == null) { // the picture could not be saved
			finish();
			return;
		}
		Bitmap picture = BitmapFactory.decodeFile(uri.getPath());
		// Defaulting to the picture's own width means no extra, no scaling; 640x480 with 320 gives
		// height 480 * 320 / 640 = 240.
		int maxWidth = getIntent().getIntExtra("picresolution", picture.getWidth());
		if (picture.getWidth() > maxWidth) {
			picture = Bitmap.createScaledBitmap(picture, maxWidth,
					picture.getHeight() * maxWidth / picture.getWidth(), true);
		}
		((ImageView) findViewById(R.id.share_image)).setImageBitmap(picture);
		((TextView) findViewById(R.id.share_folder)).setText(
				getString(R.string.saved_in, getIntent().getStringExtra("foldername")));
		// uri is final so this listener can capture it.
		findViewById(R.id.share_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent send = new Intent(Intent.ACTION_SEND);
				send.setType("image/jpeg");
				send.putExtra(Intent.EXTRA_STREAM, uri);
				startActivity(Intent.createChooser(send, getString(R.string.share)));
			}
		});
	}
}
