/*
 * Static helpers for images and permissions: PNG content values for MediaStore, an MD5 digest
 * rendered as lowercase hex, a permission request that runs inside an activity's lifecycle scope
 * when it can, and saving a bitmap to the shared Snapshots album. saveToSystemAlbum chooses its
 * path by SDK level. Before Q it writes a file directly and then inserts the file's path. From Q
 * on it inserts a pending MediaStore row and streams the PNG into it.
 */
package app.common;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleOwnerKt;

import app.BaseActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.Arrays;

import kotlin.Unit;
import kotlin.collections.ArraysKt;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function3;
import kotlin.text.StringsKt;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

import net.ralmero.ResultUtil;

import util.PermissionHelper;

public abstract class ImageSaver {

    public static int cachedState = -1;

    /** Status bar height in pixels, cached by StatusBarLayout; 0 until first measured. */
    public static int statusBarHeight;

    /**
     * Lowercase digits indexed by a nibble value from 0 to 15, used by md5Hex.
     */
    public static final char[] HEX_DIGITS = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    /**
     * Sets only the MIME type and dates, and callers add the name and location. DATE_ADDED is in
     * seconds while DATE_TAKEN is in milliseconds, matching the units MediaStore uses for these
     * columns.
     */
    public static ContentValues createImageValues() {
        String mimeType = "image/png";
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
        values.put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis() / 1000);
        values.put(MediaStore.MediaColumns.DATE_TAKEN, System.currentTimeMillis());
        return values;
    }

    public static String md5Hex(@NonNull String data) {
        // Null or empty input, or any failure while hashing, gives "" instead of a digest.
        if (!TextUtils.isEmpty(data)) {
            try {
                MessageDigest digest = MessageDigest.getInstance("MD5");
                digest.update(data.getBytes(Charset.forName("utf-8")));
                byte[] bytes = digest.digest();
                if (bytes != null && bytes.length > 0) {
                    // MD5 yields 16 bytes, so the result is 32 characters.
                    int resultFlag = bytes.length;
                    char[] resultDigits = new char[resultFlag * 2];
                    int index = 0;
                    for (byte b : bytes) {
                        // Masking turns the signed byte into 0..255. For example, byte -93 becomes
                        // 163, whose high nibble 10 gives 'a' and low nibble 3 gives '3', so "a3".
                        int val = b & 0xff;
                        resultDigits[index++] = HEX_DIGITS[val >>> 4 & 0x0f];
                        resultDigits[index++] = HEX_DIGITS[val & 0x0f];
                    }
                    return new String(resultDigits);
                }
            } catch (Throwable ignored) { }
        }
        return "";
    }

    /**
     * 请求权限；未全部授予且 context 为 BaseActivity 时，在其生命周期作用域中处理
     *
     * @param context  上下文
     * @param perms    请求的权限
     * @param callback 回调
     */
    public static final void requestPermissions(@NonNull Context context, @NonNull String[] perms, @Nullable String key1, @Nullable String key2, @Nullable Function3<Object, Object, Object, Unit> callback, @Nullable ConstraintLayout layout) {
        // perms is wrapped in a one-element 2D array so that flatten turns it into a list for the
        // check.
        if (!PermissionHelper.hasPermissions(context, ArraysKt.flatten(new String[][]{perms}))
                && context instanceof BaseActivity) {
            // The LinkSpan coroutine receives every argument, including key1, key2 and layout. It
            // is bound to the activity's lifecycle scope, so it is cancelled when the activity is
            // destroyed.
            BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope((LifecycleOwner) context), EmptyCoroutineContext.INSTANCE,
                    CoroutineStart.DEFAULT, new LinkSpan(context, perms, key2, callback, key1, layout));
            return;
        }
        // Reached when every permission is already granted or the context is not a BaseActivity.
        // key1, key2 and layout are not used on this path, and a copy of the array is passed on.
        ResultUtil.request(context, Arrays.copyOf(perms, perms.length), callback);
    }

    /**
     * 把图片以 PNG 格式保存到相册，文件名为空时使用当前时间
     */
    public static void saveToSystemAlbum(Context context1, Bitmap bitmap, String str) {
        try {
            // A null bitmap makes the call do nothing.
            if (bitmap != null) {
                // A blank name falls back to the current time in milliseconds plus ".png". A
                // supplied name is used as is, without adding an extension.
                if (StringsKt.isBlank(str)) {
                    str = null;
                }
                if (str == null) {
                    str = System.currentTimeMillis() + ".png";
                }
                // Before Android Q the app writes the file itself under external storage, then
                // registers its path through the _data column.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    File dir = new File(Environment.getExternalStorageDirectory() + "/Snapshots");
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }
                    File file = new File(dir, str);
                    OutputStream fileOutputStream = new FileOutputStream(file);
                    try {
                        // Compression failures are swallowed, but the stream is still closed and
                        // the MediaStore row is still inserted.
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
                    } catch (Exception ignored) {
                    } finally {
                        try {
                            fileOutputStream.close();
                        } catch (Exception ignored) {
                        }
                    }
                    ContentValues contentValues = createImageValues();
                    contentValues.put("_data", file.getAbsolutePath());
                    context1.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                    return;
                }
                ContentValues contentValues = createImageValues();
                contentValues.put("_display_name", str);
                contentValues.put("relative_path", "Pictures/".concat("Snapshots"));
                // The row stays pending while the bytes are written, so other apps do not see a
                // partial image; the update below clears the flag.
                contentValues.put("is_pending", Boolean.TRUE);
                Uri insert = context1.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                if (insert != null) {
                    // If the stream can't be opened, the row is still marked not pending, with no
                    // image data written.
                    OutputStream openOutputStream = context1.getContentResolver().openOutputStream(insert);
                    if (openOutputStream != null) {
                        try {
                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, openOutputStream);
                            openOutputStream.close();
                        } catch (Exception ignored) {
                        }
                    }
                    contentValues.put("is_pending", Boolean.FALSE);
                    context1.getContentResolver().update(insert, contentValues, null, null);
                }
            }
        } catch (Throwable th) {
            // Checked exceptions, such as a failure to open the output file, reach the caller
            // undeclared.
            throw rethrow(th);
        }
    }

    // 不声明地抛出受检异常
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
