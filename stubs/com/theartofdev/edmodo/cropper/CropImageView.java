/* Stand-in for Android-Image-Cropper's view (see CropImage): only its guideline modes are used. */
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.widget.FrameLayout;

public class CropImageView extends FrameLayout {
    public enum Guidelines { OFF, ON_TOUCH, ON }

    public CropImageView(Context context) {
        super(context);
    }
}
