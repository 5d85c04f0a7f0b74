package com.velvobex.xray.filterphoto.stickerlib;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Turns its view in 3D about the view's centre. Each axis goes from its start to its end angle,
 * in degrees: X and Y through a Camera, Z as a plain rotation.
 */
public class RotationAnimationClass extends Animation {
    private final float fromX, toX, fromY, toY, fromZ, toZ;
    private float centerX, centerY;
    private Camera camera;

    public RotationAnimationClass(float fromX, float toX, float fromY, float toY, float fromZ, float toZ) {
        this.fromX = fromX;
        this.toX = toX;
        this.fromY = fromY;
        this.toY = toY;
        this.fromZ = fromZ;
        this.toZ = toZ;
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        centerX = width / 2f;
        centerY = height / 2f;
        camera = new Camera();
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        Matrix matrix = t.getMatrix();
        camera.save();
        camera.rotateX(fromX + (toX - fromX) * interpolatedTime);
        camera.rotateY(fromY + (toY - fromY) * interpolatedTime);
        camera.getMatrix(matrix);
        camera.restore();
        matrix.postRotate(fromZ + (toZ - fromZ) * interpolatedTime);
        matrix.preTranslate(-centerX, -centerY);
        matrix.postTranslate(centerX, centerY);
    }
}
