package com.velvobex.xray.filterphoto.photocrop;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * Turns a bitmap by mDegree degrees, which each subclass sets in setmDegree.
 */
public abstract class BaseRotater {
  int mDegree;

  abstract void setmDegree();

  public Bitmap rotate(Bitmap mBitmap) {
    Matrix matrix = new Matrix();
    matrix.postRotate(mDegree);
    return Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.getWidth(), mBitmap.getHeight(), matrix, true);
  }
}
