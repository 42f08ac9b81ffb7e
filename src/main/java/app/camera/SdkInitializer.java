/*
 * Starts third-party services and reporting from static state. Only the final coroutine launch
 * runs regardless of sdkEnabled. With AppConfig.enabled, the device ID provider loads its native
 * library once, reads cached IDs and starts the MSA SDK; otherwise the provider's latch is counted
 * down. After that, WeChat and Alipay social providers are registered, SdkState is marked
 * initialized and, when app is set, reporting is initialized with the channel. Finally it launches
 * a session sync coroutine in GlobalScope.
 */
package app.camera;

import android.os.Build;
import android.util.Log;
import android.webkit.WebView;

import app.BaseApplication;
import app.common.CommonCache;
import app.deviceid.DeviceIdProvider;
import config.AppConfig;
import kotlin.Lazy;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.GlobalScope;
import sdk.SdkState;

import cdp.modules.alipay.AlipaySocialsProvider;
import cdp.modules.wechat.WechatProvider;
import cdp.platform.core.socials.Socials;
import cdp.platform.core.socials.SocialsPlatform;
import cdp.platform.core.socials.SocialsProvider;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.pojo.IdSupplierImpl;
import com.mt.base.Report;
import com.welrinix.camera.RoliCameraApp;

public abstract class SdkInitializer {
  public static RoliCameraApp app;
  /**
   * Gates every block in initAll except the closing coroutine launch.
   */
  public static boolean sdkEnabled;
  /**
   * Keeps Report.initModel to a single call even if initAll runs again. preInit and init below
   * still run on each call.
   */
  public static boolean reportInitialized;

  public static void initAll() {
    if (sdkEnabled) {
      DeviceIdProvider deviceId = (DeviceIdProvider) ((Lazy) DeviceIdProvider.lazyInit$delegate).getValue();
      if (!AppConfig.enabled) {
        try {
          // The latch is counted down so code waiting on device IDs is not left blocked while the
          // SDK is disabled.
          deviceId.latch.countDown();
        } catch (Throwable ignored) {
        }
      } else {
        // The initialized flag limits System.loadLibrary to the first call on this provider.
        if (!deviceId.initialized) {
          System.loadLibrary("msaoaidsec");
          deviceId.initialized = true;
        }
        deviceId.loadFromCache();
        IdSupplierImpl emptySupplier = new IdSupplierImpl();
        // Below Android Q the SDK is not started, and the provider gets an empty supplier at once.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
          deviceId.onSupport(emptySupplier);
        } else {
          try {
            MdidSdkHelper.InitCert(BaseApplication.INSTANCE, deviceId.certificate);
          } catch (Throwable e) {
            e.printStackTrace();
          }
          try {
            int code = MdidSdkHelper.InitSdk(BaseApplication.INSTANCE, true, true, true, true, deviceId);
            // Codes 1008610 and 1008614 end without calling onSupport here. The other listed
            // codes, unknown codes and a thrown error all hand the provider the empty supplier.
            switch (code) {
              case 1008610:
              case 1008614:
                break;
              case 1008611:
              case 1008612:
              case 1008613:
              case 1008615:
              case 1008616:
                deviceId.onSupport(emptySupplier);
                break;
              default:
                Log.w("MdidManager", "getDeviceIds: unknown code: " + code);
                deviceId.onSupport(emptySupplier);
                break;
            }
          } catch (Throwable e) {
            e.printStackTrace();
            deviceId.onSupport(emptySupplier);
          }
        }
      }

      CommonCache commonCache = CommonCache.instance;
      BaseApplication context = BaseApplication.INSTANCE;
      if (AppConfig.enabled) {
        try {
          WebView webView = new WebView(context);
          webView.getSettings().getUserAgentString();
          webView.destroy();
        } catch (Throwable ignored) {
        }
      }
    }

    if (sdkEnabled) {
      Socials socials = Socials.INSTANCE;
      WechatProvider wechat = new WechatProvider();
      wechat.onAppCreate(BaseApplication.INSTANCE, true);
      socials.addProvider(SocialsPlatform.Wechat, wechat);
      SocialsProvider alipay = new AlipaySocialsProvider();
      alipay.onAppCreate(BaseApplication.INSTANCE, true);
      socials.addProvider(SocialsPlatform.Alipay, alipay);
      SdkState.initialized = true;
    }

    RoliCameraApp roliApp = app;
    if (roliApp != null && sdkEnabled) {
      if (!reportInitialized) {
        Report.initModel(roliApp);
        reportInitialized = true;
      }
      CommonCache commonCache = CommonCache.instance;
      String chanel = CommonCache.getChannel();
      Report report = Report.INSTANCE;
      report.preInit(roliApp, chanel);
      report.init(roliApp, chanel);
    }

    // This launch runs on every call, whatever sdkEnabled holds.
    BuildersKt.launch(GlobalScope.INSTANCE, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
        (scope, continuation) -> new SessionSyncCoroutine(6).run((Continuation) continuation));
  }
}
