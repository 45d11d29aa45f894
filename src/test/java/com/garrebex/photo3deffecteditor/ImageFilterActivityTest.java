/*
 * Robolectric tests for ImageFilter_Activity, the photo editor. Each test opens it on a fresh
 * 640×640 image in the cache directory and records the screen width as c, the expected side of the
 * square canvas. The tests cover scaling and dragging the photo, the blur tool's confirm and back
 * paths, the storage-permission flow before saving, the saved file and its broadcast and share
 * intent, a save that fails, and closing the editor. Small helpers send touches, menu items and
 * the back key straight to the activity.
 */
package com.garrebex.photo3deffecteditor;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import adapters.StickerAdapter;
import com.garrebex.photo3deffecteditor.FirstPackage.ImageSharingActivity;
import com.garrebex.photo3deffecteditor.FirstPackage.IntentKeys;
import java.io.File;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageFilterActivityTest {
    private Application app;
    private ImageFilter_Activity a;
    /**
     * Screen width in pixels. The editor's canvas and the saved image are both expected to be c×c.
     */
    private int c;

    @Before
    public void open() throws Exception {
        app = RuntimeEnvironment.getApplication();
        File png = TestSupport.writePng(new File(app.getCacheDir(), "in.png"), 640, 640);
        a = Robolectric.buildActivity(ImageFilter_Activity.class, new Intent().setData(Uri.fromFile(png))).setup().get();
        c = app.getResources().getDisplayMetrics().widthPixels;
    }

    @After
    public void reset() throws Exception {
        TestSupport.resetLibraryStatics();
    }

    private Bitmap bitmap(int id) {
        return ((BitmapDrawable) ((ImageView) a.findViewById(id)).getDrawable()).getBitmap();
    }

    private String title() {
        return ((TextView) a.findViewById(R.id.toolbar_title)).getText().toString();
    }

    private void touch(int id, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // Each touch is a single MotionEvent whose down time and event time are equal, dispatched
        // straight to the view.
        a.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    private void back() {
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    private void menu(int id) {
        a.onOptionsItemSelected(new RoboMenuItem(id));
    }

    @Test
    public void opensPhotoOnSquareCanvasAndDragMovesIt() {
        View photo = a.findViewById(R.id.ivphoto), layout = a.findViewById(R.id.rlphoto);
        // The 640×640 source is scaled to the screen width, so both the bitmap and its layout
        // measure c on each side.
        assertEquals(c, bitmap(R.id.ivphoto).getWidth());
        assertEquals(c, bitmap(R.id.ivphoto).getHeight());
        assertEquals(c, layout.getWidth());
        assertEquals(c, layout.getHeight());
        assertEquals(a.getString(R.string.editphoto), title());
        StickerAdapter frames = (StickerAdapter) ((RecyclerView) a.findViewById(R.id.rvselect)).getAdapter();
        assertTrue(frames.getItemCount() > 0);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(1, ((android.view.ViewGroup) a.findViewById(R.id.native_ad_container)).getChildCount());
        touch(R.id.ivphoto, MotionEvent.ACTION_DOWN, 10, 10);
        touch(R.id.ivphoto, MotionEvent.ACTION_MOVE, 60, 30);
        touch(R.id.ivphoto, MotionEvent.ACTION_UP, 60, 30);
        // A drag from (10,10) to (60,30) moves the photo by the difference: 50 in x and 20 in y.
        assertEquals(50f, photo.getTranslationX(), 0.01f);
        assertEquals(20f, photo.getTranslationY(), 0.01f);
    }

    private Bitmap blur() throws Exception {
        a.findViewById(R.id.icblur).performClick();
        assertEquals(a.getString(R.string.blur), title());
        Bitmap source = bitmap(R.id.ivblur);
        touch(R.id.ivblur, MotionEvent.ACTION_DOWN, c / 2, c / 2);
        touch(R.id.ivblur, MotionEvent.ACTION_UP, c / 2, c / 2);
        // Blurring runs asynchronously and installs a new bitmap, so the test waits until the
        // ImageView holds a different instance.
        TestSupport.idleUntil(() -> bitmap(R.id.ivblur) != source, 20000);
        Bitmap blurred = bitmap(R.id.ivblur);
        assertNotEquals(source.getPixel(c / 2, c - 5), blurred.getPixel(c / 2, c - 5));
        // A pixel 5 px above the bottom edge changes while the tapped centre stays identical. The
        // touch point is the sharp spot the blur leaves.
        assertEquals(source.getPixel(c / 2, c / 2), blurred.getPixel(c / 2, c / 2));
        return blurred;
    }

    @Test
    public void blurLeavesSharpSpotConfirmKeepsItBackDropsIt() throws Exception {
        a.findViewById(R.id.icblur).performClick();
        Bitmap photo = bitmap(R.id.ivblur);
        menu(R.id.menu_crop);
        // Confirming the blur tool without touching it returns the very same bitmap instance to
        // the main photo.
        assertSame(photo, bitmap(R.id.ivphoto));
        Bitmap kept = blur();
        menu(R.id.menu_crop);
        // After a real blur, confirming puts the blurred instance on the main photo and hides the
        // blur layout.
        assertSame(kept, bitmap(R.id.ivphoto));
        assertEquals(View.GONE, a.findViewById(R.id.rlblur).getVisibility());
        blur();
        back();
        // Back from a second blur throws that result away. It keeps the first blurred bitmap,
        // returns to the edit title and does not close the editor.
        assertSame(kept, bitmap(R.id.ivphoto));
        assertEquals(View.GONE, a.findViewById(R.id.rlblur).getVisibility());
        assertEquals(a.getString(R.string.editphoto), title());
        assertFalse(a.isFinishing());
    }

    private File savedFolder() {
        return new File(Environment.getExternalStorageDirectory(), a.getString(R.string.app_name));
    }

    @Test
    public void saveAsksPermissionThenWritesScansAndShares() throws Exception {
        menu(R.id.menu_crop);
        ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
        // The first save only asks for the permission, with request code 44, and shows no dialog.
        assertEquals(44, asked.requestCode);
        assertNull(ShadowDialog.getLatestDialog());
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE_EXTERNAL_STORAGE, true);
        menu(R.id.menu_crop);
        // Once a rationale should be shown, saving does not ask again but shows an AlertDialog
        // with the rationale text. Its positive button then makes the request.
        assertSame(asked, shadowOf(a).getLastRequestedPermission());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(a.getString(R.string.permission_write_storage_rationale),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(WRITE_EXTERNAL_STORAGE, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(44, shadowOf(a).getLastRequestedPermission().requestCode);
        Set<Thread> drawing = ConcurrentHashMap.newKeySet();
        ((ViewGroup) a.findViewById(R.id.rlphoto)).addView(new View(a) {
            @Override
            protected void onDraw(Canvas canvas) {
                drawing.add(Thread.currentThread());
            }
        }, new ViewGroup.LayoutParams(c, c));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE);
        a.onRequestPermissionsResult(44, new String[]{WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        while (shadowOf(a).getNextStartedActivity() != null);
        TestSupport.idleUntil(() -> shadowOf(a).peekNextStartedActivity() != null, 20000);
        Intent share = shadowOf(a).getNextStartedActivity();
        assertEquals(ImageSharingActivity.class.getName(), share.getComponent().getClassName());
        File saved = new File(share.getStringExtra(IntentKeys.IMAGE_PATH));
        assertEquals(savedFolder(), saved.getParentFile());
        assertEquals(Collections.singleton(Thread.currentThread()), drawing);
        assertTrue(saved.getName().matches("Photo_\\d+\\.png"));
        Bitmap image = BitmapFactory.decodeFile(saved.getPath());
        assertEquals(c, image.getWidth());
        assertEquals(c, image.getHeight());
        // The saved image matches the displayed photo at a sample point and has the canvas size
        // c×c.
        assertEquals(bitmap(R.id.ivphoto).getPixel(c / 4, c / 2), image.getPixel(c / 4, c / 2));
        assertEquals(1, shadowOf(app).getBroadcastIntents().stream().filter(i -> i.getAction().equals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
                && Uri.fromFile(saved).equals(i.getData())).count());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void failedSaveShowsToastAndNoSharing() throws Exception {
        savedFolder().getParentFile().mkdirs();
        // A plain file is created where the save folder should be, so the folder cannot be created
        // and the save must fail.
        assertTrue(savedFolder().createNewFile());
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE);
        menu(R.id.menu_crop);
        TestSupport.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null, 20000);
        assertEquals("Couldn't save photo, error", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void backAndHomeCloseTheEditor() throws Exception {
        back();
        assertTrue(a.isFinishing());
        // open() builds a second, fresh editor in place of the finished one, so the Up button can
        // be tested on its own.
        open();
        menu(android.R.id.home);
        assertTrue(a.isFinishing());
    }
}
