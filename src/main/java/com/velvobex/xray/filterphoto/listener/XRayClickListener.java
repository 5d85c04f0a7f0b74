/*
 * Callback that LibraryAdapter calls with the tapped item's position.
 */
package com.velvobex.xray.filterphoto.listener;

public interface XRayClickListener {
    void clickOnLogoImage(Integer id);
}
