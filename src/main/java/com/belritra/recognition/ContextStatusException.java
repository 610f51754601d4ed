/*
 * Carries the status code as well as the message, so callers can branch on the code instead of the
 * text.
 */
package com.belritra.recognition;

/**
 * A recognition context reported a status other than success for a frame.
 */
public class ContextStatusException extends Exception {
    private final int mErrorCode;

    public ContextStatusException(int errorCode, String message) {
        super(message);
        mErrorCode = errorCode;
    }

    /** One of the RecognitionContext.STATUS_ values. */
    public int getErrorCode() {
        return mErrorCode;
    }
}
