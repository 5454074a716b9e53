/*
 * Sets up process-wide state when the application starts and supplies the image loader. onCreate
 * opens the shared preferences into AppCore.sp, builds the one shared HttpClient into b_2.a, and
 * restores the user agent index from those preferences. createImageClient later reuses that same
 * client as the image loader's call factory, so it relies on onCreate having run first. The rest
 * of the loader configuration is copied field by field from the builder's own options and request
 * defaults, with a few values replaced.
 */
package com.minelin.playerpro;

import app.cache.CacheProvider;

import app.iptv.HttpFetcher;

import app.playlist.FallbackTrustManager;
import app.playlist.RequestInterceptor;

import android.app.Application;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.media.session.b_2;

import async.TaskDispatcher;

import core.AppCore;
import core.TlsPlatform;

import decode.ExifPolicy;

import http.HttpClient;
import http.HttpClientBuilder;

import httputil.Durations;

import imagebuild.ImageClientBuilder;

import images.ImageClient;
import images.ImageClientFactory;

import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import lazy.InitializedLazy;
import lazy.SynchronizedLazy;

import options.LoaderOptions;

import precision.SizePrecision;

import request.CacheMode;
import request.RequestDefaults;

import transition.TransitionFactory;

public final class App extends Application
  implements ImageClientFactory
{
  public static final int DEFAULT_VALUE;

  static {
    DEFAULT_VALUE = 0;
  }

  @Override // images.ImageClientFactory
  public final ImageClient createImageClient() {
    ImageClientBuilder builder = new ImageClientBuilder(this);
    // b_2.a is only assigned at the end of onCreate, so calling this before then throws "http"
    // instead of building a loader without the shared client.
    HttpClient httpClient = b_2.a;
    if (httpClient == null) {
      throw new IllegalStateException("http");
    }
    builder.callFactory = new InitializedLazy(httpClient);
    // The memory cache and the disk cache come from the same provider class, told apart by the
    // second argument, and each is wrapped in a SynchronizedLazy instead of being created here.
    CacheProvider memoryCacheProvider = new CacheProvider(this, 0);
    builder.memoryCache = new SynchronizedLazy(memoryCacheProvider);
    CacheProvider diskCacheProvider = new CacheProvider(this, 1);
    builder.diskCache = new SynchronizedLazy(diskCacheProvider);
    // LoaderOptions is rebuilt, not edited: every field read from the builder's current options is
    // passed back unchanged except the third constructor argument, which is fixed to false.
    LoaderOptions options = (LoaderOptions) builder.options;
    boolean addLastModified = options.addLastModifiedToKey;
    int maxParallelism = options.maxParallelism;
    ExifPolicy exifPolicy = options.exifPolicy;
    boolean networkObserverEnabled = options.networkObserverEnabled;
    // Cache headers of responses are not respected.
    builder.options = new LoaderOptions(addLastModified, networkObserverEnabled, false, maxParallelism, exifPolicy);
    // Request defaults are copied the same way, and only the transition is replaced, with
    // TransitionFactory.NONE. The constructor takes its arguments in a different order from the
    // order the fields are read here, so keep the two in step when editing.
    TransitionFactory transition = TransitionFactory.NONE;
    RequestDefaults defaults = (RequestDefaults) builder.defaults;
    TaskDispatcher interceptorDispatcher = defaults.interceptorDispatcher;
    CacheMode diskCachePolicy = defaults.diskCachePolicy;
    CacheMode networkCachePolicy = defaults.networkCachePolicy;
    TaskDispatcher fetcherDispatcher = defaults.fetcherDispatcher;
    TaskDispatcher decoderDispatcher = defaults.decoderDispatcher;
    TaskDispatcher transformationDispatcher = defaults.transformationDispatcher;
    SizePrecision precision = defaults.precision;
    Bitmap.Config bitmapConfig = defaults.bitmapConfig;
    boolean allowHardware = defaults.allowHardware;
    boolean allowRgb565 = defaults.allowRgb565;
    Drawable placeholder = defaults.placeholder;
    Drawable error = defaults.error;
    Drawable fallback = defaults.fallback;
    CacheMode memoryCachePolicy = defaults.memoryCachePolicy;
    builder.defaults = new RequestDefaults(interceptorDispatcher, fetcherDispatcher, decoderDispatcher, transformationDispatcher,
        transition, precision, bitmapConfig, allowHardware, allowRgb565, placeholder, error, fallback,
        memoryCachePolicy, diskCachePolicy, networkCachePolicy);
    return builder.build();
  }

  @Override // android.app.Application
  public final void onCreate() {
    super.onCreate();
    // This is assigned before anything else because the code below and BrowseActivity read
    // AppCore.sp and throw "sp" while it is still null; mode 0 opens the file private to the app.
    AppCore.sp = getSharedPreferences("shami", 0);
    HttpClientBuilder builder = new HttpClientBuilder();
    TimeUnit unit = TimeUnit.SECONDS;
    // Connect and read timeouts are 15 and 45 seconds, converted to milliseconds, and the call
    // timeout is passed as zero.
    builder.connectTimeout = Durations.toMillis(15L, unit);
    builder.readTimeout = Durations.toMillis(45L, unit);
    builder.callTimeout = Durations.toMillis(0L, unit);
    builder.followRedirects = true;
    builder.followSslRedirects = true;
    builder.retryOnConnectionFailure = true;
    // The interceptor is registered on the builder, so it applies to every call made through the
    // shared client.
    RequestInterceptor interceptor = new RequestInterceptor(0);
    builder.interceptors.add(interceptor);
    // Older Android versions get the app's own trust manager for TLS.
    if (Build.VERSION.SDK_INT < 25) {
      // Any Throwable raised while building the TLS context is logged and swallowed, and the
      // client is still built below.
      try {
        FallbackTrustManager appPlaylistParser = b_2.i(this);
        SSLContext instance = SSLContext.getInstance("TLS");
        // One FallbackTrustManager instance feeds the SSL context, the chain cleaner and the
        // builder's trust manager.
        instance.init(null, (TrustManager[]) new X509TrustManager[]{appPlaylistParser}, null);
        SSLSocketFactory socketFactory = instance.getSocketFactory();
        if (socketFactory.equals(builder.sslSocketFactory)) {
          appPlaylistParser.equals(builder.trustManager);
        }
        builder.sslSocketFactory = socketFactory;
        TlsPlatform platform = TlsPlatform.current;
        builder.chainCleaner = TlsPlatform.current.buildChainCleaner(appPlaylistParser);
        builder.trustManager = appPlaylistParser;
      } catch (Throwable appPlaylistParser) {
        AppCore.logError(appPlaylistParser);
      }
    }
    // This is the single client that createImageClient later reads back from b_2.a.
    b_2.a = new HttpClient(builder);
    List list = HttpFetcher.userAgents;
    // Restores the chosen user agent index, which is 0 when "ua_idx" was never saved.
    SharedPreferences sharedPreferences = AppCore.sp;
    if (sharedPreferences != null)
    { HttpFetcher.userAgentIndex = sharedPreferences.getInt("ua_idx", 0);
    }  else throw new IllegalStateException("sp")   ;
  }
}
