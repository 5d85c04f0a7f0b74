/*
 * Runs the photo editor screen. A background photo arrives as encoded bytes in the launching
 * intent and is scaled into a box of full width by half the screen height. Bitmap stickers are
 * layered over it inside canvasSaveView. Stickers come from a built-in grid or from the gallery; a
 * gallery pick goes through CropRotateActivity and comes back as bytes, and the static
 * ConstantClass.IS_BG_PHOTO, set before the pick, decides whether it replaces the background or
 * becomes a sticker. Boolean flags mirror which bottom panels are visible, and the slider and
 * color panels act on the currently selected sticker. Saving asks for storage permission and then
 * for JPEG or PNG, renders the canvas onto white and hands it to MyXRaySavedInSD together with a
 * callback that opens ShareImageActivity with the saved Uri.
 */
package com.velvobex.xray.filterphoto;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.velvobex.xray.filterphoto.coloradapter.ColorAdapter;
import com.velvobex.xray.filterphoto.coloradapter.ColorPickerDialog;
import com.velvobex.xray.filterphoto.listener.ColorImageClickListener;
import com.velvobex.xray.filterphoto.listener.SaveImageListener;
import com.velvobex.xray.filterphoto.listener.XRayClickListener;
import com.velvobex.xray.filterphoto.stickerlib.StickerImageView;
import com.velvobex.xray.filterphoto.stickerlib.stickerutils.Sticker;
import com.velvobex.xray.filterphoto.stickerlib.stickerutils.StickerOperationListener;
import com.velvobex.xray.filterphoto.utils.ConstantClass;
import com.velvobex.xray.filterphoto.utils.MyXRaySavedInSD;
import com.velvobex.xray.filterphoto.utils.ScalingUtilities;
import com.velvobex.xray.filterphoto.xray_collection.XRayAdapter;

/**
 * Serves as the click listener for the toolbar buttons and the canvas, and as the
 * StickerOperationListener that every added StickerImageView reports selection, closing and zoom
 * to.
 */
public class XrayWorkingActivity extends AppCompatActivity implements View.OnClickListener, StickerOperationListener {
    /**
     * Parent view that stickers are added to. Its drawing cache becomes the saved image, and a tap
     * on its empty area clears the selection.
     */
    private RelativeLayout canvasSaveView;
    /**
     * Pixel size of the default display, read once in onCreate. It is used to scale photos, size
     * the grid cells and bound the resize slider.
     */
    private int screenWidth, screenHeight;
    /**
     * Shows the scaled background photo, which comes either from the launching intent or from a
     * cropped gallery pick.
     */
    private ImageView bgImageView;

    /**
     * Each flag mirrors whether its view is visible: the sticker collection, the edit menu and six
     * footer panels (X, Y, Z rotation, opacity, resize, color). The openers set these flags, and
     * closeLogoBarFooter, closeLogoCollectionBox and onStickerZoom clear them. The show and hide
     * methods test the flags rather than querying the views.
     */
    private boolean logoCollctionOpen;
    private boolean logoMenuOpen;
    private boolean logoXPanelOpen;
    private boolean logoYPaneOpen;
    private boolean logoZPanelOpen;
    private boolean logopacityPanelOpen;
    private boolean logoResizePaneOpen;
    private boolean logoColorPanelOpen;
    /**
     * Set to true by the settings button and to false by the add-sticker button. Selecting a
     * sticker reopens the edit panels and resyncs the sliders only while this is true.
     */
    private boolean logoEditingMode;

