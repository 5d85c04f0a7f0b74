/*
 * Loads the image named by the intent's data URI into a crop view and keeps the decoded bitmap in
 * a field, so each rotate tap turns the previous result again. Done compresses only the framed
 * part and returns it. A URI that cannot be opened or decoded ends the screen with a toast and no
 * result.
 */
package com.velvobex.xray.filterphoto;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.edmodo.cropper.CropImageView;
import com.velvobex.xray.filterphoto.photocrop.CWRotater;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * Shows the image at the intent's data URI in a crop frame. Rotate turns it clockwise; done
 * returns the cropped image as PNG bytes under "BytesImage".
 */
public class CropRotateActivity extends AppCompatActivity {
    private CropImageView cropImageView;
    private Bitmap bitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop_rotate);
        cropImageView = findViewById(R.id.cropImageView);

        // decodeStream returns null for data it cannot read, and any exception from opening the
        // URI is folded into that same null case below.
        try (InputStream inputStream = getContentResolver().openInputStream(getIntent().getData())) {
            bitmap = BitmapFactory.decodeStream(inputStream);
        } catch (Exception e) {
            bitmap = null;
        }
        // No setResult call is made before finish, so the caller gets RESULT_CANCELED with no
        // "BytesImage" extra. The return keeps the listeners from being set up around a missing
        // bitmap.
        if (bitmap == null) {
            Toast.makeText(this, "Image not loaded.", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        cropImageView.setImageBitmap(bitmap);

        findViewById(R.id.rotateBtn).setOnClickListener(view -> {
            // The turned bitmap replaces the field, so turns add up: two taps give 180 degrees.
            // The crop view is handed the new bitmap each time.
            bitmap = new CWRotater().rotate(bitmap);
            cropImageView.setImageBitmap(bitmap);
        });
        findViewById(R.id.doneBtn).setOnClickListener(view -> {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // Only the framed region is encoded. PNG is lossless, so the quality argument 100 has
            // no effect here.
            cropImageView.getCroppedImage().compress(Bitmap.CompressFormat.PNG, 100, stream);
            setResult(RESULT_OK, new Intent().putExtra("BytesImage", stream.toByteArray()));
            finish();
        });
    }
}
