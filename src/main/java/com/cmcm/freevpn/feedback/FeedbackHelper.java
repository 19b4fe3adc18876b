/*
 * Gathers the user's feedback text, device and app state, a zipped bundle of local logs and
 * optional screenshots, and posts them all as one multipart/form-data request to a report URL
 * taken from cloud config. sendFeedback builds the form fields and stages and zips the logs in a
 * temporary folder. It then hands everything to uploadReport and deletes the staging files
 * afterwards. The work runs on an RxJava IO thread, and the FeedbackCallback result is delivered
 * on the Android main thread. Images of 1 MiB or more go through loadScaledBitmap and decodeScaled
 * before upload, and getAccountEmail supplies the contact field and part of the log bundle's name.
 */
package com.cmcm.freevpn.feedback;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import com.cmcm.freevpn.FreeVPNApplication;
import com.cmcm.freevpn.cloud.model.UserInfo;
import com.cmcm.freevpn.permission.UsageAccessHelper;
import com.cmcm.freevpn.pref.PrefHelper;
import com.cmcm.freevpn.server.RegionManager;
import com.cmcm.freevpn.util.ByteFileReader;
import com.cmcm.freevpn.util.NetworkUtil;
import com.cmcm.freevpn.util.autoconnect.AutoConnectController;
import com.taltezo.essential.util.DeviceUtils;
import com.drarivik.util.DeviceInfo;
import com.taltezo.essential.cloud.CloudConfigReader;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONObject;

/**
 * Static-only helper with no fields. The one thing calls share is the fixed-name FeedbackLogTemp
 * staging folder on disk, which every sendFeedback call wipes and rebuilds.
 */
public final class FeedbackHelper {