    /**
     * selectedSticker is the target of every slider and color action, and is null when nothing is
     * selected. lastSelectedSticker holds the outgoing sticker during a selection change.
     */
    private Sticker selectedSticker, lastSelectedSticker;
    /**
     * Palette indexed by position in the color grid. Positions 0 and 1 are handled by the listener
     * in logoColor itself (custom picker and clear tint) and are never parsed; every later entry
     * goes through Color.parseColor.
     */
    public static final String[] colorCode = {"",
            "",
            "#ff0033",
            "#ff3333",
            "#e54e51",
            "#d51820",
            "#cc0033",
            "#a72426",
            "#e4058c",
            "#ce529e",
            "#d56e7e",
            "#f59799",
            "#ff9999",
            "#f19ca8",
            "#ec7f74",
            "#e4b69d",
            "#ddbdab",
            "#ff6666",
            "#fff200",
            "#f68b1e",
            "#e59530",
            "#8d3031",
            "#8e572a",
            "#571e00",
            "#673433",
            "#72583c",
            "#ad8557",
            "#a48461",
            "#d6bc8a",
            "#d6be94",
            "#c8af9a",
            "#c57c5f",
            "#c78961",
            "#847722",
            "#c5bbaa",
            "#bb8abe",
            "#4b5159",
            "#595660",
            "#7d7e81",
            "#959a8f",
            "#662d91",
            "#366c95",
            "#1f8cb5",
            "#669999",
            "#879bcf",
            "#406325",
            "#7a9173",
            "#3cb371",
            "#20b57a",
            "#9bb074",
            "#32cd32",
            "#00ff00",
            "#00ff7f",
            "#00fa9a",
            "#339999",
    };
    /**
     * Holds the banner; its measured width decides the adaptive ad size.
     */
    private FrameLayout adContainerView;
    /**
     * Stays null until loadBanner runs after layout, which is why the lifecycle callbacks check it
     * for null.
     */
    private AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_xray);

        // Only schedules the banner here; the ad loads once its container has been laid out.
        adMobBanner();
        // Full Screen Width & Height
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Whole-display pixels, used as the bounding box for scaling, e.g. 1080 by 2340 gives a
        // background box of 1080 by 1170.
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;

        canvasSaveView = findViewById(R.id.saveView);
        bgImageView = findViewById(R.id.bgImageView);
        // Display Selected Image
        try {
            // The photo arrives as encoded image bytes under the "BytesImage" key. Glide decodes
            // them asynchronously and delivers the bitmap later, so the rest of onCreate runs
            // before the background appears.
            byte[] bytes = getIntent().getByteArrayExtra("BytesImage");
            if (bytes != null) {
                Glide.with(this).asBitmap().load(bytes).into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        // Scales into screenWidth by half the screen height using the FIT logic of
                        // ScalingUtilities; the crop callback uses the same box for a new
                        // background.
                        Bitmap mBitmap = ConstantClass.createScaledBitmap(resource, ScalingUtilities.ScalingLogic.FIT, screenWidth, screenHeight / 2);
                        bgImageView.setImageBitmap(mBitmap);
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {

                    }
                });
            } else {
                // Without image bytes there is nothing to edit, so the screen closes. finish()
                // does not return from onCreate, so the setup below still runs.
                finish();
            }
        } catch (OutOfMemoryError error) {
            // An OutOfMemoryError thrown while starting the load also closes the screen.
            finish();
        }

        // The screen starts with the sticker collection open and editing mode off.
        logoBox();
        findViewById(R.id.addLogoBtn).setOnClickListener(this);
        findViewById(R.id.logoSettingBtn).setOnClickListener(this);
        findViewById(R.id.addImageBtn).setOnClickListener(this);
        findViewById(R.id.saveBtn).setOnClickListener(this);

        // Taps on the canvas outside any sticker reach onClick and clear the selection.
        canvasSaveView.setOnClickListener(this);
    }

    /**
     * Shows and wires the built-in sticker grid. The flag keeps repeated calls from rebuilding the
     * adapter while the grid is visible. A tapped item arrives as a drawable resource id, which is
     * decoded and added as a new, selected sticker.
     */
    private void logoBox() {
        if (!logoCollctionOpen) {
            findViewById(R.id.logoCollectionView).setVisibility(View.VISIBLE);
            logoCollctionOpen = true;

            XRayClickListener xRayClickListener = resId -> addLogoImageOnCanvas(BitmapFactory.decodeResource(getResources(), resId));

            RecyclerView rvXray = findViewById(R.id.logoCollectionRecyclerView);
            rvXray.setLayoutManager(new GridLayoutManager(this, 4));
            // The grid has four columns, so each cell gets a quarter of the screen width, e.g. 270
            // px on a 1080 px screen.
            rvXray.setAdapter(new XRayAdapter(this, xRayClickListener, screenWidth / 4));

            findViewById(R.id.logoGalleryBtn).setOnClickListener(view -> {
                // Marks the upcoming pick as a sticker; the crop result callback reads this flag
                // to choose where the image goes. Request code 6 leads to the gallery chooser.
                ConstantClass.IS_BG_PHOTO = false;
                askForPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 6);
            });
        }
    }

    private void adMobBanner() {
        adContainerView = findViewById(R.id.ad_view_container);
        // post defers loading until the container has been laid out, so getAdSize can read its
        // real width.
        adContainerView.post(this::loadBanner);
    }

    /**
     * Builds the banner in code, replaces any previous child of the container with it and starts
     * the request. The ad unit id comes from a string resource.
     */
    private void loadBanner() {
        // Create a new ad view.
        adView = new AdView(this);
        adView.setAdUnitId(getResources().getString(R.string.admob_banner_id));
        adContainerView.removeAllViews();
        adContainerView.addView(adView);
        AdSize adSize = getAdSize();
        adView.setAdSize(adSize);
        // Start loading the ad in the background.
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    /**
     * Converts the container width from pixels to dp for the adaptive banner size, e.g. a 1080 px
     * container at density 2.75 gives (int) 392.7 = 392 dp. The container has zero width before
     * layout, so the full display width is used instead.
     */
    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;

        float adWidthPixels = adContainerView.getWidth();

        // If the ad hasn't been laid out, default to the full screen width.
        if (adWidthPixels == 0) {
            adWidthPixels = outMetrics.widthPixels;
        }

        int adWidth = (int) (adWidthPixels / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.addImageBtn:
                // Marks the pick as the new background. This shares request code 6 with the
                // sticker gallery button and differs from it only by this flag.
                ConstantClass.IS_BG_PHOTO = true;
                askForPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 6);
                break;
            case R.id.addLogoBtn:
                if (!logoCollctionOpen) {
                    // Value 0 hides the edit menu and whichever footer panel is open before the
                    // collection is shown.
                    closeLogoBarFooter(0);
                    logoBox();
                    logoEditingMode = false;
                }
                break;
            case R.id.logoSettingBtn:
                if (!logoMenuOpen) {
                    // Opening the edit menu closes the collection. logoColor then opens the color
                    // panel, or does nothing if that panel is already open.
                    logoEditOptionPanel();
                    logoColor();
                    logoEditingMode = true;
                }
                break;
            case R.id.saveBtn:
                // Hides the selection handles before the permission request, so they are already
                // hidden when saveImageInSdCard captures the canvas.
                clearSelection();
                // Request code 7 leads to saveImage, either at once when the permission is already
                // granted or later from onRequestPermissionsResult.
                askForPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 7);
                break;
            case R.id.saveView:
                clearSelection();
                break;
        }
    }

    /**
     * Hides the sticker grid only while its flag says it is shown. The next logoBox call attaches
     * a fresh adapter.
     */
    private void closeLogoCollectionBox() {
        if (logoCollctionOpen) {
            findViewById(R.id.logoCollectionView).setVisibility(View.GONE);
            logoCollctionOpen = false;
        }
    }

    /**
     * value names the panel to keep open: 1 X, 2 Y, 3 Z, 4 resize, 5 opacity, 6 color. Value 0
     * keeps none and also hides the edit menu. Being an else-if chain, it closes only the first
     * open panel in that order and resets its icon to the unselected drawable. Every opener calls
     * this before setting its own flag, so at most one panel flag is true when it runs.
     */
    private void closeLogoBarFooter(int value) {
        if (value == 0 && logoMenuOpen) {
            findViewById(R.id.logoMenuView).setVisibility(View.GONE);
            logoMenuOpen = false;

        }
        if (logoXPanelOpen && value != 1) {
            ImageView rotateX = findViewById(R.id.seekBarLogoXImageView);
            rotateX.setImageBitmap(null);
            rotateX.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.rotatex));
            findViewById(R.id.logoFooterX).setVisibility(View.GONE);
            logoXPanelOpen = false;
        } else if (logoYPaneOpen && value != 2) {
            ImageView rotateY = findViewById(R.id.seekBarLogoYImageView);
            rotateY.setImageBitmap(null);
            rotateY.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.rotatey));
            findViewById(R.id.logoFooterY).setVisibility(View.GONE);
            logoYPaneOpen = false;
        } else if (logoZPanelOpen && value != 3) {
            ImageView rotateZ = findViewById(R.id.seekBarLogoZImageView);
            rotateZ.setImageBitmap(null);
            rotateZ.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.rotation));
            findViewById(R.id.logoFooterZ).setVisibility(View.GONE);
            logoZPanelOpen = false;
        } else if (logoResizePaneOpen && value != 4) {
            ImageView imageView = findViewById(R.id.seekBarLogoSizeImageView);
            imageView.setImageBitmap(null);
            imageView.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.resize));
            findViewById(R.id.logoFooterResize).setVisibility(View.GONE);
            logoResizePaneOpen = false;
        } else if (logopacityPanelOpen && value != 5) {
            ImageView imageView = findViewById(R.id.seekBarLogoAlphaImageView);
            imageView.setImageBitmap(null);
            imageView.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.opacatiy));
            findViewById(R.id.logoFooterOpacity).setVisibility(View.GONE);
            logopacityPanelOpen = false;
        } else if (logoColorPanelOpen && value != 6) {
            ImageView colorView = findViewById(R.id.logoColorImageView);
            colorView.setImageBitmap(null);
            colorView.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.color));
            findViewById(R.id.logoColorPanel).setVisibility(View.GONE);
            logoColorPanelOpen = false;
        }
    }

    /**
     * Makes visible the panel whose flag is set. With no panel flag set it opens the color panel,
     * so the edit menu is shown together with one panel.
     */
    private void openExistingLogoBarMenu() {
        if (logoXPanelOpen) {
            findViewById(R.id.logoFooterX).setVisibility(View.VISIBLE);
        } else if (logoYPaneOpen) {
            findViewById(R.id.logoFooterY).setVisibility(View.VISIBLE);
        } else if (logoZPanelOpen) {
            findViewById(R.id.logoFooterZ).setVisibility(View.VISIBLE);
        } else if (logoResizePaneOpen) {
            findViewById(R.id.logoFooterResize).setVisibility(View.VISIBLE);
        } else if (logopacityPanelOpen) {
            findViewById(R.id.logoFooterOpacity).setVisibility(View.VISIBLE);
        } else if (logoColorPanelOpen) {
            findViewById(R.id.logoColorPanel).setVisibility(View.VISIBLE);
        } else logoColor();
    }

    /**
     * Registered as a field initializer, so the launcher exists before the activity starts, as the
     * Activity Result API requires. The gallery result intent, with its picked image data, is
     * retargeted to CropRotateActivity and launched again. A result without data stops here.
     */
    ActivityResultLauncher<Intent> galleryLogoResultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    if (result.getData() != null) {
                        result.getData().setClass(XrayWorkingActivity.this, CropRotateActivity.class);
                        cropLogoResultLauncher.launch(result.getData());
                    }
                }
            });

    /**
     * Receives the cropped image as encoded bytes under "BytesImage" and decodes it. Depending on
     * ConstantClass.IS_BG_PHOTO, as set by whichever button started the pick, it either scales the
     * image into the background box or adds it unscaled as a new sticker. Bytes that fail to
     * decode give null and are ignored; running out of memory is only logged.
     */
    ActivityResultLauncher<Intent> cropLogoResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    if (result.getData() != null) {
                        try {
                            byte[] byteArray = result.getData().getByteArrayExtra("BytesImage");
                            if (byteArray != null) {
                                Bitmap bitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
                                if (bitmap != null) {
                                    if (ConstantClass.IS_BG_PHOTO) {
                                        Bitmap mBitmap = ConstantClass.createScaledBitmap(bitmap, ScalingUtilities.ScalingLogic.FIT, screenWidth, screenHeight / 2);
                                        bgImageView.setImageBitmap(mBitmap);
                                    } else {
                                        addLogoImageOnCanvas(bitmap);
                                    }
                                }
                            }
                        } catch (OutOfMemoryError e) {
                            Log.d("AddImage", e.toString());
                        }
                    }
                }
            });

    /**
     * Checks each permission and adds up the results. PERMISSION_GRANTED is 0 and
     * PERMISSION_DENIED is -1, so any denial makes the sum non-zero, and then all of them are
     * requested together. Below API 23 permissions are granted at install, so the action runs
     * directly.
     */
    private void askForPermissions(String[] permissions, int myPermissionRequestCode) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            int permissionsNot = 0;
            for (String p : permissions) {
                int result = ContextCompat.checkSelfPermission(getApplicationContext(), p);
                permissionsNot += result;
            }
            if (permissionsNot != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, permissions, myPermissionRequestCode);
            } else {
                // do your stuff permission granted
                onPermissionGranted(myPermissionRequestCode);
            }
        } else {
            // do your stuff permission granted
            onPermissionGranted(myPermissionRequestCode);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        int permissionsNot = 0;
        for (int gR : grantResults) {
            permissionsNot += gR;
        }
        if (permissionsNot == PackageManager.PERMISSION_GRANTED && grantResults.length > 0) {
            onPermissionGranted(requestCode);
        } else {
            Toast.makeText(this, "Permission Denied.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Dispatches on the request code: 6 opens a gallery chooser whose result flows into
     * galleryLogoResultLauncher, and 7 starts saving. Any other code does nothing.
     */
    private void onPermissionGranted(int requestCode) {
        switch (requestCode) {
            case 6:
                try {
                    // Any exception while building or launching the chooser is only logged.
                    Intent pickPhoto = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    galleryLogoResultLauncher.launch(Intent.createChooser(pickPhoto, "Pick Photo"));
                } catch (Exception e) {
                    Log.d("Exception", e.toString());
                }
                break;
            case 7:
                saveImage();
                break;
        }
    }

    /**
     * Saving first asks for the file format; the dialog's buttons then call saveImageInSdCard.
     */
    private void saveImage() {
        backPopUp(2);
    }

    /**
     * Captures canvasSaveView through its drawing cache and copies it onto a white bitmap of the
     * same size and config, so transparent areas come out white in the file. value 1 writes JPEG
     * and 2 writes PNG; any other value builds the bitmap and writes nothing. MyXRaySavedInSD is
     * given a listener that passes the saved Uri on to the share screen.
     */
    private void saveImageInSdCard(int value) {
        SaveImageListener saveImageListener = this::performShareButtonClick;
        canvasSaveView.invalidate();
        canvasSaveView.setDrawingCacheEnabled(true);
        canvasSaveView.buildDrawingCache();
        Bitmap mBitmap = canvasSaveView.getDrawingCache();
        Bitmap bitmap = Bitmap.createBitmap(mBitmap.getWidth(), mBitmap.getHeight(), mBitmap.getConfig());
        bitmap.eraseColor(Color.WHITE);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawBitmap(mBitmap, 0f, 0f, null);

        if (value == 1) {
            new MyXRaySavedInSD(this, bitmap, ".jpeg", saveImageListener);
        } else if (value == 2) {
            new MyXRaySavedInSD(this, bitmap, ".png", saveImageListener);
        }
    }

    /**
     * Callback handed to MyXRaySavedInSD; it forwards the saved Uri to shareImage.
     */
    private void performShareButtonClick(@NonNull Uri uri) {
        shareImage(uri);
        Log.d("TAG", "The interstitial ad wasn't ready yet.");
    }

    /**
     * Passes the Uri as a string extra under "uri", so the receiving screen has to parse it back
     * into a Uri.
     */
    private void shareImage(@NonNull Uri uri) {
        Intent intent = new Intent(this, ShareImageActivity.class);
        intent.putExtra("uri", uri.toString());
        startActivity(intent);
    }


    /**
     * Wraps the bitmap in a StickerImageView that reports to this activity, adds it as the topmost
     * child of the canvas and selects it at once. Selecting it moves the handles off any
     * previously selected sticker.
     */
    private void addLogoImageOnCanvas(Bitmap bitmap) {
        StickerImageView stickerImageView = new StickerImageView(this);
        stickerImageView.setStickerOperationListener(this);
        stickerImageView.setImageBitmap(bitmap);
        canvasSaveView.addView(stickerImageView);
        stickerImageView.requestLayout();
        onStickerSelected(stickerImageView);
    }

    /**
     * Shows the edit menu in place of the sticker grid and wires its six icons to their panel
     * openers. The flag keeps repeated calls from rewiring the icons while the menu is shown.
     */
    private void logoEditOptionPanel() {
        if (!logoMenuOpen) {
            closeLogoCollectionBox();
            findViewById(R.id.logoMenuView).setVisibility(View.VISIBLE);
            logoMenuOpen = true;

            findViewById(R.id.seekBarLogoXImageView).setOnClickListener(view -> logoSeekBarX());
            findViewById(R.id.seekBarLogoYImageView).setOnClickListener(view -> logoSeekBarY());
            findViewById(R.id.seekBarLogoZImageView).setOnClickListener(view -> logoSeekBarZ());
            findViewById(R.id.seekBarLogoSizeImageView).setOnClickListener(view -> logoSeekResize());
            findViewById(R.id.seekBarLogoAlphaImageView).setOnClickListener(view -> logoSeekBarOpacity());
            findViewById(R.id.logoColorImageView).setOnClickListener(view -> logoColor());
        }
    }

    /**
     * Opens the X rotation footer after closing any other panel, swaps its icon to the selected
     * drawable, primes the slider from the selected sticker and binds it. This slider reads and
     * writes the sticker's YRotate value, the Y slider uses XRotate, and logoStickerValueExchange
     * follows the same pairing.
     */
    private void logoSeekBarX() {
        if (!logoXPanelOpen) {
            closeLogoBarFooter(1);
            findViewById(R.id.logoFooterX).setVisibility(View.VISIBLE);
            ImageView rotateX = findViewById(R.id.seekBarLogoXImageView);
            rotateX.setImageBitmap(null);
            rotateX.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.rotatex_click));
            logoXPanelOpen = true;
            SeekBar rotateXSeekBar = findViewById(R.id.seekBarLogoX);
            // Controller's setting when it open
            if (selectedSticker != null) {
                // If the value changes, setProgress fires onProgressChanged. On a reopen the
                // listener from the earlier opening is still attached and writes the value just
                // read back to the sticker.
                rotateXSeekBar.setProgress(((StickerImageView) selectedSticker).getYRotate());
            }

            // The listener reads selectedSticker on each change, so it acts on whichever sticker
            // is selected at that moment, not the one selected when the panel opened.
            rotateXSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if (selectedSticker != null) {
                        ((StickerImageView) selectedSticker).setYRotate(progress);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // Dragging with nothing selected moves only the slider; the toast appears when
                    // the drag ends.
                    if (selectedSticker == null) {
                        Toast.makeText(getApplicationContext(), "No Sticker Found.", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    /**
     * Same flow as logoSeekBarX, for the Y footer, bound to the sticker's XRotate value.
     */
    private void logoSeekBarY() {
        if (!logoYPaneOpen) {
            closeLogoBarFooter(2);
            findViewById(R.id.logoFooterY).setVisibility(View.VISIBLE);
            ImageView rotateY = findViewById(R.id.seekBarLogoYImageView);
            rotateY.setImageBitmap(null);
            rotateY.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.rotatey_click));
            logoYPaneOpen = true;

            SeekBar rotateYSeekBar = findViewById(R.id.seekBarLogoY);
            // Controller's setting when it open
            if (selectedSticker != null) {
                rotateYSeekBar.setProgress(((StickerImageView) selectedSticker).getXRotate());
            }

            rotateYSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if (selectedSticker != null) {
                        ((StickerImageView) selectedSticker).setXRotate(progress);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    if (selectedSticker == null) {
                        Toast.makeText(getApplicationContext(), "No Sticker Found.", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    /**
     * Same flow for the Z footer, bound to the sticker's ZRotate value.
     */
    private void logoSeekBarZ() {
        if (!logoZPanelOpen) {
            closeLogoBarFooter(3);
            findViewById(R.id.logoFooterZ).setVisibility(View.VISIBLE);
            ImageView rotateZ = findViewById(R.id.seekBarLogoZImageView);
            rotateZ.setImageBitmap(null);
            rotateZ.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.rotation_click));
            logoZPanelOpen = true;

            SeekBar rotateZSeekBar = findViewById(R.id.seekBarLogoZ);
            // Controller's setting when it open
            if (selectedSticker != null) {
                rotateZSeekBar.setProgress(((StickerImageView) selectedSticker).getZRotate());
            }

            rotateZSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if (selectedSticker != null) {
                        ((StickerImageView) selectedSticker).setZRotate(progress);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    if (selectedSticker == null) {
                        Toast.makeText(getApplicationContext(), "No Sticker Found.", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    /**
     * Same flow for the resize footer, except that the slider holds the width above a floor of a
     * quarter of the screen. The sticker's width and height are both set from it.
     */
    private void logoSeekResize() {
        if (!logoResizePaneOpen) {
            closeLogoBarFooter(4);
            findViewById(R.id.logoFooterResize).setVisibility(View.VISIBLE);
            ImageView resize = findViewById(R.id.seekBarLogoSizeImageView);
            resize.setImageBitmap(null);
            resize.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.resize_click));
            logoResizePaneOpen = true;

            SeekBar resizeSeekBar = findViewById(R.id.seekBarLogoResize1);
            // Controller's setting when it open
            if (selectedSticker != null) {
                ViewGroup.LayoutParams params = selectedSticker.getLayoutParams();
                // The range runs from screenWidth / 4 up to screenWidth - screenWidth / 8. On a
                // 1080 px screen max is 1080 - 135 - 270 = 675, so progress 0 to 675 maps to
                // widths of 270 to 945 px. A sticker narrower than the floor gives a negative
                // progress, which SeekBar clamps to 0.
                int max = screenWidth - (screenWidth / 8) - screenWidth / 4;
                resizeSeekBar.setMax(max);
                resizeSeekBar.setProgress(params.width - screenWidth / 4);
            }

            resizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if (selectedSticker != null) {
                        // Adds the floor back, e.g. progress 400 on a 1080 px screen makes the
                        // sticker 670 by 670 px.
                        onItemSizeChanged(progress + screenWidth / 4);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    if (selectedSticker == null) {
                        Toast.makeText(getApplicationContext(), "No Sticker Found.", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    /**
     * Same flow for the opacity footer, bound to the sticker's alpha value; the slider's range
     * comes from the layout.
     */
    private void logoSeekBarOpacity() {
        if (!logopacityPanelOpen) {
            closeLogoBarFooter(5);
            findViewById(R.id.logoFooterOpacity).setVisibility(View.VISIBLE);
            ImageView alpha = findViewById(R.id.seekBarLogoAlphaImageView);
            alpha.setImageBitmap(null);
            alpha.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.opacatiy_click));
            logopacityPanelOpen = true;

            SeekBar alphaSeekBar = findViewById(R.id.seekBarLogoOpacity);
            // Controller's setting when it open
            if (selectedSticker != null) {
                alphaSeekBar.setProgress(((StickerImageView) selectedSticker).getAlphaVal());
            }
            alphaSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if (selectedSticker != null) {
                        ((StickerImageView) selectedSticker).setAlphaVal(progress);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    if (selectedSticker == null) {
                        Toast.makeText(getApplicationContext(), "No Sticker Found.", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    /**
     * Opens the color footer and fills a five-column grid. The listener maps a tapped position to
     * an action: 0 opens the custom color picker, 1 clears the sticker's tint, and any later
     * position tints with colorCode at that index.
     */
    private void logoColor() {
        if (!logoColorPanelOpen) {
            closeLogoBarFooter(6);
            findViewById(R.id.logoColorPanel).setVisibility(View.VISIBLE);
            ImageView color = findViewById(R.id.logoColorImageView);
            color.setImageBitmap(null);
            color.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.color_click));
            logoColorPanelOpen = true;

            ColorImageClickListener colorImageClickListener = position -> {
                if (position == 0) {
                    colorPopup();
                } else if (position == 1) {
                    if (selectedSticker != null) {
                        ((StickerImageView) selectedSticker).clearStickerColor();
                    } else
                        Toast.makeText(getApplicationContext(), "No Sticker Found.", Toast.LENGTH_SHORT).show();
                } else {
                    if (selectedSticker != null) {
                        // onTextureAdded casts without a null check, so the selection test above
                        // it is required.
                        onTextureAdded(Color.parseColor(colorCode[position]));
                    } else
                        Toast.makeText(getApplicationContext(), "No Sticker Found.", Toast.LENGTH_SHORT).show();
                }
            };
            RecyclerView colorRecyclerView = findViewById(R.id.logoColorPanelRecyclerView);
            colorRecyclerView.setLayoutManager(new GridLayoutManager(this, 5));
            colorRecyclerView.setAdapter(new ColorAdapter(colorImageClickListener));
        }
    }

    /**
     * Starts the picker at the selected sticker's current color, or at 0 when nothing is selected.
     * The chosen color passes the same null check before tinting.
     */
    private void colorPopup() {
        int initialColor = 0;
        if (selectedSticker != null)
            initialColor = ((StickerImageView) selectedSticker).getStickerColor();

        new ColorPickerDialog(this, initialColor, selectedColor -> {
            if (selectedSticker != null) {
                onTextureAdded(selectedColor);
            } else
                Toast.makeText(getApplicationContext(), "No Sticker Found.", Toast.LENGTH_SHORT).show();
        }).show();
    }

    /**
     * Called for a sticker that was tapped or just added. Tapping the current selection only
     * reopens the edit menu and panel in editing mode. Any other sticker takes over the selection:
     * the previous one loses its handles, the new one gains them, and in editing mode the open
     * slider is reset to the new sticker's values.
     */
    @Override
    public void onStickerSelected(@NonNull Sticker stickerView) {
        if (stickerView == selectedSticker) {
            if (logoEditingMode) {
                logoEditOptionPanel();
                openExistingLogoBarMenu();
            }
        } else {
            if (selectedSticker != null) {
                // Keeps the outgoing sticker so the type check below can see both stickers.
                lastSelectedSticker = selectedSticker;
                selectedSticker.setControlsVisibility(false);

                selectedSticker = stickerView;
                if (logoEditingMode) {
                    logoEditOptionPanel();
                    openExistingLogoBarMenu();
                }
                selectedSticker.setControlsVisibility(true);

                // Slider syncing requires both stickers to be StickerImageView, because the panels
                // cast to that type.
                if (lastSelectedSticker instanceof StickerImageView && selectedSticker instanceof StickerImageView) {
                    if (logoEditingMode)
                        logoStickerValueExchange();
                }
            } else {
                // Nothing was selected before, e.g. after clearSelection or after a sticker
                // reported closing.
                stickerView.setControlsVisibility(true);

                if (stickerView instanceof StickerImageView) {
                    if (logoEditingMode) {
                        logoEditOptionPanel();
                        openExistingLogoBarMenu();
                    }
                }

                // Assigned only after the panels are opened, so their openers see no selection and
                // the call below sets the slider values instead.
                selectedSticker = stickerView;
                // The open panel's slider still shows the sticker selected before the canvas tap.
                if (stickerView instanceof StickerImageView && logoEditingMode) {
                    logoStickerValueExchange();
                }
            }
        }
    }

    @Override
    public void onStickerClosed(@NonNull Sticker stickerView) {
        lastSelectedSticker = null;
        selectedSticker = null;

    }

    @Override
    public void onStickerZoom(int currentWidth) {
        if (selectedSticker != null) {
            if (findViewById(R.id.logoFooterResize).getVisibility() == View.VISIBLE) {
                findViewById(R.id.logoFooterResize).setVisibility(View.GONE);
                logoResizePaneOpen = false;
            }
        }
    }

    /**
     * Precondition: selectedSticker is a non-null StickerImageView; both callers check for null
     * first.
     */
    public void onTextureAdded(int color) {
        ((StickerImageView) selectedSticker).stickerColorChange(color);
    }

    /**
     * Sets width and height to the same value, so the resized sticker becomes square.
     */
    private void onItemSizeChanged(int size) {
        ViewGroup.LayoutParams params = selectedSticker.getLayoutParams();
        params.width = size;
        params.height = size;
        selectedSticker.setLayoutParams(params);
    }

    /**
     * Hides the selected sticker's handles and forgets it; with nothing selected it does nothing.
     */
    private void clearSelection() {
        if (selectedSticker != null) {
            selectedSticker.setControlsVisibility(false);
            selectedSticker = null;
            lastSelectedSticker = null;
        }
    }

    @Override
    public void onDestroy() {
        // Destroy the AdView.
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pause the Ad.
        if (adView != null) {
            adView.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resume the Ad.
        if (adView != null) {
            adView.resume();
        }
    }

    //Back Button Pressed Event
    @Override
    public void onBackPressed() {
        // Back asks for confirmation instead of closing at once. super.onBackPressed is not
        // called, so only the dialog's yes button closes the screen.
        backPopUp(0);
    }

    // Confirmation popup: 0 asks before leaving, 2 asks for the save format
    private void backPopUp(int value) {
        // The dialog cannot be dismissed by back or by an outside tap, so one of its two buttons
        // has to be chosen. Both buttons cancel it after acting, and any value other than 0 or 2
        // leaves both buttons doing nothing but closing it.
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.back_popup);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(false);

        // The same layout serves both uses; for saving, its texts are replaced with a format
        // question and JPG and PNG buttons.
        if (value == 2) {
            ((TextView) dialog.findViewById(R.id.titleDialogTxt)).setText(R.string.save_extension);
            ((TextView) dialog.findViewById(R.id.bodyDialogTxt)).setText(R.string.save_extension_msg);
            ((TextView) dialog.findViewById(R.id.unSaveYes)).setText(R.string.save_extension_jpg);
            ((TextView) dialog.findViewById(R.id.unSaveNo)).setText(R.string.save_extension_png);
        }

        // Yes means leave the screen for value 0 and save as JPEG for value 2.
        dialog.findViewById(R.id.unSaveYes).setOnClickListener(view -> {
            if (value == 0) {
                finish();
            } else if (value == 2) {
                saveImageInSdCard(1);
            }
            dialog.cancel();
        });


        // No only closes the dialog when leaving, and saves as PNG when saving.
        dialog.findViewById(R.id.unSaveNo).setOnClickListener(view -> {
            if (value == 2) {
                saveImageInSdCard(2);
            }
            dialog.cancel();
        });

        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.setCanceledOnTouchOutside(false);
        //set animation
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_;

        //now that the dialog is set up, it's time to show it
        dialog.show();
    }

    /**
     * Resets whichever slider is open to the new selection's values, using the same getter per
     * panel as its opener. With the color panel or no panel open it does nothing. Requires
     * selectedSticker to be a non-null StickerImageView, which onStickerSelected checks before
     * calling.
     */
    private void logoStickerValueExchange() {
        if (logoXPanelOpen) {
            ((SeekBar) findViewById(R.id.seekBarLogoX)).setProgress(((StickerImageView) selectedSticker).getYRotate());
        } else if (logoYPaneOpen) {
            ((SeekBar) findViewById(R.id.seekBarLogoY)).setProgress(((StickerImageView) selectedSticker).getXRotate());
        } else if (logoZPanelOpen) {
            ((SeekBar) findViewById(R.id.seekBarLogoZ)).setProgress(((StickerImageView) selectedSticker).getZRotate());
        } else if (logoResizePaneOpen) {
            SeekBar resizeSeekBar = findViewById(R.id.seekBarLogoResize1);
            // Same scale as logoSeekResize: progress is the width above the minimum of screenWidth / 4
            resizeSeekBar.setMax(screenWidth - (screenWidth / 8) - screenWidth / 4);
            resizeSeekBar.setProgress(selectedSticker.getLayoutParams().width - screenWidth / 4);
        } else if (logopacityPanelOpen) {
            ((SeekBar) findViewById(R.id.seekBarLogoOpacity)).setProgress(((StickerImageView) selectedSticker).getAlphaVal());
        }
    }
}
