// Stand-in for the crop activity of the android-cropimage library (com.android.camera.CropImage),
// because that library is not served from Maven. It shows no crop frame: it decodes the source
// picture, takes the centre area with the aspect of the output size, scales it to the output size
// when asked, writes it to the save Uri (PNG for a .png name, else JPEG) and finishes with
// RESULT_OK, or RESULT_CANCELED when any step fails.
package com.android.camera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CropImage extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Uri saveUri = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        int outputX = intent.getIntExtra(CropImageIntentBuilder.EXTRA_OUTPUT_X, 0);
        int outputY = intent.getIntExtra(CropImageIntentBuilder.EXTRA_OUTPUT_Y, 0);
        boolean scale = intent.getBooleanExtra(CropImageIntentBuilder.EXTRA_SCALE, false);

        boolean saved;
        try {
            saved = crop(intent.getData(), saveUri, outputX, outputY, scale);
        } catch (IOException e) {
            saved = false;
        }
        setResult(saved ? RESULT_OK : RESULT_CANCELED);
        finish();
    }

    private boolean crop(Uri source, Uri saveUri, int outputX, int outputY, boolean scale) throws IOException {
        if (source == null || saveUri == null || outputX <= 0 || outputY <= 0) return false;

        Bitmap picture = decode(source, outputX, outputY);
        if (picture == null) return false;

        // the largest centre area with the output aspect
        int width = picture.getWidth(), height = picture.getHeight();
        int cropWidth = width, cropHeight = height;
        if ((long) width * outputY > (long) height * outputX)
            cropWidth = Math.max(1, (int) ((long) height * outputX / outputY));
        else
            cropHeight = Math.max(1, (int) ((long) width * outputY / outputX));
        Bitmap cropped = Bitmap.createBitmap(picture, (width - cropWidth) / 2, (height - cropHeight) / 2, cropWidth, cropHeight);
        if (scale)
            cropped = Bitmap.createScaledBitmap(cropped, outputX, outputY, true);

        Bitmap.CompressFormat format = saveUri.toString().toLowerCase().endsWith(".png")
                ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        OutputStream out = getContentResolver().openOutputStream(saveUri);
        if (out == null) return false;
        try {
            return cropped.compress(format, 90, out);
        } finally {
            out.close();
        }
    }

    /** Decodes the picture halved as often as it still covers the output size. */
    private Bitmap decode(Uri source, int outputX, int outputY) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        InputStream in = getContentResolver().openInputStream(source);
        if (in == null) return null;
        try {
            BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
        if (options.outWidth <= 0 || options.outHeight <= 0) return null;

        int sampleSize = 1;
        while (options.outWidth / (sampleSize * 2) >= outputX && options.outHeight / (sampleSize * 2) >= outputY)
            sampleSize *= 2;
        options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        in = getContentResolver().openInputStream(source);
        if (in == null) return null;
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }
}
