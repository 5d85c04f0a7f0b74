package com.velvobex.xray.filterphoto.utils;

/**
 * How a bitmap is scaled into a box.
 */
public class ScalingUtilities {

    /**
     * FIT keeps the whole image, aspect kept, inside the box.
     */
    public enum ScalingLogic {
        FIT
    }
}
