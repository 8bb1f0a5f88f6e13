/*
 * Robolectric tests of the application page's file input on the main screen. setUp calls the web
 * view's chrome client onShowFileChooser with a callback that stores the uris in chosen, and
 * expects it to start the system picker for images. Each test then returns a picker result to
 * MainActivity and idles the main looper so the fragment can answer the callback. One test checks
 * that a picked 4000 by 3000 JPEG comes back as one FileProvider uri to a copy 2000 pixels wide in
 * the cache. The other checks that a cancelled pick leaves nothing chosen and clears the
 * fragment's pending callback.
 */
package com.cydalio.erp.cucc.erp.fragment;

import static com.cydalio.erp.cucc.erp.fragment.WebPagesTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;

import com.cydalio.erp.cucc.erp.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

import javax.imageio.ImageIO;

/** A page's file input: the system picker's picture, compressed, handed back as a FileProvider uri. */
@RunWith(RobolectricTestRunner.class)
public class FileChooserTest {
    private MainActivity main;
    private ApplicationFragment page;
    /**
     * Holds what the page's file callback received; it stays null if the callback never ran or ran
     * with null.
     */
    private final AtomicReference<Uri[]> chosen = new AtomicReference<>();

    @Before
    public void setUp() {
        main = openMain("zhangsan", "zs123456");
        page = main.applicationFragment;
        // Returning true means the app takes the request and will answer the callback later, as
        // WebChromeClient requires.
        assertTrue(web(page).getWebChromeClient().onShowFileChooser(sys(page), chosen::set, null));
        // Runs the posted work that starts the picker before a test reads it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Takes the next activity started for a result and checks that it is a GET_CONTENT request for
     * any image type.
     */
    private ShadowActivity.IntentForResult picker() {
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, started.intent.getAction());
        assertEquals("image/*", started.intent.getType());
        return started;
    }

    @Test
    public void pickedPictureIsCompressedAndHandedToThePage() throws Exception {
        // An all-black 4000 by 3000 picture written as JPEG bytes, large enough that it has to be
        // scaled down.
        BufferedImage image = new BufferedImage(4000, 3000, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", jpeg);
        Uri picked = Uri.parse("content://com.android.externalstorage.documents/document/primary%3ADCIM%2Fphoto.jpg");
        // Makes the document uri readable through main's content resolver, as a picked file would
        // be.
        shadowOf(main.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(jpeg.toByteArray()));

        shadowOf(main).receiveResult(picker().intent, Activity.RESULT_OK, new Intent().setData(picked));
        shadowOf(Looper.getMainLooper()).idle();

        Uri[] uris = chosen.get();
        assertEquals(1, uris.length);
        // The page gets the fixed file cucc_compressed.jpg under the FileProvider's cache path,
        // not the picked uri.
        assertEquals("content://com.cydalio.erp.cucc.erp.fileProvider/cache/cucc_compressed.jpg", uris[0].toString());
        File compressed = new File(main.getCacheDir(), "cucc_compressed.jpg");
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Decodes only the bounds, so the size can be read without loading the pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(compressed.getPath(), options);
        // A width of 4000 down to 2000 shows the copy was scaled, not just copied.
        assertEquals(2000, options.outWidth);
    }

    @Test
    public void cancelledPickerCancelsThePageRequest() {
        // A cancelled pick returns no data intent.
        shadowOf(main).receiveResult(picker().intent, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(chosen.get());
        // After the cancel, chosen stays null and the fragment holds no pending callback.
        assertNull(page.filePathCallback);
    }
}