    /**
     * Returns at once; collection, zipping and upload run asynchronously. callback may be null, in
     * which case the result is dropped. images holds file paths, and paths whose files do not
     * exist are skipped during upload.
     */
    public static void sendFeedback(final Context context, final String questionType, final String content, final String imType, final String imAccount, final List<String> images, final FeedbackCallback callback) {
        Observable.create(new ObservableOnSubscribe<Object>() {
            @Override
            public void subscribe(ObservableEmitter<Object> emitter) {
                // uploadReport writes the form fields in this map's iteration order, so a
                // LinkedHashMap keeps the body in the order listed here. uploadReport calls
                // getBytes on every value, so a null content, questionType, imType or imAccount
                // makes the upload throw and report false.
                Map<String, String> params = new LinkedHashMap<>();
                params.put("app_id", "YOUR_APP_ID");
                params.put("chanel", "0");
                params.put("type", "feedback");
                params.put("model", Build.MODEL);
                params.put("sysversion", Build.VERSION.RELEASE);
                params.put("uuid", DeviceUtils.getPaddedAndroidId(context));
                params.put("version", "1.6.3");
                params.put("syslang", Locale.getDefault().getLanguage());
                params.put("content", content);
                // The contact is the best-ranked account email, or an empty string when no account
                // name passes the email check.
                params.put("contact", getAccountEmail(context));
                params.put("entry_from", "Example Client");
                params.put("question_type", questionType);
                params.put("auto_category", "0");

                params.put("im_type", imType);
                params.put("im_account", imAccount);

                params.put("android_id", DeviceUtils.getAndroidId(context));
                params.put("rom_name", Build.DISPLAY);
                String mcc = DeviceInfo.getMcc(context);
                // The mcc field is added only when a non-empty value is returned; otherwise the
                // form simply lacks it.
                if (!TextUtils.isEmpty(mcc)) {
                    params.put("mcc", mcc);
                }

                // Builds a free-text state dump sent as one field. It holds the saved server
                // profile (the literal text null when none is saved), the network type, the
                // usage-access and auto-connect flags, and the cloud user id when one is stored.
                // Question type and IM type follow on their own lines.
                StringBuilder snapshot = new StringBuilder();

                String savedProfileId = RegionManager.INSTANCE.getSavedProfileId();
                savedProfileId = TextUtils.isEmpty(savedProfileId) ? "null" : savedProfileId;
                snapshot.append(" Latest Server: " + savedProfileId);
                snapshot.append(" Network Status: " + NetworkUtil.getNetworkTypeName(FreeVPNApplication.getInstance().getApplicationContext()));
                snapshot.append(" Usage Permission: " + UsageAccessHelper.hasUsageAccess());
                snapshot.append(" AutoConnect Enable: " + AutoConnectController.isEnabled());

                UserInfo userInfo = PrefHelper.getInstance().getUserInfo();
                if (userInfo != null) {
                    snapshot.append(" Cloud User Id: " + userInfo.getUid());
                }
                snapshot.append("\n;question_type=" + questionType);
                snapshot.append("\n;im_type=" + imType + ";");
                params.put("datas_snapshot", snapshot.toString());

                // Log bundling runs only when a logs directory exists under the cache path.
                // Otherwise logfileValue stays null and havelog is sent as no.
                String logDirPath = getCacheDirPath() + "/logs";
                ByteFileReader logfileValue = null;
                File logTempDir = null;
                File zippedLog = null;
                if (!TextUtils.isEmpty(logDirPath)) {
                    File fLogDir = new File(logDirPath);
                    if (fLogDir.exists() && fLogDir.isDirectory()) {
                        String logFileNameSuffix;
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
                        String date = sdf.format(new Date());
                        String email = getAccountEmail(context);
                        // The staging subfolder and zip share this name: the current time, an
                        // underscore, then the contact email, so it ends in a bare underscore when
                        // no email is found.
                        logFileNameSuffix = date + "_" + email;
                        // The staging folder sits beside the logs directory, not inside it, so
                        // copying the logs cannot copy the staging folder into itself. Any
                        // leftover from an earlier run is deleted first.
                        String logZipPathName = fLogDir.getParent() + File.separator + "FeedbackLogTemp";
                        logTempDir = new File(logZipPathName);
                        if (logTempDir.exists()) {
                            deleteRecursively(logTempDir);
                        }
                        logTempDir.mkdir();
                        String srcPathName = logTempDir.getAbsolutePath() + File.separator + logFileNameSuffix;
                        // Java logs, native dumps and the system ANR trace (when readable) are
                        // merged into the one staging subfolder. copyDirectory returns false for a
                        // missing source, and that result is ignored here.
                        copyDirectory(logDirPath, srcPathName);
                        String nativeLogPath = getCacheDirPath() + "/minidump";
                        copyDirectory(nativeLogPath, srcPathName);
                        File anr = new File("/data/anr/traces.txt");
                        if (anr.exists() && anr.canRead()) {
                            copyFile(anr.getAbsolutePath(), srcPathName + File.separator + anr.getName());
                        }
                        String zipPathName = logTempDir.getAbsolutePath() + File.separator + logFileNameSuffix + ".zip";
                        zippedLog = new File(zipPathName);
                        // The empty zip file is created up front, so the exists check after
                        // zipping succeeds even when zipping throws, and a log part is still
                        // attached in that case.
                        if (!zippedLog.exists()) {
                            try {
                                zippedLog.createNewFile();
                            } catch (IOException e) {
                            }
                        }
                        // 压缩
                        // Add a compressed log file.
                        try {
                            if (!TextUtils.isEmpty(srcPathName) && !TextUtils.isEmpty(zipPathName)) {
                                ZipOutputStream zos = null;

                                try {
                                    // The base path is the staging folder, so every entry name in
                                    // the archive starts with the timestamped subfolder name.
                                    zos = new ZipOutputStream(new FileOutputStream(zipPathName));
                                    File fSrcPathName = new File(srcPathName);
                                    String basePathName = fSrcPathName.getParent() + File.separator;
                                    String sourceEntryName = fSrcPathName.getName();
                                    addToZip(basePathName, sourceEntryName, zos);

                                    zos.flush();
                                } finally {
                                    if (zos != null) {
                                        zos.close();
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The zip is sent as the file part whose form field is named log.
                        if (zippedLog.exists()) {
                            logfileValue = new ByteFileReader();
                            logfileValue.file = zippedLog;
                            logfileValue.name = "log";
                        }
                        // The unzipped copy is removed straight away; only the zip remains until
                        // the upload finishes.
                        File tempfile = new File(srcPathName);
                        if (tempfile.exists()) {
                            try {
                                deleteRecursively(tempfile);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                if (logfileValue != null) {
                    params.put("havelog", "yes");
                } else {
                    params.put("havelog", "no");
                }
                // image_num counts the paths passed in, not the image parts uploadReport actually
                // writes; missing or undecodable files are skipped there.
                if (images != null && images.size() > 0) {
                    params.put("haveimage", "yes");
                    params.put("image_num", "" + images.size());
                } else {
                    params.put("haveimage", "no");
                    params.put("image_num", "0");
                }

                // Blocking network call on the IO scheduler. It is true only for HTTP 200 with a
                // JSON body whose code is 0.
                boolean result = uploadReport(params, logfileValue, images);

                // Emitting is skipped once the subscriber has disposed, but the cleanup below
                // still runs. onComplete maps to a true callback and onError to false.
                if (!emitter.isDisposed()) {
                    if (result) {
                        emitter.onComplete();
                    } else {
                        emitter.onError(null);
                    }
                }

                // Cleanup happens after the result is emitted, so the main-thread callback may run
                // while these deletes are still in progress.
                if (null != zippedLog && zippedLog.exists()) {
                    zippedLog.delete();
                }
                if (logTempDir != null && logTempDir.exists()) {
                    deleteRecursively(logTempDir);
                }
            }

        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Object>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(Object o) {

            }

            // Any error, including a failed upload, reports false; the Throwable itself is not
            // looked at.
            @Override
            public void onError(Throwable e) {
                if (callback != null) {
                    callback.onResult(false);
                }
            }

            @Override
            public void onComplete() {
                if (callback != null) {
                    callback.onResult(true);
                }
            }
        });
    }

    /**
     * Prefers the app's external files directory and falls back to the internal cache directory.
     * It returns null only when both lookups give nothing.
     */
    public static String getCacheDirPath() {
        String dirPath = getExternalDirPath();
        if (TextUtils.isEmpty(dirPath)) {
            Context context = FreeVPNApplication.getInstance();
            if (null != context) {
                File cacheDir = context.getCacheDir();
                if (cacheDir != null) {
                    dirPath = cacheDir.getAbsolutePath();
                }
            }
        }
        return dirPath;
    }

    /**
     * Uses getExternalFilesDir(null) when it exists. Any exception from that lookup is swallowed
     * so the fallback can run. The fallback builds Android/data/<package> under the external
     * storage root, and mkdirs is then attempted on whichever path was chosen so callers can write
     * beneath it.
     */
    private static String getExternalDirPath() {
        File externalFilesDir = null;
        String path = null;
        try {
            externalFilesDir = FreeVPNApplication.getInstance().getExternalFilesDir(null);
        } catch (NullPointerException e) {

        } catch (SecurityException e) {

        } catch (ArrayIndexOutOfBoundsException e) {

        } catch (Exception e) {

        }
        if (externalFilesDir != null) {
            if (externalFilesDir.exists()) {
                path = externalFilesDir.getAbsolutePath();
            }
        }
        if (path == null) {
            File sd = Environment.getExternalStorageDirectory();
            if (sd != null) {
                File root = new File(sd, "Android/data/" + FreeVPNApplication.getInstance().getPackageName());
                path = root.getAbsolutePath();
            }
        }

        File fSdResult = null;
        try {
            fSdResult = new File(path + "/");
            fSdResult.mkdirs();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return path;
    }

    /**
     * Deletes a directory tree depth-first and stops at the first entry that cannot be removed. It
     * returns true only when the whole tree, including the directory itself, is gone. A plain file
     * or a missing path returns false and is left untouched.
     */
    private static boolean deleteRecursively(File fileOrDirectory) {
        boolean succ = false;
        if (fileOrDirectory.exists() && fileOrDirectory.isDirectory()) {
            succ = true;
            File[] files = fileOrDirectory.listFiles();
            if (files != null) {
                succ = true;
                for (int i = 0; i < files.length; i++) {
                    File file = files[i];
                    if (file.isFile()) {
                        if (!(file.exists() && file.delete())) {
                            succ = false;
                            break;
                        }
                    } else {
                        if (!deleteRecursively(file)) {
                            succ = false;
                            break;
                        }
                    }
                }
            }
            if (succ) {
                if (!fileOrDirectory.delete()) {
                    succ = false;
                }
            }
        }
        return succ;
    }

    /**
     * Streams in 4 KB chunks and overwrites any existing target. Any IOException, such as a
     * missing source, returns false, and a partly written target may then remain.
     */
    public static boolean copyFile(String filePathFrom, String filePathTo) {
        boolean result = true;
        FileInputStream is = null;
        FileOutputStream os = null;
        try {
            is = new FileInputStream(filePathFrom);
            os = new FileOutputStream(filePathTo);
            byte[] temp = new byte[4096];
            int lenOfRead = 0;
            while ((lenOfRead = is.read(temp)) != -1) {
                os.write(temp, 0, lenOfRead);
            }
        } catch (IOException e) {
            result = false;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {

                }
            }
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {

                }
            }
        }
        return result;
    }

    /**
     * 复制整个目录的内容
     *
     * @param srcDirName 待复制目录的目录名
     * @param destDirName 目标目录名
     * @return 最后处理的一项复制成功返回true，否则返回false
     */
    public static boolean copyDirectory(String srcDirName, String destDirName) {
        // 判断目标目录是否存在，不存在创建，存在什么都不做
        if (!TextUtils.isEmpty(destDirName)) {
            // mkdir creates only the last path element, so the parent of destDirName must already
            // exist. Recursive calls meet this because each parent level is created before its
            // children.
            File f = new File(destDirName);
            if (!f.exists()) {
                f.mkdir();
            }
        }
        // 如果目录是空
        if (TextUtils.isEmpty(srcDirName)) {
            return false;
        }
        File srcDir = new File(srcDirName);
        // 如果目录不存在
        if (!srcDir.exists()) {
            return false;
        }

        // flag keeps only the outcome of the last file or subfolder handled, so an empty source
        // directory returns false even though nothing failed.
        boolean flag = false;
        // 获取待复制目录里所有的文件
        File[] files = srcDir.listFiles();
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                // 如果待复制的是文件
                if (files[i].isFile()) {
                    File srcFile = files[i];
                    File destFile = new File(new File(destDirName).getAbsolutePath() + File.separator + files[i].getName());
                    flag = copyFile(srcFile.getPath(), destFile.getPath());
                } // 如果待复制的文件是目录
                else if (files[i].isDirectory()) {
                    // Subfolders recurse with slash-joined paths, mirroring the source tree
                    // beneath destDirName.
                    flag = copyDirectory(srcDirName + "/" + files[i].getName(), destDirName + "/" + files[i].getName());
                }
            }
        }
        return flag;
    }

    /**
     * Entry names are paths relative to sourceBasePathFile, which must end with a separator
     * because the two are concatenated. Files are streamed in 1 KB chunks, and each putNextEntry
     * closes the previous entry. A directory gets no entry of its own unless it is empty, in which
     * case an entry ending in a separator keeps it in the archive.
     */
    static void addToZip(String sourceBasePathFile, String sourceEntryName, ZipOutputStream zos) throws IOException {
        if (zos != null) {
            File sourceFile = new File(sourceBasePathFile + sourceEntryName);
            if (sourceFile.isFile()) {
                ZipEntry zipEntry = new ZipEntry(sourceEntryName);

                FileInputStream fileInput = new FileInputStream(sourceFile);

                zos.putNextEntry(zipEntry);

                int len;
                byte[] buffer = new byte[1024];
                while ((len = fileInput.read(buffer, 0, buffer.length)) != -1) {
                    zos.write(buffer, 0, len);
                }

                fileInput.close();
            } else {
                String fileList[] = sourceFile.list();
                if (fileList.length <= 0) {
                    ZipEntry zipEntry = new ZipEntry(sourceEntryName + File.separator);
                    zos.putNextEntry(zipEntry);
                }
                for (String fileName : fileList) {
                    addToZip(sourceBasePathFile, sourceEntryName + File.separator + fileName, zos);
                }
            }
        }
    }

    /**
     * Hides where the image comes from, so decodeScaled can run its bounds pass and its pixel pass
     * with the same options object.
     */
    private interface BitmapDecoder {
        Bitmap decode(BitmapFactory.Options opts);
    }


    /**
     * Builds the multipart body by hand: one text part per map entry, then the optional log zip,
     * then the images as file parts, then the closing delimiter. It returns false on any
     * exception, a non-200 status, an unparsable body or a nonzero code.
     */
    static boolean uploadReport(Map<String, String> params, ByteFileReader logfileValue, List<String> images) {
        HttpURLConnection conn = null;
        DataOutputStream outputStream = null;
        boolean succ = false;
        try {
            // The endpoint comes from cloud config, with a built-in default. Connect and read
            // timeouts are both 5 seconds.
            URL url = new URL(CloudConfigReader.getString("cm_vpn", "feedback_report_url", "https://feedback.example/report"));
            conn = (HttpURLConnection) url.openConnection();
            conn.setDoInput(true);//允许输入
            conn.setDoOutput(true);//允许输出
            conn.setUseCaches(false);//不使用Cache
            conn.setReadTimeout(5000);
            conn.setConnectTimeout(5000);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("connection", "Keep-Alive");
            conn.setRequestProperty("Charsert", "UTF-8");
            // Each part delimiter is two hyphens followed by this boundary value, and the closing
            // delimiter adds two more hyphens after it. The field loop, writeFilePart and the
            // final write must all use the same token.
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=---------7d4a6d158c9");

            outputStream = new DataOutputStream(conn.getOutputStream());

            Set<String> keys = params.keySet();
            for (String key : keys) {
                String value = params.get(key);
                outputStream.writeBytes("-----------7d4a6d158c9\r\n");
                outputStream.writeBytes("Content-Disposition: form-data; name=\"" + key + "\"" + "\r\n");
                outputStream.writeBytes("\r\n");

                // Values are written as UTF-8 bytes. Headers and keys go through writeBytes, which
                // keeps only the low byte of each char, so keys must be ASCII.
                outputStream.write(value.getBytes("UTF-8"));
                outputStream.writeBytes("\r\n");

            }

            if (null != logfileValue) {
                writeFilePart(outputStream, logfileValue.name, logfileValue.file.getName(), logfileValue.readFileBytes());
            }
            // Images under 1 MiB (1,048,576 bytes) are sent as they are. Larger ones are decoded
            // to at most 800 px on the longer side and re-encoded as PNG. The counter i advances
            // only when a part is written, so names stay contiguous, e.g. image_0 then image_1
            // even if a path in between is skipped.
            if(images != null && images.size() > 0) {
                int i = 0;
                for (String path : images) {
                    File imageFile = new File(path);
                    if(imageFile.exists()) {
                        ByteFileReader byteFileReader = new ByteFileReader();
                        if(imageFile.length() < 1024 * 1024) {
                            byteFileReader.file = imageFile;
                            writeFilePart(outputStream, "image_"+i, byteFileReader.file.getName(), byteFileReader.readFileBytes());
                            i++;
                        } else {
                            Bitmap bitmap = loadScaledBitmap(path, 800);
                            byte[] data = null;
                            if (bitmap != null) {
                                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                                // PNG is lossless, so the quality argument does not change the
                                // output.
                                bitmap.compress(Bitmap.CompressFormat.PNG, 90, stream);
                                data = stream.toByteArray();
                            }
                            if (data != null) {
                                writeFilePart(outputStream, "image_"+i, imageFile.getName(), data);
                                i++;
                            }
                        }
                    }
                }
            }

            // All data Send
            outputStream.writeBytes("-----------7d4a6d158c9--\r\n");
            outputStream.flush();
            // getResponseCode finishes sending the request and waits for the status. The body is
            // read only for HTTP 200.
            int responseCode = conn.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                succ = true;
                StringBuilder response = new StringBuilder();
                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                String line = null;

                while ((line = reader.readLine()) != null) {
                    response.append(line);
                }

                try {
                    JSONObject json = new JSONObject(response.toString());
                    // optInt gives -1 when code is absent, so a 200 reply without code counts as a
                    // failure, as does a body that is not a JSON object.
                    int nret = json.optInt("code", -1);
                    succ = (nret == 0);
                } catch (Exception e) {
                    succ = false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (Exception e) {

                }
            }
        }
        return succ;
    }

    /**
     * Starts from the smaller of the rounded height and width ratios, then raises it until the
     * sampled pixel count is at most twice the target area. E.g. 4000x3000 into 800x600: both
     * ratios round to 5, and 12,000,000/25 = 480,000 ≤ 960,000, so the result is 5. The decoder
     * may round that down to a power of two, here 4. A zero target side returns 1.
     */
    private static int computeSampleSize(float fWidth, float fHeight, float thumbWidth, float thumbHeight) {
        if (thumbHeight == 0 || thumbWidth == 0) {
            return 1;
        }
        int sampleSize = 1;
        if (fHeight > thumbHeight || fWidth > thumbWidth) {
            final int heightSampleSize = Math.round(fHeight / thumbHeight);
            final int widthSampleSize = Math.round(fWidth / thumbWidth);
            sampleSize = heightSampleSize < widthSampleSize ? heightSampleSize : widthSampleSize;
        }
        float totalPixels = fWidth * fHeight;
        final float totalReqPixelsCap = thumbWidth * thumbHeight * 2;
        while ((totalPixels / (sampleSize * sampleSize)) > totalReqPixelsCap) {
            sampleSize++;
        }
        return sampleSize;
    }

    /**
     * Decodes an image file so its longer side is maxSize pixels, keeping the aspect ratio. It
     * returns null if the file cannot be decoded or on any error, including running out of memory.
     */
    public static Bitmap loadScaledBitmap(final String path, final int maxSize) {
        BitmapDecoder decoder = new BitmapDecoder() {
            @Override
            public Bitmap decode(BitmapFactory.Options opts) {
                return BitmapFactory.decodeFile(path, opts);
            }
        };
        return decodeScaled(maxSize, decoder);
    }

    /**
     * Works in two decode passes: a bounds-only pass to size the target, then a subsampled pixel
     * pass. The result is drawn onto an exact-size RGB_565 canvas, which has no alpha, with colour
     * saturation raised to 1.3.
     */
    private static Bitmap decodeScaled(float thumb_alert_size, BitmapDecoder decoder) {
        Bitmap sourceBitmap = null;
        Bitmap targetBitmap = null;
        Bitmap finalBitmap = null;
        float dstHeight = thumb_alert_size;
        float dstWidth = thumb_alert_size;
        try {

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            sourceBitmap = decoder.decode(options);
            float fHeight = options.outHeight;
            float fWidth = options.outWidth;
            // Unknown bounds, as from an unreadable or non-image file, or a non-positive target
            // size end early with null.
            if (fHeight <= 0 || fWidth <= 0 || dstWidth <= 0)
                return null;

            // The longer side becomes thumb_alert_size and the shorter side is scaled in
            // proportion, so square images stay size by size. E.g. 4000x3000 at 800 gives 800x600.
            if (fHeight > fWidth) {
                dstWidth = dstHeight * fWidth / fHeight;
            } else if (fWidth > fHeight) {
                dstHeight = dstWidth * fHeight / fWidth;
            }

            // Sized from the original image, which outWidth and outHeight still describe after the
            // bounds pass.
            int nInSampleSize = computeSampleSize(options.outWidth, options.outHeight, dstWidth, dstHeight);

            options.inSampleSize = nInSampleSize;
            options.inJustDecodeBounds = false;
            options.inPurgeable = true;
            options.inInputShareable = true;
            options.inTempStorage = new byte[16 * 1024];

            // After this pass outWidth and outHeight give the decoded, subsampled size, and the
            // scale factors below divide by it.
            sourceBitmap = decoder.decode(options);
            if (sourceBitmap == null) {
                return null;
            }
            // The (int) casts truncate, so a computed side below 1 px, as with a very thin image,
            // makes createBitmap throw, and the catch turns that into null.
            targetBitmap = Bitmap.createBitmap((int) dstWidth, (int) dstHeight, Bitmap.Config.RGB_565);

            float scaleX = dstWidth / options.outWidth;
            float scaleY = dstHeight / options.outHeight;

            float centerX = dstWidth / 2;
            float centerY = dstHeight / 2;
            Matrix scaler = new Matrix();
            // Scaling about the canvas centre, together with drawing the bitmap centred on that
            // point, maps the decoded image onto the whole target. E.g. a 1000x750 decode into
            // 800x600 scales by 0.8 on both axes.
            scaler.setScale(scaleX, scaleY, centerX, centerY);

            ColorMatrix cm = new ColorMatrix();
            cm.reset();
            float sat = 1.3f;
            cm.setSaturation(sat);

            Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
            paint.setColorFilter(new ColorMatrixColorFilter(cm));

            Canvas canvas = new Canvas(targetBitmap);
            canvas.setMatrix(scaler);

            float px = centerX - (sourceBitmap.getWidth() / 2.0f);
            float py = centerY - (sourceBitmap.getHeight() / 2.0f);
            canvas.drawBitmap(sourceBitmap, px, py, paint);
            Matrix m = new Matrix();
            // An identity matrix with filtering on, so the result has the same size and pixels as
            // targetBitmap.
            finalBitmap = Bitmap.createBitmap(targetBitmap, 0, 0, targetBitmap.getWidth(), targetBitmap.getHeight(), m, true);

        } catch (Throwable e) {
            finalBitmap = null;
        } finally {
            // The decoded source is recycled whether or not drawing succeeded; only the final
            // bitmap leaves the method.
            if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
                sourceBitmap.recycle();
                System.gc();
                sourceBitmap = null;
            }

        }
        return finalBitmap;
    }

    /**
     * Writes one file part: the same delimiter the field loop uses, a disposition line with the
     * field and file names, a generic binary content type, a blank line, the raw bytes and a
     * closing CRLF.
     */
    private static void writeFilePart(DataOutputStream dataOutputStream, String name, String fileName, byte[] bytes) throws IOException {
        dataOutputStream.writeBytes("--" + "---------7d4a6d158c9" + "\r\n");
        dataOutputStream.writeBytes("Content-Disposition: form-data; name=\"" + name + "\"; " +
                "filename=\"" + fileName + "\"" + "\r\n");
        dataOutputStream.writeBytes("Content-Type: application/octet-stream");
        dataOutputStream.writeBytes("\r\n");
        dataOutputStream.writeBytes("\r\n");
        dataOutputStream.write(bytes);
        dataOutputStream.writeBytes("\r\n");
    }

    /**
     * Returns null instead of passing on any exception from the account lookup.
     */
    private static Account[] getAccounts(Context context) {
        AccountManager am = AccountManager.get(context);
        Account[] la = null;
        try {
            la = am.getAccounts();
        } catch (Exception e) {

        }
        return la;
    }

    /**
     * Picks one account name as the contact address. Valid names are lowercased, and for each of
     * the three listed domains the first match is kept, with priority gmail, then hotmail, then
     * yahoo. Any other address comes last, and for that slot the last one seen wins; a second
     * address of an already-filled domain also lands there. Returns an empty string when no
     * account passes isValidEmail.
     */
    public static String getAccountEmail(Context context) {
        Account[] la = getAccounts(context);
        String[] lstr = null;
        if (la != null) {
            lstr = new String[la.length];
            for (int i = 0; i < la.length; i++) {
                lstr[i] = la[i].name;
            }
        }

        String stremail = "";
        String strhot = "";
        String strtmp = "";
        String stryahoo = "";
        String strgmail = "";
        String stra = "@hotmail.com";
        if (lstr != null) {
            for (String str : lstr) {
                if (TextUtils.isEmpty(str) || !isValidEmail(str))
                    continue;
                strtmp = str;
                strtmp = strtmp.toLowerCase();

                if (TextUtils.isEmpty(strgmail) && -1 != strtmp.lastIndexOf("@gmail.com")) {
                    strgmail = strtmp;
                } else if (TextUtils.isEmpty(strhot) && -1 != strtmp.lastIndexOf(stra)) {
                    strhot = strtmp;
                } else if (TextUtils.isEmpty(stryahoo) && -1 != strtmp.lastIndexOf("@yahoo.com")) {
                    stryahoo = strtmp;
                } else {
                    stremail = strtmp;
                }
            }
        }
        if (TextUtils.isEmpty(strgmail)) {
            if (TextUtils.isEmpty(strhot)) {
                if (TextUtils.isEmpty(stryahoo)) {
                    if (TextUtils.isEmpty(stremail)) {
                        strgmail = "";
                    } else {
                        strgmail = stremail;
                    }
                } else {
                    strgmail = stryahoo;
                }
            } else {
                strgmail = strhot;
            }
        }

        return strgmail;
    }

    private static boolean isValidEmail(String strEmail) {
        boolean result = false;
        try {
            String ePattern = "^[a-zA-Z0-9]+([-_\\.]?[a-zA-Z0-9])*\\@[a-zA-Z0-9]+(\\.+[a-zA-Z]+)+$";
            result = strEmail.trim().matches(ePattern);
        } catch (Exception e) {
        }
        return result;
    }


    /**
     * isSuccess is true only when the server replied HTTP 200 with code 0. The call arrives on the
     * Android main thread.
     */
    public interface FeedbackCallback {
        void onResult(boolean isSuccess);
    }

}
