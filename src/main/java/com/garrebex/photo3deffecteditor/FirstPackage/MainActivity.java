/*
 * Home screen that lets the user pick an image, crop it square with UCrop and open it in
 * ImageFilter_Activity, open the album screen, or open this app's store page. The image flow runs
 * openImagePicker, then onActivityResult with code 123, then startCrop, then onActivityResult with
 * UCrop.REQUEST_CROP, then handleCropResult. A grid of promoted apps is fetched from a server by
 * AppListLoader, saved as Gson JSON in default SharedPreferences, and reshuffled every 5 seconds
 * by a Handler runnable that reposts itself. The static clickCount decides whether an interstitial
 * is shown before navigating, and the three static AppInfo lists are shared across instances of
 * this activity. onResume chooses between downloading the list, binding the existing adapter, or
 * restoring from preferences.
 */
package com.garrebex.photo3deffecteditor.FirstPackage;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.garrebex.photo3deffecteditor.ImageFilter_Activity;
import com.garrebex.photo3deffecteditor.R;
import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.CacheFlag;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import crop.CropConfig;

public class MainActivity extends AppCompatActivity {


    /**
     * Static, so the lists outlive a recreated activity for as long as the process lives;
     * AppListLoader fills them, and setupViews and refreshAppList shuffle them in place.
     */
    public static ArrayList<AppInfo> mainApps = new ArrayList<>();
    public static ArrayList<AppInfo> footerApps = new ArrayList<>();
    public static ArrayList<AppInfo> backApps = new ArrayList<>();
    ScrollView scrollView;
    private GridView appGrid;
    private AppGridAdapter mainAdapter;
    private AppGridAdapter footerAdapter;
    /**
     * Preference keys under which saveAppList stores each list as JSON and loadAppList reads it
     * back.
     */
    public static String mainListKey = "applistmain";
    public static String footerListKey = "applistfooter";
    public static String backListKey = "applistback";
    /**
     * Holds the cropped image URI while an interstitial loads or shows, so the ad listener can
     * open the editor with it afterward.
     */
    private Uri pendingImageUri;
    LinearLayout progressLayout;
    /**
     * Offline copy of the main list read from preferences; replaced by a fresh list on each
     * offline refresh.
     */
    ArrayList<AppInfo> cachedApps = new ArrayList<>();
    private final int refreshIntervalMs = 5000; // Reload interval in milliseconds
    Handler refreshHandler = new Handler();
    LinearLayout smallBannerContainer;
    private LinearLayout onlineLayout;
    private LinearLayout smallBannerLayout;
    /**
     * Starts at 1 and is incremented before each check, so the first editor or album tap makes it
     * 2 (even) and takes the ad path, and the next makes it 3 and skips the ad.
     */
    public static int clickCount = 1;


    private LinearLayout nativeAdView;
    NativeAd nativeAd;

    private InterstitialAd interstitialAd;

