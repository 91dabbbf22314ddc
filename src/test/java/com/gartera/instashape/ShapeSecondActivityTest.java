/*
 * Robolectric tests for the launcher and the shape screen, with native graphics so drawn pixels
 * can be read. A red and blue JPEG goes through the real launcher, whose started intent opens
 * ShapeSecondActivity. Tests then render the SandboxView or screen and compare sizes and colours
 * with a tolerance, drive touches, shape categories and thumbnails, the colour picker and the
 * banner. The static helpers are shared with EditAndShareTest and StartApp.
 */
package com.gartera.instashape;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.zcoup.base.core.ZCNative;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShapeSecondActivityTest {
	/**
	 * Compared through near(), since JPEG saving shifts these colours slightly.
	 */
	static final int RED = Color.RED, BLUE = Color.BLUE;

	/** A JPEG whose left half is red and right half blue. */
	static File photo(int width, int height) throws IOException {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(BLUE);
		Canvas canvas = new Canvas(bitmap);
		// The clip makes drawColor paint red only over the left half of the blue fill.
		canvas.clipRect(0, 0, width / 2, height);
		canvas.drawColor(RED);
		File file = File.createTempFile("photo", ".jpg", RuntimeEnvironment.getApplication().getCacheDir());
		try (FileOutputStream out = new FileOutputStream(file)) {
			// JPEG is lossy, which is why pixels are compared with near rather than equality.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
		}
		return file;
	}

	/** Starts the launcher, answers its picker with the file and returns what it started. */
	static Intent pick(File file) {
		// setup runs onCreate, which starts the picker; the shadow records it instead of opening
		// anything.
		Activity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		ShadowActivity shadow = shadowOf(start);
		Intent picker = shadow.getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, picker.getAction());
		// The answer is a file Uri; the launcher copies it and finishes, and the intent it then
		// started is the shape screen's.
		shadow.receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		assertTrue(start.isFinishing());
		return shadow.getNextStartedActivity();
	}

	static ShapeSecondActivity open(File file) {
		ShapeSecondActivity shapes = Robolectric.buildActivity(ShapeSecondActivity.class, pick(file))
				.setup().get();
		// Runs any work posted to the main looper during setup before the caller checks anything.
		shadowOf(Looper.getMainLooper()).idle();
		return shapes;
	}

	static View sandbox(Activity activity) {
		// The photo view is taken as the first child of imageview_frame.
		return ((ViewGroup) activity.findViewById(R.id.imageview_frame)).getChildAt(0);
	}

	/**
	 * Renders at the view's laid-out size, so the view must have been laid out.
	 */
	static Bitmap render(View view) {
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	/** Width and height of what the view draws, across its middle row and column. */
	static int[] drawnSize(View view) {
		// A 320-wide view showing a 320x240 photo gives {320, 240}; transparent gaps along the
		// middle lines would be left out of the counts.
		Bitmap bitmap = render(view);
		int width = 0, height = 0;
		for (int x = 0; x < bitmap.getWidth(); x++) {
			width += Color.alpha(bitmap.getPixel(x, bitmap.getHeight() / 2)) > 0 ? 1 : 0;
		}
		for (int y = 0; y < bitmap.getHeight(); y++) {
			height += Color.alpha(bitmap.getPixel(bitmap.getWidth() / 2, y)) > 0 ? 1 : 0;
		}
		return new int[] { width, height };
	}

	/**
	 * Every channel, alpha included, must be within 39 of the expected value.
	 */
	static boolean near(int expected, int pixel) {
		return Math.abs(Color.red(expected) - Color.red(pixel)) < 40
				&& Math.abs(Color.green(expected) - Color.green(pixel)) < 40
				&& Math.abs(Color.blue(expected) - Color.blue(pixel)) < 40
				&& Math.abs(Color.alpha(expected) - Color.alpha(pixel)) < 40;
	}

	static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		// Idles after the click so posted work has run before the caller checks anything.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static ViewGroup gallery(Activity activity) {
		return (ViewGroup) activity.findViewById(R.id.dfrntcatgry_shapes_layout);
	}

	/** Opens a category and taps its thumbnail k. */
	static void pickShape(Activity activity, int category, int k) {
		click(activity, R.id.shapes_btn);
		click(activity, category);
		// Tests treat child 0 as the way back to the categories and children 1 to 15 as shapes 0
		// to 14.
		gallery(activity).getChildAt(k).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static Bitmap shape(Activity activity) {
		return ((BitmapDrawable) activity.findViewById(R.id.shape_frame_background).getBackground()).getBitmap();
	}

	@Test
	public void openPhotoShowsItFittedInASandboxView() throws IOException {
		// The 400x300 photo is fitted to 320x240 in the 320-wide sandbox; x 60 is in the red half,
		// x 260 in the blue.
		ShapeSecondActivity shapes = open(photo(400, 300));
		View view = sandbox(shapes);
		assertTrue(view instanceof SandboxView);
		assertEquals(320, view.getWidth());
		assertArrayEquals(new int[] { 320, 240 }, drawnSize(view));
		Bitmap drawn = render(view);
		assertTrue(near(RED, drawn.getPixel(60, 160)));
		assertTrue(near(BLUE, drawn.getPixel(260, 160)));
	}

	@Test
	public void photoIsFittedByItsLongerSide() throws IOException {
		// A large portrait photo is first sampled down by 4, then scaled to 240x320.
		assertArrayEquals(new int[] { 240, 320 }, drawnSize(sandbox(open(photo(1500, 2000)))));
	}

	@Test
	@Config(qualifiers = "w600dp-h1000dp")
	public void fitIsCappedAt550Pixels() throws IOException {
		// 800x600 fitted to 550 wide gives 600 * 550 / 800 = 412.5, counted as 412 drawn rows.
		assertArrayEquals(new int[] { 550, 412 }, drawnSize(sandbox(open(photo(800, 600)))));
	}

	@Test
	public void exifRotationIsApplied() throws IOException {
		// EXIF orientation, then where the photo's red left half ends up; mirrored ones are not turned.
		int[][] cases = { { 1, 60, 160 }, { 6, 160, 60 }, { 3, 260, 160 }, { 8, 160, 260 }, { 2, 60, 160 } };
		// Blue is checked at the point mirrored through the centre, (320 - x, 320 - y).
		// Orientation 6 puts red on top, 3 on the right and 8 at the bottom, while 2 leaves it on
		// the left.
		for (int[] c : cases) {
			File file = photo(400, 300);
			ExifInterface exif = new ExifInterface(file.getPath());
			exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(c[0]));
			// Rewrites the JPEG with the new orientation tag before it is picked.
			exif.saveAttributes();
			Bitmap drawn = render(sandbox(open(file)));
			assertTrue("orientation " + c[0], near(RED, drawn.getPixel(c[1], c[2])));
			assertTrue("orientation " + c[0], near(BLUE, drawn.getPixel(320 - c[1], 320 - c[2])));
		}
	}

	@Test
	public void fileThatIsNoImageClosesTheScreen() throws IOException {
		File file = File.createTempFile("text", ".txt", RuntimeEnvironment.getApplication().getCacheDir());
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write("not a picture".getBytes());
		}
		ShapeSecondActivity shapes = open(file);
		// A file that is no image ends with this toast and the shape screen finishing.
		assertEquals("unsupported image file", ShadowToast.getTextOfLatestToast());
		assertTrue(shapes.isFinishing());
	}

	@Test
	public void cancelledPickerClosesTheLauncher() {
		Activity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		ShadowActivity shadow = shadowOf(start);
		// Taking the recorded picker intent off the list first means the later check sees only
		// what came after the cancelled result.
		shadow.receiveResult(shadow.getNextStartedActivity(), Activity.RESULT_CANCELED, null);
		assertTrue(start.isFinishing());
		assertNull(shadow.getNextStartedActivity());
	}

	/**
	 * Builds a MotionEvent with one pointer per x, y pair, ids counting up from 0, at time 0.
	 */
	static MotionEvent touch(int action, float... xy) {
		int count = xy.length / 2;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		return MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	@Test
	public void photoIsMovedZoomedAndRotatedByTouch() throws IOException {
		View view = sandbox(open(photo(400, 300)));
		// Pointer index 1 is packed into the action bits, as for a second finger.
		int secondDown = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
		int secondUp = MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
		// One finger drags the photo 30 px right: the red half now reaches past the middle.
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 160));
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 130, 160));
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 130, 160));
		// Centred, the photo spans x 0 to 320 with red up to 160; a 30-px drag moves red up to
		// 190, so x 175 is red.
		assertTrue(near(RED, render(view).getPixel(175, 160)));
		// Back, then two fingers turn it a quarter clockwise: the red half goes to the top.
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 130, 160));
		// Dragging 30 px back recentres it. The second finger's down records distance 100 and
		// angle 0, and the move to a vertical pair 100 apart rotates by 90 degrees about (160,
		// 160).
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 100, 160));
		view.dispatchTouchEvent(touch(secondDown, 100, 160, 200, 160));
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 160, 110, 160, 210));
		view.dispatchTouchEvent(touch(secondUp, 160, 110, 160, 210));
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 160, 110));
		Bitmap turned = render(view);
		assertTrue(near(RED, turned.getPixel(160, 60)));
		assertTrue(near(BLUE, turned.getPixel(160, 260)));
		// Turned, the 320x240 photo is 240 wide, x 40 to 280, so x 20 is empty.
		assertEquals(0, Color.alpha(turned.getPixel(20, 160)));
		// Two fingers spread to twice their distance: the photo doubles and fills the left edge.
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 110, 160));
		view.dispatchTouchEvent(touch(secondDown, 110, 160, 210, 160));
		// Distance 100 to 200 scales by 2 about x 160: the 240 width becomes 480, from x -80 to
		// 400, covering x 20.
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 60, 160, 260, 160));
		assertTrue(Color.alpha(render(view).getPixel(20, 160)) > 0);
	}

	@Test
	public void shapesButtonBrowsesTheCategories() throws IOException {
		ShapeSecondActivity shapes = open(photo(400, 300));
		View categories = shapes.findViewById(R.id.shapes_category_layout);
		// Each category opens a gallery of 16 thumbnails; child 0 closes it and shows the
		// categories again.
		assertEquals(View.GONE, categories.getVisibility());
		for (int category : new int[] { R.id.nature_shapes_btn, R.id.animal_shapes_btn,
				R.id.heart_shapes_btn, R.id.trigo_shapes_btn }) {
			click(shapes, R.id.shapes_btn);
			assertEquals(View.VISIBLE, categories.getVisibility());
			click(shapes, category);
			assertEquals(View.GONE, categories.getVisibility());
			assertEquals(View.VISIBLE, gallery(shapes).getVisibility());
			assertEquals(16, gallery(shapes).getChildCount());
			gallery(shapes).getChildAt(0).performClick();
			assertEquals(View.VISIBLE, categories.getVisibility());
			assertEquals(View.GONE, gallery(shapes).getVisibility());
		}
	}

	@Test
	public void thumbnailPutsThePhotoInItsShape() throws IOException {
		ShapeSecondActivity shapes = open(photo(400, 300));
		pickShape(shapes, R.id.nature_shapes_btn, 2);
		Bitmap screen = render(shapes.findViewById(R.id.shape_screen));
		// The corner shows the screen background, and red and blue show inside the shape on either
		// side of x 160.
		assertTrue(near(0xffc8e6c9, screen.getPixel(5, 5)));
		assertTrue(near(RED, screen.getPixel(150, 170)));
		assertTrue(near(BLUE, screen.getPixel(170, 170)));
	}

	@Test
	public void thumbnailKShowsShapeImageKMinusOne() throws IOException {
		ShapeSecondActivity shapes = open(photo(400, 300));
		int[] categories = { R.id.nature_shapes_btn, R.id.animal_shapes_btn, R.id.heart_shapes_btn, R.id.trigo_shapes_btn };
		// These resource arrays are activity fields, read through package access.
		int[][] images = { shapes.shapes_nature_image, shapes.shapes_animal_image, shapes.shapes_heart_image,
				shapes.shapes_shapetrigono_image };
		for (int c = 0; c < 4; c++) {
			for (int k = 1; k <= 15; k++) {
				pickShape(shapes, categories[c], k);
				Bitmap expected = BitmapFactory.decodeResource(shapes.getResources(), images[c][k - 1]);
				// sameAs compares the decoded resource with the frame's background pixel for
				// pixel, so the shape is shown unchanged.
				assertTrue("category " + c + " thumbnail " + k, expected.sameAs(shape(shapes)));
			}
		}
	}

	@Test
	public void colourFillPaintsTheOpaquePartAndKeepsTheCutOut() throws IOException {
		ShapeSecondActivity shapes = open(photo(400, 300));
		click(shapes, R.id.shape_color_btn);
		// The picker opens on opaque green; OK takes that colour.
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Bitmap filled = shape(shapes);
		// Only opaque pixels take the chosen colour; (80, 80) stays transparent.
		assertEquals(0xff00ff00, filled.getPixel(2, 2));
		assertEquals(0, Color.alpha(filled.getPixel(80, 80)));
		// The chosen colour carries over: the next shape is filled the same way, and its bitmap
		// differs from the first.
		pickShape(shapes, R.id.trigo_shapes_btn, 2);
		Bitmap square = shape(shapes);
		assertEquals(0xff00ff00, square.getPixel(2, 2));
		assertEquals(0, Color.alpha(square.getPixel(80, 80)));
		assertFalse(filled.sameAs(square));
	}

	@Test
	public void bannerShowsInItsContainer() throws IOException {
		ShapeSecondActivity shapes = open(photo(400, 300));
		ViewGroup banner = (ViewGroup) shapes.findViewById(R.id.banner_container);
		// The ad arrives during setup: the container is visible, laid out with a height, and holds
		// the ad view as its first child.
		assertEquals(View.VISIBLE, banner.getVisibility());
		assertTrue(banner.getChildAt(0) instanceof ZCNative);
		assertTrue(banner.getHeight() > 0);
	}
}
