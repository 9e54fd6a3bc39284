/*
 * An activity that shows the bitmap held in the static sharedBitmap field and sends it to other
 * apps through ACTION_SEND intents, either to one named app package or through the system chooser.
 * Each share path first needs a content URI for the image. That URI comes from a file path passed
 * in the launch extras, or is built on demand from sharedBitmap by BitmapUtils.getImageUri and
 * kept in imageUri for later taps. The two profile-picture buttons only record a target number and
 * start a shared animation, and the animation's end callback does the actual hand-off. An
 * interstitial ad is preloaded in onCreate and shown, if ready, when the user backs out. The ad is
 * released in onDestroy.
 */
package com.rallarel.imageLib.share;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.rallarel.resources.AnimRes;
import com.rallarel.resources.ColorRes;
import com.rallarel.resources.IdRes;
import com.rallarel.resources.LayoutIds;
import com.rallarel.resources.MenuRes;
import com.rallarel.resources.StringIds;
import com.rallarel.imageLib.Activities.MainActivity;
import com.rallarel.utils.BitmapUtils;

import java.io.File;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class SaveShareCard extends AppCompatActivity
{
    /**
     * Reports whether a package is installed by asking the PackageManager for its info. A missing
     * package makes that lookup throw, and any exception at all is treated as not installed.
     */
    private boolean isAppInstalled(String packageName) {
        try { getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES); return true; } catch (Exception e) { return false; }
    }

    /** Hides the WhatsApp and Facebook profile buttons if those apps aren't installed. */
    private void hideUnavailableShareButtons() {
        try {
            // Each profile button is hidden on its own when its app's package lookup fails, so a
            // device with only one of the two apps keeps that one button.
            boolean whatsapp = isAppInstalled("com.whatsapp");
            boolean facebook = isAppInstalled("com.facebook.katana");
            if (!whatsapp && !facebook) {
                whatsappProfileButton.setVisibility(View.GONE);
                facebookProfileButton.setVisibility(View.GONE);
            }
            if (!whatsapp) {
                whatsappProfileButton.setVisibility(View.GONE);
            }
            if (!facebook) {
                facebookProfileButton.setVisibility(View.GONE);
            }
        } catch (Exception e) {}
    }

    /**
     * Never assigned in this class. Every share path, the on-screen preview, both preview dialogs
     * and the portrait sizing step read it, so a null value ends in the "No Image to Share" toasts
     * or an empty preview.
     */
    public static Bitmap sharedBitmap;
    ImageView facebookButton;
    ImageView whatsappButton;
    ImageView twitterButton;
    ImageView instagramButton;
    ImageView emailButton;
    ImageView shareButton;
    ImageView zoomButton;
    ImageView previewImageView;
    private Dialog previewDialog;
    /**
     * Set in onCreate from the "filename" extra, or built from sharedBitmap on the first tap of
     * the Facebook, WhatsApp, Twitter or generic share button, and then reused by those buttons.
     */
    private Uri imageUri;
    private Toolbar toolbar;
    /**
     * Filled once in onCreate and read only for its pixel width.
     */
    DisplayMetrics displayMetrics;
    RelativeLayout imageContainer;
    /**
     * Screen width in pixels, used to size imageContainer in portrait.
     */
    int screenWidth;
    ImageView facebookProfileButton;
    ImageView whatsappProfileButton;
    Animation clickAnimation;
    /**
     * A five-thread pool whose only task stops the pool about half a second after its first run.
     */
    ScheduledExecutorService scheduler;
    /**
     * Taken from the "ORIENTATION" extra: 2 locks the screen to landscape, and any other value
     * locks it to portrait. It stays 0 when the extras are missing, and then neither the lock nor
     * the portrait sizing step runs.
     */
    private int orientation;
    private String imageFileName;
    /**
     * 1 selects the Facebook action and 2 the WhatsApp action in the animation end callback, and 3
     * has no action. The value is never reset, so it stays at the last button tapped.
     */
    private int pendingShareTarget;

    /********* AD *******/
    private InterstitialAd interstitialAd;
    /**
     * Set when this instance's own ad has loaded; a load in an earlier instance of this activity
     * does not count.
     */
    private boolean adLoaded ;
    /**
     * Static, so clicks are counted across every instance of this activity in the same process.
     */
    private static int adClickCount = 0;

    private void setupToolbar(){
        // The layout may lack a toolbar, so the title, colour and action bar setup run only when
        // it is found.
        toolbar = (Toolbar) findViewById(IdRes.toolbar);
        if(toolbar != null){
            toolbar.setTitle("Share Pic");
            toolbar.setTitleTextColor(getResources().getColor(ColorRes.highlightColor));
            setSupportActionBar(toolbar);
            // Guards against getSupportActionBar returning null, which would stop the up arrow
            // from being enabled.
            try{
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
            }catch(Exception e){ }
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Finishes with the same transition animation as the back and menu exits, then returns
        // false.
        this.finish();
        overridePendingTransition(AnimRes.transitionEnter,AnimRes.transitionExit);
        return false;
    }

    /****
     * This method is to show the loaded ad before the activity exit.
     */
    public void showAdBeforeExit(){

        // Runs before the activity finishes, so an ad that is already loaded is shown over the
        // closing screen. With no ad loaded, the call only starts a load.
        showInterstitialAd();
    }
    public void shareImage(String intentType, String text) {
        try {
            // Builds the content URI from sharedBitmap only once and reuses it on later calls. If
            // both are null, the method falls through to the toast below.
            if(imageUri==null){
                if(sharedBitmap!=null)
                    imageUri = BitmapUtils.getImageUri(this, sharedBitmap);
            }
            if(imageUri!=null){
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType(intentType);
                intent.putExtra(Intent.EXTRA_STREAM, imageUri);
                intent.putExtra(Intent.EXTRA_TEXT, text);
                // The chooser lets the user pick any app that accepts the given MIME type. The
                // text is passed as EXTRA_TEXT next to the image stream.
                startActivity(Intent.createChooser(intent, "Share to"));
            }else{
                Toast.makeText(this, "Please check write permission and try again", Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            // Any failure in URI creation or in starting the chooser ends here as a generic toast.
            Toast.makeText(this, "Request failed try again", Toast.LENGTH_LONG).show();
        }
    }
    /**
     * An ad is shown only if one was loaded earlier. The first call with nothing loaded just
     * starts a load and returns without showing anything. No ad is loaded or shown once
     * MainActivity.adShownCount reaches 20.
     */
    public  void showInterstitialAd(){
        boolean adsDisabled = false;
        try {
            // Reading the MainActivity static is wrapped so that any failure there skips ads
            // completely instead of crashing the exit path.
            adsDisabled = MainActivity.adsDisabled;
        } catch (Exception e) {
            if(MainActivity.debugMode) {
                e.printStackTrace();
            }
            return;
        }
        if(adsDisabled){
            return ;
        }
        try{
            if(!adsDisabled){

            if (MainActivity.adShownCount < 20) {

                // interstitialAd is created only in onCreate when ads are enabled and not
                // disabled, so this block depends on that setup having run.
                if (MainActivity.adsEnabled && !adLoaded) {
                    interstitialAd.loadAd();
                }
                if (MainActivity.adsEnabled && adLoaded) {
                    // The flag is cleared before show, so the next call starts a fresh load
                    // instead of showing the same ad again.
                    adLoaded = false;
                    interstitialAd.show();
                }
            }
            }
        }catch (Exception e){

        }
    }
    /******** AD END **********/
    @Override
    public void onBackPressed() {
        showAdBeforeExit();
        // The superclass call finishes the activity. The transition below then replaces the
        // default exit animation.
        super.onBackPressed();
        overridePendingTransition(AnimRes.transitionEnter,AnimRes.transitionExit);

    }

    @Override
    @android.annotation.TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try{
            Intent intent = getIntent();
            // A missing extras bundle throws here. The outer catch then skips both the orientation
            // lock and the filename, which leaves imageUri null until a button builds one from
            // sharedBitmap.
            orientation = (intent.getExtras().getInt("ORIENTATION", 1));
            if(orientation==2){
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }else{
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            imageFileName = intent.getExtras().getString("filename");
            // This null check covers the whole version if/else below, so neither URI form is built
            // without a file name.
            if(imageFileName!=null)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                try {
                    File imageFile = new File(imageFileName);
                    imageUri = FileProvider.getUriForFile(this,getPackageName() + ".fileprovider",imageFile);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }else{
                // Older versions accept a plain file URI.
                imageUri = Uri.fromFile(new File(imageFileName));
            }
        }catch(Exception e){

        }

        // The content view is set after the extras are read, and it must come before any
        // findViewById call below.
        setContentView(LayoutIds.shareCardLayout);
        setupToolbar();

        imageContainer = (RelativeLayout) findViewById(IdRes.imageContainerId);
        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;

        facebookButton = (ImageView) findViewById(IdRes.facebookId);
        whatsappButton = (ImageView) findViewById(IdRes.whatsappId);
        twitterButton = (ImageView) findViewById(IdRes.twitterId);
        instagramButton = (ImageView) findViewById(IdRes.instagramId);
        emailButton = (ImageView) findViewById(IdRes.emailId);
        shareButton = (ImageView) findViewById(IdRes.shareId);
        zoomButton = (ImageView) findViewById(IdRes.zoomId);
        previewImageView = (ImageView) findViewById(IdRes.previewId);

        // Sizing happens only in portrait, and only when a bitmap is present. Otherwise the
        // layout's own size for imageContainer is kept.
        if(orientation==1) {
            if (sharedBitmap != null) {
                int imageWidth = sharedBitmap.getWidth();
                int imageHeight = sharedBitmap.getHeight();
                // Images whose sides differ by under 100 px get a square box. For example,
                // 1000×1080 on a 1080 px wide screen gives 1080×1080. A 720×1280 image gives width
                // (int)(1080/1.5) = 720 and height (int)(1080*1.5)*3/4 = 1620*3/4 = 1215.
                if (Math.abs(imageHeight - imageWidth) < 100 || imageHeight == imageWidth) {
                    imageContainer.getLayoutParams().width = screenWidth;
                    imageContainer.getLayoutParams().height = screenWidth;
                } else {
                    imageContainer.getLayoutParams().width = (int) (screenWidth / 1.5);
                    imageContainer.getLayoutParams().height = (int) (screenWidth * 1.5) * 3 / 4;
                }
            }
        }

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Shows the shared bitmap in the screen's preview view. Tapping it opens the larger
        // preview dialog set up below.
        previewImageView.setImageBitmap(sharedBitmap);

        // Each share button is driven by raw touches. DOWN tints the icon with the highlight
        // colour and UP runs the share. Returning true consumes the stream so that the UP event
        // arrives.
        facebookButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        facebookButton.getDrawable().setColorFilter(getResources().getColor(ColorRes.highlightColor), android.graphics.PorterDuff.Mode.SRC_ATOP);
                        break;
                    case MotionEvent.ACTION_UP:
                        try{
                            if(imageUri==null){
                                if(sharedBitmap!=null)
                                    imageUri = BitmapUtils.getImageUri(SaveShareCard.this, sharedBitmap);
                            }
                            if(imageUri!=null){
                                if(!isAppInstalled("com.facebook.katana")){
                                    Toast.makeText(getApplicationContext(), "Facebook is not currently installed on your phone", Toast.LENGTH_LONG).show();
                                }else{
                                    // The Facebook app is launched first. Then a send intent
                                    // limited to its package is started through a chooser, so two
                                    // activities start one after the other.
                                    Intent launchIntent = getPackageManager().getLaunchIntentForPackage("com.facebook.katana");
                                    startActivity(launchIntent);
                                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                                    shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
                                    shareIntent.setType("image/*");
                                    shareIntent.setPackage("com.facebook.katana");
                                    startActivity(Intent.createChooser(shareIntent, "Share Image"));
                                }

                            }else{
                                Toast.makeText(getApplicationContext(), "No Image to Share!!", Toast.LENGTH_LONG).show();
                            }
                        }catch(Exception e){}
                        break;
                }
                // CANCEL reaches none of the switch cases, but it still clears the tint here, so a
                // press dragged off the button does not stay highlighted.
                if (!isTouchEnd(event)) return true;
                facebookButton.getDrawable().clearColorFilter();
                return true;
            }
        });

        whatsappButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Unlike the other buttons, the whole WhatsApp handler, tint handling included,
                // sits in a try, and failures are printed only in debug mode.
                try {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            whatsappButton.getDrawable().setColorFilter(getResources().getColor(ColorRes.highlightColor), android.graphics.PorterDuff.Mode.SRC_ATOP);
                            break;
                        case MotionEvent.ACTION_UP:
                            try {
                                if(imageUri==null){
                                    if(sharedBitmap!=null)
                                        imageUri = BitmapUtils.getImageUri(SaveShareCard.this, sharedBitmap);
                                }
                                if(imageUri!=null){
                                    if(!isAppInstalled("com.whatsapp")){
                                        Toast.makeText(getApplicationContext(), "WhatsApp is not currently installed on your phone", Toast.LENGTH_LONG).show();
                                    }else{
                                        Intent whatsappIntent = new Intent();
                                        whatsappIntent.setAction(Intent.ACTION_SEND);
                                        whatsappIntent.setPackage("com.whatsapp");
                                        // The message is the app name, slogan and share text from
                                        // resources, followed by a store link built from this
                                        // app's package name.
                                        String text = getResources().getString(StringIds.appName)+" "+getResources().getString(StringIds.shareSlogan)+". "+getResources().getString(StringIds.shareText)+"https://play.google.com/store/apps/details?id="+getPackageName();
                                        whatsappIntent.putExtra(Intent.EXTRA_TEXT, text);
                                        whatsappIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
                                        whatsappIntent.setType("image/*");
                                        // Grants WhatsApp read access to the content URI, which a
                                        // FileProvider URI needs before another app can open it.
                                        whatsappIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                        startActivity(Intent.createChooser(whatsappIntent, "Share"));
                                    }

                                }else{
                                    Toast.makeText(getApplicationContext(), "No Image to Share!!", Toast.LENGTH_LONG).show();
                                }
                            } catch (Exception e) {
                                if(MainActivity.debugMode)e.printStackTrace();
                            }
                            break;
                    }
                    if (!isTouchEnd(event)) return true;
                    whatsappButton.getDrawable().clearColorFilter();
                } catch (Exception e) {
                    if(MainActivity.debugMode)e.printStackTrace();
                }
                return true;
            }
        });

        twitterButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        twitterButton.getDrawable().setColorFilter(getResources().getColor(ColorRes.highlightColor), android.graphics.PorterDuff.Mode.SRC_ATOP);
                        break;
                    case MotionEvent.ACTION_UP:
                        try {
                            if(imageUri==null){
                                if(sharedBitmap!=null)
                                    imageUri = BitmapUtils.getImageUri(SaveShareCard.this, sharedBitmap);
                            }
                            if(imageUri!=null){
                                if(!isAppInstalled("com.twitter.android")){
                                    Toast.makeText(getApplicationContext(), "Twitter is not currently installed on your phone", Toast.LENGTH_LONG).show();
                                }else{
                                    // Same two-step sequence as Facebook: launch Twitter, then
                                    // start a send intent limited to its package through a
                                    // chooser.
                                    Intent launchIntent = getPackageManager().getLaunchIntentForPackage("com.twitter.android");
                                    startActivity(launchIntent);
                                    Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                                    shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
                                    shareIntent.setType("image/*");
                                    shareIntent.setPackage("com.twitter.android");
                                    startActivity(Intent.createChooser(shareIntent, "Share Image"));
                                }

                            }else{
                                Toast.makeText(getApplicationContext(), "No Image to Share!!", Toast.LENGTH_LONG).show();
                            }
                        } catch (Exception e) {
                        }
                        break;
                }
                if (!isTouchEnd(event)) return true;
                twitterButton.getDrawable().clearColorFilter();
                return true;
            }
        });

        shareButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        shareButton.getDrawable().setColorFilter(getResources().getColor(ColorRes.highlightColor), android.graphics.PorterDuff.Mode.SRC_ATOP);
                        break;
                    case MotionEvent.ACTION_UP:
                        // Goes through shareImage, which uses and fills the cached imageUri field,
                        // unlike the Instagram and email buttons.
                        shareImage("image/*", "Image");
                        break;
                }
                if (!isTouchEnd(event)) return true;
                shareButton.getDrawable().clearColorFilter();
                return true;
            }
        });

        instagramButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        instagramButton.getDrawable().setColorFilter(getResources().getColor(ColorRes.highlightColor), android.graphics.PorterDuff.Mode.SRC_ATOP);
                        break;
                    case MotionEvent.ACTION_UP:
                        try {
                            // This local variable hides the imageUri field, so Instagram gets a
                            // new URI on every tap and the cache is neither used nor filled.
                            Uri imageUri = BitmapUtils.getImageUri(SaveShareCard.this, sharedBitmap);
                            if (sharedBitmap != null && imageUri != null) {
                                if (!isAppInstalled("com.instagram.android")) {
                                    Toast.makeText(getApplicationContext(), "Instagram is not currently installed on your phone", Toast.LENGTH_LONG).show();
                                } else {
                                    Intent launchIntent = getPackageManager().getLaunchIntentForPackage("com.instagram.android");
                                    startActivity(launchIntent);
                                    Intent i = new Intent(Intent.ACTION_SEND);
                                    i.setType("image/*");
                                    i.putExtra(Intent.EXTRA_STREAM, imageUri);
                                    // Instagram receives the promo text as EXTRA_TITLE. The send
                                    // intent is started directly, without a chooser, because it
                                    // already names the package.
                                    i.putExtra(Intent.EXTRA_TITLE, getResources().getString(StringIds.appName)+" "+getResources().getString(StringIds.shareSlogan)+". "+getResources().getString(StringIds.shareText)+"https://play.google.com/store/apps/details?id="+getPackageName());
                                    i.setPackage("com.instagram.android");
                                    startActivity(i);
                                }

                            }else{
                                Toast.makeText(getApplicationContext(), "No Image to Share!!", Toast.LENGTH_LONG).show();
                            }

                        } catch (Exception e) {

                        }
                        break;
                }
                if (!isTouchEnd(event)) return true;
                instagramButton.getDrawable().clearColorFilter();
                return true;
            }
        });

        emailButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        emailButton.getDrawable().setColorFilter(getResources().getColor(ColorRes.highlightColor), android.graphics.PorterDuff.Mode.SRC_ATOP);
                        break;
                    case MotionEvent.ACTION_UP:
                        // Builds a new URI on each tap, outside any try, so an exception thrown by
                        // getImageUri here is not caught by this handler.
                        Uri emailUri = BitmapUtils.getImageUri(SaveShareCard.this, sharedBitmap);
                        if (sharedBitmap != null && emailUri != null) {
                            try {
                                Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                                emailIntent.setType("plain/text");
                                if (emailUri != null)
                                    emailIntent.putExtra(Intent.EXTRA_STREAM, emailUri);
                                emailIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(StringIds.appName)+" "+getResources().getString(StringIds.shareSlogan)+". "+getResources().getString(StringIds.shareText)+"https://play.google.com/store/apps/details?id="+getPackageName());
                                startActivity(Intent.createChooser(emailIntent, "Sending email..."));
                            } catch (Throwable t) {
                                // Catches Throwable and puts its text in the toast so the user
                                // sees why sending failed.
                                Toast.makeText(getApplicationContext(), "Request failed try again: " + t.toString(), Toast.LENGTH_LONG).show();
                            }
                        }else{
                            Toast.makeText(getApplicationContext(), "No Image to Share!!", Toast.LENGTH_LONG).show();
                        }
                        break;
                }
                if (!isTouchEnd(event)) return true;
                emailButton.getDrawable().clearColorFilter();
                return true;
            }
        });

        previewImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new dialog is built on every tap and stored in the field. The dismiss
                // listeners read that field, so they close the dialog opened last.
                previewDialog = new Dialog(SaveShareCard.this);
                previewDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                previewDialog.setContentView(LayoutIds.previewDialogLayout);
                // The width change makes the dialog window span the full screen width.
                previewDialog.getWindow().getAttributes().width = ViewGroup.LayoutParams.MATCH_PARENT;
                previewDialog.getWindow().setGravity(Gravity.CENTER);
                previewDialog.setCancelable(true);
                previewDialog.setCanceledOnTouchOutside(true);
                ImageView previewImage = (ImageView) previewDialog.findViewById(IdRes.previewImageId);
                previewImage.setImageBitmap(sharedBitmap);
                previewImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        previewDialog.dismiss();
                    }
                });
                previewDialog.show();
            }
        });

        zoomButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                previewDialog = new Dialog(SaveShareCard.this);
                previewDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                previewDialog.setContentView(LayoutIds.previewDialogLayout);
                previewDialog.getWindow().getAttributes().width = ViewGroup.LayoutParams.MATCH_PARENT;
                previewDialog.getWindow().setGravity(Gravity.CENTER);
                previewDialog.setCancelable(true);
                previewDialog.setCanceledOnTouchOutside(true);
                ImageView previewImage = (ImageView) previewDialog.findViewById(IdRes.previewImageId);
                // The zoom dialog also wires the layout's close icon. The preview-image dialog
                // above dismisses only on an image tap or outside touch.
                ImageView previewClose = (ImageView) previewDialog.findViewById(IdRes.closeId);
                previewImage.setImageBitmap(sharedBitmap);
                previewImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        previewDialog.dismiss();
                    }
                });
                previewClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        previewDialog.dismiss();
                    }
                });
                previewDialog.show();
            }
        });

        facebookProfileButton = (ImageView) findViewById(IdRes.facebookProfileId);
        facebookProfileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only records the target and plays the animation. The Facebook action itself runs
                // in the animation end callback below.
                pendingShareTarget = 1;
                facebookProfileButton.startAnimation(clickAnimation);
            }
        });

        whatsappProfileButton = (ImageView) findViewById(IdRes.whatsappProfileId);
        whatsappProfileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same deferral as the Facebook profile button, with target 2.
                pendingShareTarget = 2;
                whatsappProfileButton.startAnimation(clickAnimation);
            }
        });

        // Must run after both profile buttons are found above, because it changes their
        // visibility.
        hideUnavailableShareButtons();

        // Loaded after the click listeners are attached, but onCreate finishes before any tap can
        // reach them. Both profile buttons share this one instance and its listener.
        clickAnimation = AnimationUtils.loadAnimation(getApplicationContext(),AnimRes.buttonClick);
        clickAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                // Sets the image as profile picture in the app chosen by the tapped button
                if(pendingShareTarget==1){
                    // The image URI is built only after the install check passes, and a null URI
                    // silently does nothing.
                    if(!isAppInstalled("com.facebook.katana")){
                        Toast.makeText(getApplicationContext(), "Facebook is not currently installed on your phone", Toast.LENGTH_LONG).show();
                    }else{

                        // A new URI is built from sharedBitmap each time; the cached imageUri
                        // field is not used.
                        Uri uri = BitmapUtils.getImageUri(SaveShareCard.this, sharedBitmap);
                        if(uri!=null){
                            // Mirrors the Facebook share button: launch the app, then send the
                            // image through a chooser limited to its package, with an image/jpeg
                            // type.
                            Intent launchIntent = getPackageManager().getLaunchIntentForPackage("com.facebook.katana");
                            startActivity(launchIntent);
                            Intent intent = new Intent(Intent.ACTION_SEND);
                            intent.putExtra(Intent.EXTRA_STREAM, uri);
                            intent.setType("image/jpeg");
                            intent.setPackage("com.facebook.katana");
                            startActivity(Intent.createChooser(intent, "Set Profile Picture"));
                        }

                    }

                }

                if(pendingShareTarget==2){
                    // Loads a new animation instance without a listener, so this replay cannot
                    // trigger this callback a second time.
                    whatsappProfileButton.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(),AnimRes.buttonClick));
                    if(isAppInstalled("com.whatsapp")){
                        Uri uri = BitmapUtils.getImageUri(SaveShareCard.this, sharedBitmap);
                        if(uri!=null){
                            // ATTACH_DATA with the URI as data and type asks WhatsApp to use the
                            // image as a picture; the mimeType extra repeats that type.
                            Intent intent = new Intent("android.intent.action.ATTACH_DATA");
                            intent.setPackage("com.whatsapp");
                            intent.setDataAndType(uri, "image/jpg");
                            intent.putExtra("mimeType", "image/jpg");
                            startActivity(Intent.createChooser(intent, "Profile Pic"));
                        }

                    }else{
                        Toast.makeText(getApplicationContext(), "WhatsApp is not installed!", Toast.LENGTH_LONG).show();
                    }

                }
                // Target 3 has no action.
                if(pendingShareTarget==3){

                }
            }
        });
        if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            // Only the write permission is checked here; no permission request is made.
            ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }


        // The scheduler shuts itself down shortly after its first run
        scheduler = Executors.newScheduledThreadPool(5);
        // The first run starts at once, with later runs due every 2 seconds. That first run posts
        // to the UI thread a 500 ms delayed shutdownNow, which stops the pool before the run due
        // at 2 s.
        scheduler.scheduleAtFixedRate
                (new Runnable() {
                    public void run() {
                        try {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Created on the UI thread, so this Handler posts to the main
                                    // looper.
                                    Handler handler = new Handler();
                                    handler.postDelayed(new Runnable() {
                                        public void run() {
                                            scheduler.shutdownNow();
                                        }
                                    }, 500);
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 0, 2, TimeUnit.SECONDS);

        //load the facebook audience network Interstitial Ad
        if(getResources().getString(StringIds.adsEnabledFlag).equalsIgnoreCase("yes")){
            MainActivity.adsEnabled=true;
        }else{
            MainActivity.adsEnabled=false;
        }
        if(!MainActivity.adsDisabled){
            if(MainActivity.adsEnabled){
                // The placement id comes from resources, and the ad object is tied to this
                // activity as its context.
                String adPlacementId = getResources().getString(StringIds.interstitialAdId);
                interstitialAd = new InterstitialAd(this, adPlacementId);
                interstitialAd.setAdListener(new InterstitialAdListener() {
                    @Override
                    public void onInterstitialDisplayed(Ad ad) {
                    }

                    @Override
                    public void onInterstitialDismissed(Ad ad) {
                    }

                    @Override
                    public void onError(Ad ad, AdError adError) {
                        if(MainActivity.debugMode){
                            // Load errors are shown only in debug mode and are otherwise ignored.
                            Toast.makeText(SaveShareCard.this, "Error: " + adError.getErrorMessage(),
                                    Toast.LENGTH_LONG).show();

                        }
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        // Interstitial ad is loaded and ready to be displayed
                        adLoaded = true;
                    }

                    @Override
                    public void onAdClicked(Ad ad) {
                        // The third counted click switches off MainActivity.adsEnabled, which
                        // stops both loading and showing in showInterstitialAd until the next
                        // onCreate resets the flag.
                        adClickCount++;
                        if(adClickCount>=3){
                            MainActivity.adsEnabled=false;
                        }
                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {
                    }
                });
                // load the ad in advance
                interstitialAd.loadAd();
            }
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Adds the share menu's items, then lets the superclass report whether to show the menu.
        getMenuInflater().inflate(MenuRes.shareMenu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The close and back items both finish with the standard transition. The ids are checked
        // independently, so at most one branch matches a given item.
        int id = item.getItemId();
        if(id == IdRes.actionClose){
            this.finish();
            overridePendingTransition(AnimRes.transitionEnter, AnimRes.transitionExit);
        }
        if(id == IdRes.backMenuId){
            this.finish();
            overridePendingTransition(AnimRes.transitionEnter, AnimRes.transitionExit);
        }
        if(id == IdRes.homeMenuId){
            Intent i = new Intent(getApplicationContext(), MainActivity.class);
            // With CLEAR_TOP, an existing MainActivity in the task is brought forward and the
            // activities above it are removed, and this activity is then finished explicitly.
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            this.finish();
            overridePendingTransition(AnimRes.transitionEnter,AnimRes.transitionExit);
        }
        // Handled ids still go to the superclass, whose return value becomes the result.
        return super.onOptionsItemSelected(item);
    }

    /** Whether the touch has ended, so a touch button's press tint is cleared. */
    private static boolean isTouchEnd(MotionEvent event) {
        // Compares the whole action value, so events carrying a pointer index, such as
        // secondary-pointer UP, do not count as an end.
        return event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL;
    }

    @Override
    protected void onDestroy() {
        // The interstitial holds this activity and its listener, so it goes with the activity.
        if(interstitialAd != null){
            interstitialAd.destroy();
        }
        // The ad is destroyed first, so its listener cannot act on this activity after the
        // superclass teardown.
        super.onDestroy();
    }

}