    /**
     * Returns null when the key has never been saved, because Gson.fromJson returns null for a
     * null string; refreshAppList and onResume test for null before using the result.
     */
    public static ArrayList<AppInfo> loadAppList(Context context, String key) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String json = prefs.getString(key, null);
        Gson gson = new Gson();
        // The anonymous TypeToken subclass keeps the generic type ArrayList<AppInfo>, so Gson
        // builds AppInfo objects instead of generic maps.
        return gson.fromJson(json, new TypeToken<ArrayList<AppInfo>>() {
        }.getType());
    }

    private void startCrop(Uri uri) {

        // The output goes to a fixed name in the cache directory, so each crop overwrites the
        // previous file.
        String destinationFileName = CropConfig.CROPPED_IMAGE_NAME;
        UCrop uCrop = UCrop.of(uri, Uri.fromFile(new File(getCacheDir(), destinationFileName)));
        // Square aspect, and at most 1440 by 1440 pixels, so a 3000 by 3000 crop comes back scaled
        // down to 1440 by 1440.
        uCrop = uCrop.withAspectRatio(1f, 1f);
        uCrop = uCrop.withMaxResultSize(1440, 1440);


        // UCrop starts its own activity for a result; the outcome arrives in onActivityResult
        // under UCrop.REQUEST_CROP.
        uCrop.start(this);

    }

    /**
     * True when the active network is connected or still connecting; false when there is no active
     * network.
     */
    public static boolean isNetworkAvailable(Activity con) {
        ConnectivityManager conMgr = (ConnectivityManager) con.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = conMgr.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnectedOrConnecting();
    }

    private void handleCropResult(Intent result) {

        // getOutput reads the cropped URI from the result intent; when it is null, nothing further
        // happens.
        final Uri resultUri = UCrop.getOutput(result);
        pendingImageUri = resultUri;


        if (resultUri != null) {
            // Show an interstitial on every second action
            if (clickCount % 2 == 0) {
                // The progress overlay covers the wait for the ad; it is hidden again when the ad
                // loads or fails.
                progressLayout.setVisibility(View.VISIBLE);

                // A new InterstitialAd is created for each attempt and kept in the field, so
                // onAdLoaded can show it.
                interstitialAd = new InterstitialAd(getApplicationContext(), getString(R.string.fb_interstial));
                interstitialAd.setAdListener(new InterstitialAdListener() {
                    @Override
                    public void onInterstitialDisplayed(Ad ad) {
                    }

                    @Override
                    public void onInterstitialDismissed(Ad ad) {
                        // The editor opens only after the user dismisses the ad; if loading fails,
                        // onError opens it directly instead.
                        Intent intent = new Intent(MainActivity.this, ImageFilter_Activity.class);
                        intent.setData(pendingImageUri);
                        startActivity(intent);
                    }

                    @Override
                    public void onError(Ad ad, AdError adError) {
                        progressLayout.setVisibility(View.GONE);

                        Intent intent = new Intent(MainActivity.this, ImageFilter_Activity.class);
                        intent.setData(pendingImageUri);
                        startActivity(intent);
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        progressLayout.setVisibility(View.GONE);

                        interstitialAd.show();

                    }

                    @Override
                    public void onAdClicked(Ad ad) {

                    }


                    @Override
                    public void onLoggingImpression(Ad ad) {

                    }

                });
                // Loads the interstitial with caching of its video assets requested.
                interstitialAd.loadAd(EnumSet.of(CacheFlag.VIDEO));

            } else {

                // Odd clickCount: no ad, the editor opens with the cropped URI at once.
                Intent intent = new Intent(MainActivity.this, ImageFilter_Activity.class);
                intent.setData(resultUri);
                startActivity(intent);
            }
        }


    }


    /**
     * Called once from onCreate. After a successful load the listener hides the small banner
     * container and inflates the native ad view in its place; onError does nothing, so the small
     * banner stays visible when no ad loads.
     */
    private void loadNativeAd() {
        nativeAd = new NativeAd(this, getResources().getString(R.string.fb_native));
        nativeAd.setAdListener(new NativeAdListener() {
            @Override
            public void onMediaDownloaded(com.facebook.ads.Ad ad) {
                // Native ad finished downloading all assets
            }

            @Override
            public void onError(com.facebook.ads.Ad ad, AdError adError) {
                // Native ad failed to load
            }

            @Override
            public void onAdLoaded(com.facebook.ads.Ad ad) {
                // Ignore callbacks for an ad other than the current one
                if (nativeAd == null || nativeAd != ad) {
                    return;
                }
                // Unregister last ad
                nativeAd.unregisterView();

                smallBannerContainer.setVisibility(View.GONE);
                // Add the Ad view into the ad container.
                LinearLayout nativeAdContainer = findViewById(R.id.native_ad_container);
                LayoutInflater inflater = LayoutInflater.from(MainActivity.this);

                // Inflate the Ad view.
                nativeAdView = (LinearLayout) inflater.inflate(R.layout.native_ad_layout, nativeAdContainer, false);
                nativeAdContainer.addView(nativeAdView);

                // Add the AdChoicesView
                LinearLayout adChoicesContainer = findViewById(R.id.ad_choices_container);
                AdChoicesView adChoicesView = new AdChoicesView(MainActivity.this, nativeAd, true);
                // Index 0 puts the AdChoices view first in its container.
                adChoicesContainer.addView(adChoicesView, 0);

                // Create native UI using the ad metadata.
                AdIconView nativeAdIcon = nativeAdView.findViewById(R.id.native_ad_icon);
                TextView nativeAdTitle = nativeAdView.findViewById(R.id.native_ad_title);
                MediaView nativeAdMedia = nativeAdView.findViewById(R.id.native_ad_media);
                TextView nativeAdSocialContext = nativeAdView.findViewById(R.id.native_ad_social_context);
                TextView nativeAdBody = nativeAdView.findViewById(R.id.native_ad_body);
                TextView sponsoredLabel = nativeAdView.findViewById(R.id.native_ad_sponsored_label);
                Button nativeAdCallToAction = nativeAdView.findViewById(R.id.native_ad_call_to_action);

                // Set the Text.
                nativeAdTitle.setText(nativeAd.getAdvertiserName());
                nativeAdBody.setText(nativeAd.getAdBodyText());
                nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
                nativeAdCallToAction.setVisibility(nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
                nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
                // Uses the SDK's localized sponsored text rather than a fixed string.
                sponsoredLabel.setText(nativeAd.getSponsoredTranslation());

                // Create a list of clickable views
                List<View> clickableViews = new ArrayList<>();
                clickableViews.add(nativeAdIcon);
                clickableViews.add(nativeAdMedia);
                clickableViews.add(nativeAdCallToAction);

                // Register the icon, media and CTA button to listen for clicks.
                nativeAd.registerViewForInteraction(nativeAdView, nativeAdMedia, nativeAdIcon, clickableViews);
            }

            @Override
            public void onAdClicked(com.facebook.ads.Ad ad) {
                // Native ad clicked
            }

            @Override
            public void onLoggingImpression(com.facebook.ads.Ad ad) {
                // Native ad impression
            }
        });

        // Request an ad
        nativeAd.loadAd();
    }

    private void requestStoragePermission() {
        // Asks for both storage permissions in one dialog under request code 1; onCreate only
        // calls this when hasStoragePermission finds either one missing.
        ActivityCompat.requestPermissions(
                this,
                new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                },
                1
        );
    }

    private void setupClickListeners() {
        this.findViewById(R.id.linear_editor).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Counted here, but the even/odd check for this path happens later, in
                // handleCropResult after cropping.
                clickCount++;

                openImagePicker();
            }
        });

        this.findViewById(R.id.linear_creation).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                clickCount++;
                // Even counts show an interstitial first, and the album opens when it is dismissed
                // or fails to load; odd counts open the album straight away.
                if (clickCount % 2 == 0) {
                    progressLayout.setVisibility(View.VISIBLE);
                    interstitialAd = new InterstitialAd(getApplicationContext(), getString(R.string.fb_interstial));


                    interstitialAd.setAdListener(new InterstitialAdListener() {
                        @Override
                        public void onInterstitialDisplayed(Ad ad) {

                        }

                        @Override
                        public void onInterstitialDismissed(Ad ad) {

                            Intent intent = new Intent(MainActivity.this, MyAlbumActivity.class);
                            // If an album activity is already in the task, the activities above it
                            // are closed instead of stacking another copy on top.
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                        }

                        @Override
                        public void onError(Ad ad, AdError adError) {
                            progressLayout.setVisibility(View.GONE);

                            Intent intent = new Intent(MainActivity.this, MyAlbumActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                        }

                        @Override
                        public void onAdLoaded(Ad ad) {
                            progressLayout.setVisibility(View.GONE);
                            interstitialAd.show();
                        }

                        @Override
                        public void onAdClicked(Ad ad) {

                        }


                        @Override
                        public void onLoggingImpression(Ad ad) {

                        }

                    });
                    interstitialAd.loadAd(EnumSet.of(CacheFlag.VIDEO));

                } else {


                    Intent intent = new Intent(MainActivity.this, MyAlbumActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
            }
        });
        this.findViewById(R.id.linear_rate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse("market://details?id=" + getPackageName());
                Intent i = new Intent(Intent.ACTION_VIEW, uri);
                // NO_HISTORY keeps the store page out of the back stack, and NEW_DOCUMENT with
                // MULTIPLE_TASK opens it as a separate entry in recents.
                i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                        Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                try {
                    startActivity(i);
                } catch (ActivityNotFoundException e) {
                    // No store app installed, fall back to the browser
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
                }
            }
        });

    }

    private void openImagePicker() {
        Intent photoPickerIntent = new Intent();
        photoPickerIntent.setType("image/*");
        photoPickerIntent.setAction(Intent.ACTION_GET_CONTENT);
        // Request code 123 is matched in onActivityResult to start cropping the picked image.
        startActivityForResult(Intent.createChooser(photoPickerIntent, "Select Picture"), 123);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Cancelled or failed results are ignored for both request codes.
        if (resultCode == Activity.RESULT_OK) {

            switch (requestCode) {
                case 123:
                    // The picked content URI becomes the crop source.
                    startCrop(intent.getData());
                    break;
                case UCrop.REQUEST_CROP:
                    handleCropResult(intent);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back opens ExitPageActivity and finishes this screen, rather than leaving the app
        // directly.
        Intent intent = new Intent(MainActivity.this, ExitPageActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    private void setupViews() {
        onlineLayout = findViewById(R.id.llOnline);
        smallBannerLayout = findViewById(R.id.imgSmallBanner);
        appGrid = findViewById(R.id.listAppList);

        scrollView = findViewById(R.id.scrollView);

        // Shuffles in place, so each creation of this screen shows the promoted apps in a new
        // order.
        Collections.shuffle(mainApps);
        Collections.shuffle(footerApps);
        Collections.shuffle(backApps);

        mainAdapter = new AppGridAdapter(this, mainApps, true);
        footerAdapter = new AppGridAdapter(this, footerApps, false);


        // A tap opens the item's URL with whatever app handles ACTION_VIEW; any exception, such as
        // a bad URL or no handler, is swallowed.
        appGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                try {

                    Intent intentBrowser = new Intent(Intent.ACTION_VIEW, Uri.parse(((AppInfo) parent.getItemAtPosition(position)).getUrl()));
                    startActivity(intentBrowser);

                } catch (Exception e) {
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the periodic refresh and releases the native ad with this screen.
        refreshHandler.removeCallbacksAndMessages(null);
        // nativeAd is created in onCreate, so it exists whenever this runs.
        nativeAd.destroy();
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    /**
     * Runs every 5 seconds from schedulePeriodicRefresh. Online it only reshuffles the in-memory
     * main list; offline it builds a new adapter over the saved main list, and leaves the grid
     * unchanged if nothing was saved.
     */
    private void refreshAppList() {

        if (isNetworkAvailable(this)) {
            Collections.shuffle(mainApps);
            mainAdapter.notifyDataSetChanged(); // Notify the adapter that the data has changed
        } else {
            cachedApps.clear();
            if (loadAppList(MainActivity.this, mainListKey) != null) {
                cachedApps = loadAppList(MainActivity.this, mainListKey);
                Collections.shuffle(cachedApps);
                mainAdapter = new AppGridAdapter(MainActivity.this, cachedApps, true);
                appGrid.setAdapter(mainAdapter);
            }
        }
    }

    /**
     * Overwrites the whole list stored under key; commit writes synchronously and returns the
     * outcome, unlike apply.
     */
    void saveAppList(Context context, String key, ArrayList<AppInfo> appList) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        Gson gson = new Gson();
        String json = gson.toJson(appList);
        editor.putString(key, json);
        editor.commit();
    }

    public boolean hasStoragePermission() {
        int writePermissionResult =
                ContextCompat.checkSelfPermission(getApplicationContext(),
                        Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int readPermissionResult =
                ContextCompat.checkSelfPermission(getApplicationContext(),
                        Manifest.permission.READ_EXTERNAL_STORAGE);
        // True only when both the write and the read permission are granted.
        return writePermissionResult == PackageManager.PERMISSION_GRANTED && readPermissionResult == PackageManager.PERMISSION_GRANTED;
    }


    @Override
    protected void onResume() {
        super.onResume();

        // Three cases: online with an empty main list starts a download, online with data binds
        // the existing adapter, and offline restores from preferences only if a non-empty main
        // list was saved.
        if (isNetworkAvailable(this)) {
            if (mainApps.size() <= 0 && isNetworkAvailable(this)) {
                // The empty String[] becomes the params array that doInBackground casts back to
                // String[].
                new AppListLoader().execute(new String[0]);
            } else {
                bindAdapter();
            }

        } else {
            try {
                // disconnected
                if (loadAppList(this, mainListKey) != null) {
                    if (loadAppList(this, mainListKey).size() > 0) {

                        // if array list has data
                        // refresh list from pref
                        restoreAppLists();
                    }
                }


            } catch (Exception e) {
            }
        }


    }

    void bindAdapter() {
        appGrid.setAdapter(mainAdapter);
    }

    /**
     * Replaces both adapters with ones over the saved lists and shows the main one; if an
     * exception is thrown before setAdapter, it is dropped and the grid keeps its previous
     * adapter.
     */
    void restoreAppLists() {
        try {
            mainAdapter = new AppGridAdapter(this, loadAppList(this, mainListKey), true);
            footerAdapter = new AppGridAdapter(this, loadAppList(this, footerListKey), false);
            appGrid.setAdapter(mainAdapter);
        } catch (Exception e) {
        }
    }

    /**
     * The runnable reposts itself after each run until onDestroy removes it. The first refresh
     * comes 5000 ms after scheduling, then one every 5000 ms.
     */
    public void schedulePeriodicRefresh() {
        refreshHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshAppList();
                // Reposting after the refresh has run means each tick waits 5000 ms from the end
                // of the previous one.
                refreshHandler.postDelayed(this, refreshIntervalMs);
            }
        }, refreshIntervalMs);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);

        // Permission is only requested here; the rest of onCreate continues without waiting for
        // the answer.
        if (!hasStoragePermission()) {
            requestStoragePermission();

        }

        FallenView fallenView = findViewById(R.id.vusik);
        fallenView.start();
        smallBannerContainer = findViewById(R.id.imgSmallBanner);
        progressLayout = findViewById(R.id.relProgress);
        // Follows the smallBannerContainer lookup, since the ad listener hides that container when
        // an ad loads.
        loadNativeAd();
        Typeface tfBlackRegular = Typeface.createFromAsset(getAssets(),
                "textFont11.TTF") ;

        TextView txtTitle = findViewById(R.id.txtTitle);
        txtTitle.setTypeface(tfBlackRegular);
        // Must come before scrollView.smoothScrollTo and schedulePeriodicRefresh, which use the
        // scroll view, grid and adapter that setupViews sets up.
        setupViews();
        scrollView.smoothScrollTo(0, 0);
        schedulePeriodicRefresh();

        setupClickListeners();
    }

    /**
     * Raw AsyncTask: onPreExecute empties the three static lists on the main thread,
     * doInBackground issues the request, and onPostExecute binds the main adapter and scrolls to
     * the top.
     */
    private class AppListLoader extends AsyncTask {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mainApps.clear();
            footerApps.clear();
            backApps.clear();

        }

        protected String requestAppList(String... params) {
            // The empty first argument and the script name go to NetworkHelper; parsed results
            // arrive through onSuccess, and this method returns null in every case.
            NetworkHelper.request("", "ethink_store.php", false, new NetworkHelper.ResponseCallback() {
                @Override
                public void onSuccess(int code, String response) {
                    System.out.println("Response-" + response);
                    System.out.println("Code-" + code);

                    try {
                        JSONObject json = new JSONObject(response);
                        // Expects an object with a "details" array; a missing key or field throws
                        // JSONException, which ends the loop and keeps the apps added before it.
                        JSONArray apps = json.getJSONArray("details");

                        for (int i = 0; i < apps.length(); ++i) {
                            AppInfo appinfo = new AppInfo();


                            JSONObject app = apps.getJSONObject(i);

                            String appName = app.getString("apps_name");


                            String appLink = app.getString("app_links");


                            String appIcon = app.getString("app_icon");
                            String accountLink = app.getString("acc_link");

                            System.out.println("photo_name -" + appName);
                            System.out.println("photo_link -" + appLink);
                            System.out.println("photo_icon -" + appIcon);



                            appinfo.setIcon(appIcon);
                            appinfo.setAppLink(appLink);
                            appinfo.setName(appName);
                            appinfo.setAccountLink(accountLink);


                            // First 6 apps go to the main list, next 9 to the footer, the rest to the back list
                            if (mainApps.size() < 6) {
                                mainApps.add(appinfo);

                                // The list is saved again after every added item, so the stored
                                // copy matches what has been parsed so far.
                                saveAppList(MainActivity.this, MainActivity.mainListKey, MainActivity.mainApps);
                            } else if (mainApps.size() >= 6) {
                                // With 20 apps, items 0 to 5 fill mainApps, 6 to 14 fill
                                // footerApps, and 15 to 19 go to backApps.
                                if (footerApps.size() < 9) {
                                    footerApps.add(appinfo);
                                    saveAppList(MainActivity.this, MainActivity.footerListKey, MainActivity.footerApps);
                                    // The footer and back lists are reshuffled after each add; the
                                    // main list keeps server order until setupViews or
                                    // refreshAppList shuffles it.
                                    Collections.shuffle(footerApps);
                                } else {
                                    backApps.add(appinfo);
                                    saveAppList(MainActivity.this, MainActivity.backListKey, backApps);
                                    Collections.shuffle(backApps);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onFailure(int code, String response) {
                }
            });
            return null;
        }

        /**
         * Called from onPostExecute; binds mainAdapter, which setupViews built over the static
         * main list, then scrolls the page back to the top.
         */
        protected void onResultReady(String result) {
            super.onPostExecute(result);
            bindAdapter();
            scrollView.smoothScrollTo(0, 0);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // Casts the varargs array back to String[], which holds because onResume passes a
            // String[].
            return this.requestAppList((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            this.onResultReady((String) result);
        }
    }
}
