// Stand-in for the CropImageIntentBuilder of the android-cropimage library (com.android.camera),
// because that library is not served from Maven. It builds the intent for the stand-in crop
// activity CropImage, which centre-crops the source picture to the output aspect, scales it and
// writes it to the save Uri.
package com.android.camera;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

public class CropImageIntentBuilder {

    static final String EXTRA_OUTPUT_X = "outputX";
    static final String EXTRA_OUTPUT_Y = "outputY";
    static final String EXTRA_SCALE = "scale";

    private final int outputX;
    private final int outputY;
    private final Uri saveUri;
    private boolean scale;
    private Uri sourceImage;

    /** The crop takes the aspect of the output size; the result is written to saveUri. */
    public CropImageIntentBuilder(int outputX, int outputY, Uri saveUri) {
        this.outputX = outputX;
        this.outputY = outputY;
        this.saveUri = saveUri;
    }

    /** With scale on, the cropped area is resized to the output size. */
    public CropImageIntentBuilder setScale(boolean scale) {
        this.scale = scale;
        return this;
    }

    /** The crop is taken without a crop frame on screen, so there is no outline to colour. */
    public CropImageIntentBuilder setOutlineColor(int color) {
        return this;
    }

    public CropImageIntentBuilder setSourceImage(Uri sourceImage) {
        this.sourceImage = sourceImage;
        return this;
    }

    public Intent getIntent(Context context) {
        Intent intent = new Intent(context, CropImage.class);
        intent.setData(sourceImage);
        intent.putExtra(EXTRA_OUTPUT_X, outputX);
        intent.putExtra(EXTRA_OUTPUT_Y, outputY);
        intent.putExtra(EXTRA_SCALE, scale);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, saveUri);
        return intent;
    }
}
