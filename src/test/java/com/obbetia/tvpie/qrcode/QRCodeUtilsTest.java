package com.obbetia.tvpie.qrcode;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The binding QR code job's image part: the ticket becomes bindQrCode.png, logo and all. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class QRCodeUtilsTest {

    @Test
    public void savedBindingImageReadsBackAsTheTicket() throws Exception {
        QRCodeUtils utils = new QRCodeUtils(RuntimeEnvironment.getApplication());
        String ticket = "http://we.qq.com/d/AQBw1234567890ticket";
        String path = utils.saveBitmap(utils.create2DCode(ticket));

        File f = new File(path);
        assertEquals("bindQrCode.png", f.getName());
        // read with the JDK's own PNG reader, not Android's, so the file itself is checked
        BufferedImage img = ImageIO.read(f);
        int w = img.getWidth(), h = img.getHeight();
        int[] px = img.getRGB(0, 0, w, h, null, 0, w);
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(w, h, px)))).getText();
        assertEquals(ticket, text);
    }
}
