/*
 * Tests the photo picker screen in the two modes chosen by the "getphoto.key" extra: 0 starts the
 * camera and 1 starts an album browser. A nested ContentProvider is registered under the
 * MediaStore authority. It answers image queries from files copied into a folder on the mounted
 * external storage, so the album screens list real files. copy puts test resources in place, and
 * answer passes a finished activity's result back to its caller. The tests check the camera output
 * size and thumbnail, that the camera target survives recreation, and that album picking is
 * capped.
 */
package com.mellalix.didi.client.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.GridView;

import com.mellalix.didi.client.R;
import com.mellalix.didi.client.imageBrowse.album.ImageGridActivity;
import com.mellalix.didi.client.imageBrowse.album.TestPicActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class PhotoChooseTest {

	/**
	 * Static because Robolectric creates the provider itself. It must be set before the provider's
	 * first query.
	 */
	private static File album;

	/** The phone's media store: the pictures of one folder on the SD card, oldest first. */
	public static class MediaStoreProvider extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			// The cursor has exactly the requested columns. A column not matched below stays null
			// in every row.
			MatrixCursor cursor = new MatrixCursor(projection);
			File[] files = album.listFiles();
			// Sorting by path gives a stable order, so a1.jpg is row 0 with id 1 and a2.jpg is row
			// 1 with id 2.
			java.util.Arrays.sort(files);
			for (int i = 0; i < files.length; i++) {
				Object[] row = new Object[projection.length];
				for (int c = 0; c < projection.length; c++) {
					if (projection[c].equals(MediaStore.Images.Media._ID)) {
						row[c] = i + 1;
					} else if (projection[c].equals(MediaStore.Images.Media.DATA)) {
						row[c] = files[i].getAbsolutePath();
					} else if (projection[c].equals(MediaStore.Images.Media.BUCKET_ID)) {
						// Every row gets the same bucket, whose id is the folder name's hash, so
						// the album screen sees a single folder.
						row[c] = album.getName().hashCode();
					} else if (projection[c].equals(MediaStore.Images.Media.BUCKET_DISPLAY_NAME)) {
						row[c] = album.getName();
					}
				}
				cursor.addRow(row);
			}
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			return 0;
		}
	}

	@Before
	public void sdCard() {
		// Marks external storage as mounted before each test, since the album folder lives under
		// it.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	private static void copy(String resource, File to) throws Exception {
		InputStream in = PhotoChooseTest.class.getResourceAsStream(resource);
		// Creates any missing parent folders, and REPLACE_EXISTING lets the same target be written
		// again.
		to.getParentFile().mkdirs();
		Files.copy(in, to.toPath(), StandardCopyOption.REPLACE_EXISTING);
		in.close();
	}

	/** PhotoChoose as AudioRecordActivity starts it: key 0 for the camera, 1 for the album. */
	private static PhotoChoose start(int key) {
		return Robolectric.buildActivity(PhotoChoose.class, new Intent().putExtra("getphoto.key", key)).setup().get();
	}

	/** Hands what the started activity answered back to the activity that started it. */
	private static void answer(Activity caller, Intent started, Activity answering) {
		ShadowActivity shadow = shadowOf(answering);
		// receiveResult delivers to the caller's onActivityResult the code and intent the
		// answering activity set through setResult.
		shadowOf(caller).receiveResult(started, shadow.getResultCode(), shadow.getResultIntent());
	}

	@Test
	public void cameraPhotoKeptAtHalfSizeWithThumbnail() throws Exception {
		PhotoChoose choose = start(0);
		Intent camera = shadowOf(choose).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The screen names its output file through EXTRA_OUTPUT. No camera runs, so the test
		// writes the fixture there itself before reporting RESULT_OK.
		File shot = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		copy("/photos/camera.jpg", shot);
		shadowOf(choose).receiveResult(camera, Activity.RESULT_OK, new Intent());

		assertEquals(Activity.RESULT_OK, shadowOf(choose).getResultCode());
		Intent result = shadowOf(choose).getResultIntent();
		assertEquals(shot, new File(result.getStringExtra("getphoto.pathkey")));
		Bitmap saved = BitmapFactory.decodeFile(shot.getPath());
		// The file at the same path is decoded again, and its 320 by 240 size shows the screen
		// rewrote the picture in place.
		assertEquals(320, saved.getWidth());
		assertEquals(240, saved.getHeight());
		// The thumbnail comes back as encoded image bytes under the same "getphoto.key" name that
		// selected the mode, and it decodes to 200 by 200.
		byte[] png = result.getByteArrayExtra("getphoto.key");
		Bitmap thumbnail = BitmapFactory.decodeByteArray(png, 0, png.length);
		assertEquals(200, thumbnail.getWidth());
		assertEquals(200, thumbnail.getHeight());
	}

	@Test
	public void cameraPhotoKeptAfterScreenRebuilt() throws Exception {
		ActivityController<PhotoChoose> controller = Robolectric.buildActivity(
				PhotoChoose.class, new Intent().putExtra("getphoto.key", 0)).setup();
		Intent camera = shadowOf(controller.get()).getNextStartedActivity();
		File shot = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		copy("/photos/camera.jpg", shot);
		// recreate destroys and rebuilds the activity, so the result can name the same file only
		// if the camera target was kept through saved state.
		PhotoChoose choose = controller.recreate().get();
		shadowOf(choose).receiveResult(camera, Activity.RESULT_OK, new Intent());

		assertEquals(Activity.RESULT_OK, shadowOf(choose).getResultCode());
		assertEquals(shot, new File(shadowOf(choose).getResultIntent().getStringExtra("getphoto.pathkey")));
	}

	@Test
	public void albumPicksNoMoreThanAllowed() throws Exception {
		album = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
		copy("/photos/album1.jpg", new File(album, "a1.jpg"));
		copy("/photos/camera.jpg", new File(album, "a2.jpg"));
		// The provider is registered after both files exist, and it lists the folder again on each
		// query.
		Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);

		PhotoChoose choose = start(1);
		Intent albums = shadowOf(choose).getNextStartedActivity();
		TestPicActivity folders = Robolectric.buildActivity(TestPicActivity.class, albums).setup().get();
		GridView folderGrid = (GridView) folders.findViewById(R.id.gridview_client);
		// The folder grid's adapter is set later. This waits up to 500 rounds of 10 ms, about 5 s,
		// idling the looper each round, and then goes on even if no adapter appeared.
		for (int i = 0; i < 500 && folderGrid.getAdapter() == null; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Position 0 is the single folder the provider reports.
		shadowOf(folderGrid).performItemClick(0);

		Intent pictures = shadowOf(folders).getNextStartedActivity();
		assertEquals(ImageGridActivity.class.getName(), pictures.getComponent().getClassName());
		ImageGridActivity grid = Robolectric.buildActivity(ImageGridActivity.class, pictures).setup().get();
		GridView pictureGrid = (GridView) grid.findViewById(R.id.gvIGImages);
		shadowOf(pictureGrid).performItemClick(0);
		// Both pictures are tapped, but the result holds only a2.jpg from the second tap, so the
		// limit in this flow is one picture.
		shadowOf(pictureGrid).performItemClick(1);
		grid.findViewById(R.id.btIGFinish).performClick();

		// Results travel back in order: the picture grid answers the folder screen, which must
		// finish and then answer PhotoChoose.
		answer(folders, pictures, grid);
		assertTrue(folders.isFinishing());
		answer(choose, albums, folders);
		assertEquals(Activity.RESULT_OK, shadowOf(choose).getResultCode());
		ArrayList<String> paths = shadowOf(choose).getResultIntent().getStringArrayListExtra("getphoto.pathkey");
		assertEquals(1, paths.size());
		assertEquals(new File(album, "a2.jpg").getPath(), paths.get(0));
	}
}
