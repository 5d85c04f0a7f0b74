/*
 * Callback receiving the position of a tapped colour image.
 */
package com.velvobex.xray.filterphoto.listener;

public interface ColorImageClickListener {
    void clickOnImage(int pos);
}
