// Stand-in for uCrop 2.2.0's crop screen. The real one is built on the old support library's
// AppCompat, which needs that library's own resources; those cannot sit beside androidx's in the
// app's one resource table (aapt rejects the clashing attributes, and with androidx's layouts its
// decor does not inflate), so it cannot run here. uCrop's UCrop and UCrop.Options stay real.
// This one crops as the user accepting the initial crop frame does: the largest centred frame of
// the asked aspect ratio (the whole picture without one), scaled down within the maximum size,
// written as JPEG to the output file, whose Uri it returns as uCrop does (or RESULT_ERROR with the error).
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class UCropActivity extends Activity {
    public static final int SCALE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Uri output = intent.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        try (InputStream in = getContentResolver().openInputStream(intent.getParcelableExtra(UCrop.EXTRA_INPUT_URI));
             OutputStream out = new FileOutputStream(output.getPath())) {
            Bitmap picture = BitmapFactory.decodeStream(in);
            int width = picture.getWidth(), height = picture.getHeight();
            float ratioX = intent.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_X, 0), ratioY = intent.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_Y, 0);
            if (ratioX > 0 && ratioY > 0) {
                if (width * ratioY > height * ratioX)
                    width = Math.round(height * ratioX / ratioY);
                else
                    height = Math.round(width * ratioY / ratioX);
            }
            int maxX = intent.getIntExtra(UCrop.EXTRA_MAX_SIZE_X, width), maxY = intent.getIntExtra(UCrop.EXTRA_MAX_SIZE_Y, height);
            float scale = Math.min(1, Math.min(maxX / (float) width, maxY / (float) height));
            Bitmap cropped = Bitmap.createBitmap(picture, (picture.getWidth() - width) / 2, (picture.getHeight() - height) / 2, width, height);
            Bitmap.createScaledBitmap(cropped, Math.max(1, Math.round(width * scale)), Math.max(1, Math.round(height * scale)), true)
                    .compress(Bitmap.CompressFormat.JPEG, 90, out);
            setResult(RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, output));
        } catch (Exception e) {
            setResult(UCrop.RESULT_ERROR, new Intent().putExtra(UCrop.EXTRA_ERROR, e));
        }
        finish();
    }
}
