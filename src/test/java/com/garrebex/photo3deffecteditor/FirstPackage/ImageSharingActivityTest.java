/*
 * Robolectric tests for the screen that shows a saved photo, run against one picture prepared
 * before each test. Setup writes a 40×40 image into the external-storage folder named after the
 * app and launches ImageSharingActivity with that file's path as an extra. The first test checks
 * that the image and the ad container fill in and that Up closes the screen. The share and
 * wallpaper tests check the intents each button starts. Both then pass the intent's URI to
 * assertOpensToPhoto, which reads it through the activity's ContentResolver and compares the bytes
 * with the file on disk.
 */
package com.garrebex.photo3deffecteditor.FirstPackage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.garrebex.photo3deffecteditor.R;
import com.garrebex.photo3deffecteditor.TestSupport;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class ImageSharingActivityTest {
    private File photo;
    private ImageSharingActivity activity;

    @Before
    public void open() throws Exception {
        String folder = RuntimeEnvironment.getApplication().getString(R.string.app_name);
        // The file sits under the external-storage root in a folder named after the app's name
        // string. Its path is all the activity receives, through IntentKeys.IMAGE_PATH.
        photo = TestSupport.writePng(new File(Environment.getExternalStorageDirectory(), folder + "/Photo_1.jpg"), 40, 40);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageSharingActivity.class)
                .putExtra(IntentKeys.IMAGE_PATH, photo.getPath());
        activity = Robolectric.buildActivity(ImageSharingActivity.class, intent).setup().get();
    }

    @After
    public void reset() throws Exception {
        // Library statics are reset after every test so that state left by one activity does not
        // carry into the next.
        TestSupport.resetLibraryStatics();
    }

    @Test
    public void showsTheSavedImageAndTheBannerAd() throws Exception {
        final ImageView image = activity.findViewById(R.id.image_photo_saved);
        final LinearLayout ad = activity.findViewById(R.id.native_ad_container);
        // Image decoding and the ad view both arrive asynchronously, so the test polls until the
        // image has a drawable and the container holds exactly one child, with 10000 as the limit
        // passed to idleUntil.
        TestSupport.idleUntil(() -> image.getDrawable() != null && ad.getChildCount() == 1, 10000);
        // A RoboMenuItem with android.R.id.home stands in for the toolbar's Up button, which must
        // finish the activity.
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void sharesAContentUriThatOpensToTheFile() throws Exception {
        activity.findViewById(R.id.image_share_photo).performClick();
        // The share button starts a chooser, and the real send intent is nested in its
        // EXTRA_INTENT. getNextStartedActivity also removes that chooser from the shadow's queue.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        // The read-grant flag must be set, or the receiving app could not open the content URI.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertOpensToPhoto((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void setsAsWallpaperThroughAttachData() throws Exception {
        activity.findViewById(R.id.image_set_wallpaper).performClick();
        // Setting the wallpaper goes through startActivityForResult, so it is read from the
        // for-result queue and checked for request code 7575.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(7575, started.requestCode);
        Intent attach = started.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        // ATTACH_DATA carries the type as a "mimeType" string extra, while the file itself travels
        // as the intent data.
        assertEquals("image/*", attach.getStringExtra("mimeType"));
        assertOpensToPhoto(attach.getData());
    }

    /**
     * Passes only for a content URI whose authority is the package name plus ".provider" and that
     * reads back the same bytes as the photo file. The stream is read with a single read() call
     * that must return the whole length, so a short read fails the assertion even if the bytes
     * match.
     */
    private void assertOpensToPhoto(Uri uri) throws Exception {
        assertEquals("content", uri.getScheme());
        assertEquals(activity.getPackageName() + ".provider", uri.getAuthority());
        InputStream in = activity.getContentResolver().openInputStream(uri);
        assertNotNull(in);
        byte[] bytes = new byte[(int) photo.length()];
        assertEquals(bytes.length, in.read(bytes));
        in.close();
        assertArrayEquals(Files.readAllBytes(photo.toPath()), bytes);
    }
}
