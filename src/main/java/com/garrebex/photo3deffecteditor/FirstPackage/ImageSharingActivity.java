/*
 * Shows a saved image whose path comes from the launching intent, and lets the user share it or
 * send it to a set-as/wallpaper chooser, with a native banner ad in the layout. onCreate inflates
 * the layout, finds the views, starts the ad request, wires the two click listeners, then reads
 * the path and loads it into the image view with Glide. Both actions turn the path into a content
 * URI through a FileProvider whose authority is the package name plus ".provider", and grant read
 * access to the receiving app. The ad listener fills and attaches the ad unit only after a load
 * succeeds, and onDestroy releases the ad.
 */
package com.garrebex.photo3deffecteditor.FirstPackage;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.garrebex.photo3deffecteditor.R;
import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ImageSharingActivity extends AppCompatActivity implements View.OnClickListener {


    LinearLayout footerLayout;

    private RelativeLayout adChoicesContainer;

    private NativeBannerAd nativeBannerAd;
    private LinearLayout adView;
    LinearLayout adContainer;
    private AdChoicesView adChoicesView;
    /**
     * Set when the ad unit is first added to adContainer, so a repeated onAdLoaded does not add
     * the same view a second time (a view can have only one parent).
     */
    private boolean adInserted;
    ImageView shareView;
    ImageView wallpaperView;
    ImageView savedImageView;
    /**
     * Filesystem path taken from the IMAGE_PATH intent extra; used for display, sharing and the
     * wallpaper chooser.
     */
    private String imagePath;

    private void loadViews() {
        savedImageView = findViewById(R.id.image_photo_saved);
        wallpaperView = findViewById(R.id.image_set_wallpaper);
        shareView = findViewById(R.id.image_share_photo);

        footerLayout = findViewById(R.id.linear_root_footer);
    }


    /**
     * Inflates the ad unit with attachToRoot false, so the container stays empty until an ad
     * actually loads and the listener attaches it. Must run after setContentView, since it looks
     * up the container in the layout.
     */
    private void setupNativeBannerAd() {

        adContainer = findViewById(R.id.native_ad_container);

        adView = (LinearLayout) LayoutInflater.from(getApplicationContext()).inflate(R.layout.native_banner_ad_unit, adContainer, false);
        adChoicesContainer = adView.findViewById(R.id.ad_choices_container);
        nativeBannerAd = new NativeBannerAd(getApplicationContext(), getString(R.string.fb_native_banner));


        nativeBannerAd.setAdListener(new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {
            }

            @Override
            public void onError(Ad ad, AdError adError) {
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Ignores callbacks for any ad object other than the one held in the field.
                if (nativeBannerAd == null || nativeBannerAd != ad) {
                    return;
                }

                // Add the ad view to the container only once
                if (!adInserted) {
                    adInserted = true;
                    adContainer.addView(adView);

                }

                // Clears any earlier interaction registration before the views are registered
                // again below.
                nativeBannerAd.unregisterView();

                // Created lazily and kept in the field, so a later load reuses it instead of
                // adding another AdChoices view at index 0.
                if (adChoicesView == null) {
                    adChoicesView = new AdChoicesView(ImageSharingActivity.this.getApplicationContext(), nativeBannerAd, true);
                    adChoicesContainer.addView(adChoicesView, 0);
                }

                TextView nativeAdTitle = adView.findViewById(R.id.native_ad_title);
                TextView nativeAdSocialContext = adView.findViewById(R.id.native_ad_social_context);
                TextView sponsoredLabel = adView.findViewById(R.id.native_ad_sponsored_label);
                AdIconView nativeAdIconView = adView.findViewById(R.id.native_icon_view);

                Button nativeAdCallToAction = adView.findViewById(R.id.native_ad_call_to_action);

                nativeAdCallToAction.setText(nativeBannerAd.getAdCallToAction());
                nativeAdCallToAction.setVisibility(nativeBannerAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
                nativeAdTitle.setText(nativeBannerAd.getAdvertiserName());

                nativeAdSocialContext.setText(nativeBannerAd.getAdSocialContext());

                // Only the call-to-action button is clickable; the icon view is passed separately
                // as the ad icon.
                List<View> clickableViews = new ArrayList<>();
                clickableViews.add(nativeAdCallToAction);

                nativeBannerAd.registerViewForInteraction(adView, nativeAdIconView, clickableViews);

                sponsoredLabel.setText( "Sponsored");
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        });

        // Requests the banner with caching of all its media assets.
        nativeBannerAd.loadAd(NativeAdBase.MediaCacheFlag.ALL);

    }

    /**
     * The saved-image view gets no listener, so onClick only sees the share and wallpaper views.
     */
    private void setupClickListeners() {
        shareView.setOnClickListener(this);
        wallpaperView.setOnClickListener(this);
    }

    private void loadImage() {
        Glide.with(this)
                .load(this.imagePath)
                .into(savedImageView);
    }

    private void shareImage() {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);


        shareIntent.setType("image/*");
        // The authority must match a provider declared for this package; getUriForFile throws
        // IllegalArgumentException if the file lies outside that provider's configured paths.
        Uri uriToImage = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", new File(this.imagePath));

        shareIntent.putExtra(Intent.EXTRA_STREAM, uriToImage);
        // Lets the app picked in the chooser read the content URI without needing storage
        // permission itself.
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);


        startActivity(Intent.createChooser(shareIntent, this.getString(R.string.app_name)));
    }

    private void setAsWallpaper() {
        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        Uri imageUri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", new File(imagePath));
        intent.setData(imageUri);
        // The MIME type travels in a plain "mimeType" extra; the intent's own type is not set.
        intent.putExtra("mimeType", "image/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        // The chooser's result comes back under request code 7575.
        startActivityForResult(Intent.createChooser(intent, "Set as:"), 7575);
    }

    @Override
    public void onClick(View view) {
        // Dispatches on view id; any other id falls through with no action.
        switch (view.getId()) {
            case R.id.image_share_photo:
                shareImage();
                break;
            case R.id.image_set_wallpaper:
                setAsWallpaper();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        setContentView(R.layout.activity_saved_photo);
        // Enable back button..
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        loadViews();
        setupNativeBannerAd();

        setupClickListeners();
        // Read after the listeners are set, which works because no click can be handled before
        // onCreate returns.
        this.imagePath = getIntent().getStringExtra(IntentKeys.IMAGE_PATH);

        loadImage();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // nativeBannerAd is created in setupNativeBannerAd during onCreate, so it exists whenever
        // this runs.
        nativeBannerAd.destroy();
    }




    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow enabled in onCreate just finishes this activity, returning to whichever
        // screen launched it.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
