/*
 * Builds a square QR bitmap whose side comes from a dimension resource, then combines it through
 * ImageUtil.overlapBitmaps with a logo from a raw resource shrunk to one fifth of that size.
 * create2DCode drives this by calling ImageUtil.createQRCodeBitmap and getTargetLogo. saveBitmap
 * is separate: it writes any bitmap as PNG to a path from SystemUtils.getDownLoadPath and returns
 * the absolute path, or null on failure.
 */
package com.obbetia.tvpie.qrcode;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.google.zxing.WriterException;
import com.obbetia.tvpie.R;
import com.obbetia.tvpie.util.ImageUtil;
import com.obbetia.tvpie.util.SystemUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class QRCodeUtils {
	
	private static final String TAG = "QRCodeUtils";
	private Context mContext;
	
	public QRCodeUtils(Context context) {
		mContext = context;
	}
	
	public Bitmap create2DCode(String qrContent) throws WriterException{
        int originWidth = mContext.getResources().getDimensionPixelSize(R.dimen.two_dimonsion_code_border_size);
        // Height is set equal to width, so the code is always square.
        int originHeight = originWidth;
        Bitmap qrBitmap = ImageUtil.createQRCodeBitmap(qrContent,
                originWidth, originHeight);
        // Logo bounds use integer division of the QR size, so a 300 px code gives a 60 by 60 px
        // logo.
        Bitmap targetLogo = getTargetLogo(originWidth, originHeight);
        Log.i(TAG,"MainActivity::create2DCode->targetLogo.width=" + targetLogo.getWidth() +
                    ", targetHeight.height=" + targetLogo.getHeight());
        return ImageUtil.overlapBitmaps(qrBitmap, targetLogo);
	}
	
	public Bitmap getTargetLogo(int originWidth, int originHeight) {
        // The stream is closed right after decoding. A close failure is only printed, and the
        // decoded bitmap is still scaled and returned.
        InputStream instream = mContext.getResources().openRawResource(R.raw.qr_logo);
        Bitmap logoBitmap = BitmapFactory.decodeStream(instream);
        try {
            instream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        //因为Logo过大，影响二维码识别。这里将Logo进行缩小，取二维码的1/5
        return ImageUtil.compressBySize(logoBitmap, originWidth / 5,
                originHeight / 5);
	}
	
	public String saveBitmap(Bitmap bm){
        Log.e(TAG, "===>\u4fdd\u5b58\u56fe\u7247");
        String qrCodePath = SystemUtils.getDownLoadPath(mContext,SystemUtils.QR_CODE_IMAGE_NAME);

          Log.d(TAG,"qrCode path is===>"+qrCodePath);
          File f = new File(qrCodePath);
          // Any earlier file is removed first, so a failed write does not leave an old image
          // behind at this path.
          if (f.exists()) {
              f.delete();
          }
          boolean saved = false;
          try {
              FileOutputStream out = new FileOutputStream(f);
              // PNG is lossless, so the quality value 90 is ignored. saved takes the boolean
              // result of compress itself.
              saved = bm.compress(Bitmap.CompressFormat.PNG, 90, out);
              out.flush();
              out.close();
              Log.i(TAG, "\u5df2\u7ecf\u4fdd\u5b58");
          } catch (FileNotFoundException e) {
              e.printStackTrace();
          } catch (IOException e) {
              saved = false;
              e.printStackTrace();
          }
          // On any failure the partial file is deleted, and null tells the caller nothing was
          // saved.
          if (!saved) {
              f.delete();
              return null;
          }
        return f.getAbsolutePath();
      }

}
