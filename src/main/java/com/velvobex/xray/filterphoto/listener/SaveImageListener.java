/*
 * Callback told the Uri of an image once it is saved.
 */
package com.velvobex.xray.filterphoto.listener;

import android.net.Uri;

public interface SaveImageListener {
    void onSaveSuccessfully(Uri uri);
}
