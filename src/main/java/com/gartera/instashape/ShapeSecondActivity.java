/*
 * Shows a photo, loaded from a path passed in the launching intent, in front of a shape background
 * the user can pick and recolour. On creation the image is read as a copy scaled to fit a side of
 * at most 550 px (or the screen width, if smaller) and turned by its EXIF rotation. It is shown in
 * a SandboxView inside a square frame whose side is the screen width. The bottom buttons switch
 * between the category list and a strip of shapes, open a colour picker, and send the current
 * bitmap to ImageRemake as a temporary PNG. When ImageRemake returns an edited image, it replaces
 * the one shown. The done button captures the screen area as a JPEG and opens PhotoShare_Activity
 * with it. The selected shape id, the fill flag and the fill colour are shared by the gallery,
 * picker and recolouring code, and every bitmap field is recycled in onDestroy.
 */
package com.gartera.instashape;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.gartera.instashape.ad.listener.MyCTAdEventListener;
import com.zcoup.base.core.ZCNative;
import com.zcoup.base.core.ZcoupSDK;
import com.zcoup.base.enums.AdSize;
import com.zcoup.base.utils.HttpRequester;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

import yuku.ambilwarna.AmbilWarnaDialog;

/**
 * Of the three listener interfaces, only click handling does work; the seek bar and animation
 * callbacks at the end have empty bodies.
 */
