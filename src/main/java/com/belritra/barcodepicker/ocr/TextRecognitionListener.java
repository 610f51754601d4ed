/*
 * A callback whose int result tells the picker what to do next.
 */
package com.belritra.barcodepicker.ocr;

/**
 * Is told about recognized text. The result asks the picker to go on (0), pause (1) or stop (2).
 */
public interface TextRecognitionListener {
    int didRecognizeText(RecognizedText text);
}
