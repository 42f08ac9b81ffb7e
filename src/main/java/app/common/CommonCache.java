package app.common;

import android.Manifest;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import app.Factory;
import app.deviceid.IdFetchCoroutine;
import app.deviceid.DeviceIdProvider;

import async.BlockingTask;
import async.BuilderUtils;
import async.ContextFolds;
import async.DispatchersRef;
import async.FailedResult;
import async.LoopRunner;
import async.PendingState;
import async.ThreadLocalContext;

import base.AppContext;

import channel.ChannelInfo;

import com.bumptech.glide.f_2;
import com.tencent.mmkv.MMKV;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.locks.LockSupport;

import lazy.LazyImpl;
import lazy.LazyValue;

import org.json.JSONException;
import org.json.JSONObject;

import permission.PermissionChecker;

import taskcontext.ContinuationInterceptorKey;
import taskcontext.EmptyTaskContext;
import taskcontext.TaskContext;

import config.AppConfig;

/**
 * 应用公共数据缓存
 */
public final class CommonCache {

    public static final CommonCache instance = new CommonCache();

    /**
     * Multi-process mode lets every process of the app read and write the same cached channel.
     */
    public static final MMKV store = MMKV.mmkvWithID("common_cache", MMKV.MULTI_PROCESS_MODE);

    public static final LazyImpl dataLazy = new LazyImpl(new Factory(9));

    public static final LazyImpl fallbackLazy = new LazyImpl(new Factory(10));

    /**
     * "-" means the device ID has not been read yet. After a read it holds whatever
     * TelephonyManager returned, which may be null or empty.
     */
    public static String cachedDeviceId = "-";

