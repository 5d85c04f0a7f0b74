package com.velvobex.xray.filterphoto.stickerlib.stickerutils;

import android.content.Context;
import android.widget.RelativeLayout;

/**
 * A view on the canvas that can be locked against touches and show or hide its edit controls.
 */
public abstract class Sticker extends RelativeLayout {

    public Sticker(Context context) {
        super(context);
    }

    public abstract void lock();

    public abstract boolean isLocked();

    public abstract void unlock();

    public abstract void setControlsVisibility(boolean visible);
}
