/*
 * Robolectric tests for the home screen and the screens it opens: startup visuals and the
 * permission request, the app list fetched from a local store server and cached, the
 * pick-crop-edit flow, the album, rating and the exit page. MainActivity keeps its app lists and a
 * click counter in static fields, so setUp clears them before every test and points the store URL
 * at a dead port. Tests that need a store override that property. Most tests go through start(),
 * which builds a fresh activity and discards the intents it fired during startup. Later assertions
 * then see only intents caused by the test's own taps.
 */
package com.garrebex.photo3deffecteditor.FirstPackage;

import static com.garrebex.photo3deffecteditor.TestSupport.idleUntil;
import static com.garrebex.photo3deffecteditor.TestSupport.writePng;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.garrebex.photo3deffecteditor.ImageFilter_Activity;
import com.garrebex.photo3deffecteditor.R;
import com.garrebex.photo3deffecteditor.TestSupport;
import com.sun.net.httpserver.HttpServer;
import com.yalantis.ucrop.UCropActivity;
import crop.CropConfig;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.*;
import java.util.stream.Collectors;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import storeserver.StoreServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {
    private final android.app.Application app = RuntimeEnvironment.getApplication();
    private MainActivity home;
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() {
        MainActivity.mainApps.clear();
        MainActivity.footerApps.clear();
        MainActivity.backApps.clear();
        // The static click counter is put back to 1 so each test starts from the same count no
        // matter which tests ran before it.
        MainActivity.clickCount = 1;
        System.setProperty("store.base.url", "http://127.0.0.1:1/"); // no store: the fetch fails at once
    }

    @After
    public void tearDown() throws Exception {
        // The system property is JVM-wide, so it is cleared to keep one test's store URL out of
        // the next test.
        System.clearProperty("store.base.url");
        TestSupport.resetLibraryStatics();
    }

    private MainActivity start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        home = controller.get();
        // Drops any intents the activity started while it was being set up, so next() returns only
        // what a later tap caused.
        shadowOf(home).clearNextStartedActivities();
        return home;
    }

    private static Intent next(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    private static void idle() {
        // Runs every task already posted to the paused main looper. Work the activity posts does
        // not happen until this or another idle call.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void tap(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    @Test
    public void startShowsHomeWithFontAnimationPermissionRequestAndNativeAd() {
        start();
        idle();
        // A typeface other than Typeface.DEFAULT shows that a custom font was applied to the
        // title.
        assertNotEquals(Typeface.DEFAULT, ((TextView) home.findViewById(R.id.txtTitle)).getTypeface());
        View fall = home.findViewById(R.id.vusik);
        Bitmap drawn = Bitmap.createBitmap(fall.getWidth(), fall.getHeight(), Bitmap.Config.ARGB_8888);
        fall.draw(new Canvas(drawn));
        // The view is drawn into a bitmap and compared against an empty bitmap of the same size,
        // so any painted pixel passes. The view must already have a non-zero size, or createBitmap
        // throws.
        assertFalse(drawn.sameAs(Bitmap.createBitmap(fall.getWidth(), fall.getHeight(), Bitmap.Config.ARGB_8888)));
        assertEquals(1, shadowOf(home).getLastRequestedPermission().requestCode);
        assertEquals(Arrays.asList(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE),
                Arrays.asList(shadowOf(home).getLastRequestedPermission().requestedPermissions));
        assertEquals(1, ((LinearLayout) home.findViewById(R.id.native_ad_container)).getChildCount());
        assertEquals(View.GONE, home.findViewById(R.id.imgSmallBanner).getVisibility());

        // Once both storage permissions are granted, a freshly started activity must not request
        // anything.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        assertNull(shadowOf(start()).getLastRequestedPermission());
    }

    /**
     * Collects the app names of the grid's current child views only, so items not laid out as
     * children are not included.
     */
    private static List<String> shownNames(GridView grid) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            names.add(((TextView) grid.getChildAt(i).findViewById(R.id.txtAppName)).getText().toString());
        }
        return names;
    }

    @Test
    public void appListLoadsFromStoreCachesAndComesBackOffline() throws Exception {
        // Port 0 lets the server take any free port. The property is then rebuilt from the real
        // port, with the trailing slash the base URL keeps.
        HttpServer server = StoreServer.start(0);
        System.setProperty("store.base.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
        GridView grid;
        try {
            grid = start().findViewById(R.id.listAppList);
            // The server is stopped in finally so the port is freed even if the wait times out.
            // Everything after this point must work from what was already fetched or cached.
            idleUntil(() -> grid.getChildCount() == 6 && iconsLoaded(grid), 20000);
        } finally {
            server.stop(0);
        }
        List<Integer> cachedSizes = new ArrayList<>();
        // Each of the three lists is read back from storage by its key, which proves it was
        // persisted and not only held in memory.
        for (String key : new String[]{MainActivity.mainListKey, MainActivity.footerListKey, MainActivity.backListKey}) {
            cachedSizes.add(MainActivity.loadAppList(app, key).size());
        }
        assertEquals(Arrays.asList(6, 9, 7), cachedSizes);
        // The in-memory static lists must hold the same 6, 9 and 7 entries as the cached copies.
        assertEquals(cachedSizes, Arrays.asList(MainActivity.mainApps.size(), MainActivity.footerApps.size(), MainActivity.backApps.size()));
        Set<String> online = new HashSet<>(shownNames(grid));
        // Expected names are the first tab-separated field of the first six lines of apps.tsv that
        // do not start with "#". A line "Photo Frame\t…" would add "Photo Frame".
        assertEquals(Files.lines(Paths.get("stubs/storeserver/apps.tsv")).filter(l -> !l.startsWith("#")).limit(6)
                .map(l -> l.split("\t")[0]).collect(Collectors.toSet()), online);
        grid.performItemClick(grid.getChildAt(2), 2, 2);
        Intent link = next(home);
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        // The link's data must end with ".example." plus the tapped name lowercased with spaces
        // removed. For example, "Photo Frame" becomes ".example.photoframe".
        assertTrue(link.getDataString().endsWith(".example." + shownNames(grid).get(2).toLowerCase().replace(" ", "")));

        MainActivity.mainApps.clear();
        // The in-memory list is emptied and the active network removed, so the next start can only
        // fill the grid from the cached copy.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        GridView cached = start().findViewById(R.id.listAppList);
        idle();
        assertEquals(online, new HashSet<>(shownNames(cached)));
        Object adapter = cached.getAdapter();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // Five simulated seconds later the grid holds a new adapter, still with six items, which
        // shows a timed refresh while the activity is alive.
        assertNotSame(adapter, cached.getAdapter());
        assertEquals(6, cached.getAdapter().getCount());
        idle();
        cached.performItemClick(cached.getChildAt(4), 4, 4);
        assertTrue(next(home).getDataString().endsWith(".example." + shownNames(cached).get(4).toLowerCase().replace(" ", "")));
        home.onBackPressed();
        // After back and a full pause-stop-destroy, the same five seconds must leave the adapter
        // unchanged, so the timed refresh stops with the activity.
        controller.pause().stop().destroy();
        adapter = cached.getAdapter();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertSame(adapter, cached.getAdapter());
    }

    @Test
    public void editorPicksCropsSquareAndOpensEditorAfterInterstitial() throws Exception {
        tap(start(), R.id.linear_editor);
        Intent picker = shadowOf(home).getNextStartedActivityForResult().intent;
        Intent content = picker.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_CHOOSER, picker.getAction());
        assertEquals(Arrays.asList(Intent.ACTION_GET_CONTENT, "image/*"), Arrays.asList(content.getAction(), content.getType()));
        shadowOf(home).receiveResult(picker, Activity.RESULT_CANCELED, null);
        // A cancelled pick must not start anything further.
        assertNull(shadowOf(home).getNextStartedActivityForResult());
        File png = writePng(new File(app.getFilesDir(), "pick.png"), 300, 200);
        // A 300×200 picture returned as a file URI leads the home screen to start UCropActivity
        // for a result with request code 69.
        shadowOf(home).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        org.robolectric.shadows.ShadowActivity.IntentForResult crop = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(69, crop.requestCode);
        assertEquals(UCropActivity.class.getName(), crop.intent.getComponent().getClassName());

        // The real crop activity is run with the intent the home screen built. The test waits for
        // its image to load, presses its crop menu item and waits for it to finish with RESULT_OK.
        UCropActivity ucrop = Robolectric.buildActivity(UCropActivity.class, crop.intent).setup().get();
        ImageView cropView = ucrop.findViewById(com.yalantis.ucrop.R.id.image_view_crop);
        idleUntil(() -> cropView.getDrawable() != null, 20000);
        ucrop.onOptionsItemSelected(new RoboMenuItem(com.yalantis.ucrop.R.id.menu_crop));
        idleUntil(ucrop::isFinishing, 20000);
        assertEquals(Activity.RESULT_OK, shadowOf(ucrop).getResultCode());
        shadowOf(home).clearNextStartedActivities();
        shadowOf(home).receiveResult(crop.intent, Activity.RESULT_OK, shadowOf(ucrop).getResultIntent());
        // Nothing starts at once when the crop result arrives. The editor intent appears only
        // after the main looper is idled.
        assertNull(next(home));
        idle();
        Intent editor = next(home);
        File cropped = new File(app.getCacheDir(), CropConfig.CROPPED_IMAGE_NAME);
        assertEquals(ImageFilter_Activity.class.getName(), editor.getComponent().getClassName());
        assertEquals(Uri.fromFile(cropped), editor.getData());
        Bitmap square = BitmapFactory.decodeFile(cropped.getPath());
        assertEquals(200, square.getWidth());
        // The crop is square: a 300×200 input comes out 200×200, its shorter side.
        assertEquals(200, square.getHeight());
    }

    @Test
    public void creationOpensAlbumWhoseTapOpensSharing() throws Exception {
        tap(start(), R.id.linear_creation);
        // The first tap on creations starts nothing until the looper idles. A second tap then
        // opens the album straight away with no idle, as the next assertion shows.
        assertNull(next(home));
        idle();
        Intent album = next(home);
        assertEquals(MyAlbumActivity.class.getName(), album.getComponent().getClassName());
        tap(home, R.id.linear_creation);
        assertEquals(album.getComponent(), next(home).getComponent());
        MyAlbumActivity empty = Robolectric.buildActivity(MyAlbumActivity.class, album).setup().get();
        // With no saved images the album shows its "no creations" text.
        assertEquals(View.VISIBLE, empty.findViewById(R.id.txtNoCreations).getVisibility());

        File dir = new File(Environment.getExternalStorageDirectory(), app.getString(R.string.app_name));
        File newer = writePng(new File(dir, "Photo_1.jpg"), 8, 8), older = writePng(new File(dir, "Photo_2.jpg"), 8, 8);
        older.setLastModified(1_000_000_000_000L);
        // The file given the larger modification time must appear first, so the album lists photos
        // newest first.
        newer.setLastModified(1_500_000_000_000L);
        MyAlbumActivity photos = Robolectric.buildActivity(MyAlbumActivity.class, album).setup().get();
        GridView grid = photos.findViewById(R.id.gridAlbum);
        assertEquals(View.GONE, photos.findViewById(R.id.txtNoCreations).getVisibility());
        assertEquals(2, grid.getChildCount());
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Intent share = next(photos);
        assertEquals(ImageSharingActivity.class.getName(), share.getComponent().getClassName());
        // Tapping the first cell opens the sharing screen with the newer file's absolute path.
        assertEquals(newer.getAbsolutePath(), share.getStringExtra(IntentKeys.IMAGE_PATH));
    }

    @Test
    public void rateOpensStoreOrWebPageWithoutStoreApp() {
        tap(start(), R.id.linear_rate);
        // The first tap targets the store app's details URI for this package.
        assertEquals(Uri.parse("market://details?id=" + app.getPackageName()), next(home).getData());
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + app.getPackageName()));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(web, browser);
        // checkActivities(true) makes Robolectric throw for intents that nothing resolves. The
        // market URI now fails, and only the web page, which the fake browser resolves, can be
        // opened.
        shadowOf(app).checkActivities(true);
        tap(home, R.id.linear_rate);
        assertEquals(web.getData(), next(home).getData());
        // Only one intent is recorded for the second tap, the web fallback.
        assertNull(next(home));
    }

    @Test
    public void backOpensExitPageWhereYesClosesAndNoGoesHome() {
        start().onBackPressed();
        Intent exit = next(home);
        assertEquals(ExitPageActivity.class.getName(), exit.getComponent().getClassName());
        // Back on the home screen opens the exit page and finishes home in the same step.
        assertTrue(home.isFinishing());
        ExitPageActivity no = Robolectric.buildActivity(ExitPageActivity.class, exit).setup().get();
        tap(no, R.id.btnNo);
        assertEquals(MainActivity.class.getName(), next(no).getComponent().getClassName());
        assertTrue(no.isFinishing());
        ExitPageActivity yes = Robolectric.buildActivity(ExitPageActivity.class, exit).setup().get();
        tap(yes, R.id.btnYes);
        assertTrue(yes.isFinishing());
        // Yes only finishes the exit page and starts nothing, while No starts MainActivity again
        // before finishing.
        assertNull(next(yes));
    }

    /**
     * True only when every laid-out cell's icon has a drawable. It is also true for an empty grid,
     * so callers check the cell count as well.
     */
    private static boolean iconsLoaded(GridView grid) {
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (((ImageView) grid.getChildAt(i).findViewById(R.id.imgAppIcon)).getDrawable() == null) return false;
        }
        return true;
    }
}
