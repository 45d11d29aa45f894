/*
 * Runs the photo editing screen: a square photo canvas under a toolbar, on which the user applies
 * color filters, frame overlays with an optional color tint, asset stickers, typed text turned
 * into a sticker and a one-spot blur, then saves and shares the result. onCreate builds everything
 * and wires the tool buttons; each tool fills the shared horizontal list selectRecycler through
 * one of the load methods, and item taps route through setStickerListener or setFilterListener.
 * editMode decides what the back key and the toolbar's confirm item do, and setToolsClickable
 * locks the tools while a mode panel is open. Saving runs SaveTask: a snapshot of the canvas is
 * taken on the UI thread, written as PNG in the background, then an interstitial ad is loaded
 * whose dismissal or failure opens the sharing screen. Filters always start from originalBitmap
 * and write blurSource, which blur mode then works on through BlurTask.
 */
package com.garrebex.photo3deffecteditor;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import adapters.ColorFilterAdapter;
import adapters.FilterThumbAdapter;
import adapters.FontAdapter;
import adapters.StickerAdapter;
import adapters.TextColorAdapter;

import stickers.BitmapStickerView;
import stickers.StickerView;
import stickers.TextStickerView;

import bitmaps.BitmapLoader;
import bitmaps.BitmapUtils;
import imaging.BitmapCopyUtil;
import display.DisplayUtils;

import com.garrebex.photo3deffecteditor.FirstPackage.ImageSharingActivity;
import com.garrebex.photo3deffecteditor.FirstPackage.IntentKeys;
import com.garrebex.photo3deffecteditor.multitouch.MultiTouchListener;
import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.CacheFlag;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Random;

import me.grantland.widget.AutofitTextView;

/**
 * saveImage calls the inherited requestPermission with the write-storage permission, a rationale
 * string and request code 44, which onRequestPermissionsResult matches.
 */
public class ImageFilter_Activity extends BaseActivity {

    private boolean isReady = false;
    /**
     * Set to 1 by the text button and to 2 by the blur button; onKeyDown and onOptionsItemSelected
     * bring it back to 0.
     */
    private int editMode = 0; // 0=default, 1=text editing, 2=blur editing
    /**
     * Shared by the frame, quote, sticker, smiley and filter loaders; each overwrites it with its
     * own prefixed list before handing it to an adapter.
     */
    private String[] assetNames;
    private String[] fontNames;
    /**
     * Screen width in pixels, used as both sides of the square photo canvas and the blur view, and
     * as the base for sticker and mask sizes.
     */
    private int canvasSize;
    private boolean isCropping;
    /**
     * Written by SaveTask.doInBackground; empty means saveToFile failed, otherwise it is the file
     * path handed to the sharing screen.
     */
    private String savedPath;

    private int toolbarHeight;
    private int toolbarColor;
    private int toolbarWidgetColor;
    private String toolbarTitle;
    private String fontPath;
    private String currentText;
    private String textColor;
    /**
     * Hex colors feed both the frame tint list and the text color list; onCreate shuffles the
     * array in place, so both lists show the same random order for one launch. Entries use both
     * the six and eight digit forms that Color.parseColor accepts.
     */
    private String[] colorPalette = {"#ffffff", "#000000", "#e60012", "#499157", "#f44444", "#d38f23", "#0099cc", "#f9d1fa", "#c3e2cc", "#50e3c2",
            "#f24c4c", "#ffa0f5", "#3ebde0", "#f8d9f7", "#e3ac55", "#00cc9e", "#cc5200", "#8b00cc", "#cc008b", "#a3cc00",
            "#fffff1f1", "#fff6e5c2", "#fff7f4c2", "#ffdbc4f6", "#ffeec3f6", "#ffcc6fd4", "#fff7c3d7", "#fff8aaa6", "#fff589b5", "#fff073ab",
            "#ffb3a8f9", "#ff9a6bea", "#ffee5c71", "#ff90d7eb", "#ffbfd743", "#ff65c295", "#fff4ee64", "#ffacacac", "#fff3705c", "#ff75a454",
            "#ffffc20f", "#fff48221", "#ff85418b", "#ff663dae", "#ff2b60a9", "#ff6e5844", "#ff777777", "#ff4b4a4a"};
    private RelativeLayout photoLayout;
    private ImageView blurView;
    private ImageView photoView;
    private ImageView frameOverlay;
    private RelativeLayout textLayout;
    private EditText editText;
    private RecyclerView selectRecycler;
    private RecyclerView textRecycler;


    private ImageView frameButton;
    private ImageView effectButton;
    private ImageView emojiButton;
    private ImageView stickerButton;
    private ImageView textButton;
    private ImageView abcButton;
    private ImageView colorButton;
    private ImageView alignButton;
    private ImageView circleButton;
    private RelativeLayout blurLayout;
    private StickerAdapter stickerAdapter;
    private FilterThumbAdapter filterAdapter;

    /**
     * Starts true and is cleared by setupToolbar; onPrepareOptionsMenu shows the loader item while
     * it is true and the confirm item otherwise.
     */
    private boolean isSaving = true;
    private TextView titleView;
    private AutofitTextView overlayText;

    /**
     * The most recently created sticker; each add method replaces it, and earlier stickers stay
     * reachable only through their ids in the lists below.
     */
    private BitmapStickerView currentSticker;

    /**
     * Blur mode's working result: set to blurSource on entry, replaced by each BlurTask, and
     * copied into photoView when blur mode is confirmed.
     */
    private Bitmap maskedBitmap;
    /**
     * The photo as currently filtered; applyFilter sets it, photoView shows it, and blur mode
     * reads it as its base.
     */
    private Bitmap blurSource;
    /**
     * Decoded photo scaled to the canvas square; kept unchanged so each filter is blended onto the
     * unfiltered photo and filters never stack.
     */
    private Bitmap originalBitmap;
    /**
     * Blur spot mask, scaled in onCreate to two fifths of canvasSize on each side.
     */
    private Bitmap maskBitmap;
    // What SaveTask captured of photoLayout on the UI thread, for saveToFile to write.
    private Bitmap shownBitmap;

    /**
     * False while a BlurTask runs, so touches arriving meanwhile are dropped instead of queuing
     * more tasks; true once the mask is loaded and again after each task.
     */
    private boolean maskReady;
    /**
     * Last touch point on blurView, shifted in place by applyBlurAt to the mask's top-left corner.
     */
    private int touchX;
    private int touchY;

