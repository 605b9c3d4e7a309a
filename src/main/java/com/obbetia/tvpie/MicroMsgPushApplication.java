/*
 * Sets up the app process and starts its background work. At startup it configures the image
 * loader, whose preprocessor shrinks each bitmap in two stages, and the crash handler. When the
 * network is available it starts worker threads: one resolves a user ID, then starts the push
 * service and fetches a QR code if needed; one checks for an app upgrade; one checks for a new
 * splash image. Workers report back by posting message codes to mHandler, which shows the upgrade
 * dialog, renders the QR code or starts the service. The upgrade path runs CheckUpgradeThread,
 * then the download, then downLoadCompleted, then a signature-checked install prompt.
 */
package com.obbetia.tvpie;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;

import com.google.zxing.WriterException;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;
import com.obbetia.plugin.parser.jni.HttpDownloadUtil;
import com.obbetia.tvpie.player.CallPlayer;
import com.obbetia.tvpie.qrcode.AccessQRCodeInfo;
import com.obbetia.tvpie.qrcode.QRCodeUtils;
import com.obbetia.tvpie.util.ContextAssistant;
import com.obbetia.tvpie.util.HttpUtil;
import com.obbetia.tvpie.util.SystemUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;

public class MicroMsgPushApplication extends Application implements Thread.UncaughtExceptionHandler, AccessQRCodeInfo.NotifyQRCodeUrlListener, HttpDownloadUtil.DownLoadCompletedListener {
    private static final String TAG = MicroMsgPushApplication.class.getSimpleName();
    /**
     * Static so getCallPlayer works without an Application reference; it stays null until onCreate
     * assigns it.
     */
    private static CallPlayer mCallPlayer;
    private HttpDownloadUtil mHttpDownloadUtil;
    /**
     * Written by CheckUpgradeThread before the APK download starts and read later by
     * showUpgradeConfirmDialog to fill the upgrade message, together with mUpgradeTargetVersion.
     */
    private String mLocalVersion;
    private String mUpgradeTargetVersion;

    /**
     * Message codes dispatched by mHandler; worker threads post these rather than touching the UI
     * or starting services themselves.
     */
    private static final int UPGRADE = 1;
    private static final int GENERATE_QR_CODE = 2;
    private static final int START_PUSH_SERVICE = 3;
    private static final String APK_NAME = "WeiXinMsgPush.apk";
    private static final String SPLASH_IMAGE_NAME = "splash.png";
    private static final String APK_DOWNLOAD_URL = "http://update.example/nj_apk/WeiXinMsgPush.apk";
    private static final String VERSION_URL = "http://update.example/nj_apk/version.properties";
    private static final String IMAGE_DOWNLOAD_URL = "http://update.example/nj_apk/splash.png";
    private static final String IMAGE_VERSION_URL = "http://update.example/nj_apk/image_version.properties";
    private static final String GET_USER_ID_URL = "http://userapi.example/Framework/tvos/index.php?_r=base/user/userAction/getAdminUserId&mac=%s&_s=&ws=&_new=&";

