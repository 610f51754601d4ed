package com.belritra.barcodepicker.ocr;

/**
 * Settings of the text recognition, which this version leaves disabled.
 */
public class TextRecognitionSettings {
}
