package com.velvobex.xray.filterphoto.stickerlib.stickerutils;

/**
 * Told when a sticker is touched, deleted or resized by its scale handle.
 */
public interface StickerOperationListener {
    void onStickerSelected(Sticker sticker);

    void onStickerClosed(Sticker sticker);

    void onStickerZoom(int currentWidth);
}