    /**
     * 获取渠道值，缓存中没有时从 APK 文件中读取，并写入缓存
     *
     * @return 渠道值
     */
    public static String getChannel() {
        ChannelInfo info = null;
        // A cached non-empty channel wins. An empty cached string counts as missing, so the APK is
        // read again.
        String channel = store.decodeString(Keys.KEY_CHANNEL, null);
        if (channel != null && channel.length() != 0) {
            return channel;
        }
        Context context = AppContext.get();
        // 获取 APK 路径
        String sourceDir;
        // Any failure while reading the application info leaves sourceDir null, which leads to the
        // default channel.
        try {
            ApplicationInfo appInfo = context.getApplicationInfo();
            if (appInfo != null) {
                sourceDir = appInfo.sourceDir;
            } else {
                sourceDir = null;
            }
        } catch (Throwable e) {
            sourceDir = null;
        }
        if (!TextUtils.isEmpty(sourceDir)) {
            // 加载 apk 文件中的之前写入的数据
            File srcFile = new File(sourceDir);
            Map<String, String> dataMap;
            try {
                String fileStr = f_2.h(srcFile);
                if (fileStr != null) {
                    // The content must be a flat JSON object. Malformed JSON yields no map and so
                    // the default channel.
                    JSONObject data = new JSONObject(fileStr);
                    Iterator<String> it = data.keys();
                    dataMap = new HashMap<>();
                    while (it.hasNext()) {
                        Object next = it.next();
                        String key = next.toString();
                        String value = data.getString(key);
                        dataMap.put(key, value);
                    }
                } else {
                    dataMap = null;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                dataMap = null;
            }
            if (dataMap != null) {
                // A missing channel key still creates ChannelInfo. If its channel then turns out
                // null or empty, the default is returned without being stored, so the next call
                // reads the APK again.
                String value = dataMap.get(Keys.KEY_CHANNEL);
                dataMap.remove(Keys.KEY_CHANNEL);
                info = new ChannelInfo(value, 0);
            }
        }
        // 获取渠道值
        String result;
        if (info == null) {
            // With no channel info, "default_channel" is itself stored below, so later calls never
            // read the APK again.
            result = "default_channel";
        } else {
            result = info.channel;
        }
        if (result != null && result.length() != 0) {
            store.encode(Keys.KEY_CHANNEL, result);
            return result;
        }
        return "default_channel";
    }

    /**
     * 获取设备 ID, 耗时操作必须放在非主线程使用, 内部使用了「同步等待」
     */
    public static String getDeviceIdSync() {
        // Returns "" whenever AppConfig.enabled is false. It blocks only while the provider has no
        // ID and its latch count is positive.
        try {
            if (AppConfig.enabled) {
                DeviceIdProvider provider = (DeviceIdProvider) ((LazyValue) DeviceIdProvider.lazyInit$delegate).getValue();
                // Rechecked after the provider is obtained. If it is cleared by then, prepare is
                // never called.
                if (!AppConfig.enabled) {
                    return "";
                }
                provider.loadFromCache();
                String deviceId = provider.oaid;
                if ((deviceId == null || deviceId.length() == 0) && provider.latch.getCount() > 0L) {
                    // 阻塞当前线程，直到设备 ID 获取任务结束
                    FailedResult failure = null;
                    IdFetchCoroutine fetcher = new IdFetchCoroutine(provider, null, 0);
                    Thread thread = Thread.currentThread();
                    ContinuationInterceptorKey interceptorKey = ContinuationInterceptorKey.instance;
                    LoopRunner eventLoop = ThreadLocalContext.current();
                    // The caller's context is copied only when some element needs copying;
                    // otherwise the event loop context is used directly.
                    boolean hasCopyable = (Boolean) eventLoop.fold(Boolean.FALSE, ContextFolds.anyCopyable);
                    TaskContext baseContext;
                    if (!hasCopyable) {
                        baseContext = eventLoop;
                    } else {
                        TaskContext empty = EmptyTaskContext.instance;
                        baseContext = (TaskContext) (hasCopyable ? eventLoop.fold(empty, ContextFolds.copyElements) : eventLoop);
                        empty.plus(baseContext);
                    }
                    kotlinx.coroutines.scheduling.d dispatcher = DispatchersRef.defaultDispatcher;
                    // The default dispatcher is added only when the context has no interceptor of
                    // its own.
                    TaskContext taskContext = baseContext != dispatcher && baseContext.get(interceptorKey) == null ? baseContext.plus(dispatcher) : baseContext;
                    BlockingTask task = new BlockingTask(taskContext, thread, eventLoop);
                    task.begin(1, task, fetcher);
                    LoopRunner loop = task.eventLoop;
                    if (loop != null) {
                        // The acquire is undone in the finally below, even when the wait is
                        // interrupted or throws.
                        loop.acquire(false);
                    }
                    try {
                        while (true) {
                            // Thread.interrupted clears the flag, so the task is cancelled and
                            // InterruptedException is thrown explicitly.
                            if (Thread.interrupted()) {
                                InterruptedException interrupted = new InterruptedException();
                                task.cancelWith(interrupted);
                                throw interrupted;
                            }
                            // With no loop, the thread parks for up to Long.MAX_VALUE nanoseconds.
                            // Otherwise, the value returned after running one loop task is the
                            // park time.
                            long parkNanos = loop == null ? Long.MAX_VALUE : loop.runNextTask();
                            if (!(task.currentState() instanceof PendingState)) {
                                break;
                            }
                            LockSupport.parkNanos(task, parkNanos);
                        }
                    } finally {
                        if (loop != null) {
                            loop.release(false);
                        }
                    }
                    Object result = BuilderUtils.unbox(task.currentState());
                    if (result instanceof FailedResult) {
                        failure = (FailedResult) result;
                    }
                    if (failure != null) {
                        // The fetcher's failure reaches the caller unchanged, whether it is
                        // checked or not.
                        throw failure.cause;
                    }
                    return (String) result;
                }
                String cached = provider.oaid;
                if (cached != null) {
                    return cached;
                }
            }
            return "";
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * 获取设备 ID，结果缓存在 cachedDeviceId 中，"-" 表示尚未读取
     */
    public final String getDeviceId() {
        if (!AppConfig.enabled) {
            return "";
        }
        Context ctx = AppContext.get();
        String did;
        // Lock on the instance so that only one thread reads or replaces cachedDeviceId at a time.
        synchronized (CommonCache.this) {
            boolean enabled = AppConfig.enabled;
            did = null;
            if (enabled) {
                // Only the exact sentinel, compared ignoring case, triggers a read.
                if (!"-".equalsIgnoreCase(cachedDeviceId)) {
                    String current = cachedDeviceId;
                    if (current != null && current.length() != 0) {
                        did = cachedDeviceId;
                    }
                } else {
                    try {
                        // Without the permission, the sentinel stays and the next call tries
                        // again. Once a read completes, even a null or empty result replaces "-"
                        // and is never retried.
                        if (PermissionChecker.check(ctx, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                            TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
                            // The assignment comes before the emptiness test, so an empty result
                            // still replaces the sentinel.
                            if (!TextUtils.isEmpty(cachedDeviceId = tm.getDeviceId())) {
                                did = cachedDeviceId;
                            }
                        }
                    } catch (Throwable ignored) {
                    }
                }
            }
        }
        if (did == null || did.length() == 0) {
            return "";
        }
        return did;
    }

    // 不声明地抛出受检异常
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at call sites, so checked exceptions escape
        // undeclared. This never returns; the return type only lets callers write "throw
        // rethrow(...)".
        throw (T) thrown;
    }

    private static class Keys {
        private static final String KEY_CHANNEL = "channel";
    }

}
