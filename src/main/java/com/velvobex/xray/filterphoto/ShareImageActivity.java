/*
 * Shows one saved image and offers two actions on it: sending it through a system chooser, or
 * deleting it and closing. The URI may use the file: scheme (saves written straight to a folder)
 * or be a content URI (MediaStore saves), and delete handles each kind its own way.
 */
package com.velvobex.xray.filterphoto;

import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;

import java.io.File;

/**
 * Shows the saved image named by the "uri" extra, shares it, or deletes it and closes.
 */
public class ShareImageActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_image);
        // The same parsed URI feeds the image view, the share intent and the delete action.
        Uri uri = Uri.parse(getIntent().getStringExtra("uri"));
        Glide.with(this).load(uri).into((ImageView) findViewById(R.id.shareImageView));

        findViewById(R.id.shareBtn).setOnClickListener(view -> {
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("image/*");
            share.putExtra(Intent.EXTRA_STREAM, uri);
            // The read grant lets the receiving app open a content URI it would otherwise have no
            // permission for.
            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(share, "Share Image"));
        });
        findViewById(R.id.deleteBtn).setOnClickListener(view -> {
            // A file: URI has no content provider behind it, so the file is removed from disk
            // directly. Every other URI is deleted through the resolver.
            if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
                new File(uri.getPath()).delete();
            } else {
                getContentResolver().delete(uri, null, null);
            }
            // The screen closes right after deleting. The library that opened it for a result then
            // gets a cancelled result.
            finish();
        });
    }
}
