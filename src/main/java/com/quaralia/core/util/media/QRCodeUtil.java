/*
 * Encodes text into a barcode image returned as Base64 JPEG, and reads barcode text from an image
 * file or a Base64 image. Both reading entry points turn their input into a Bitmap and pass it to
 * decode. decode returns null for a missing bitmap or when zxing finds no code, while createBase64
 * lets WriterException reach its caller.
 */
package com.quaralia.core.util.media;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Base64;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.ReaderException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;

import java.io.ByteArrayOutputStream;
import java.util.EnumMap;
import java.util.Map;

/**
 * Makes and reads QR codes (and the other zxing formats).
 */
public final class QRCodeUtil {

    private QRCodeUtil() {
    }

    /**
     * The code as a JPEG image in Base64.
     */
    public static String createBase64(String content, BarcodeFormat format, int width, int height) throws WriterException {
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        // MARGIN 1 keeps a quiet zone one module wide around the code.
        hints.put(EncodeHintType.MARGIN, 1);
        BitMatrix matrix = new MultiFormatWriter().encode(content, format, width, height, hints);
        // The image size is read back from the matrix rather than taken from width and height,
        // since the writer sets the final matrix size.
        int w = matrix.getWidth();
        int h = matrix.getHeight();
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // Each set module becomes a black pixel and every other one white, row by row in
                // the layout Bitmap.createBitmap expects.
                pixels[y * w + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        // NO_WRAP keeps the Base64 output on one line with no line breaks.
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    /**
     * The text of the code in an image file; null when none is found.
     */
    public static String decodeFile(String path) {
        return decode(BitmapFactory.decodeFile(path));
    }

    /**
     * The text of the code in a Base64 image (a "data:" prefix is allowed); null when none is found.
     */
    public static String decodeBase64(String base64) {
        try {
            // Everything after the first comma is decoded, so "data:image/png;base64,AB.." loses
            // its prefix; with no comma, indexOf gives −1 and the whole string is used. Bad Base64
            // throws IllegalArgumentException, which is caught below.
            byte[] bytes = Base64.decode(base64.substring(base64.indexOf(',') + 1), Base64.DEFAULT);
            return decode(BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private static String decode(Bitmap bitmap) {
        // BitmapFactory gives null for a missing file or for bytes that are not an image, and that
        // ends here as null.
        if (bitmap == null) {
            return null;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        // TRY_HARDER trades speed for a more thorough search of the image.
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        try {
            BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)));
            return new MultiFormatReader().decode(image, hints).getText();
        } catch (ReaderException e) {
            return null;
        }
    }
}
