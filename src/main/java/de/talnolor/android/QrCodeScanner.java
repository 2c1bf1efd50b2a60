package de.talnolor.android;

/**
 * Holds the intent action and extra keys used to open the QR code scanner and read its result. It
 * has no state of its own.
 */
public final class QrCodeScanner {

    /**
     * Intent extra holding the text encoded in the qr code. Key's value is "de.talnolor.extras.QR_CODE"
     */
    public static final String EXTRA_RESULT = "de.talnolor.extras.QR_CODE";

    /**
     * Intent extra for specifying a user defined hint text. Key's value is "de.talnolor.extras.HINT_TEXT"
     */
    public static final String EXTRA_HINT_TEXT = "de.talnolor.extras.HINT_TEXT";

    /**
     * Intent extra for specifying a user defined error message.
     * Key's value is "de.talnolor.extras.ERROR_MESSAGE"
     */
    public static final String EXTRA_ERROR_MESSAGE = "de.talnolor.extras.ERROR_MESSAGE";

    /**
     * Intent extra for specifying a scanner mode, see {@link Mode}. Key's value is
     * "de.talnolor.extras.QR_SCANNER_MODE".
     */
    public static final String EXTRA_MODE = "de.talnolor.extras.QR_SCANNER_MODE";

    /**
     * Intent extra for specifying a pattern. Key's value is "de.talnolor.extras.PATTERN"
     */
    public static final String EXTRA_PATTERN = "de.talnolor.extras.PATTERN";

    /**
     * The action which opens the QR code scanner is "de.talnolor.actions.QRCODE".
     */
    public static final String ACTION_OPEN_SCANNER = "de.talnolor.actions.QRCODE";

    /**
     * Single shared instance. The private constructor prevents any other.
     */
    public static final QrCodeScanner INSTANCE = new QrCodeScanner();

    /**
     * Values passed under EXTRA_MODE.
     */
    public enum Mode {
        SIMPLE,
        X_MODE
    }

    private QrCodeScanner() {
    }
}
