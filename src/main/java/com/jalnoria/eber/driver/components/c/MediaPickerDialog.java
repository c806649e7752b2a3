/*
 * Lets the user choose between camera and gallery and passes each tap to an abstract handler a
 * subclass implements. The dialog does not dismiss itself on a tap.
 */
package com.jalnoria.eber.driver.components.c;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.queencar.driver.R;

public abstract class MediaPickerDialog extends BaseDialog implements View.OnClickListener {

    private ImageView cameraView, galleryView;

    public MediaPickerDialog(Context context){
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.new_dialog_media;
    }

    @Override
    protected void initViews() {
        cameraView = findViewById(R.id.ivCamera);
        galleryView = findViewById(R.id.ivGallery);
        galleryView.setOnClickListener(this);
        cameraView.setOnClickListener(this);
        // Applied during onCreate, so tapping outside cancels the dialog from its first showing.
        setCanceledOnTouchOutside(true);
    }

    public abstract void onCameraClick();

    public abstract void onGalleryClick();

    @Override
    public void onClick(View v) {
        // Unknown ids fall through to the empty default and are ignored.
        switch (v.getId()){
            case R.id.ivCamera:
                onCameraClick();
                break;
            case R.id.ivGallery:
                onGalleryClick();
                break;
            default:
        }
    }
}
