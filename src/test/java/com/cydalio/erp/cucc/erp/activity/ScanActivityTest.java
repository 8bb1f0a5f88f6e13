/*
 * Feeds generated QR images straight to the scan screen's capture helper, with no camera involved,
 * and checks what the screen does with the decoded text. In single mode a decode returns the text
 * to the caller and finishes the screen. In continuous mode the screen stays open and only the
 * back button closes it, as cancelled. open() builds the screen from an intent carrying the title
 * and the continuous flag.
 */
package com.cydalio.erp.cucc.erp.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.TextView;

import com.cydalio.erp.cucc.erp.R;
import com.cydalio.erp.cucc.erp.TestApp;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ScanActivityTest {

    /**
     * Encodes the text as a 240 by 240 QR matrix using UTF-8, so non-ASCII content such as the
     * plate survives. Each module is then painted black or white, pixel by pixel, into an ARGB
     * bitmap the decoder can read.
     */
    private static Bitmap qrCode(String text) throws WriterException {
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240,
                Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
        Bitmap bitmap = Bitmap.createBitmap(matrix.getWidth(), matrix.getHeight(), Bitmap.Config.ARGB_8888);
        for (int y = 0; y < matrix.getHeight(); y++) {
            for (int x = 0; x < matrix.getWidth(); x++) {
                bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        return bitmap;
    }

    private static ScanActivity open(boolean continuous) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScanActivity.class)
                .putExtra(ScanActivity.KEY_TITLE, "扫码打卡")
                .putExtra(ScanActivity.KEY_IS_CONTINUOUS, continuous);
        return Robolectric.buildActivity(ScanActivity.class, intent).setup().get();
    }

    @Test
    public void decodedQrCodeIsReturnedAsScanResult() throws WriterException {
        ScanActivity scan = open(false);
        assertEquals("扫码打卡", ((TextView) scan.findViewById(R.id.toolbarTitle)).getText().toString());
        // A blank bitmap decodes to null and must leave the screen open, so a failed decode does
        // not end a single scan.
        assertNull(scan.captureHelper.decodeBitmap(Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888)));
        assertFalse(scan.isFinishing());

        // In single mode, decodeBitmap returns the text and also finishes the screen with that
        // text in the SCAN_RESULT extra.
        assertEquals("{\"type\":21,\"code\":\"GATE-7\"}", scan.captureHelper.decodeBitmap(qrCode("{\"type\":21,\"code\":\"GATE-7\"}")));
        assertTrue(scan.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(scan).getResultCode());
        assertEquals("{\"type\":21,\"code\":\"GATE-7\"}", shadowOf(scan).getResultIntent().getStringExtra("SCAN_RESULT"));
    }

    @Test
    public void continuousScanStaysOpenAndBackCancels() throws WriterException {
        ScanActivity scan = open(true);
        // In continuous mode the text is still returned, but the screen stays open for the next
        // code.
        assertEquals("沪A12345", scan.captureHelper.decodeBitmap(qrCode("沪A12345")));
        assertFalse(scan.isFinishing());

        TestApp.click(scan.findViewById(R.id.scanBackButton));
        assertTrue(scan.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(scan).getResultCode());
    }
}
