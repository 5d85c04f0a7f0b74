/*
 * Chains the system gallery picker, the crop screen and the editor through two result launchers.
 * The picker's result intent, which carries the chosen image URI as its data, is retargeted and
 * launched as the crop request. The crop's PNG bytes are then copied into a new intent for
 * XrayWorkingActivity. Both launchers are registered as field initializers, which runs before
 * onCreate, as the Activity Result API requires.
 */
package com.velvobex.xray.filterphoto;

import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import com.velvobex.xray.filterphoto.library.MyLibrary;

/**
 * Start screen: pick a photo, crop it, and edit it in XrayWorkingActivity; or open the library.
 */
public class MainActivity extends AppCompatActivity {

    ActivityResultLauncher<Intent> cropResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            result -> {
                // A crop screen that closed without a result has no data or no extra, so no editor
                // is opened. The result code itself is not checked.
                if (result.getData() != null && result.getData().hasExtra("BytesImage")) {
                    Intent intent = new Intent(this, XrayWorkingActivity.class);
                    intent.putExtra("BytesImage", result.getData().getByteArrayExtra("BytesImage"));
                    startActivity(intent);
                }
            });

    /**
     * As in the editor, the picked intent is retargeted to the crop screen with its data URI.
     */
    ActivityResultLauncher<Intent> pickResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            result -> {
                // A cancelled pick returns null data and stops the chain. setClass keeps the
                // returned intent's data URI and only changes the component it targets.
                if (result.getData() != null) {
                    result.getData().setClass(this, CropRotateActivity.class);
                    cropResultLauncher.launch(result.getData());
                }
            });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        findViewById(R.id.pickPhotoBtn).setOnClickListener(view ->
                pickResultLauncher.launch(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)));
        findViewById(R.id.myLibraryBtn).setOnClickListener(view -> startActivity(new Intent(this, MyLibrary.class)));
    }
}
