/*
 * Robolectric tests with native graphics, so drawn pixels can be read, built on
 * ShapeSecondActivityTest's photo and screen helpers. One drives the shape screen into the editor
 * and back, one runs each ImageRemake tool on a file of its own, one saves the shaped photo and
 * shares it, and one checks the share screen's width limit.
 */
package com.gartera.instashape;

import static com.gartera.instashape.ShapeSecondActivityTest.BLUE;
import static com.gartera.instashape.ShapeSecondActivityTest.RED;
import static com.gartera.instashape.ShapeSecondActivityTest.click;
import static com.gartera.instashape.ShapeSecondActivityTest.drawnSize;
import static com.gartera.instashape.ShapeSecondActivityTest.near;
import static com.gartera.instashape.ShapeSecondActivityTest.open;
import static com.gartera.instashape.ShapeSecondActivityTest.photo;
import static com.gartera.instashape.ShapeSecondActivityTest.pickShape;
import static com.gartera.instashape.ShapeSecondActivityTest.render;
import static com.gartera.instashape.ShapeSecondActivityTest.sandbox;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditAndShareTest {
	/** Replaces Robolectric's blank getBitmap with the real one, which decodes the Uri. */
	@Implements(MediaStore.Images.Media.class)
	public static class RealMedia {
	}

	/**
	 * Clicks every tool button whose text equals title; an unknown title clicks nothing.
	 */
	static void tool(Activity remake, String title) {
		ViewGroup tools = (ViewGroup) remake.findViewById(R.id.remake_tools);
		for (int i = 0; i < tools.getChildCount(); i++) {
			if (((Button) tools.getChildAt(i)).getText().toString().equals(title)) {
				tools.getChildAt(i).performClick();
			}
		}
	}

	/**
	 * Assumes a BitmapDrawable, as setImageBitmap gives.
	 */
	static Bitmap shown(Activity activity, int id) {
		return ((BitmapDrawable) ((ImageView) activity.findViewById(id)).getDrawable()).getBitmap();
	}

	@Test
	@Config(shadows = RealMedia.class)
	public void editedPictureComesBackToTheShapeScreen() throws IOException {
		ShapeSecondActivity shapes = open(photo(400, 300));
		click(shapes, R.id.shape_editor_btn);
		ShadowActivity.IntentForResult editor = shadowOf(shapes).getNextStartedActivityForResult();
		// The shape screen opens the editor with request code 5; ImageRemake.done answers with 9.
		assertEquals(5, editor.requestCode);
		ImageRemake remake = Robolectric.buildActivity(ImageRemake.class, editor.intent).setup().get();
		tool(remake, "CROP");
		tool(remake, "ORIENTATION");
		click(remake, R.id.remake_done);
		assertEquals(9, shadowOf(remake).getResultCode());
		Intent result = shadowOf(remake).getResultIntent();
		// Handing the result back and idling lets the shape screen load the edited picture before
		// the checks.
		shadowOf(shapes).receiveResult(editor.intent, 9, result);
		shadowOf(Looper.getMainLooper()).idle();
		// The shape screen removes the edited file once it has taken it in.
		assertFalse(new File(result.getData().getPath()).exists());
		// The 320x240 photo, cropped to its middle square and turned: red on top.
		assertArrayEquals(new int[] { 240, 240 }, drawnSize(sandbox(shapes)));
		// In the 320x240 view of the photo, red fills x 0 to 159; the square crop keeps x 40 to
		// 279, and the quarter turn moves red to the upper rows, so y 100 is red and y 220 blue.
		Bitmap drawn = render(sandbox(shapes));
		assertTrue(near(RED, drawn.getPixel(160, 100)));
		assertTrue(near(BLUE, drawn.getPixel(160, 220)));
	}

	@Test
	public void editorToolsChangeThePicture() throws IOException {
		Bitmap picture = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
		picture.eraseColor(RED);
		// setPixels with stride 100 writes a 100x100 block of zero, fully transparent ints
		// starting at x 100.
		picture.setPixels(new int[100 * 100], 0, 100, 100, 0, 100, 100); // the right half is clear
		File file = new File(Environment.getExternalStorageDirectory(), "picture.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// picresolution 100 halves the 200x100 file to 100x50 in the editor.
		Intent intent = new Intent().setData(Uri.fromFile(file)).putExtra("picresolution", 100)
				.putExtra("tool_title", new String[] { "CROP", "ORIENTATION", "EFFECTS", "VINTAGE",
						"OVERLAY", "FRAMES", "BORDER", "RESET" });
		ImageRemake remake = Robolectric.buildActivity(ImageRemake.class, intent).setup().get();
		assertEquals(100, shown(remake, R.id.remake_image).getWidth());
		// Turning gives 50x100 with red in rows 0 to 49; the crop keeps rows 25 to 74, so row 10
		// of the 50x50 result is red.
		tool(remake, "ORIENTATION");
		tool(remake, "CROP");
		Bitmap turned = shown(remake, R.id.remake_image);
		assertEquals(50, turned.getWidth());
		assertEquals(50, turned.getHeight());
		assertEquals(RED, turned.getPixel(25, 10));
		tool(remake, "RESET");
		assertEquals(100, shown(remake, R.id.remake_image).getWidth());
		// Each tool runs after RESET on the plain picture; pixel (10, 25) lies in the red half.
		tool(remake, "EFFECTS");
		int grey = shown(remake, R.id.remake_image).getPixel(10, 25);
		assertTrue(Color.red(grey) == Color.green(grey) && Color.green(grey) == Color.blue(grey));
		tool(remake, "RESET");
		tool(remake, "VINTAGE");
		int sepia = shown(remake, R.id.remake_image).getPixel(10, 25);
		assertTrue(Color.red(sepia) > Color.green(sepia) && Color.green(sepia) > Color.blue(sepia));
		tool(remake, "RESET");
		tool(remake, "OVERLAY");
		assertTrue(Color.blue(shown(remake, R.id.remake_image).getPixel(10, 25)) > 60);
		tool(remake, "RESET");
		// FRAMES strokes 6.25 px on the 50-px side, covering x 5; BORDER's 2 px covers x 1 but not
		// x 5.
		tool(remake, "FRAMES");
		assertEquals(0xff5d4037, shown(remake, R.id.remake_image).getPixel(5, 25));
		tool(remake, "RESET");
		tool(remake, "BORDER");
		assertEquals(Color.WHITE, shown(remake, R.id.remake_image).getPixel(1, 25));
		assertEquals(RED, shown(remake, R.id.remake_image).getPixel(5, 25));
		// Backing out sets no result and writes nothing, so picture.png stays the folder's only
		// file.
		remake.onBackPressed();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(remake).getResultCode());
		assertEquals(1, file.getParentFile().list().length);
	}

	@Test
	public void doneSavesTheShapedPhotoAndSharesIt() throws IOException {
		ShapeSecondActivity shapes = open(photo(400, 300));
		pickShape(shapes, R.id.trigo_shapes_btn, 2);
		// Where the folder can't be made, nothing is saved and the share screen closes at once.
		File folder = new File(Environment.getExternalStorageDirectory(), "InstaShapes");
		// An ordinary file where the folder belongs stops the app from making the folder.
		assertTrue(folder.createNewFile());
		click(shapes, R.id.shape_done_btn);
		Intent unsaved = shadowOf(shapes).getNextStartedActivity();
		assertNull(unsaved.getData());
		// With no data Uri the share screen finishes during setup.
		assertTrue(Robolectric.buildActivity(PhotoShare_Activity.class, unsaved).setup().get().isFinishing());
		// With the blocking file gone, the next Done makes the folder and saves there.
		assertTrue(folder.delete());
		click(shapes, R.id.shape_done_btn);
		Intent share = shadowOf(shapes).getNextStartedActivity();
		File saved = new File(share.getData().getPath());
		assertEquals(folder, saved.getParentFile());
		Bitmap jpeg = BitmapFactory.decodeFile(saved.getPath());
		// JPEG colours are checked only within near's tolerance: the corner background, then the
		// red and blue halves inside the shape.
		assertTrue(near(0xffc5cae9, jpeg.getPixel(5, 5)));
		assertTrue(near(RED, jpeg.getPixel(140, 160)));
		assertTrue(near(BLUE, jpeg.getPixel(180, 160)));

		PhotoShare_Activity sharing = Robolectric.buildActivity(PhotoShare_Activity.class, share).setup().get();
		assertEquals(320, shown(sharing, R.id.share_image).getWidth());
		assertTrue(((TextView) sharing.findViewById(R.id.share_folder)).getText().toString().contains("InstaShapes"));
		// Share opens a chooser wrapping an ACTION_SEND intent whose stream is the saved file's
		// Uri.
		click(sharing, R.id.share_btn);
		Intent chooser = shadowOf(sharing).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/jpeg", send.getType());
		assertEquals(share.getData(), send.getParcelableExtra(Intent.EXTRA_STREAM));

		// A third Done adds a second file rather than replacing the first; the failed attempt left
		// none.
		click(shapes, R.id.shape_done_btn);
		assertEquals(2, folder.list().length);
	}

	@Test
	public void sharedPictureIsNoWiderThanTheScreen() throws IOException {
		Intent intent = new Intent().setData(Uri.fromFile(photo(640, 480))).putExtra("picresolution", 320);
		PhotoShare_Activity sharing = Robolectric.buildActivity(PhotoShare_Activity.class, intent).setup().get();
		// 640x480 limited to 320 wide keeps its proportion: 320x240.
		assertEquals(320, shown(sharing, R.id.share_image).getWidth());
		assertEquals(240, shown(sharing, R.id.share_image).getHeight());
	}
}
