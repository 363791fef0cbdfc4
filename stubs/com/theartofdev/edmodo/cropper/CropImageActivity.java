// Stand-in for the image cropper library's CropImageActivity (not served). It lets the user pick
// an image (ACTION_GET_CONTENT for image/*), crops the largest centred part with the fixed aspect
// ratio (the whole image when the ratio is not fixed), writes it in the asked format and quality
// to the output uri and returns that uri; a failure returns CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE
// with the error, and a cancelled pick returns RESULT_CANCELED.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CropImageActivity extends Activity {
    private static final int PICK_IMAGE_REQUEST_CODE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
            startActivityForResult(pick, PICK_IMAGE_REQUEST_CODE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != PICK_IMAGE_REQUEST_CODE) return;
        if (resultCode != RESULT_OK || data == null || data.getData() == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        Intent result = new Intent();
        try {
            Uri output = getIntent().getParcelableExtra(CropImage.EXTRA_OUTPUT_URI);
            writeCrop(data.getData(), output);
            result.putExtra(CropImage.EXTRA_RESULT_URI, output);
            setResult(RESULT_OK, result);
        } catch (IOException | RuntimeException e) {
            result.putExtra(CropImage.EXTRA_RESULT_ERROR, e);
            setResult(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, result);
        }
        finish();
    }

    private void writeCrop(Uri source, Uri output) throws IOException {
        Bitmap bitmap;
        try (InputStream in = getContentResolver().openInputStream(source)) {
            bitmap = BitmapFactory.decodeStream(in);
        }
        if (bitmap == null) throw new IOException("not an image: " + source);
        Intent request = getIntent();
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int aspectX = request.getIntExtra(CropImage.EXTRA_ASPECT_X, 1);
        int aspectY = request.getIntExtra(CropImage.EXTRA_ASPECT_Y, 1);
        if (request.getBooleanExtra(CropImage.EXTRA_FIX_ASPECT_RATIO, false) && aspectX > 0 && aspectY > 0) {
            if ((long) width * aspectY > (long) height * aspectX) {
                width = Math.max(1, (int) ((long) height * aspectX / aspectY));
            } else {
                height = Math.max(1, (int) ((long) width * aspectY / aspectX));
            }
        }
        Bitmap cropped = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - width) / 2,
                (bitmap.getHeight() - height) / 2, width, height);
        String format = request.getStringExtra(CropImage.EXTRA_FORMAT);
        try (OutputStream out = getContentResolver().openOutputStream(output)) {
            cropped.compress(format == null ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.valueOf(format),
                    request.getIntExtra(CropImage.EXTRA_QUALITY, 90), out);
        }
    }
}