    /**
     * A no-argument Handler binds to the looper of the thread that creates it, and the Application
     * is built on the main thread, so dialogs and service starts below run there.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            int msgWhat = msg.what;
            if (msgWhat == UPGRADE) {
                showUpgradeConfirmDialog(true);
            } else if (msgWhat == GENERATE_QR_CODE) {
                String downloadQRCodeUrl = (String) msg.obj;
                generateQRCode(downloadQRCodeUrl);
            } else if (msgWhat == START_PUSH_SERVICE) {
                startPushService();
            }
        }
    };

    public static CallPlayer getCallPlayer() {
        return mCallPlayer;
    }

    /**
     * Stores the ID as a string under "uid" in "app_info", where handleUserIDAndPushService reads
     * it back and treats "000000" as no ID. apply() exists only above API 8, so older releases
     * fall back to the synchronous commit().
     */
    public static void saveUserID(Context context, long userId) {
        SharedPreferences pushInfo = context.getSharedPreferences("app_info", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pushInfo.edit();
        editor.putString("uid", String.valueOf(userId));
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
            editor.apply();
        } else {
            editor.commit();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(TAG, "application created");
        // Every image shows the loading drawable while pending, for an empty URI or on failure,
        // and waits 500 ms before loading; the preprocessor runs compressImage on each decoded
        // bitmap before it is cached.
        DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.loading)
                .showImageForEmptyUri(R.drawable.loading).showImageOnFail(R.drawable.loading).resetViewBeforeLoading(true)
                .delayBeforeLoading(500).cacheInMemory(true).cacheOnDisk(true)
                .preProcessor(new BitmapProcessor() {
                    public Bitmap process(Bitmap bmp) {
                        return compressImage(bmp);
                    }
                }).build();

        // Memory cache is a 2 MB LRU and disk cache is 10 MB capped at 30 files;
        // denyCacheImageMultipleSizesInMemory keeps one size per image in memory.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                .diskCacheExtraOptions(480, 640, null).defaultDisplayImageOptions(options).denyCacheImageMultipleSizesInMemory()
                .memoryCache(new LruMemoryCache(2 * 1024 * 1024)).memoryCacheSize(2 * 1024 * 1024).diskCacheSize(10 * 1024 * 1024)
                .diskCacheFileCount(30).writeDebugLogs().build();
        ImageLoader.getInstance().init(config);

        mCallPlayer = CallPlayer.getInstance(getApplicationContext());
        CrashHandler exceptionHandler = CrashHandler.getInstance();
        exceptionHandler.init(getApplicationContext());
        exceptionHandler.reportException();

        // Without network access at launch none of the background work starts, including the push
        // service, and nothing here retries later.
        if (ContextAssistant.accessNetworkState(this)) {
            initRelatedService();
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    /**
     * First re-encodes as JPEG, dropping to quality 50 if the full-quality result is over 1 MB,
     * then samples down toward 130x180 and hands the result to compressImageByQuality.
     */
    private Bitmap compressImage(Bitmap image) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);// 质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中
        if ((baos.toByteArray().length / 1024) > 1024) {// 判断压缩后图片是否大于1M,大于则继续压缩
            baos.reset();// 重置baos即清空baos
            image.compress(Bitmap.CompressFormat.JPEG, 50, baos);// 这里压缩50%，把压缩后的数据存放到baos中
        }
        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        newOpts.inJustDecodeBounds = true;// 只读取图片尺寸
        // With inJustDecodeBounds set, this decode fills only outWidth and outHeight and allocates
        // no pixels.
        BitmapFactory.decodeStream(new ByteArrayInputStream(baos.toByteArray()), null, newOpts);
        newOpts.inJustDecodeBounds = false;
        int w = newOpts.outWidth;
        int h = newOpts.outHeight;
        float hh = 180f;// 目标高度
        float ww = 130f;// 目标宽度
        int be = 1;
        // Landscape scales by width, portrait by height, and square images are never sampled. A
        // 1300x900 image gives 1300/130 = 10; a 600x900 image gives 900/180 = 5.
        if (w > h && w > ww) {
            be = (int) (newOpts.outWidth / ww);
        } else if (w < h && h > hh) {
            be = (int) (newOpts.outHeight / hh);
        }
        // The integer cast can only give 0 if a branch divides a smaller size, so this keeps the
        // sample size at least 1.
        if (be <= 0) {
            be = 1;
        }
        // The decoder treats inSampleSize as a power of two, rounding down, so 10 decodes at 1/8
        // and 5 at 1/4 of each side.
        newOpts.inSampleSize = be;// 设置采样率
        Bitmap bitmap = BitmapFactory.decodeStream(new ByteArrayInputStream(baos.toByteArray()), null, newOpts);// 压缩好比例大小后再进行质量压缩
        return compressImageByQuality(bitmap);
    }

