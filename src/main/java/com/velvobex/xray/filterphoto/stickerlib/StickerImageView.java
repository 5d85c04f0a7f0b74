/*
 * A sticker whose content is a single ImageView, created lazily in getMainView, that can be turned
 * about three axes, faded and tinted. Each setter stores its value only after applying it. It
 * skips the work when the value is unchanged or the image view does not exist yet. Rotations are
 * applied as one-millisecond RotationAnimationClass animations that hold their end state, and
 * onSizeChanged reapplies the stored angles.
 */
package com.velvobex.xray.filterphoto.stickerlib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.view.View;
import android.widget.ImageView;

public class StickerImageView extends StickerView {

    /**
     * Current angles and opacity as a percentage: they are the start points of the next change and
     * what the getters report.
     */
    private int xRotate = 0;
    private int yRotate = 0;
    private int zRotate = 0;
    private int opacityVal = 100;
    private int stickerColor = Color.RED;

    private ImageView imageView;
    private RotationAnimationClass rotate3dAnimation;

    public StickerImageView(Context context) {
        super(context);
    }

    public void setXRotate(int rotateValue) {

        if (this.xRotate == rotateValue)
            return;

        if (imageView == null)
            return;

        // Only the first pair changes, from the stored x angle to the new one; the other pairs
        // repeat the stored y and z angles so those stay put. fillAfter keeps the end pose after
        // the 1 ms run, which makes the change effectively instant.
        this.rotate3dAnimation = new RotationAnimationClass(this.xRotate, rotateValue, this.yRotate, this.yRotate, this.zRotate, this.zRotate);
        this.rotate3dAnimation.setFillAfter(true);
        this.rotate3dAnimation.setDuration(1);
        this.imageView.startAnimation(this.rotate3dAnimation);
        this.xRotate = rotateValue;
    }

    public int getXRotate() {
        return this.xRotate;
    }

    public void setYRotate(int rotateValue) {

        if (this.yRotate == rotateValue)
            return;

        if (imageView == null)
            return;

        this.rotate3dAnimation = new RotationAnimationClass(this.xRotate, this.xRotate, this.yRotate, rotateValue, this.zRotate, this.zRotate);
        this.rotate3dAnimation.setFillAfter(true);
        this.rotate3dAnimation.setDuration(1);
        imageView.startAnimation(this.rotate3dAnimation);
        this.yRotate = rotateValue;
    }

    public int getYRotate() {
        return this.yRotate;
    }

    public void setZRotate(int rotateValue) {

        if (this.zRotate == rotateValue) {
            return;
        }

        if (imageView == null) {
            return;
        }

        this.rotate3dAnimation = new RotationAnimationClass(this.xRotate, this.xRotate, this.yRotate, this.yRotate, this.zRotate, rotateValue);
        this.rotate3dAnimation.setFillAfter(true);
        this.rotate3dAnimation.setDuration(1);
        this.imageView.startAnimation(this.rotate3dAnimation);
        this.zRotate = rotateValue;
    }

    public int getZRotate() {
        return this.zRotate;
    }

    public void setAlphaVal(int opacityValue) {
        if (this.opacityVal == opacityValue) {
            return;
        }

        if (this.imageView == null) {
            return;
        }

        // Opacity is a percentage: 40 becomes an alpha of 0.4.
        float alphaVal = ((float) opacityValue) / 100;
        this.imageView.setAlpha(alphaVal);
        this.opacityVal = opacityValue;
    }

    public int getAlphaVal() {
        return this.opacityVal;
    }

    public void stickerColorChange(int newColor) {
        // The comparison is with the last stored colour, which starts as red.
        if (this.stickerColor == newColor) {
            return;
        }

        if (imageView == null) {
            return;
        }
        try {
            // The colour is stored before the filter is built, so it counts as applied even if
            // building or setting the filter throws.
            stickerColor = newColor;
            // MULTIPLY scales each pixel by the colour: white areas take the full tint and black
            // stays black.
            PorterDuffColorFilter newFilter = new PorterDuffColorFilter(newColor, PorterDuff.Mode.MULTIPLY);
            imageView.setColorFilter(newFilter);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getStickerColor() {
        return stickerColor;
    }

    /**
     * Removes the tint and forgets stickerColor, so the next colour chosen applies again.
     */
    public void clearStickerColor() {

        if (imageView == null) {
            return;
        }

        imageView.setColorFilter(null);
        stickerColor = Color.TRANSPARENT;
    }

    @Override public View getMainView() {

        // The image view is made once and reused, so the rotation, alpha and tint setters act only
        // after this has run.
        if (imageView == null) {
            imageView = new ImageView(getContext());
        }

        return imageView;
    }

    public void setImageBitmap(Bitmap bmp) {
        // Relies on getMainView having created imageView.
        this.imageView.setImageBitmap(bmp);
    }

    @Override protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Starts an animation with equal start and end angles on every axis, reapplying the stored
        // pose after the size changes.
        RotationAnimationClass rac = new RotationAnimationClass(this.xRotate, this.xRotate, this.yRotate, this.yRotate, this.zRotate, this.zRotate);
        rac.setFillAfter(true);
        rac.setDuration(1);
        this.imageView.startAnimation(rac);
    }
}
