/*
 * Robolectric tests of ImageFilter_Activity. Each test opens it on a 400x400 PNG written to the
 * cache folder, then presses tool buttons, taps list items and sends raw touch events before
 * checking the views. use stores the activity, the photo container and c, the screen width in
 * pixels, and the touch coordinates treat c as the photo's side. StickerView's private fields are
 * read by reflection so the tests can check handle visibility and offsets directly.
 */
package com.garrebex.photo3deffecteditor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import java.io.File;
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
import stickers.BitmapStickerView;
import stickers.StickerView;

/**
 * Native graphics mode gives bitmaps real pixels, so the getPixel comparisons and sizes measure
 * real output.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorToolsTest {
    private Intent intent;
    private ImageFilter_Activity a;
    private ViewGroup photo;
    private int c;

    @Before public void open() throws Exception {
        File f = TestSupport.writePng(new File(RuntimeEnvironment.getApplication().getCacheDir(), "in.png"), 400, 400);
        intent = new Intent(RuntimeEnvironment.getApplication(), ImageFilter_Activity.class).setData(Uri.fromFile(f));
        use(Robolectric.buildActivity(ImageFilter_Activity.class, intent).setup().get());
    }

    /**
     * Resets static state through TestSupport after each test, so no test sees what an earlier one
     * changed.
     */
    @After public void reset() throws Exception { TestSupport.resetLibraryStatics(); }

    private void use(ImageFilter_Activity act) {
        a = act;
        photo = a.findViewById(R.id.rlphoto);
        c = a.getResources().getDisplayMetrics().widthPixels;
    }

    private <T extends View> T v(int id) { return a.findViewById(id); }

    private View item(int rv, int pos) {
        // Running the pending main-thread work lets layout create the holders; without it
        // findViewHolderForAdapterPosition returns null and this helper throws.
        shadowOf(Looper.getMainLooper()).idle();
        return ((RecyclerView) v(rv)).findViewHolderForAdapterPosition(pos).itemView;
    }

    /**
     * Opens a tool, which fills rvselect, then taps the item at pos in that list.
     */
    private void pick(int tool, int pos) { v(tool).performClick(); item(R.id.rvselect, pos).performClick(); }

    private Bitmap shown(int id) { return ((BitmapDrawable) ((ImageView) v(id)).getDrawable()).getBitmap(); }

    /**
     * A press, one move and a release sent to the photo container, so each sticker's own hit test
     * decides who gets them; equal start and end points make a tap.
     */
    private void touch(float x, float y, float x2, float y2) {
        shadowOf(Looper.getMainLooper()).idle();
        photo.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        photo.dispatchTouchEvent(MotionEvent.obtain(0, 9, MotionEvent.ACTION_MOVE, x2, y2, 0));
        photo.dispatchTouchEvent(MotionEvent.obtain(0, 9, MotionEvent.ACTION_UP, x2, y2, 0));
    }

    private static Object f(View s, String name) throws Exception {
        java.lang.reflect.Field field = StickerView.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(s);
    }

    /**
     * The last child is the sticker added most recently and drawn on top.
     */
    private StickerView newest() { return (StickerView) photo.getChildAt(photo.getChildCount() - 1); }

    @Test public void framesAndTheirColour() {
        // The frame list is shown from the start and holds three frames.
        assertEquals(3, ((RecyclerView) v(R.id.rvselect)).getAdapter().getItemCount());
        item(R.id.rvselect, 1).performClick();
        assertNotNull(shown(R.id.ivframe));
        v(R.id.iccolor).performClick();
        assertEquals(View.VISIBLE, v(R.id.btnNone).getVisibility());
        View swatch = item(R.id.rvselect, 0);
        assertTrue(swatch.getBackground() instanceof ColorDrawable);
        swatch.performClick();
        // A colour swatch tints the frame through a colour filter, and None takes the filter off
        // again.
        assertNotNull(((ImageView) v(R.id.ivframe)).getColorFilter());
        v(R.id.btnNone).performClick();
        assertNull(((ImageView) v(R.id.ivframe)).getColorFilter());
        // Frame 0 means no frame at all, and choosing it also hides the None button.
        pick(R.id.icframe, 0);
        assertEquals(View.GONE, v(R.id.btnNone).getVisibility());
        assertNull(shown(R.id.ivframe));
    }

    @Test public void effectsBlendAndFilterOneRestores() {
        // Built without setup, so the effect tool can be pressed before any layout, while rvselect
        // is still 0 px high.
        ActivityController<ImageFilter_Activity> ctl = Robolectric.buildActivity(ImageFilter_Activity.class, intent).create().start().resume();
        use(ctl.get());
        // iceffect tapped before the first layout, while rvselect's height is 0
        Bitmap original = shown(R.id.ivphoto);
        v(R.id.iceffect).performClick();
        ctl.visible();
        View thumb = item(R.id.rvselect, 1);
        assertEquals(3, ((RecyclerView) v(R.id.rvselect)).getChildCount());
        // With the height still 0 the thumbnails fall back to 64 dp, which is 64 px at
        // Robolectric's default density of 1.
        assertEquals(64, thumb.getWidth());
        thumb.performClick();
        // The centre pixel of the photo must change when effect 1 is applied.
        assertNotEquals(original.getPixel(c / 2, c / 2), shown(R.id.ivphoto).getPixel(c / 2, c / 2));
        item(R.id.rvselect, 0).performClick();
        // Effect 0 brings back the very same original bitmap object, not a copy of it.
        assertSame(original, shown(R.id.ivphoto));
    }

    @Test public void stickersAreAddedMovedAndShowTheTappedOnesHandles() throws Exception {
        int[] tools = {R.id.icabc, R.id.icsticker, R.id.icemoji};
        // Drag offsets that move each sticker into its own quadrant: up-left, up-right and
        // down-left of the centre.
        float[][] to = {{-c / 4f, -c / 4f}, {c / 4f, -c / 4f}, {-c / 4f, c / 4f}};
        StickerView[] s = new StickerView[3];
        for (int i = 0; i < 3; i++) {
            pick(tools[i], 0);
            s[i] = newest();
            assertTrue(s[i] instanceof BitmapStickerView);
            // A new sticker is half the photo's width wide and starts at the centre, covering c/4
            // to 3c/4.
            assertEquals(c / 2, ((Bitmap) f(s[i], "bitmap")).getWidth());
            assertFalse((Boolean) f(s[i], "hidden"));
            // A tap near the bottom-right corner misses the centred sticker, so it passes through
            // and hides the handles.
            touch(c - 4, c - 4, c - 4, c - 4);
            assertTrue((Boolean) f(s[i], "hidden"));
            // Dragging from the centre by more than the touch slop moves the sticker by exactly
            // the drag distance.
            touch(c / 2f, c / 2f, c / 2f + to[i][0], c / 2f + to[i][1]);
            assertEquals(to[i][0], (Float) f(s[i], "offsetX"), 0.01);
            assertEquals(to[i][1], (Float) f(s[i], "offsetY"), 0.01);
        }
        // a tap on an older sticker shows its own handles, not the newest one's
        for (int i = 0; i < 2; i++) {
            // Tapping the centre of an older sticker lands outside the newer stickers in other
            // quadrants, so the touch passes through them to sticker i.
            touch(c / 2f + to[i][0], c / 2f + to[i][1], c / 2f + to[i][0], c / 2f + to[i][1]);
            // Only the tapped sticker shows its handles; the last sticker, never tapped again,
            // stays hidden.
            for (int j = 0; j < 3; j++) assertEquals(i != j, f(s[j], "hidden"));
        }
    }

    @Test public void textPanelControlsChangeThePreview() {
        v(R.id.ictext).performClick();
        TextView preview = v(R.id.afltext);
        assertEquals(View.VISIBLE, v(R.id.rltext).getVisibility());
        assertEquals(a.getString(R.string.addtext), ((TextView) v(R.id.toolbar_title)).getText().toString());
        ((EditText) v(R.id.edtext)).setText("Hello");
        assertEquals("Hello", preview.getText().toString());
        Typeface font = preview.getTypeface();
        v(R.id.ivchangefont).performClick();
        item(R.id.rvtext, 1).performClick();
        assertNotEquals(font, preview.getTypeface());
        v(R.id.ivchangecolor).performClick();
        // Chooses a swatch that isn't white, so the colour check shows a real change.
        int swatch = ((ColorDrawable) item(R.id.rvtext, 0).getBackground()).getColor() == Color.WHITE ? 1 : 0;
        item(R.id.rvtext, swatch).performClick();
        assertEquals(((ColorDrawable) item(R.id.rvtext, swatch).getBackground()).getColor(), preview.getCurrentTextColor());
        // Each tap on the alignment button moves through left, right and centre in turn.
        for (int g : new int[]{Gravity.LEFT, Gravity.RIGHT, Gravity.CENTER_HORIZONTAL}) {
            v(R.id.ivalign).performClick();
            assertEquals(g, preview.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
        }
        // The circle button switches a 1.6 shadow radius on, then off again.
        v(R.id.ivcircle).performClick();
        assertEquals(1.6f, preview.getShadowRadius(), 0.01);
        v(R.id.ivcircle).performClick();
        assertEquals(0, preview.getShadowRadius(), 0.01);
    }

    /**
     * Opens the text panel, types text, then closes it with back or with the confirm menu item,
     * and returns how many children the photo gained.
     */
    private int typeAndClose(String text, boolean back) {
        int n = photo.getChildCount();
        v(R.id.ictext).performClick();
        ((EditText) v(R.id.edtext)).setText(text);
        // Lets pending main-thread work run after the text change before the panel is closed.
        shadowOf(Looper.getMainLooper()).idle();
        if (back) a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        else a.onOptionsItemSelected(new RoboMenuItem(R.id.menu_crop));
        assertEquals(View.GONE, v(R.id.rltext).getVisibility());
        return photo.getChildCount() - n;
    }

    @Test public void confirmAddsTheTextAsAStickerEmptyOrBackAddNone() throws Exception {
        // Confirming with text adds one sticker; confirming with empty text adds none; back adds
        // none and does not finish the activity.
        assertEquals(1, typeAndClose("Hello", false));
        StickerView text = newest();
        assertEquals(0, typeAndClose("", false));
        assertEquals(0, typeAndClose("Bye", true));
        assertFalse(a.isFinishing());
        pick(R.id.icsticker, 0); // then a tap on the text beside it shows the text's handles
        // x = 8 lies left of the new centred sticker, which starts at c/4, so the tap passes
        // through to the text sticker below it.
        touch(8, c / 2f, 8, c / 2f);
        assertFalse((Boolean) f(text, "hidden"));
        assertTrue((Boolean) f(newest(), "hidden"));
    }
}
