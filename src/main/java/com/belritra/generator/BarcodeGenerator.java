/*
 * Turns a string into a bitmap of a barcode. The constructor maps a symbology to a ZXing format
 * through two index-matched tables. generate asks ZXing for a matrix, adds a quiet zone around
 * Data Matrix codes and scales each cell to a 4x4 pixel block. Linear codes, whose matrix is one
 * row high, are stretched to BAR_HEIGHT modules. One generator can encode any number of strings.
 */
package com.belritra.generator;

import android.graphics.Bitmap;

import com.belritra.recognition.Barcode;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

/**
 * Draws the code of one symbology for given data. ZXing's writers lay out the modules.
 */
public class BarcodeGenerator {
    /** Pixels per module. */
    private static final int MODULE_SIZE = 4;
    /** Height of a linear code, in modules. */
    private static final int BAR_HEIGHT = 60;

    /**
     * SYMBOLOGIES[i] is generated as FORMATS[i], so both arrays must keep the same length and
     * order; otherwise the constructor picks the wrong format or indexes past FORMATS.
     */
    private static final int[] SYMBOLOGIES = {
            Barcode.SYMBOLOGY_EAN13, Barcode.SYMBOLOGY_EAN8, Barcode.SYMBOLOGY_UPCA,
            Barcode.SYMBOLOGY_UPCE, Barcode.SYMBOLOGY_CODE128, Barcode.SYMBOLOGY_CODE39,
            Barcode.SYMBOLOGY_CODE93, Barcode.SYMBOLOGY_INTERLEAVED_2_OF_5, Barcode.SYMBOLOGY_CODABAR,
            Barcode.SYMBOLOGY_QR, Barcode.SYMBOLOGY_DATA_MATRIX, Barcode.SYMBOLOGY_PDF417,
            Barcode.SYMBOLOGY_AZTEC};
    private static final BarcodeFormat[] FORMATS = {
            BarcodeFormat.EAN_13, BarcodeFormat.EAN_8, BarcodeFormat.UPC_A,
            BarcodeFormat.UPC_E, BarcodeFormat.CODE_128, BarcodeFormat.CODE_39,
            BarcodeFormat.CODE_93, BarcodeFormat.ITF, BarcodeFormat.CODABAR,
            BarcodeFormat.QR_CODE, BarcodeFormat.DATA_MATRIX, BarcodeFormat.PDF_417,
            BarcodeFormat.AZTEC};

    private final BarcodeFormat mFormat;

    /**
     * @param symbology one of the Barcode.SYMBOLOGY_ values
     * @throws IllegalArgumentException if codes of that symbology cannot be generated
     */
    public BarcodeGenerator(int symbology) {
        for (int i = 0; i < SYMBOLOGIES.length; ++i) {
            if (SYMBOLOGIES[i] == symbology) {
                mFormat = FORMATS[i];
                return;
            }
        }
        throw new IllegalArgumentException("Cannot generate " + Barcode.symbologyToString(symbology) + " codes");
    }

    /**
     * Black modules on white, with the symbology's quiet zone.
     *
     * @throws IllegalArgumentException if the data cannot be encoded in the symbology
     */
    public Bitmap generate(String data) {
        BitMatrix matrix;
        try {
            // Width and height 0 give the writer no target size; the code below treats each cell
            // of the result as one module and does the scaling itself.
            matrix = new MultiFormatWriter().encode(data, mFormat, 0, 0);
        } catch (WriterException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
        if (mFormat == BarcodeFormat.DATA_MATRIX) {
            // ZXing's DataMatrix writer draws no quiet zone; it gets the 4 modules a QR code gets.
            BitMatrix framed = new BitMatrix(matrix.getWidth() + 8, matrix.getHeight() + 8);
            for (int y = 0; y < matrix.getHeight(); ++y) {
                for (int x = 0; x < matrix.getWidth(); ++x) {
                    if (matrix.get(x, y)) {
                        framed.set(x + 4, y + 4);
                    }
                }
            }
            matrix = framed;
        }
        // A one-row matrix is a linear code and repeats as BAR_HEIGHT identical rows: a matrix 100
        // cells wide and 1 high gives a 400x240 bitmap.
        int rows = matrix.getHeight() == 1 ? BAR_HEIGHT : matrix.getHeight();
        int width = matrix.getWidth() * MODULE_SIZE;
        int height = rows * MODULE_SIZE;
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; ++y) {
            // For a linear code every pixel row reads matrix row 0; otherwise pixel row y shows
            // module row y / 4, so pixel rows 0..3 show module row 0.
            int row = matrix.getHeight() == 1 ? 0 : y / MODULE_SIZE;
            for (int x = 0; x < width; ++x) {
                // A set cell becomes opaque black and an unset cell opaque white, in ARGB.
                pixels[y * width + x] = matrix.get(x / MODULE_SIZE, row) ? 0xff000000 : 0xffffffff;
            }
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }
}