    /**
     * View ids of stickers made from assets and added to photoLayout; hideControls and the sticker
     * touch listeners look the views up by these ids.
     */
    ArrayList<Integer> stickerIds = new ArrayList<>();
    /**
     * View ids of the stickers made from confirmed text.
     */
    ArrayList<Integer> customViewIds = new ArrayList<>();

    private int currentViewId;
    private int currentStickerId;

    /**
     * Created anew in each SaveTask.onPostExecute.
     */
    private InterstitialAd interstitialAd;
    Button noneButton;
    LinearLayout nativeAdContainer; // ad container
    private AdChoicesView adChoicesView;
    private LinearLayout adContainerView;
    private NativeBannerAd bannerAd;
    private RelativeLayout adChoicesContainer;
    /**
     * Guards the one-time attach of adContainerView into nativeAdContainer when the banner loads.
     */
    private boolean adAttached;


    /**
     * Reads toolbar color, widget color and title from intent extras, falling back to resource
     * defaults, then styles the toolbar; it must run after setContentView since setupToolbar looks
     * up toolbar views.
     */
    @SuppressLint("PrivateResource")
    private void readIntentExtras(Intent intent) {
        // 50 dp converted to pixels for this display's density, e.g. 150 px at a density of 3.
        toolbarHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics());
        toolbarColor = intent.getIntExtra("com.yalantis.ucrop.ToolbarColor",
                ContextCompat.getColor(this, R.color.black));
        toolbarWidgetColor = intent.getIntExtra("com.yalantis.ucrop.UcropToolbarWidgetColor",
                ContextCompat.getColor(this, R.color.ucrop_color_toolbar_widget));
        toolbarTitle = intent.getStringExtra("com.yalantis.ucrop.UcropToolbarTitleText");
        // A missing or empty title extra falls back to the editphoto string.
        toolbarTitle = !TextUtils.isEmpty(toolbarTitle) ? toolbarTitle : getResources().getString(R.string.editphoto);
        setupToolbar();
    }

    /**
     * Applies the colors and title, installs the toolbar as the action bar with its built-in title
     * hidden so only titleView shows text, and clears isSaving so the confirm item is offered.
     */
    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(toolbarColor);
        toolbar.setTitleTextColor(toolbarWidgetColor);
        titleView = toolbar.findViewById(R.id.toolbar_title);
        titleView.setTextColor(toolbarWidgetColor);
        titleView.setText(toolbarTitle);

        // tint the close icon with the widget color
        Drawable navigationIcon = ContextCompat.getDrawable(this, R.drawable.ucrop_ic_cross).mutate();
        // mutate above gives this drawable its own state, so the color filter does not tint other
        // uses of the same resource.
        navigationIcon.setColorFilter(toolbarWidgetColor, PorterDuff.Mode.SRC_ATOP);
        toolbar.setNavigationIcon(navigationIcon);

        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // Hides the action bar's own title; titleView shows it instead.
            actionBar.setDisplayShowTitleEnabled(false);
        }
        isSaving = false;
    }


    /**
     * Builds the editor in a fixed order: toolbar, the square canvas and photo, the blur mask, the
     * bottom list with frames, the banner ad, then every tool listener and the text and blur
     * panels.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before readIntentExtras, which looks up the toolbar in this layout.
        setContentView(R.layout.image_editing_activity);

        final Intent intent = getIntent();
        readIntentExtras(intent);
        // Arrays.asList is backed by the array, so shuffling the list reorders colorPalette
        // itself.
        Collections.shuffle(Arrays.asList(colorPalette));
        noneButton = findViewById(R.id.btnNone);
        isCropping = false;

        // square photo canvas below the toolbar
        canvasSize = DisplayUtils.getScreenWidth(ImageFilter_Activity.this);
        photoLayout = findViewById(R.id.rlphoto);
        // Fixes photoLayout at canvasSize by canvasSize, centered under the toolbar; sticker sizes
        // and the saved snapshot depend on this square.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(canvasSize, canvasSize);
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        lp.addRule(RelativeLayout.BELOW, R.id.toolbar);
        photoLayout.setLayoutParams(lp);
        photoView = findViewById(R.id.ivphoto);
        // The activity needs a data Uri whose path is a local file; the photo is decoded within a
        // 1440 by 1440 bound and then scaled to the canvas square.
        originalBitmap = BitmapLoader.decodeFile(ImageFilter_Activity.this, new int[]{1440, 1440}, new File(intent.getData().getPath()).getAbsolutePath());
        originalBitmap = BitmapUtils.scaleBitmap(originalBitmap, canvasSize, canvasSize);
        photoView.setImageBitmap(originalBitmap);
        photoView.setOnTouchListener(new MultiTouchListener());
        // Until a filter is chosen, blurSource is the same bitmap object as originalBitmap.
        blurSource = originalBitmap;

        // prepare the blur mask
        maskBitmap = BitmapLoader.decodeResource(this, new int[]{300, 300}, R.drawable.mask);
        // Mask side is two fifths of the canvas, e.g. 1080 * 2 / 5 = 432 px on a 1080 px wide
        // screen; multiplying before dividing avoids losing the fraction early.
        maskBitmap = BitmapUtils.scaleBitmap(maskBitmap, (canvasSize * 2) / 5, (canvasSize * 2) / 5);
        // Lets the first blur touch start a BlurTask.
        maskReady = true;

        // init bottom toolbar & its buttons
        selectRecycler = findViewById(R.id.rvselect);
        frameOverlay = findViewById(R.id.ivframe);
        selectRecycler.setLayoutManager(new LinearLayoutManager(ImageFilter_Activity.this, LinearLayoutManager.HORIZONTAL, false));
        // Frames are the list shown when the screen opens.
        loadFrames();

        initNativeAd(); // load the banner ad

        // Tapping the canvas hides every sticker's controls; returning true consumes the touch.
        photoLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                hideControls();
                return true;
            }
        });

        // Removes any tint set through the color list; the button is shown only by the color tool.
        noneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideControls();
                frameOverlay.clearColorFilter();
            }
        });

        frameButton = findViewById(R.id.icframe);
        frameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Every tool button hides the none button, except the color tool, which shows it.
                noneButton.setVisibility(View.GONE);
                loadFrames();
                hideControls();
            }
        });

        effectButton = findViewById(R.id.iceffect);
        effectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                noneButton.setVisibility(View.GONE);
                hideControls();
                loadFilters();
            }
        });

        emojiButton = findViewById(R.id.icemoji);
        emojiButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                noneButton.setVisibility(View.GONE);
                loadSmileys();
                hideControls();
            }
        });

        stickerButton = findViewById(R.id.icsticker);
        stickerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                noneButton.setVisibility(View.GONE);
                hideControls();
                loadStickers();
            }
        });

        abcButton = findViewById(R.id.icabc);
        abcButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                noneButton.setVisibility(View.GONE);
                loadQuotes();
                hideControls();
            }
        });

        textButton = findViewById(R.id.ictext);
        // Opens text mode: resets the edit box and preview to empty, centered and without shadow,
        // sets white and the default font, locks the other tools and raises the keyboard.
        // textLayout, editText and the other views used here are assigned further down in
        // onCreate, which works because the click runs later.
        textButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                noneButton.setVisibility(View.GONE);
                hideControls();
                editMode = 1;
                titleView.setText(getResources().getString(R.string.addtext));
                textLayout.setVisibility(View.VISIBLE);
                textRecycler.setVisibility(View.GONE);
                editText.setVisibility(View.VISIBLE);
                editText.requestFocus();
                overlayText.setText("");
                editText.setText("");
                // Tag 1 is the centered state toggleAlign cycles from; tag 0 on circleButton means
                // no shadow.
                alignButton.setTag(1);
                alignButton.setImageResource(R.drawable.img_centertextalignment);
                circleButton.setTag(0);
                circleButton.setImageResource(R.drawable.img_circle);
                overlayText.setShadowLayer(0, 0, 0, Color.WHITE);
                setToolsClickable(false);
                // Empty text leaves the just-cleared preview as is; only color and font are set.
                updateText("#ffffff", "fonts/font_1.ttf", "");
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
            }
        });

        colorButton = findViewById(R.id.iccolor);
        colorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                noneButton.setVisibility(View.VISIBLE);
                hideControls();
                ColorFilterAdapter filterAdapter = new ColorFilterAdapter(colorPalette, ImageFilter_Activity.this, selectRecycler.getHeight());
                selectRecycler.setAdapter(filterAdapter);
                filterAdapter.setOnItemClickListener(new ColorFilterAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, String code) {
                        // MULTIPLY darkens the frame overlay toward the chosen color; the photo
                        // itself is not tinted.
                        frameOverlay.setColorFilter(Color.parseColor(code), PorterDuff.Mode.MULTIPLY);
                    }
                });

            }
        });

        textLayout = findViewById(R.id.rltext);
        textRecycler = findViewById(R.id.rvtext);
        overlayText = findViewById(R.id.afltext);
        editText = findViewById(R.id.edtext);
        // Switches the text panel back from the font or color list to the edit box and keyboard.
        ImageView changeText = findViewById(R.id.ivchangetext);
        changeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                textRecycler.setVisibility(View.GONE);
                editText.setVisibility(View.VISIBLE);
                editText.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
            }
        });

        // The edit box keeps its own fixed font; the chosen font applies only to the overlayText
        // preview.
        editText.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/font_11.otf"));
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence c, int start, int before, int count) {
                // Mirrors each edit into the preview, which is what gets snapshotted on confirm.
                overlayText.setText(c.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        ImageView changeFont = findViewById(R.id.ivchangefont);
        changeFont.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                textRecycler.setVisibility(View.VISIBLE);
                editText.setVisibility(View.GONE);
                hideKeyboard();
                // Fonts list vertically and colors horizontally; since both share textRecycler,
                // the layout manager is replaced on each switch.
                textRecycler.setLayoutManager(new LinearLayoutManager(ImageFilter_Activity.this, LinearLayoutManager.VERTICAL, false));
                loadFonts();
            }
        });

        ImageView changeColor = findViewById(R.id.ivchangecolor);
        changeColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                textRecycler.setVisibility(View.VISIBLE);
                editText.setVisibility(View.GONE);
                hideKeyboard();
                textRecycler.setLayoutManager(new LinearLayoutManager(ImageFilter_Activity.this, LinearLayoutManager.HORIZONTAL, false));
                TextColorAdapter colorAdapter = new TextColorAdapter(colorPalette, ImageFilter_Activity.this);
                textRecycler.setAdapter(colorAdapter);
                colorAdapter.setOnItemClickListener(new TextColorAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, String code) {
                        // Empty font and text arguments leave those unchanged, so only the color
                        // changes.
                        updateText(code, "", "");
                    }
                });
            }
        });

        alignButton = findViewById(R.id.ivalign);
        alignButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleAlign();
            }
        });

        circleButton = findViewById(R.id.ivcircle);
        circleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleShadow();
            }
        });

        // create blur layout
        blurLayout = findViewById(R.id.rlblur);
        blurView = findViewById(R.id.ivblur);
        // The blur view is the same square as the canvas, and touch coordinates on it are used
        // directly as pixel positions in blurSource.
        RelativeLayout.LayoutParams blurParams = new RelativeLayout.LayoutParams(canvasSize, canvasSize);
        blurParams.addRule(RelativeLayout.BELOW, R.id.toolbar);
        blurView.setLayoutParams(blurParams);
        blurView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent me) {
                // Every touch event, moves included, starts a blur at the finger unless one is
                // still running.
                touchX = (int) me.getX();
                touchY = (int) me.getY();
                applyBlurAt();
                return true;
            }
        });

        // Opens blur mode on the currently filtered photo; maskedBitmap starts as blurSource, so
        // confirming without a touch leaves the photo as it was.
        ImageView blurButton = findViewById(R.id.icblur);
        blurButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideControls();
                editMode = 2;
                titleView.setText(getResources().getString(R.string.blur));
                blurLayout.setVisibility(View.VISIBLE);
                blurView.setVisibility(View.VISIBLE);
                blurView.setImageBitmap(blurSource);
                maskedBitmap = blurSource;
                setToolsClickable(false);
            }
        });

    }

    /**
     * Releases the banner ad created in initNativeAd.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        bannerAd.destroy();
    }

    /**
     * Inflates the confirm and loader items and tints both icons with the widget color; the loader
     * icon is started as an animation, which needs its drawable to implement Animatable.
     */
    @Override
    @SuppressLint("PrivateResource")
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.ucrop_menu_activity, menu);

        // Change crop & loader menu icons color to match the rest of the UI colors

        MenuItem menuItemLoader = menu.findItem(R.id.menu_loader);
        Drawable menuItemLoaderIcon = menuItemLoader.getIcon();
        if (menuItemLoaderIcon != null) {
            try {
                // mutate keeps the tint off other users of the drawable; an IllegalStateException
                // here is only logged.
                menuItemLoaderIcon.mutate();
                menuItemLoaderIcon.setColorFilter(toolbarWidgetColor, PorterDuff.Mode.SRC_ATOP);
                menuItemLoader.setIcon(menuItemLoaderIcon);
            } catch (IllegalStateException e) {
                Log.i("Photos to Collage", e.getMessage());
            }
            ((Animatable) menuItemLoader.getIcon()).start();
        }

        MenuItem menuItemCrop = menu.findItem(R.id.menu_crop);
        Drawable menuItemCropIcon = menuItemCrop.getIcon();
        if (menuItemCropIcon != null) {
            menuItemCropIcon.mutate();
            menuItemCropIcon.setColorFilter(toolbarWidgetColor, PorterDuff.Mode.SRC_ATOP);
            menuItemCrop.setIcon(menuItemCropIcon);
        }

        return true;
    }


    /**
     * Back finishes the screen in normal mode; in text or blur mode it closes that panel, restores
     * the title and tools, and returns without calling super, so the activity stays open.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {

            if (editMode == 0) {

                isCropping = false;
                finish();

            } else if (editMode == 1) {

                editMode = 0;
                textLayout.setVisibility(View.GONE);
                titleView.setText(getResources().getString(R.string.editphoto));
                setToolsClickable(true);
                return false;

            } else if (editMode == 2) {

                editMode = 0;
                blurLayout.setVisibility(View.GONE);
                blurView.setVisibility(View.GONE);
                titleView.setText(getResources().getString(R.string.editphoto));
                setToolsClickable(true);
                return false;

            }

        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The same two items mean different things per mode: in normal mode confirm saves and home
     * leaves; in text mode confirm turns the preview into a sticker; in blur mode confirm applies
     * the blurred image. Any item press in text or blur mode ends that mode.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (editMode == 0) {

            if (item.getItemId() == R.id.menu_crop) {
                isCropping = true;
                saveImage();
            } else if (item.getItemId() == android.R.id.home) {
                isCropping = false;
                finish();
            }

        } else if (editMode == 1) {

            if (item.getItemId() == R.id.menu_crop) {

                currentText = overlayText.getText().toString();
                // Empty text adds nothing. The preview is drawn through its drawing cache and
                // copied with createBitmap, because the cache bitmap belongs to the view and is
                // released when the cache is disabled.
                if (!currentText.equals("")) {
                    overlayText.setDrawingCacheEnabled(true);
                    overlayText.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
                    Bitmap overlay = Bitmap.createBitmap(overlayText.getDrawingCache());
                    overlayText.setDrawingCacheEnabled(false);
                    // The copy becomes a movable sticker tracked in customViewIds.
                    addBitmapSticker(overlay);
                }

            } else if (item.getItemId() == android.R.id.home) {
            }

            textLayout.setVisibility(View.GONE);
            editMode = 0;
            titleView.setText(getResources().getString(R.string.editphoto));
            setToolsClickable(true);
            hideKeyboard();

        } else if (editMode == 2) {

            if (item.getItemId() == R.id.menu_crop) {

                // blurSource is left as it was, so a later filter or blur session starts again
                // from the filtered photo without this spot.
                photoView.setImageBitmap(maskedBitmap);

            }

            blurLayout.setVisibility(View.GONE);
            blurView.setVisibility(View.GONE);
            editMode = 0;
            titleView.setText(getResources().getString(R.string.editphoto));
            setToolsClickable(true);

        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {

        // Runs after each invalidateOptionsMenu; exactly one of the confirm and loader items is
        // visible.
        menu.findItem(R.id.menu_crop).setVisible(!isSaving);
        menu.findItem(R.id.menu_loader).setVisible(isSaving);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // 44 is the request code saveImage passes to requestPermission; a grant retries the
            // save, a denial does nothing.
            case 44:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    saveImage();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Saving spans threads in three steps: the on-screen canvas is captured on the UI thread,
     * written as PNG in the background, and then an interstitial ad is loaded whose dismissal or
     * load error opens the sharing screen with the saved path.
     */
    class SaveTask extends AsyncTask<Void, Void, String> {

        protected void onPreExecute() {
            // Swaps the confirm item for the loader until the ad loads or fails.
            isSaving = true;
            invalidateOptionsMenu();
            // The drawing cache of photoLayout holds the photo together with every sticker and the
            // frame overlay, so the saved file is exactly what is shown on screen. It is drawn here,
            // on the UI thread, and saveToFile writes this copy in the background.
            photoLayout.setDrawingCacheEnabled(true);
            shownBitmap = Bitmap.createBitmap(photoLayout.getDrawingCache());
            photoLayout.setDrawingCacheEnabled(false);
        }

        protected String doInBackground(Void... unused) {
            // path of the saved image
            savedPath = saveToFile();
            // The returned string is not read by onPostExecute; the outcome travels through
            // savedPath.
            return "";
        }

        protected void onPostExecute(String error) {

            // A new ad object per save; sharing waits on its callbacks, so the sharing screen
            // opens only after the ad closes or fails to load.
            interstitialAd = new InterstitialAd(getApplicationContext(), getString(R.string.fb_interstial));
            // Set the adListener
            interstitialAd.setAdListener(new InterstitialAdListener() {
                @Override
                public void onInterstitialDisplayed(Ad ad) {
                    // Interstitial ad displayed callback
                }

                @Override
                public void onInterstitialDismissed(Ad ad) {
                    // Interstitial dismissed callback

                    if (savedPath.equals("")) {
                        Toast.makeText(ImageFilter_Activity.this, "Couldn't save photo, error", Toast.LENGTH_SHORT).show();
                    } else {
                        // The path goes both as an extra and as the intent data.
                        Intent intent = new Intent().setClass(ImageFilter_Activity.this, ImageSharingActivity.class);
                        intent.putExtra(IntentKeys.IMAGE_PATH, savedPath);
                        intent.setData(Uri.parse(savedPath));
                        startActivity(intent);
                    }
                }

                @Override
                public void onError(Ad ad, AdError adError) {

                    // On ad failure the loader is cleared and the save result is handled right
                    // away.
                    isSaving = false;
                    invalidateOptionsMenu();

                    if (savedPath.equals("")) {
                        Toast.makeText(ImageFilter_Activity.this, "Couldn't save photo, error", Toast.LENGTH_SHORT).show();
                    } else {
                        Intent intent = new Intent().setClass(ImageFilter_Activity.this, ImageSharingActivity.class);
                        intent.putExtra(IntentKeys.IMAGE_PATH, savedPath);
                        intent.setData(Uri.parse(savedPath));
                        startActivity(intent);
                    }
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    // Interstitial ad is loaded and ready to be displayed
                    isSaving = false;
                    // Clears the loader and shows the ad; the sharing screen then opens from
                    // onInterstitialDismissed.
                    invalidateOptionsMenu();
                    interstitialAd.show();
                }

                @Override
                public void onAdClicked(Ad ad) {
                    // Ad clicked callback
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                    // Ad impression logged callback
                }


            });

            // Starts the ad request; nothing further happens until one of the callbacks above
            // fires.
            interstitialAd.loadAd(EnumSet.of(CacheFlag.VIDEO));


        }
    }

    /**
     * Without write-storage permission it asks for it and stops, and onRequestPermissionsResult
     * calls back here once granted. With permission it hides sticker controls first so their
     * handles are not in the snapshot, then starts SaveTask.
     */
    private void saveImage() {

        if (ActivityCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    getString(R.string.permission_write_storage_rationale),
                    44);

        } else {

            hideControls();
            new SaveTask().execute();

        }

    }


    /**
     * Writes shownBitmap as PNG into a folder named after the app under external storage and
     * returns its path, or an empty string when the write throws.
     */
    private String saveToFile() {
        // An empty path tells SaveTask that the save failed.
        String selectedOutputPath = "";
        try {
            File sdCard = Environment.getExternalStorageDirectory();
            // mkdirs returns false when the folder already exists; its result is ignored, and a
            // folder that could not be made shows up as an exception when the file is created.
            File dir = new File(sdCard.toString() + "/" + getString(R.string.app_name));
            dir.mkdirs();

            // The name is Photo_ followed by the current time in milliseconds.
            File file = new File(dir, "Photo_" + System.currentTimeMillis() + ".png");
            selectedOutputPath = file.getPath();
            if (file.exists())
                file.delete();
            try {
                if (!file.exists()) {
                    file.createNewFile();
                }
                // The stream is closed in the finally block whether or not compress succeeds. PNG
                // is lossless, so the quality value passed to compress does not change the output.
                FileOutputStream outputStream = new FileOutputStream(file);
                try {
                    // compress returns false when the write fails, a full storage for one.
                    if (!shownBitmap.compress(Bitmap.CompressFormat.PNG, 10, outputStream))
                        throw new IOException("Couldn't write " + file);
                } finally {
                    outputStream.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any write failure makes the return value empty, which SaveTask reports with a
                // toast.
                selectedOutputPath = "";
            }

            // let the media scanner pick up the new file
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            intent.setData(Uri.fromFile(new File(selectedOutputPath)));
            sendBroadcast(intent);

        } catch (Exception e) {
            e.printStackTrace();
            Log.e("exceptions", "exceptions" + e);

        }
        return selectedOutputPath;
    }


    /**
     * Hides the selection controls of every sticker in both id lists; an id whose view is no
     * longer under photoLayout gives null, which fails both instanceof checks and is skipped.
     */
    private void hideControls() {

        for (int i = 0; i < stickerIds.size(); i++) {
            View sticker = photoLayout.findViewById(stickerIds.get(i));
            if (sticker instanceof BitmapStickerView) {
                ((BitmapStickerView) sticker).setControlItemsHidden(true);
            }
            if (sticker instanceof TextStickerView) {
                ((TextStickerView) sticker).setControlItemsHidden(true);
            }
        }

        for (int i = 0; i < customViewIds.size(); i++) {
            View sticker = photoLayout.findViewById(customViewIds.get(i));
            if (sticker instanceof BitmapStickerView) {
                ((BitmapStickerView) sticker).setControlItemsHidden(true);
            }
            if (sticker instanceof TextStickerView) {
                ((TextStickerView) sticker).setControlItemsHidden(true);
            }

        }


    }

    /**
     * Lists the frames asset folder, keeps names containing frame_, prefixes them with frames/ and
     * shows them in selectRecycler; when assetNames ends up null the list is left unchanged.
     */
    private void loadFrames() {

        try {

            assetNames = getAssets().list("frames");

        } catch (IOException e1) {
            e1.printStackTrace();
        }

        if (assetNames != null) {
            List<String> newList = new ArrayList<String>();
            for (String name : assetNames) {
                if (name.contains("frame_")) {
                    newList.add("frames/" + name);
                }
            }
            assetNames = newList.toArray(new String[newList.size()]);

        } else {
            return;
        }

        stickerAdapter = new StickerAdapter(assetNames, this);
        selectRecycler.setAdapter(stickerAdapter);
        setStickerListener();

    }

    /**
     * Same as loadFrames for the quotes folder, but every file is kept; an entry like a.png
     * becomes quotes/a.png.
     */
    private void loadQuotes() {

        try {

            assetNames = getAssets().list("quotes");

        } catch (IOException e1) {
            e1.printStackTrace();
        }

        if (assetNames != null) {
            for (int i = 0; i < assetNames.length; i++) {
                assetNames[i] = "quotes/" + assetNames[i];

            }
        } else {
            return;
        }

        stickerAdapter = new StickerAdapter(assetNames, this);
        selectRecycler.setAdapter(stickerAdapter);
        setStickerListener();

    }

    /**
     * Lists stkrs assets as stkrs/ paths; setStickerListener adds a tapped one as a sticker when
     * its name contains stkr_.
     */
    private void loadStickers() {

        try {
            assetNames = getAssets().list("stkrs");

        } catch (IOException e1) {
            e1.printStackTrace();
        }

        if (assetNames != null) {
            for (int i = 0; i < assetNames.length; i++) {
                assetNames[i] = "stkrs/" + assetNames[i];

            }
        } else {
            return;
        }

        stickerAdapter = new StickerAdapter(assetNames, this);
        selectRecycler.setAdapter(stickerAdapter);
        setStickerListener();

    }

    /**
     * Lists smile assets as smile/ paths; a tapped one becomes a sticker when its name contains
     * smiley_.
     */
    private void loadSmileys() {

        try {

            assetNames = getAssets().list("smile");

        } catch (IOException e1) {
            e1.printStackTrace();
        }

        if (assetNames != null) {
            for (int i = 0; i < assetNames.length; i++) {
                assetNames[i] = "smile/" + assetNames[i];

            }
        } else {
            return;
        }

        stickerAdapter = new StickerAdapter(assetNames, this);
        selectRecycler.setAdapter(stickerAdapter);
        setStickerListener();

    }

    /**
     * Keeps only thumb_ files from the filter folder; applyFilter later reaches the full filter
     * image by rewriting the thumbnail path.
     */
    private void loadFilters() {

        try {

            assetNames = getAssets().list("filter");

        } catch (IOException e1) {
            e1.printStackTrace();
        }

        if (assetNames != null) {
            List<String> newList = new ArrayList<String>();
            for (String name : assetNames) {
                if (name.contains("thumb_")) {
                    newList.add("filter/" + name);
                }
            }
            assetNames = newList.toArray(new String[newList.size()]);

        } else {
            return;
        }

        filterAdapter = new FilterThumbAdapter(assetNames, this, selectRecycler.getHeight());
        selectRecycler.setAdapter(filterAdapter);
        setFilterListener();

    }

    /**
     * Fills the text panel's list with every file in fonts; picking one changes only the preview's
     * typeface.
     */
    private void loadFonts() {

        try {
            fontNames = getAssets().list("fonts");

        } catch (IOException e1) {
            e1.printStackTrace();
        }

        if (fontNames != null) {
            for (int i = 0; i < fontNames.length; i++) {
                fontNames[i] = "fonts/" + fontNames[i];

            }
        } else {
            return;
        }

        FontAdapter fontAdapter = new FontAdapter(fontNames, this);
        textRecycler.setAdapter(fontAdapter);
        fontAdapter.setOnItemClickListener(new FontAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, String newPath) {

                updateText("", newPath, "");
            }
        });

    }

    /**
     * Does nothing when no view has focus, since the window token comes from the focused view.
     */
    private void hideKeyboard() {

        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }


    /**
     * A tap applies a filter only when neither the text nor the blur panel is open and the path
     * names a filter thumbnail.
     */
    private void setFilterListener() {

        filterAdapter.setOnItemClickListener(new FilterThumbAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, String newPath) {
                if (textLayout.getVisibility() == View.GONE && blurLayout.getVisibility() == View.GONE && newPath.contains("thumb_filter_")) {
                    applyFilter(newPath);
                }
            }
        });

    }

    /**
     * Routes a tap by substring of the asset path, checked in the order frame_, stkr_, quotes_,
     * smiley_; the first match wins and a path matching none is ignored. Nothing happens while the
     * text or blur panel is open.
     */
    private void setStickerListener() {

        stickerAdapter.setOnItemClickListener(new StickerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, String newPath) {
                if (textLayout.getVisibility() == View.GONE && blurLayout.getVisibility() == View.GONE) {
                    if (newPath.contains("frame_")) {
                        showFrameOverlay(newPath);
                    } else if (newPath.contains("stkr_")) {
                        addStickerView(newPath);
                    } else if (newPath.contains("quotes_")) {
                        addQuoteSticker(newPath);
                    } else if (newPath.contains("smiley_")) {
                        addStickerView(newPath);
                    }
                }
            }
        });

    }

    /**
     * filter_00001 restores the unfiltered photo; any other thumbnail path is rewritten to the
     * full filter image, e.g. filter/thumb_filter_00002.jpg becomes filter/filter_00002.png,
     * decoded within 512 by 512 and blended onto originalBitmap. The result becomes blurSource and
     * is shown.
     */
    private void applyFilter(String path) {

        if (path.contains("filter_00001")) {
            blurSource = originalBitmap;
        } else {
            Bitmap filterBitmap = BitmapLoader.decodeAsset(ImageFilter_Activity.this, new int[]{512, 512}, path.replace("thumb_", "").replace("jpg", "png"));
            blurSource = BitmapUtils.blendWithFilter(ImageFilter_Activity.this, originalBitmap, filterBitmap);
        }
        photoView.setImageBitmap(blurSource);


    }

    /**
     * frame_00000 clears the overlay; other paths drop thumb_ to reach the full frame, decoded
     * within 1440 by 1440. Any tint from the color list stays, since only the bitmap changes.
     */
    private void showFrameOverlay(String path) {
        if (path.contains("frame_00000")) {
            frameOverlay.setImageBitmap(null);
        } else {
            Bitmap frameBitmap = BitmapLoader.decodeAsset(ImageFilter_Activity.this, new int[]{1440, 1440}, path.replace("thumb_", ""));
            frameOverlay.setImageBitmap(frameBitmap);
        }
    }



    /**
     * Creates a bitmap sticker from an asset, hides existing controls first, registers the new id
     * in stickerIds and adds the sticker on top of photoLayout.
     */
    private void addStickerView(String path) {

        hideControls();
        currentSticker = new BitmapStickerView(ImageFilter_Activity.this);
        Bitmap stickerBitmap = BitmapLoader.decodeAsset(ImageFilter_Activity.this, new int[]{720, 720}, path);
        Bitmap bitmapToSet;

        // fit the longer side to half of the canvas
        if (stickerBitmap.getWidth() >= stickerBitmap.getHeight()) {
            // The longer side becomes half the canvas and the other keeps the ratio, e.g. canvas
            // 1080 and a 720 by 360 asset give 540 by 540 * 360 / 720 = 270; multiplying before
            // dividing keeps integer division from truncating the ratio to 0.
            int halfCanvas = canvasSize / 2;
            bitmapToSet = BitmapUtils.scaleBitmap(stickerBitmap, halfCanvas, halfCanvas * stickerBitmap.getHeight() / stickerBitmap.getWidth());
        } else {
            int halfCanvas = canvasSize / 2;
            bitmapToSet = BitmapUtils.scaleBitmap(stickerBitmap, halfCanvas * stickerBitmap.getWidth() / stickerBitmap.getHeight(), halfCanvas);
        }

        currentSticker.setImageBitmap(bitmapToSet);

        // random positive view id
        currentStickerId = new Random().nextInt();
        // x - 2x = -x turns a negative draw positive, e.g. -7 becomes 7; ids are random and not
        // checked against earlier ones.
        if (currentStickerId < 0)
            currentStickerId -= currentStickerId * 2;
        currentSticker.setId(currentStickerId);
        // Without this entry hideControls could not reach the sticker.
        stickerIds.add(currentStickerId);

         // Touching any asset sticker hides the controls of every sticker in stickerIds; text
         // stickers in customViewIds are left as they are.
         currentSticker.setOnStickerTouchListener(new StickerView.OnStickerTouchListener() {
            @Override
            public void onStickerTouch(int index) {
                // hide the controls of all stickers
                for (int i = 0; i < stickerIds.size(); i++) {
                    View sticker = photoLayout.findViewById(stickerIds.get(i));
                    if (sticker instanceof BitmapStickerView) {
                        ((BitmapStickerView) sticker).setControlItemsHidden(true);
                    }
                    if (sticker instanceof TextStickerView) {
                        ((TextStickerView) sticker).setControlItemsHidden(true);
                    }
                }
            }
        });

        // A click shows this sticker's controls again.
        currentSticker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                ((StickerView) view).setControlItemsHidden(false);

            }
        });

        photoLayout.addView(currentSticker);
    }

    /**
     * Same steps as addStickerView for quote images, with the id also kept in stickerIds.
     */
    private void addQuoteSticker(String path) {

        hideControls();
        currentSticker = new BitmapStickerView(ImageFilter_Activity.this);
        Bitmap stickerBitmap = BitmapLoader.decodeAsset(ImageFilter_Activity.this, new int[]{720, 720}, path);
        Bitmap bitmapToSet;

        // fit the longer side to half of the canvas
        if (stickerBitmap.getWidth() >= stickerBitmap.getHeight()) {
            // Same half-canvas fit as addStickerView, e.g. a 360 by 720 quote on a 1080 canvas
            // becomes 540 * 360 / 720 = 270 by 540.
            int halfCanvas = canvasSize / 2;
            bitmapToSet = BitmapUtils.scaleBitmap(stickerBitmap, halfCanvas, halfCanvas * stickerBitmap.getHeight() / stickerBitmap.getWidth());
        } else {
            int halfCanvas = canvasSize / 2;
            bitmapToSet = BitmapUtils.scaleBitmap(stickerBitmap, halfCanvas * stickerBitmap.getWidth() / stickerBitmap.getHeight(), halfCanvas);
        }

        currentSticker.setImageBitmap(bitmapToSet);
        // random positive view id
        currentStickerId = new Random().nextInt();
        if (currentStickerId < 0)
            currentStickerId -= currentStickerId * 2;
        currentSticker.setId(currentStickerId);
        stickerIds.add(currentStickerId);

         currentSticker.setOnStickerTouchListener(new StickerView.OnStickerTouchListener() {
            @Override
            public void onStickerTouch(int index) {
                // hide the controls of all stickers
                for (int i = 0; i < stickerIds.size(); i++) {
                    View sticker = photoLayout.findViewById(stickerIds.get(i));
                    if (sticker instanceof BitmapStickerView) {
                        ((BitmapStickerView) sticker).setControlItemsHidden(true);
                    }
                    if (sticker instanceof TextStickerView) {
                        ((TextStickerView) sticker).setControlItemsHidden(true);
                    }
                }
            }
        });

        currentSticker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                ((StickerView) view).setControlItemsHidden(false);

            }
        });

        photoLayout.addView(currentSticker);
    }



    /**
     * Turns tapping on or off for the seven asset and text tool buttons and the photo layout; text
     * and blur modes pass false on entry and true on exit.
     */
    private void setToolsClickable(boolean isClickable) {

        frameButton.setClickable(isClickable);
        effectButton.setClickable(isClickable);
        stickerButton.setClickable(isClickable);
        emojiButton.setClickable(isClickable);
        textButton.setClickable(isClickable);
        abcButton.setClickable(isClickable);
        colorButton.setClickable(isClickable);
        photoLayout.setClickable(isClickable);

    }


    /**
     * Wraps a ready bitmap, the text preview snapshot, in a sticker at its natural size, tracked
     * in customViewIds instead of stickerIds.
     */
    private void addBitmapSticker(Bitmap bitmap) {

        hideControls();
        currentSticker = new BitmapStickerView(ImageFilter_Activity.this);
        currentSticker.setImageBitmap(bitmap);

        // random positive view id
        currentViewId = new Random().nextInt();
        if (currentViewId < 0)
            currentViewId -= currentViewId * 2;
        currentSticker.setId(currentViewId);
        customViewIds.add(currentViewId);

         // Touching a text sticker hides controls only of stickers in customViewIds.
         currentSticker.setOnStickerTouchListener(new StickerView.OnStickerTouchListener() {
            @Override
            public void onStickerTouch(int index) {
                // hide the controls of all text stickers
                for (int i = 0; i < customViewIds.size(); i++) {
                    View sticker = photoLayout.findViewById(customViewIds.get(i));
                    if (sticker instanceof BitmapStickerView) {
                        ((BitmapStickerView) sticker).setControlItemsHidden(true);
                    }
                    if (sticker instanceof TextStickerView) {
                        ((TextStickerView) sticker).setControlItemsHidden(true);
                    }
                }
            }
        });

        currentSticker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                ((StickerView) view).setControlItemsHidden(false);

            }
        });

        photoLayout.addView(currentSticker);

    }

    /**
     * An empty argument means leave that property as it is, so callers change one thing at a time,
     * e.g. updateText(code, "", "") only recolors; a non-empty color must be a string
     * Color.parseColor accepts.
     */
    private void updateText(String newColor, String newFontPath, String newText) {

        if (!newText.equals("")) {
            overlayText.setText(newText);
            editText.setText(newText);
            currentText = newText;
        }
        if (!newColor.equals("")) {
            overlayText.setTextColor(Color.parseColor(newColor));
            textColor = newColor;
        }
        if (!newFontPath.equals("")) {
            overlayText.setTypeface(Typeface.createFromAsset(getAssets(), newFontPath));
            fontPath = newFontPath;
        }

    }

    /**
     * Cycles the preview through center (tag 1), left (tag 2) and right (tag 3), updating the icon
     * to match; any other tag leaves everything as it is.
     */
    private void toggleAlign() {

        if (alignButton.getTag().equals(1)) {

            overlayText.setGravity(Gravity.LEFT);
            alignButton.setImageResource(R.drawable.img_alignleft);
            alignButton.setTag(2);

        } else if (alignButton.getTag().equals(2)) {

            overlayText.setGravity(Gravity.RIGHT);
            alignButton.setImageResource(R.drawable.img_alignright);
            alignButton.setTag(3);

        } else if (alignButton.getTag().equals(3)) {

            overlayText.setGravity(Gravity.CENTER);
            alignButton.setImageResource(R.drawable.img_centertextalignment);
            alignButton.setTag(1);
        }

    }

    /**
     * Tag 0 means no shadow; pressing adds a white shadow offset 4 px right and down with radius
     * 1.6, and pressing again removes it with a zero radius.
     */
    private void toggleShadow() {

        if (circleButton.getTag().equals(0)) {

            circleButton.setImageResource(R.drawable.img_circlepressed);
            circleButton.setTag(1);
            overlayText.setShadowLayer(1.6f, 4, 4, Color.WHITE);

        } else if (circleButton.getTag().equals(1)) {
            circleButton.setTag(0);
            circleButton.setImageResource(R.drawable.img_circle);
            overlayText.setShadowLayer(0, 0, 0, Color.WHITE);

        }


    }

    /**
     * Turns the finger position into the mask's top-left corner and starts a BlurTask, unless a
     * coordinate is -1 or a task is still running. E.g. with a 432 px mask, a touch at (100, 500)
     * becomes (100 - 216, 500 - 216) = (-116, 284), clamped to (0, 284).
     */
    private void applyBlurAt() {

        if (touchX != -1 && touchY != -1) {
            if (maskReady) {
                // center the mask on the touch point and keep it inside the image
                touchX -= maskBitmap.getWidth() / 2;
                touchY -= maskBitmap.getHeight() / 2;
                if (touchX < 0)
                    touchX = 0;
                if (touchY < 0)
                    touchY = 0;
                // A corner past the right or bottom edge is pulled back to 10 px inside it.
                if (touchX > blurSource.getWidth())
                    touchX = blurSource.getWidth() - 10;
                if (touchY > blurSource.getHeight())
                    touchY = blurSource.getHeight() - 10;
                new BlurTask(touchX, touchY).execute();
            }
        }

    }

    // draws the masked spot of the photo over a processed copy in the background
    class BlurTask extends AsyncTask<Void, Void, Bitmap> {

        /**
         * Corner fixed at creation, so later touches, which overwrite touchX and touchY, cannot
         * move a running task.
         */
        private int maskX, maskY;

        public BlurTask(int x, int y) {
            maskX = x;
            maskY = y;
        }

        /**
         * Blocks further touches from starting tasks until onPostExecute.
         */
        protected void onPreExecute() {
            maskReady = false;
        }

        /**
         * Each task starts from blurSource, not from the previous result, so only the latest spot
         * appears: the mask applied at the corner gives a patch, which is drawn at that same
         * corner over the copy of blurSource made by copyBitmap.
         */
        protected Bitmap doInBackground(Void... unused) {
            Bitmap patch = BitmapUtils.applyMask(blurSource, maskBitmap, maskX, maskY);
            maskedBitmap = BitmapCopyUtil.copyBitmap(blurSource, 8);
            Canvas canvas = new Canvas(maskedBitmap);
            canvas.drawBitmap(patch, maskX, maskY, new Paint());
            // The patch is already drawn, so it can be recycled; maskedBitmap is kept because it
            // is the result.
            patch.recycle();
            return maskedBitmap;
        }

        protected void onPostExecute(Bitmap bitmap) {
            // Updates only the blur view; photoView changes when blur mode is confirmed.
            blurView.setImageBitmap(bitmap);
            maskReady = true;
        }
    }


    /**
     * Inflates the banner layout without attaching it, then requests a native banner ad; the
     * layout joins the container only once an ad has loaded, so nothing shows on failure.
     */
    private void initNativeAd() {

        nativeAdContainer = findViewById(R.id.native_ad_container);
        LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
        // Inflate the Ad view.
        adContainerView = (LinearLayout) inflater.inflate(R.layout.native_banner_ad_unit, nativeAdContainer, false);
        adChoicesContainer = adContainerView.findViewById(R.id.ad_choices_container);

        bannerAd = new NativeBannerAd(getApplicationContext(), getString(R.string.fb_native_banner));
        bannerAd.setAdListener(new NativeAdListener() {

            @Override
            public void onMediaDownloaded(Ad ad) {
                // Native ad finished downloading all assets
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Native ad failed to load
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Ignores callbacks for any ad object other than the current bannerAd.
                if (bannerAd == null || bannerAd != ad) {
                    return;
                }

                if (!adAttached) {
                    adAttached = true;
                    // Add the Ad view into the ad container.
                    nativeAdContainer.addView(adContainerView);
                }

                // Unregister last ad
                bannerAd.unregisterView();
                // The AdChoices view is created once and kept across reloads; the previous
                // registration is dropped just above so the views can be registered again for this
                // ad.
                if (null == adChoicesView) {
                    // Add the AdChoices icon
                    adChoicesView = new AdChoicesView(getApplicationContext(), bannerAd, true);
                    adChoicesContainer.addView(adChoicesView, 0);
                }

                // Setting the Text
                TextView nativeAdTitle = adContainerView.findViewById(R.id.native_ad_title);
                TextView sponsoredLabel = adContainerView.findViewById(R.id.native_ad_sponsored_label);
                TextView nativeAdSocialContext = adContainerView.findViewById(R.id.native_ad_social_context);
                AdIconView nativeAdIcon = adContainerView.findViewById(R.id.native_icon_view);
                Button nativeAdCallToAction = adContainerView.findViewById(R.id.native_ad_call_to_action);
                nativeAdCallToAction.setText(bannerAd.getAdCallToAction());
                nativeAdCallToAction.setVisibility(
                        bannerAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
                nativeAdTitle.setText(bannerAd.getAdvertiserName());
                nativeAdSocialContext.setText(bannerAd.getAdSocialContext());

                // Only the call-to-action button is registered as clickable; the icon view
                // receives the ad icon.
                List<View> clickableViews = new ArrayList<>();
                clickableViews.add(nativeAdCallToAction);

                // Register the call-to-action button to listen for clicks.
                bannerAd.registerViewForInteraction(adContainerView, nativeAdIcon, clickableViews);

                sponsoredLabel.setText("Sponsored");

            }

            @Override
            public void onAdClicked(Ad ad) {
                // Native ad clicked
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Native ad impression
            }
        });

        // Requests the ad with all media cached; onAdLoaded fills the views.
        bannerAd.loadAd(NativeAdBase.MediaCacheFlag.ALL);

    }

}
