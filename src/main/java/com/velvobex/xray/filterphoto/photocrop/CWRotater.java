/*
 * Sets the inherited angle to 90 on every call, then lets BaseRotater.rotate turn the bitmap by
 * it.
 */
package com.velvobex.xray.filterphoto.photocrop;

import android.graphics.Bitmap;

public class CWRotater extends BaseRotater {
  @Override void setmDegree() {
    this.mDegree = 90;
  }

  @Override public Bitmap rotate(Bitmap mBitmap) {
    setmDegree();
    return super.rotate(mBitmap);
  }
}
