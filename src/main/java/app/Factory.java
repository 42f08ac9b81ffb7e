/*
 * Supplies the bodies for Kotlin lazy values: a holder wraps a Factory in LazyKt.lazy, as
 * ActivityHolder does with handle 0, and the first access calls invoke to build the value once.
 * The objects range from a main-thread Handler, MMKV stores and network clients to a device model
 * string, a persisted hashed device id, GPU blur filters and framebuffers, and a direct buffer of
 * texture coordinates.
 */
package app;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import app.common.CommonCache;
import app.common.ImageSaver;
import app.deviceid.DeviceIdProvider;


import com.mt.net.factory.OkHttpFactory;
import com.welrinix.camera.network.RoliApiClient;
import com.tc.gpuimage.GpuContext;
import com.tc.gpuimage.filter.behavior.GlobalFilterConstant;
import com.tc.gpuimage.filter.blur.GaussianblurHorizontalFilter;
import com.tc.gpuimage.filter.blur.GaussianblurVerticalFilter;
import com.tc.gpuimage.filter.blur.VitaBlurHorizontalFilter2;
import com.tc.gpuimage.filter.blur.VitaBlurVerticalFilter2;
import com.tc.gpuimage.filter.blur.lens.BokehBlurDiagonalFilter;
import com.tc.gpuimage.filter.blur.lens.BokehBlurFilter;
import com.tc.gpuimage.filter.blur.lens.BokehBlurVerticalFilter;
import com.tc.gpuimage.filter.blur.lens.LensPreFilter;
import com.tc.gpuimage.util.GPUImageGLFrameBuffer;
import com.tencent.mmkv.MMKV;

import kotlin.jvm.functions.Function0;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Random;
import java.util.UUID;

import jp.co.cyberagent.android.gpuimage.filter.TemperatureColorFilterKt;
import jp.co.cyberagent.android.gpuimage.util.Rotation;
import jp.co.cyberagent.android.gpuimage.util.TextureRotationUtil;

import kotlin.ResultKt;

/**
 * The `lazy` bodies of the app's classes, one per handle (the Kotlin classes hold the same bodies
 * inline). Builds one object per call, chosen by mHandle. Handles 0 to 28 each map to a fixed factory call,
 * and any other value, including negatives, takes the default branch.
 */
public final class Factory implements Function0<Object> {

    /**
     * Fixed at construction; invoke reads it on every call, so one Factory always builds the same
     * kind of object.
     */
    public final int mHandle;

    public Factory(int i) {
        this.mHandle = i;
    }

    @Override
    public final Object invoke() {
        int i = this.mHandle;
        switch (i) {
            case 0:
                return new ActivityHolder();
            case 1:
                return new Handler(Looper.getMainLooper());
            case 2:
                return new DeviceIdProvider();
            case 3:
                return MMKV.mmkvWithID("oaid_data_cache", 2);
            case 4:
                return new OkHttpFactory();
            case 5:
                return RoliApiClient.createRawClient();
            case 6:
                return RoliApiClient.createSignedClient();
            case 7:
                return RoliApiClient.createService();
            case 8:
                // A show-original filter manager that is not in the tree; nothing builds this handle.
                return null;
            case 9: {
                String lowerCase = "";
                String str = Build.BRAND;
                if (str != null) {
                    // Locale.ROOT keeps the lowercasing independent of the device language; a null
                    // BRAND leaves the empty string, which skips the Xiaomi lookup.
                    lowerCase = str.toLowerCase(Locale.ROOT);
                }
                // On Xiaomi devices, prefer the ro.product.cert system property over Build.MODEL
                if ("xiaomi".equalsIgnoreCase(lowerCase)) {
                    Object result;
                    try {
                        // SystemProperties is read by reflection with "" as the default; any
                        // failure, including a ClassCastException from the cast inside the try, is
                        // kept as a Kotlin Result failure instead of thrown.
                        result = (String) Class.forName("android.os.SystemProperties")
                                .getMethod("get", String.class, String.class).invoke(null, "ro.product.cert", "");
                    } catch (Throwable e) {
                        result = ResultKt.createFailure(e);
                    }
                    // A failure maps to null, and null or empty falls through to Build.MODEL, so
                    // this case returns the cert value only when it is non-empty.
                    String cert = (String) (!(result instanceof kotlin.Result.Failure) ? result : null);
                    if (cert != null && cert.length() != 0) {
                        return cert;
                    }
                }
                return Build.MODEL;
            }
            case 10: {
                MMKV store = CommonCache.store;
                String decodeString = store.decodeString("device_id", null);
                // Generate and persist a device id on first use
                if (decodeString == null || decodeString.length() == 0) {
                    CommonCache commonCache = CommonCache.instance;
                    String deviceId = CommonCache.getDeviceIdSync();
                    if (deviceId == null || deviceId.length() == 0) {
                        deviceId = UUID.randomUUID().toString();
                    }
                    // The stored id is the MD5 hex of getDeviceIdSync(), or of a random UUID when
                    // that is empty, so later calls return the stored hash unchanged.
                    decodeString = ImageSaver.md5Hex(deviceId);
                    store.encode("device_id", decodeString);
                    Log.d("HAHA", "生成了一个新ID::".concat(decodeString));
                }
                return decodeString;
            }
            case 11:
                return new Random();
            case 12:
                // Twice the larger distance from the center to either bound, the full symmetric
                // span: with bounds 2000 and 10000 around 5000 the distances are 3000 and 5000,
                // giving 10000.
                return 2 * Math.max(Math.abs(TemperatureColorFilterKt.getMAX_TEMPERATURE() - TemperatureColorFilterKt.getCENTER_TEMPERATURE()),
                        Math.abs(TemperatureColorFilterKt.getMIN_TEMPERATURE() - TemperatureColorFilterKt.getCENTER_TEMPERATURE()));
            case 13:
                return MMKV.mmkvWithID("online_params_cache", 2);
            case 14:
                return new GpuContext();
            case 15:
                return new Random();
            case 16:
                return new GlobalFilterConstant();
            case 17:
                return new GaussianblurHorizontalFilter();
            case 18:
                return new GaussianblurVerticalFilter();
            case 19:
                // Handles 19, 22 and 28 each build a separate GPUImageGLFrameBuffer, so lazy
                // values using different handles never share one.
                return new GPUImageGLFrameBuffer();
            case 20:
                return new VitaBlurHorizontalFilter2();
            case 21:
                return new VitaBlurVerticalFilter2();
            case 22:
                return new GPUImageGLFrameBuffer();
            case 23:
                return new LinkedHashMap<>();
            case 24:
                return new LensPreFilter();
            case 25:
                return new BokehBlurVerticalFilter();
            case 26:
                return new BokehBlurDiagonalFilter();
            case 27:
                return new BokehBlurFilter();
            case 28:
                return new GPUImageGLFrameBuffer();
            default:
                // Coordinates for no rotation, flipped vertically but not horizontally.
                float[] rotation = TextureRotationUtil.getRotation(Rotation.NORMAL, false, true);
                // Direct memory in native byte order at four bytes per float, the layout OpenGL
                // reads vertex attributes from; eight floats take 32 bytes.
                FloatBuffer buffer = ByteBuffer.allocateDirect(rotation.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
                // put advances the position to the end, so resetting it to 0 lets a reader see all
                // the coordinates.
                buffer.put(rotation).position(0);
                return buffer;
        }
    }
}