    /**
     * Re-encodes at falling JPEG quality until the output is at most 100 KB, then decodes that
     * output into a new bitmap.
     */
    private Bitmap compressImageByQuality(Bitmap image) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        int options = 100;
        // The integer division means the loop continues while the output is 101 KB (103424 bytes)
        // or more. Its first pass encodes at 100 again and each later pass is 10 lower: 90, 80 and
        // so on.
        while (baos.toByteArray().length / 1024 > 100) {
            baos.reset();
            image.compress(Bitmap.CompressFormat.JPEG, options, baos);
            options -= 10;
        }
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
        return BitmapFactory.decodeStream(isBm, null, null);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        Log.d(TAG, "===>uncaughtException");
        // Ends the process with status 1 without chaining to any other handler.
        System.exit(1);
    }

    @Override
    public void notifyQRCodeUrl(String url) {
        // Hands the URL to mHandler so QR generation runs on the handler's thread instead of the
        // caller's.
        Message msg = Message.obtain(mHandler);
        msg.what = GENERATE_QR_CODE;
        msg.obj = url;
        mHandler.sendMessage(msg);
    }

    private void generateQRCode(String url) {
        try {
            // The bitmap is built on the handler thread and only the file write goes to a new
            // thread; an encoding failure is printed and nothing is saved.
            final QRCodeUtils sQRCodeUtils = new QRCodeUtils(this);
            final Bitmap sQRCodeBitmap = sQRCodeUtils.create2DCode(url);
            new Thread(new Runnable() {
                public void run() {
                    sQRCodeUtils.saveBitmap(sQRCodeBitmap);
                }
            }).start();
        } catch (WriterException e) {
            e.printStackTrace();
        }
    }

    private void accessQRCode() {
        AccessQRCodeInfo mAccessQRCodeInfo = new AccessQRCodeInfo(this, this);
        mAccessQRCodeInfo.accessQRCodeUrl();
    }

    private void handleUserIDAndPushService(final Context context, final String mac) {
        // The preference is read on the calling thread; the network call and all later steps run
        // on the new thread.
        final String userIdString = context.getSharedPreferences("app_info", Context.MODE_PRIVATE).getString("uid", "000000");
        new Thread() {
            long userID = 0;

            public void run() {
                super.run();
                if (!("000000".equals(userIdString))) {
                    // The stored value is written only by saveUserID from a long, so it parses
                    // back.
                    userID = Long.parseLong(userIdString);
                } else {
                    String url = String.format(GET_USER_ID_URL, mac);
                    String response = HttpUtil.sendGetRequest(url);
                    Log.d(TAG, "The parameters response value is ===>" + response);
                    if (response != null) {
                        // The reply is expected to be a number wrapped in one character on each
                        // side, e.g. "[12345]" gives 12345. On a null or other reply the ID stays
                        // 0 and nothing is stored.
                        try {
                            String temp = response.substring(1, response.length() - 1);
                            userID = Long.parseLong(temp);
                            saveUserID(context, userID);
                        } catch (IndexOutOfBoundsException | NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Posted whatever happened above, so the push service starts even when the ID
                // stayed 0.
                mHandler.sendEmptyMessage(START_PUSH_SERVICE);
                Resources res = context.getResources();
                // The QR code is fetched when no saved image exists, or every time if the
                // force_update_qr_code resource is true; the result arrives through
                // notifyQRCodeUrl.
                if (!isQRCodeImageExists() || res.getBoolean(R.bool.force_update_qr_code)) {
                    accessQRCode();
                }
            }
        }.start();
    }

    public void initRelatedService() {
        String mac = SystemUtils.getDeviceMacAddress();
        handleUserIDAndPushService(this, mac);
        // Must be assigned before the two threads below start, since both call downloadFile on it.
        if (mHttpDownloadUtil == null) {
            mHttpDownloadUtil = HttpDownloadUtil.getInstance(this);
        }
        CheckUpgradeThread checkUpdateThread = new CheckUpgradeThread();
        checkUpdateThread.start();
        UpdateSplashImageThread imageThread = new UpdateSplashImageThread();
        imageThread.start();
    }

    private void startPushService() {
        Intent intent = new Intent();
        intent.setClass(MicroMsgPushApplication.this, MicroMsgPushService.class);
        startService(intent);
    }

    public boolean isQRCodeImageExists() {
        // Checks for the QR image that generateQRCode saves, under SystemUtils.QR_CODE_IMAGE_NAME.
        return SystemUtils.isQRCodeImageExists(getApplicationContext(), SystemUtils.QR_CODE_IMAGE_NAME);
    }

    public String getQRCodeFilePath() {
        return SystemUtils.getDownLoadPath(this, SystemUtils.QR_CODE_IMAGE_NAME);
    }

    public void downLoadCompleted() {
        // Download callback; it only posts UPGRADE, so the dialog is built on mHandler's thread.
        mHandler.sendEmptyMessage(UPGRADE);
    }

    /**
     * Show the up-grade confirm dialog to the user.
     *
     * @param confirmUpgrade True represents confirm UI.
     */
    private void showUpgradeConfirmDialog(boolean confirmUpgrade) {
        // Nothing is shown unless the downloaded APK is signed like the installed app.
        if (confirmUpgrade) {
            if (!hasMatchingSignature(SystemUtils.getDownLoadPath(getApplicationContext(), APK_NAME))) {
                Log.w(TAG, "downloaded package signature does not match installed package");
                return;
            }
            String upgradeMsg = getString(R.string.upgrade_msg, mLocalVersion, mUpgradeTargetVersion);
            // Built on the application context, which has no window of its own; the
            // TYPE_SYSTEM_ALERT window type set below lets it appear with no activity in front.
            AlertDialog upgradeConfirmDialog = new AlertDialog.Builder(
                    getApplicationContext()).setTitle(R.string.upgrade_title)
                    .setMessage(upgradeMsg).setNegativeButton(
                            R.string.transient_not_upgrade,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    dialog.cancel();
                                }
                            }).setPositiveButton(R.string.upgrade,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    Intent intent = new Intent();
                                    // startActivity from a non-activity context needs
                                    // FLAG_ACTIVITY_NEW_TASK.
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    intent.setAction(Intent.ACTION_VIEW);
                                    String path = SystemUtils.getDownLoadPath(getApplicationContext(),
                                            APK_NAME);
                                    // Checked again at click time because the file at that path
                                    // can change between the dialog appearing and the click.
                                    if (!hasMatchingSignature(path)) {
                                        Log.w(TAG, "downloaded package signature does not match installed package");
                                        return;
                                    }
                                    intent.setDataAndType(Uri.fromFile(new File(path)),
                                            "application/vnd.android.package-archive");
                                    startActivity(intent);
                                }
                            }).create();
            upgradeConfirmDialog.getWindow().setType(
                    WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            upgradeConfirmDialog.show();
        }
    }

    /**
     * Returns false if the archive cannot be parsed, has no signatures, or declares another
     * package name, or if the installed app reports no signatures. Otherwise both signature arrays
     * must match element by element in the same order.
     */
    private boolean hasMatchingSignature(String apkPath) {
        try {
            PackageManager pm = getPackageManager();
            PackageInfo archiveInfo = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
            PackageInfo installedInfo = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            if (archiveInfo == null || archiveInfo.signatures == null || archiveInfo.signatures.length == 0
                    || installedInfo.signatures == null || !getPackageName().equals(archiveInfo.packageName)) {
                return false;
            }
            return Arrays.equals(archiveInfo.signatures, installedInfo.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Compares the server's version string with the installed versionName; any difference, not
     * only a higher server version, starts the APK download. An empty local version skips the
     * check.
     */
    class CheckUpgradeThread extends Thread {

        @Override
        public void run() {
            String downloadPath = SystemUtils.getDownLoadPath(getApplicationContext(), APK_NAME);
            String versionOnline = HttpUtil.getVersion(VERSION_URL);
            String appVersion = getAppVersionName(getApplicationContext());
            Log.i(TAG, String.format("version on server:%s, local version:%s",
                    versionOnline, appVersion));
            if (!TextUtils.isEmpty(appVersion)) {
                boolean needUpgrade = !appVersion.equals(versionOnline);
                Log.i(TAG, String.format("if update: %b", needUpgrade));
                if (needUpgrade) {
                    try {
                        // Set before the download so the dialog can read them once
                        // downLoadCompleted fires.
                        mUpgradeTargetVersion = versionOnline;
                        mLocalVersion = appVersion;
                        mHttpDownloadUtil.downloadFile(APK_DOWNLOAD_URL, downloadPath, true);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        /**
         * Looks up the fixed package name rather than getPackageName(); a lookup failure or a
         * missing versionName yields "".
         */
        private String getAppVersionName(Context context) {
            String versionName = "";
            try {
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
                        "com.obbetia.tvpie", 0);
                versionName = packageInfo.versionName;
                if (TextUtils.isEmpty(versionName)) {
                    versionName = "";
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return versionName;
        }
    }

    /**
     * Re-downloads the splash image when the server's version string differs from the one stored
     * under "splash_version", which has a built-in default before the first update.
     */
    class UpdateSplashImageThread extends Thread {

        @Override
        public void run() {
            String downImagePath = SystemUtils.getDownLoadPath(getApplicationContext(), SPLASH_IMAGE_NAME);
            String versionSplashOnline = HttpUtil.getVersion(IMAGE_VERSION_URL);
            Log.d(TAG, "versionSplashOnline is===>" + versionSplashOnline);
            SharedPreferences versionInfo = getSharedPreferences("version_info", Context.MODE_PRIVATE);
            String localSplashVersion = versionInfo.getString("splash_version", "2014-09-29");
            Log.d(TAG, "localSplashVersion is===>" + localSplashVersion);
            if (!localSplashVersion.equals(versionSplashOnline)) {
                try {
                    SharedPreferences.Editor editor = versionInfo.edit();
                    // The new version is saved before the download begins, so if the download
                    // fails it is not retried until the server's version changes again.
                    editor.putString("splash_version", versionSplashOnline);
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
                        editor.apply();
                    } else {
                        editor.commit();
                    }
                    mHttpDownloadUtil.downloadFile(IMAGE_DOWNLOAD_URL, downImagePath, false);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            super.run();
        }

    }


}
