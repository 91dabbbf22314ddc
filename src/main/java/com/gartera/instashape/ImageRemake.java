/*
 * Decodes the picture behind the intent's data Uri once, shrinks it so its longer side fits
 * "picresolution", and keeps it in original while edited holds the current result. Every tool
 * button passes edited through applyTool, so tools stack. show() is the one place that updates
 * edited and the ImageView together, and RESET goes back to original. Done compresses edited into
 * a file in the source's folder.
 */
package com.gartera.instashape;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The photo editor: shows the picture of the data Uri, no longer than "picresolution", with a
 * button for each tool of "tool_title". Tools add up; Done writes the result as a new PNG beside
 * the picture it came from and ends with result code 9 and that file's Uri.
 */
public class ImageRemake extends Activity implements View.OnClickListener {
	private static final String TAG = "ImageRemake";
	private static final ColorMatrix SEPIA = new ColorMatrix(new float[] {
			0.393f, 0.769f, 0.189f, 0, 0,
			0.349f, 0.686f, 0.168f, 0, 0,
			0.272f, 0.534f, 0.131f, 0, 0,
			0, 0, 0, 1, 0 });
	/**
	 * Only read after onCreate; RESET shows it again.
	 */
	private Bitmap original;
	/**
	 * Current result: the next tool starts from it and done() saves it.
	 */
	private Bitmap edited;
	private ImageView image;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_remake);
		try (InputStream in = getContentResolver().openInputStream(getIntent().getData())) {
			original = BitmapFactory.decodeStream(in);
		} catch (IOException e) {
			Log.e(TAG, "cannot read " + getIntent().getData(), e);
			finish();
			return;
		}
		// Without the extra the limit is Integer.MAX_VALUE, so the scale exceeds 1 and nothing
		// shrinks; with 100 and a 200x100 picture it is 0.5, giving 100x50.
		float scale = (float) getIntent().getIntExtra("picresolution", Integer.MAX_VALUE)
				/ Math.max(original.getWidth(), original.getHeight());
		if (scale < 1) {
			original = Bitmap.createScaledBitmap(original, Math.round(original.getWidth() * scale),
					Math.round(original.getHeight() * scale), true);
		}
		image = (ImageView) findViewById(R.id.remake_image);
		show(original);
		LinearLayout tools = (LinearLayout) findViewById(R.id.remake_tools);
		String[] titles = getIntent().getStringArrayExtra("tool_title");
		// Buttons take indexes 0 to n-1 in title order, ahead of any views the layout already
		// holds; onClick tells them apart by their text alone.
		for (int i = 0; i < titles.length; i++) {
			Button tool = new Button(this);
			tool.setText(titles[i]);
			tool.setOnClickListener(this);
			tools.addView(tool, i);
		}
		findViewById(R.id.remake_done).setOnClickListener(this);
	}

	private void show(Bitmap bitmap) {
		edited = bitmap;
		image.setImageBitmap(bitmap);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.remake_done) {
			done();
		} else {
			String tool = ((Button) v).getText().toString();
			// RESET is handled before applyTool and undoes every tool at once.
			show(tool.equals("RESET") ? original : applyTool(tool, edited));
		}
	}

	private static Bitmap applyTool(String tool, Bitmap src) {
		int width = src.getWidth(), height = src.getHeight(), side = Math.min(width, height);
		Paint paint = new Paint();
		// CROP and ORIENTATION return at once; the colour tools only set the paint's filter, and
		// every other title, known or not, falls through to an unfiltered copy drawn below.
		switch (tool) {
		case "CROP":
			// Keeps the centred square: 100x50 gives side 50, starting at x 25, y 0.
			return Bitmap.createBitmap(src, (width - side) / 2, (height - side) / 2, side, side);
		case "ORIENTATION":
			Matrix matrix = new Matrix();
			matrix.postRotate(90);
			// A quarter turn swaps the sides, so 100x50 becomes 50x100.
			return Bitmap.createBitmap(src, 0, 0, width, height, matrix, true);
		case "EFFECTS":
			ColorMatrix grey = new ColorMatrix();
			grey.setSaturation(0);
			paint.setColorFilter(new ColorMatrixColorFilter(grey));
			break;
		case "VINTAGE":
			paint.setColorFilter(new ColorMatrixColorFilter(SEPIA));
			break;
		}
		Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		canvas.drawBitmap(src, 0, 0, paint);
		if (tool.equals("OVERLAY")) {
			canvas.drawColor(0x550066ff);
		} else if (tool.equals("FRAMES") || tool.equals("BORDER")) {
			// A wide brown frame, or a thin white border, drawn inside the edges.
			Paint frame = new Paint();
			frame.setStyle(Paint.Style.STROKE);
			frame.setColor(tool.equals("FRAMES") ? 0xff5d4037 : Color.WHITE);
			// For 100x50 the short side is 50: FRAMES strokes 6.25 px, BORDER max(2, 1) = 2 px.
			float stroke = tool.equals("FRAMES") ? side / 8f : Math.max(2, side / 50f);
			frame.setStrokeWidth(stroke);
			// Insetting by half the stroke keeps the whole line inside the bitmap, covering the
			// outermost stroke-width pixels of each edge.
			canvas.drawRect(stroke / 2, stroke / 2, width - stroke / 2, height - stroke / 2, frame);
		}
		return result;
	}

	private void done() {
		// The folder comes from the data Uri's path; the millisecond time keeps names from
		// repeating.
		File source = new File(getIntent().getData().getPath());
		File file = new File(source.getParentFile(), "edited" + System.currentTimeMillis() + ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			edited.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			Log.e(TAG, "cannot write " + file, e);
			// On a write error the editor stays open with no result set.
			return;
		}
		setResult(9, new Intent().setData(Uri.fromFile(file)));
		finish();
	}
}
