/*
 * Shows the app's saved images in a three-column grid with a banner ad. When storage permission is
 * granted, onCreate starts MyGalleryAsy. That task fills arrayList off the main thread from either
 * a MediaStore query or a folder listing, then builds a LibraryAdapter over the list on the main
 * thread. Tapping a thumbnail opens ShareImageActivity with the item's string, and when that
 * activity returns the list is emptied and the same load runs again.
 */
package com.velvobex.xray.filterphoto.library;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ContentUris;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.velvobex.xray.filterphoto.R;
import com.velvobex.xray.filterphoto.ShareImageActivity;
import com.velvobex.xray.filterphoto.listener.XRayClickListener;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class MyLibrary extends AppCompatActivity {
    private AdView adView;
    private MyGalleryAsy myGalleryAsy;
    /**
     * Shared between the background load, which appends to it, and the adapter and click listener,
     * which read it by position.
     */
    private ArrayList<String> arrayList = new ArrayList<>();
    private ImageView imgNoMedia;
    private RecyclerView recyclerView;
    private int cellWidth, cellHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.my_library);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Cell size comes from the screen: on a 1080 x 1920 display cellWidth is 1080 / 3 - 30 =
        // 330 and cellHeight is 1920 / 4 = 480 pixels.
        cellWidth = (displayMetrics.widthPixels / 3) - 30;
        cellHeight = (displayMetrics.heightPixels / 4);

        recyclerView = findViewById(R.id.recyclerView);

        GridLayoutManager mLayoutManager = new GridLayoutManager(this, 3);
        recyclerView.setLayoutManager(mLayoutManager);
        imgNoMedia = findViewById(R.id.imgNoMedia);

        // Without the storage permission only a toast is shown: no ad is loaded, no adapter is set
        // and imgNoMedia stays as the layout defines it.
        if (ContextCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(getApplicationContext(), "First Enable Storage Permission.", Toast.LENGTH_LONG).show();
        } else {
            adMobBanner();
            myGalleryAsy = new MyGalleryAsy(MyLibrary.this);
            myGalleryAsy.execute();
        }
    }

    /**
     * Builds the banner in code and adds it to layout4; adView stays null when this is not called,
     * which the lifecycle methods below check for.
     */
    private void adMobBanner() {
        adView = new AdView(this);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(getResources().getString(R.string.admob_banner_id));
        LinearLayout ll = findViewById(R.id.layout4);
        ll.addView(adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    /**
     * Static, with a weak reference, so the task does not keep a closed activity alive; each step
     * returns early when the activity is gone or finishing.
     */
    static class MyGalleryAsy extends AsyncTask<Void, Void, Void> {
        private final WeakReference<MyLibrary> workWeakReference;
        private ProgressDialog dialog;

        MyGalleryAsy(MyLibrary mySavedWork) {
            workWeakReference = new WeakReference<>(mySavedWork);
        }

        @Override
        protected void onPreExecute() {
            MyLibrary myLibrary = workWeakReference.get();
            if (myLibrary == null) {
                return;
            }
            if (myLibrary.isFinishing()) {
                return;
            }
            dialog = ProgressDialog.show(myLibrary, "", "Loading ...", true);
            dialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            MyLibrary myLibrary = workWeakReference.get();
            if (myLibrary == null) {
                return null;
            }
            if (myLibrary.isFinishing()) {
                return null;
            }
            // Runs on the worker thread and appends to arrayList there; the adapter is created
            // only after this finishes.
            myLibrary.getSDCardImages();

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // dialog is null when onPreExecute skipped it.
            if (dialog != null) {
                dialog.dismiss();
            }
            MyLibrary myLibrary = workWeakReference.get();
            if (myLibrary == null) {
                return;
            }
            if (myLibrary.isFinishing()) {
                return;
            }

            // A new adapter is made for each load, over whatever list arrayList refers to at that
            // moment.
            LibraryAdapter libraryAdapter = new LibraryAdapter(myLibrary, myLibrary.arrayList, myLibrary.cellWidth,
                    myLibrary.cellHeight, myLibrary.imageClickListener);
            myLibrary.recyclerView.setAdapter(libraryAdapter);
            // When nothing was found, a toast and the imgNoMedia view tell the user; the empty
            // adapter is still set.
            if (myLibrary.arrayList.size() <= 0) {
                Toast.makeText(myLibrary, "Empty List.", Toast.LENGTH_LONG).show();
                myLibrary.imgNoMedia.setVisibility(View.VISIBLE);
            }
        }
    }

    final XRayClickListener imageClickListener = new XRayClickListener() {
        @Override
        public void clickOnLogoImage(Integer position) {
            // The position matches an index of arrayList; an entry equal to empty.png, ignoring
            // case, opens nothing.
            if (!arrayList.get(position).equalsIgnoreCase("empty.png")) {
                Intent intent = new Intent(MyLibrary.this, ShareImageActivity.class);
                intent.putExtra("uri", arrayList.get(position));
                shareResultLauncher.launch(intent);
            }
        }
    };

    /**
     * Registered during field initialisation, since the Activity Result API requires registration
     * before the activity starts. Any result, including a cancel, triggers a reload.
     */
    ActivityResultLauncher<Intent> shareResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {

                    // Clearing empties the list the current adapter still holds; the adapter is
                    // then detached before a new task fills a fresh list.
                    arrayList.clear();
                    arrayList = new ArrayList<>();
                    recyclerView.setAdapter(null);

                    myGalleryAsy = new MyGalleryAsy(MyLibrary.this);
                    myGalleryAsy.execute();
                }
            });

    private void getSDCardImages() {
        // On Android 10 (API 29) and later the images are found through MediaStore; earlier
        // versions list the DCIM/XRayFilter folder directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            getImagesFromDevice();
        } else {
            File direct = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath()
                    + File.separator + "XRayFilter");

            if (direct.exists() && direct.isDirectory()) {
                // Entries become file URIs: the folder URI, a slash, then each file name. list()
                // returns null on an I/O error, which leaves the list unchanged.
                String pathOfFile = Uri.fromFile(direct).toString() + "/";
                String[] files = direct.list();
                if (files != null) {
                    for (String file : files) {
                        arrayList.add(pathOfFile + file);
                    }
                }
            }
        }
    }

    private void getImagesFromDevice() {
        Uri selectedImage = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String[] filePathColumn = {MediaStore.MediaColumns.DATA, BaseColumns._ID};

        // The LIKE pattern %XRayFilter% matches any image whose stored path contains that text
        // anywhere.
        String selection = MediaStore.Images.ImageColumns.DATA + " like ? ";
        String[] selectionArgsImage = {"%" + "XRayFilter" + "%"};

        Cursor cursor = getContentResolver().query(selectedImage,
                filePathColumn, selection, selectionArgsImage, null);

        if (cursor != null) {
            while (cursor.moveToNext()) {
                // Column 1 is _ID, the second entry of the projection; it is turned into a content
                // URI instead of using the DATA path.
                int imageId = cursor.getInt(1);
                Uri imageUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imageId);
                Log.e("Path :", imageUri + "");
                arrayList.add(imageUri.toString());
            }
            cursor.close();
        }
    }

    @Override
    public void onDestroy() {
        // adView is null when the permission was missing and no banner was built.
        if (adView != null) {
            adView.destroy();
        }
        // A load still running has its dialog up: it is closed with this window, so the later
        // dismiss in onPostExecute finds it closed.
        if (myGalleryAsy != null && myGalleryAsy.dialog != null) {
            myGalleryAsy.dialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing and resuming forward to the banner so it stops and restarts its work with the
        // activity.
        if (adView != null) {
            adView.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }
}
