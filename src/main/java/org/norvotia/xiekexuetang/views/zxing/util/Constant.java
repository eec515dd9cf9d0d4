/*
 * Shared request codes for QR scanning and camera permission, plus the intent extra key holding
 * the scan result.
 */
package org.norvotia.xiekexuetang.views.zxing.util;

public class Constant {
    public static final int REQ_QR_CODE = 11002;
    public static final int REQ_PERM_CAMERA = 11003;
    public static final String INTENT_EXTRA_KEY_QR_SCAN = "qr_scan_result";
}
