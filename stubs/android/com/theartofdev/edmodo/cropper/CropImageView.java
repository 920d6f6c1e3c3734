/*
 * Stand-in for the image cropper library, which no registry here serves: only the options the
 * app sets. See CropImageActivity for the crop screen itself.
 */
package com.theartofdev.edmodo.cropper;

public class CropImageView {
    /**
     * Only ON here; the library also has OFF and ON_TOUCH.
     */
    public enum Guidelines {
        ON
    }

    public enum ScaleType {
        CENTER_INSIDE
    }
}
