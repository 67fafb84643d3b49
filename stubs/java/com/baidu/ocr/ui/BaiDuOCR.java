/*
 * Stand-in for the Baidu OCR screens (com.baidu.ocr.ui.BaiDuOCR). The OCR service can't be had
 * here: each start call opens nothing and returns, so no recognition result ever comes back.
 */
package com.baidu.ocr.ui;

import android.app.Activity;

public final class BaiDuOCR {
    private BaiDuOCR() {
    }

    public static void startIDCardOnRec(Activity activity) {
    }

    public static void startIDCardBackRec(Activity activity) {
    }

    public static void startBankCardRec(Activity activity) {
    }

    public static void startBuissnessCardRec(Activity activity) {
    }
}
