package com.velvobex.xray.filterphoto.utils;

import android.graphics.Bitmap;

/**
 * State shared between the editor and the crop flow, and bitmap scaling.
 */
public class ConstantClass {
    /**
     * True when the next cropped photo replaces the background, false when it becomes a sticker.
     */
    public static boolean IS_BG_PHOTO;

    /**
     * For FIT, the largest size inside dstWidth x dstHeight with the source's aspect: 400x200
     * into 320x235 gives 320x160.
     */
    public static Bitmap createScaledBitmap(Bitmap unscaledBitmap, ScalingUtilities.ScalingLogic scalingLogic, int dstWidth, int dstHeight) {
        float scale = Math.min((float) dstWidth / unscaledBitmap.getWidth(), (float) dstHeight / unscaledBitmap.getHeight());
        int width = Math.max(1, Math.round(unscaledBitmap.getWidth() * scale));
        int height = Math.max(1, Math.round(unscaledBitmap.getHeight() * scale));
        return Bitmap.createScaledBitmap(unscaledBitmap, width, height, true);
    }
}