public class ShapeSecondActivity extends Activity implements View.OnClickListener,
		SeekBar.OnSeekBarChangeListener, Animation.AnimationListener {
	private static final String TAG = "ShapeSecondActivity";
	private int widthPixel;
	private int heightPixel;
	private RelativeLayout parent;
	private ImageView shape_btn;
	private ImageView color_btn;
	private ImageView editor_btn;
	private ImageView done_btn;
	private RelativeLayout image_screen;
	private FrameLayout image_view;
	private int currentApiversion;
	private LinearLayout shapes_category_layout;
	/**
	 * Clockwise rotation in degrees (0, 90, 180 or 270) read from EXIF, applied after scaling in
	 * getResizedOriginalBitmap.
	 */
	private float orientation;
	private LinearLayout shapesdfrntcatgory;
	private ImageView nature_category_btn;
	private ImageView animal_category_btn;
	private ImageView heart_category_btn;
	private ImageView trigo_category_btn;
	private FrameLayout background_shape;
	private boolean iscolorfill = false;
	String DefaultFolderName = "InstaShapes";
	private String tempimagepath = null;
	private Bitmap original = null;
	private String imagePath = null;
	private String imgpathForEditor = null;
	/**
	 * Longer side of the loaded image in pixels: the screen width, capped at 550 in onCreate.
	 */
	private int MaxResolution;
	private Animation show_anim;
	/**
	 * Target size from getAspectRatio; the loop in getResizedOriginalBitmap and its final scale
	 * aim at these.
	 */
	int imageheight, imagewidth;
	View shapeScreenView = null;
	private Bitmap originalBmp = null;
	private Bitmap final_image = null;
    /**
     * Drawable id of the shape now used as background; onCreate starts it at the circle, and the
     * gallery skips work when the same id is picked again.
     */
    private int aply_dfrntshape_id = 0;
    private int fillcolor;
    /**
     * Each *_id array lists gallery thumbnails and begins with the back-to-categories tile, so it
     * is one entry longer than its *_image array of backgrounds; thumbnail i pairs with image i-1.
     */
    int[]  shapes_animal_id = new int[] { R.drawable.back_to_category,
				R.drawable.animal1, R.drawable.animal2, R.drawable.animal3,
				R.drawable.animal4, R.drawable.animal5, R.drawable.animal6,
				R.drawable.animal7, R.drawable.animal8, R.drawable.animal9,
				R.drawable.animal10, R.drawable.animal11, R.drawable.animal12,
				R.drawable.animal13, R.drawable.animal14, R.drawable.animal15};

		final int[] shapes_animal_image = new int[] { R.drawable.baaj,
				R.drawable.fish, R.drawable.dog, R.drawable.rabbit,
				R.drawable.snale, R.drawable.cat, R.drawable.penther,
				R.drawable.camel, R.drawable.beer, R.drawable.deer,
				R.drawable.suturmurgh, R.drawable.zebra, R.drawable.tiger,
				R.drawable.lion, R.drawable.horse, };
				
		int shapes_heart_id[] = new int[] { R.drawable.back_to_category,
				R.drawable.heart1, R.drawable.heart2, R.drawable.heart3,
				R.drawable.heart4, R.drawable.heart5, R.drawable.heart6,
				R.drawable.heart7, R.drawable.heart8, R.drawable.heart9,
				R.drawable.heart10, R.drawable.heart11, R.drawable.heart12,
				R.drawable.heart13, R.drawable.heart14, R.drawable.heart15 };

		final int[] shapes_heart_image = new int[] { R.drawable.brokenheart,
				R.drawable.heartnet, R.drawable.dropedheart,
				R.drawable.crushedheart, R.drawable.heartwhole,
				R.drawable.cornerstriphrt, R.drawable.heartcld,
				R.drawable.doubleheart, R.drawable.sidewisehearts,
				R.drawable.centerbrokenheart, R.drawable.hrtwithborder,
				R.drawable.complte2hrt, R.drawable.heartbulb,
				R.drawable.bettlehert, R.drawable.srtchheart, };

		int[]  shapes_nature_id = new int[] { R.drawable.back_to_category,
				R.drawable.nature1, R.drawable.nature2, R.drawable.nature3,
				R.drawable.nature4, R.drawable.nature5, R.drawable.nature6,
				R.drawable.nature7, R.drawable.nature8, R.drawable.nature9,
				R.drawable.nature10, R.drawable.nature11, R.drawable.nature12,
				R.drawable.nature13, R.drawable.nature14, R.drawable.nature15 };

		final int[] shapes_nature_image = new int[] { R.drawable.cloud,
				R.drawable.xmas, R.drawable.genda, R.drawable.fire,
				R.drawable.arhul, R.drawable.flower1, R.drawable.sun,
				R.drawable.moon, R.drawable.lotus, R.drawable.tree,
				R.drawable.flower2, R.drawable.leaf, R.drawable.batti,
				R.drawable.butterfly, R.drawable.flower, };
		int shapes_shapetrigono_id[] = new int[] { R.drawable.back_to_category,
					R.drawable.shape1, R.drawable.shape2, R.drawable.shape3,
					R.drawable.shape4, R.drawable.shape5, R.drawable.shape6,
					R.drawable.shape7, R.drawable.shape8, R.drawable.shape9,
					R.drawable.shape10, R.drawable.shape11, R.drawable.shape12,
					R.drawable.shape13, R.drawable.shape14, R.drawable.shape15, };

		final int[] shapes_shapetrigono_image = new int[] {
					R.drawable.bettle, R.drawable.square, R.drawable.pentagon,
					R.drawable.ocatgon, R.drawable.circle, R.drawable.hexgon,
					R.drawable.star, R.drawable.rhombous, R.drawable.trinagle,
					R.drawable.charkra, R.drawable.plam, R.drawable.badge,
					R.drawable.satkon, R.drawable.catori, R.drawable.rhombousnet
				};
	
	/**
	 * Reads the edited bitmap from the returned Uri, then removes the editor's file and its media
	 * entry; any exception, including a null intent, gives null.
	 */
	private Bitmap GetImageFromImageRemaker(Intent intent, int resultCode, int requestCode) {
		Bitmap new_bmp = null;
		
		try {
			Uri editedImageUri = intent.getData();
			new_bmp = MediaStore.Images.Media.getBitmap(this.getContentResolver(), editedImageUri);
			String editedImagePath = editedImageUri.getPath();
			File file = new File(editedImagePath);
			// The file is deleted only after getBitmap has decoded it, since the bitmap is already
			// in memory.
			if (file.exists()) {
    	    	file.delete();
    	    }
			// Both branches queue a scan with delete set; on API 18 and below a MEDIA_MOUNTED
			// broadcast for all external storage is sent first.
			if (currentApiversion > Build.VERSION_CODES.JELLY_BEAN_MR2) {
				scanFile(editedImageUri.getPath(), true);
    	    }
			if (currentApiversion <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
				ShapeSecondActivity.this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED,Uri.parse("file://"+Environment.getExternalStorageDirectory())));
				scanFile(editedImageUri.getPath(), true);
			}
			// A scan broadcast is also sent for the same path, which by now has been deleted.
			Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			File imageFile = new File(editedImageUri.getPath());
			Uri contentUri = Uri.fromFile(imageFile);
			mediaScanIntent.setData(contentUri);
			this.sendBroadcast(mediaScanIntent);
			return new_bmp;
		} catch (Exception e) {
			return null;
		}
	}
	
	/**
	 * Request code 5 is what onActivityResult matches; the string array names the tools the editor
	 * should offer.
	 */
	private void StartImageRemaker(Uri uri) {
    	String[] arr = new String[] { "CROP", "ORIENTATION","EFFECTS", "VINTAGE",
                "OVERLAY", "FRAMES", "BORDER", "RESET" };
    	Intent i = new Intent(ShapeSecondActivity.this, ImageRemake.class);
		i.setData(uri);
		i.putExtra("picresolution", widthPixel);
		i.putExtra("tool_title", arr);
		startActivityForResult(i, 5);
    }
	/**
	 * Fits the file's stored size into MaxResolution while keeping its ratio, e.g. 4000x3000 with
	 * 550 gives 550x412, 3000x4000 gives 412x550, and a square falls to the else branch and gives
	 * 550x550.
	 */
	private void getAspectRatio(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);

		float width, height;
		
		float aspectRatio = (float) options.outWidth
				/ options.outHeight;
		// Ratios above 1 are landscape, so width takes the cap; the int casts below truncate, e.g.
		// 412.5 becomes 412.
		if (aspectRatio > 1) {
			width = MaxResolution;
			height = width / aspectRatio;
		} else {
			height = MaxResolution;
			width = height * aspectRatio;
		}
		imagewidth = (int) width;
		imageheight = (int) height;
	}

	/**
	 * Tags other than the three rotations, including the flip values, map to 0, and an unreadable
	 * file keeps the default of normal, so it also gives 0.
	 */
	private float getImageOrientation(String imagePath) {

		int exifOrientation = 1;
		try {
			ExifInterface exif = new ExifInterface(imagePath);
			exifOrientation = exif.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);

		} catch (IOException e) {
			e.printStackTrace();
		}
		if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
			return 90;

		} else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
			return 180;

		} else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
			return 270;
		}
		return 0;
	}

	/**
	 * Two passes over imagePath: one to read the bounds only, one to decode with a power-of-two
	 * sample size. The sampled result is then scaled exactly to imagewidth x imageheight; any
	 * IOException gives null.
	 */
	public Bitmap getResizedOriginalBitmap() {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			FileInputStream boundsStream = new FileInputStream(imagePath);
			BitmapFactory.decodeStream(boundsStream, null, options);
			boundsStream.close();
			int imageHeight = options.outHeight;
			int imageWidth = options.outWidth;
			int scale = 1;
			int REQUIRED_SIZEW = imagewidth;
			int REQUIRED_SIZEH = imageheight;
			// Halving stops once half the width would be at or below the target, so the sampled
			// width stays above it, e.g. 4000 wide with target 550: 2000, then 1000, then stop, so
			// scale is 4 and the matrix scales 1000 to 550 (0.55).
			while (true) {
				// Only the width drives the loop; height is halved alongside so the ratio used for
				// scaleY stays consistent.
				if (imageWidth / 2 <= REQUIRED_SIZEW ) {
					break;
				}
				imageWidth /= 2;
				imageHeight /= 2;
				scale *= 2;
			}
			// The sampled bitmap is about imageWidth x imageHeight; scale it to the target size
			float scaleX = (float) REQUIRED_SIZEW / imageWidth;
			float scaleY = (float) REQUIRED_SIZEH / imageHeight;
			options.inJustDecodeBounds = false;
			options.inDither = false;
			options.inSampleSize = scale;
			options.inScaled = false;
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;
			FileInputStream imageStream = new FileInputStream(imagePath);
			Bitmap sampledSrcBitmap = BitmapFactory.decodeStream(
					imageStream, null, options);
			imageStream.close();
			Matrix matrix = new Matrix();
			matrix.postScale(scaleX, scaleY);
			// Rotation is applied after scaling, so at 90 or 270 degrees the returned bitmap has
			// its width and height swapped relative to imagewidth x imageheight.
			matrix.postRotate(orientation);
			return Bitmap.createBitmap(sampledSrcBitmap, 0, 0, sampledSrcBitmap.getWidth(),
					sampledSrcBitmap.getHeight(), matrix, true);
		} catch (IOException e) {

			e.printStackTrace();
		}
		return null;
	}
	/**
	 * Captures what the shape_screen layout shows, shape and photo together, into final_image
	 * through the view's drawing cache; shareimage_sharekit reads it, so this must run first.
	 */
	private void save() {
		if (shapeScreenView != null) {
			shapeScreenView.destroyDrawingCache();
		}
		// The previous capture is recycled before the new cache is taken, so at most one capture
		// is held at a time.
		if(final_image != null && !final_image.isRecycled()){
			final_image.recycle();
			final_image = null;
			System.gc();
		}
		shapeScreenView = parent.findViewById(R.id.shape_screen);
		shapeScreenView.setDrawingCacheEnabled(true);
		final_image = shapeScreenView.getDrawingCache();
	}
	
	/**
	 * Writes the given bitmap as tempeditor.png in the app folder, overwriting any earlier copy,
	 * and returns that path in every case. The caller checks that the file exists before using it.
	 */
	private String saveImageForEditor(int imagequality, Bitmap result) {
		String filePath= Environment.getExternalStorageDirectory()+ File.separator+ DefaultFolderName +File.separator ;
		File f = new File(filePath);  
		f.mkdirs();
		FileOutputStream stream = null;
		String[] scanPaths = null;
		imgpathForEditor = filePath + "tempeditor"+".png";
		File f1 = new File(imgpathForEditor);
		try {
			if(f1.exists()){
				f1.delete();
				f1.createNewFile();
			}
			else {
				f1.createNewFile();
			}
			stream = new FileOutputStream(f1);
			BufferedOutputStream bos = new BufferedOutputStream(stream);
			// PNG is lossless, so the quality value has no effect on the output.
			result.compress(Bitmap.CompressFormat.PNG, imagequality, bos);
				bos.flush();
				bos.close();
				scanPaths=new String[1];
				scanPaths[0]=f1.toString();
		} catch (NullPointerException e) {
			
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (scanPaths != null) {
			MediaScannerConnection.scanFile(this, scanPaths, null,
					new MediaScannerConnection.OnScanCompletedListener() {
						public void onScanCompleted(String path, Uri uri) {
						}
			});
		}
		return imgpathForEditor;
	}
	/**
	 * Same flow as saveImageForEditor but saves as JPEG under a random UUID name, so each share
	 * makes a new file; the returned path is also kept in tempimagepath.
	 */
	private String saveImageForShare(String foldername, int imagequality,
			Bitmap result) {
		String filePath = Environment.getExternalStorageDirectory()
				+ File.separator + foldername + File.separator;
		File f = new File(filePath);
		f.mkdirs();
		FileOutputStream stream = null;
		String[] scanPaths = null;
		String uniquestr = UUID.randomUUID().toString();
		tempimagepath = filePath + uniquestr + ".jpg";
		File f1 = new File(tempimagepath);
		try {
			if (f1.exists()) {
				f1.delete();
				f1.createNewFile();
			} else {
				f1.createNewFile();
			}
			stream = new FileOutputStream(f1);
			BufferedOutputStream bos = new BufferedOutputStream(stream);
			result.compress(Bitmap.CompressFormat.JPEG, imagequality, bos);
			bos.flush();
			bos.close();
			scanPaths = new String[1];
			scanPaths[0] = f1.toString();
		} catch (NullPointerException e) {
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (scanPaths != null) {
			MediaScannerConnection.scanFile(this, scanPaths, null,
					new MediaScannerConnection.OnScanCompletedListener() {
						public void onScanCompleted(String path, Uri uri) {
							
						}
					});
		}
		return tempimagepath;

	}
	/**
	 * Queues an asynchronous media scan of one path; when it completes with a content Uri and
	 * isDelete is set, that media-store row is removed, so the file does not show in gallery apps.
	 */
	private void scanFile(String path, final boolean isDelete) {
		try {
			MediaScannerConnection.scanFile(getApplicationContext(),
					new String[]{path}, null,
					new MediaScannerConnection.OnScanCompletedListener() {
						@Override
						public void onScanCompleted(String scannedPath, Uri uri) {
							if (isDelete && uri != null) {
								getApplicationContext().getContentResolver().delete(uri, null, null);
							}
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Rebuilds the shape strip from the given thumbnails, using each position as its view id so
	 * the click handler can find which tile was tapped.
	 */
	private void setDifferentshapesGallery(int[] differentshapes_id, final int[] differentshapesImg) {
		shapesdfrntcatgory.removeAllViews();
		for (int i = 0; i < differentshapes_id.length; i++) {
			View v = getLayoutInflater().inflate(R.layout.gallery_images,
					null);
			final ImageView imageView = (ImageView) v
					.findViewById(R.id.gallery_img);
			// These ids come from the loop index, 0 to length-1, and are read only by the listener
			// below.
			imageView.setId(i);
			imageView.setImageResource(differentshapes_id[i]);
			shapesdfrntcatgory.addView(v);
			shapesdfrntcatgory.setVisibility(View.VISIBLE);
			shapesdfrntcatgory.startAnimation(show_anim);
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The first item leads back to the category list
					if (imageView.getId() == 0) {
						shapes_category_layout.setVisibility(View.VISIBLE);
						shapesdfrntcatgory.setVisibility(View.GONE);
					} else {
						// Thumbnail ids start at 1 for real shapes, e.g. tapping the second animal
						// tile (id 2) picks shapes_animal_image[1]. A new shape keeps the colour
						// fill if one was chosen; otherwise its drawable is used as is.
						if (aply_dfrntshape_id != differentshapesImg[imageView.getId()-1]) {
							aply_dfrntshape_id = differentshapesImg[imageView.getId()-1];
							if (iscolorfill) {
									setbackgroundtoshapes(fillcolor);
							} else {
									background_shape.setBackgroundResource(aply_dfrntshape_id);
							}
							background_shape.invalidate();
						}
					}
				}
			});
		}
	}
	
    /**
     * Decodes the current shape drawable as a mutable ARGB_8888 copy and draws it through a
     * LightingColorFilter. With a multiplier of 0, that filter sets every pixel's RGB to the
     * chosen colour and leaves alpha as it is, so only the shape's outline shows the colour.
     */
    private void setbackgroundtoshapes(int color) {
		LightingColorFilter filter = new LightingColorFilter(0, color);
		Paint paint = new Paint();
		paint.setColorFilter(filter);
		try {
			shapebmp =	BitmapFactory.decodeResource(this.getResources(), aply_dfrntshape_id).copy(Bitmap.Config.ARGB_8888, true);
			Canvas canvas = new Canvas(shapebmp);
			canvas.drawBitmap(shapebmp, 0, 0, paint);
			background_shape.setBackgroundDrawable(new BitmapDrawable(shapebmp));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
    /**
     * Most recent recoloured shape bitmap, recycled in onDestroy.
     */
    private Bitmap shapebmp = null;
	/**
	 * Expects save() to have filled final_image first; if the JPEG cannot be written, the share
	 * screen is started with a null Uri.
	 */
	private void shareimage_sharekit() {
		File f = new File(saveImageForShare(DefaultFolderName, 100,final_image));
		Uri uri = null;
		if (f.exists()) {
			uri = Uri.fromFile(f);
		}
		Intent intent = new Intent(ShapeSecondActivity.this,
				PhotoShare_Activity.class);
		intent.setData(uri);
		intent.putExtra("picresolution", widthPixel);
		intent.putExtra("foldername", DefaultFolderName);
		startActivity(intent);
		System.gc();
	}
	/**
	 * The order matters: orientation and the target size must be set before
	 * getResizedOriginalBitmap, which reads both. MaxResolution must already be set by onCreate.
	 */
	public void GetImage() {
		try {
			imagePath = getIntent().getStringExtra("imagePath");
			if (imagePath != null) {
				orientation = getImageOrientation(imagePath);
				getAspectRatio(imagePath);
				originalBmp = getResizedOriginalBitmap();
				if (originalBmp == null) {
					Toast.makeText(getApplicationContext(),
							"unsupported image file", Toast.LENGTH_SHORT).show();
					// finish() does not stop onCreate, which checks originalBmp again after this
					// returns.
					finish();
				}
			}
		} catch (OutOfMemoryError e) {
			Toast.makeText(getApplicationContext(),
					"Insufficient memory, please free some memory space",Toast.LENGTH_SHORT).show();
			originalBmp  = null;
			finish();
		} catch (Exception e) {
			originalBmp = null;
		}
	}

	/**
	 * The dialog opens on green; OK turns fill mode on and stores the colour so later shape picks
	 * are recoloured too, and cancel changes nothing.
	 */
	protected void colorpicker() {
		AmbilWarnaDialog dialog = new AmbilWarnaDialog(this, Color.GREEN,
				new AmbilWarnaDialog.OnAmbilWarnaListener() {
					@Override
					public void onCancel(AmbilWarnaDialog dialog) {
					}
					@Override
					public void onOk(AmbilWarnaDialog dialog, int color) {
						iscolorfill = true;
						fillcolor = color;
						setbackgroundtoshapes(color);
					}
				});
		dialog.show();
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		switch (requestCode) {
		case 5:
			// Result code 9 is what this screen treats as "edited image returned"; other codes
			// leave the current image shown.
			if (resultCode == 9) {
				// The old bitmap is recycled before the new one is decoded, so only one full image
				// is held at a time.
				if(originalBmp!=null && !originalBmp.isRecycled()){
					originalBmp.recycle();
					originalBmp = null;
					System.gc();
				}
				originalBmp = GetImageFromImageRemaker(intent,resultCode,requestCode);
				SandboxView sandboxview =new SandboxView(getApplicationContext(), originalBmp);
				image_view.removeAllViews();
		        image_view.addView(sandboxview);

			}
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override   
	public void onClick(View v) {
		// Cases fall through, so each later case re-checks the id and only the matching block
		// runs, e.g. the shapes button passes down every case without another guard matching.
		switch (v.getId()) {
		case R.id.shapes_btn:
			shapes_category_layout.setVisibility(View.VISIBLE);
			shapesdfrntcatgory.setVisibility(View.GONE);
		case R.id.shape_done_btn:
			if(v.getId()==R.id.shape_done_btn){
			save();
			shareimage_sharekit();
			}
		case R.id.shape_editor_btn:
			if(v.getId()==R.id.shape_editor_btn){
				shapes_category_layout.setVisibility(View.GONE);
				shapesdfrntcatgory.setVisibility(View.GONE);
				// This replaces imagePath, the path read from the intent, with the temporary PNG
				// path.
				imagePath = saveImageForEditor(100, originalBmp);
				File editorfile = new File(imagePath);
				if (editorfile.exists()) {
					StartImageRemaker(Uri.fromFile(editorfile));
				}
			}
		case R.id.shape_color_btn:
			if(v.getId()==R.id.shape_color_btn){
				shapes_category_layout.setVisibility(View.GONE);
				shapesdfrntcatgory.setVisibility(View.GONE);
				colorpicker();
			}
		// Each category button hides the category list and fills the strip with that category's
		// thumbnail and background arrays.
		case R.id.nature_shapes_btn:
			if(v.getId()==R.id.nature_shapes_btn){ 
				shapes_category_layout.setVisibility(View.GONE);
				shapesdfrntcatgory.setVisibility(View.VISIBLE);
				setDifferentshapesGallery(shapes_nature_id, shapes_nature_image);
			}
		case R.id.animal_shapes_btn:
			if( v.getId()==R.id.animal_shapes_btn){ 
				shapes_category_layout.setVisibility(View.GONE);
				shapesdfrntcatgory.setVisibility(View.VISIBLE);
				setDifferentshapesGallery(shapes_animal_id,shapes_animal_image);
			}
		case R.id.trigo_shapes_btn:
			if( v.getId()==R.id.trigo_shapes_btn){ 
				shapes_category_layout.setVisibility(View.GONE);
				shapesdfrntcatgory.setVisibility(View.VISIBLE);
				setDifferentshapesGallery(shapes_shapetrigono_id,shapes_shapetrigono_image);
			}
		case R.id.heart_shapes_btn:
			if( v.getId()==R.id.heart_shapes_btn){ 
				shapes_category_layout.setVisibility(View.GONE);
				shapesdfrntcatgory.setVisibility(View.VISIBLE);
				setDifferentshapesGallery(shapes_heart_id,shapes_heart_image);
			}
		default:
			break;
		}
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.insta_shapes_sceond);
		// The API level is stored here for the branching in GetImageFromImageRemaker.
		currentApiversion = Build.VERSION.SDK_INT;
		aply_dfrntshape_id = R.drawable.circle;
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		heightPixel = metrics.heightPixels;
		widthPixel = metrics.widthPixels;
		// Example: a 1080 px wide screen gives 550, and a 480 px screen gives 480.
		MaxResolution = widthPixel;
		if (MaxResolution > 550)
			MaxResolution = 550;
		// GetImage must run after MaxResolution is set; it touches no views, so it can come before
		// the findViewById calls.
		try {
			GetImage();
		} catch (Exception e) {
		}
		parent = (RelativeLayout) findViewById(R.id.shapeparentLayout);
		background_shape = (FrameLayout) this
				.findViewById(R.id.shape_frame_background);
		shapesdfrntcatgory = (LinearLayout) findViewById(R.id.dfrntcatgry_shapes_layout);
		shapes_category_layout = (LinearLayout) findViewById(R.id.shapes_category_layout);
		image_screen = (RelativeLayout) findViewById(R.id.shape_screen);
		shape_btn = (ImageView) findViewById(R.id.shapes_btn);
		color_btn = (ImageView) findViewById(R.id.shape_color_btn);
		editor_btn = (ImageView) findViewById(R.id.shape_editor_btn);
		done_btn = (ImageView) findViewById(R.id.shape_done_btn);
		nature_category_btn = (ImageView) findViewById(R.id.nature_shapes_btn);
		animal_category_btn = (ImageView) findViewById(R.id.animal_shapes_btn);
		heart_category_btn = (ImageView) findViewById(R.id.heart_shapes_btn);
		trigo_category_btn = (ImageView) findViewById(R.id.trigo_shapes_btn);
		shape_btn.setOnClickListener(ShapeSecondActivity.this);
		color_btn.setOnClickListener(ShapeSecondActivity.this);
		editor_btn.setOnClickListener(ShapeSecondActivity.this);
		done_btn.setOnClickListener(this);
		nature_category_btn.setOnClickListener(this);
		animal_category_btn.setOnClickListener(this);
		heart_category_btn.setOnClickListener(this);
		trigo_category_btn.setOnClickListener(this);
		image_view = (FrameLayout) findViewById(R.id.imageview_frame);
		show_anim = AnimationUtils.loadAnimation(this,R.anim.rightleft_gallery_anims);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) image_screen
				.getLayoutParams();
		// Setting the height to the screen width makes the image area square.
		params.height = widthPixel;
		image_screen.setLayoutParams(params);
		if (originalBmp != null) {
			SandboxView sandboxview =new SandboxView(this, originalBmp);
	        image_view.addView(sandboxview);
		} else {
			Toast.makeText(getApplicationContext(), "unsupported image file",
					Toast.LENGTH_SHORT).show();
			finish();
		}
		initBannerAd();
	}

	/**
	 * Sends consent and then asks for a 320x50 banner. The container is shown and filled only when
	 * an ad arrives, and is emptied and hidden again when the ad is closed.
	 */
	private void initBannerAd() {
		// 向Zcoup平台上传用户是否接受投放个性化广告
		ZcoupSDK.uploadConsent(this, true, "GDPR", new HttpRequester.Listener() {
			@Override
			public void onGetDataSucceed(byte[] response) {
			}

			@Override
			public void onGetDataFailed(String message) {
			}
		});
		final ViewGroup container = (ViewGroup) findViewById(R.id.banner_container);
		
		ZcoupSDK.getBannerAd(this, "YOUR_ZCOUP_SLOT_ID", AdSize.AD_SIZE_320X50, new MyCTAdEventListener() {
			@Override
			public void onReceiveAdSucceed(ZCNative ad) {
				if (ad != null) {
					container.setVisibility(View.VISIBLE);
					container.removeAllViews();
					container.addView(ad);
				}
				super.onReceiveAdSucceed(ad);
			}

			@Override
			public void onReceiveAdFailed(ZCNative ad) {
				super.onReceiveAdFailed(ad);
				Log.d(TAG, "onReceiveAdFailed" + ad);
			}

			@Override
			public void onAdClicked(ZCNative ad) {
				super.onAdClicked(ad);
				Log.d(TAG, "onAdClicked");
			}

			@Override
			public void onAdClosed(ZCNative ad) {
				container.removeAllViews();
				container.setVisibility(View.GONE);
				super.onAdClosed(ad);
			}
		});
	}

	/**
	 * Converts dp to pixels by multiplying by the screen density and rounding, e.g. 50 dp at
	 * density 2.0 gives 100 px.
	 */
	private int toPixelUnits(int dipUnit) {
		float density = ShapeSecondActivity.this.getResources().getDisplayMetrics().density;
		return Math.round(dipUnit * density);
	}

	/**
	 * Releases every bitmap field that is still held, skipping any that are null or already
	 * recycled.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(final_image != null && !final_image.isRecycled()){
			final_image.recycle();
			final_image = null;
			System.gc();
		}
		if(originalBmp != null && !originalBmp.isRecycled()){
			originalBmp.recycle();
			originalBmp = null;
			System.gc();
		}
		if(original != null && !original.isRecycled()){
			original.recycle();
			original = null;
			System.gc();
		}	
		if(shapebmp != null && !shapebmp.isRecycled()){
			shapebmp.recycle();
			shapebmp = null;
			System.gc();
		}	
	}
	/**
	 * Empty callbacks required by the Animation.AnimationListener and
	 * SeekBar.OnSeekBarChangeListener interfaces.
	 */
	@Override
	public void onAnimationEnd(Animation animation) {
	}
	@Override
	public void onAnimationRepeat(Animation animation) {
		
	}
	@Override
	public void onAnimationStart(Animation animation) {

	}
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		
	}
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		
	}
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		
	}
}
