/*
 * Sets up process-wide state when the application starts and supplies the image loader. onCreate
 * opens the shared preferences into Prefs.sp, builds the one shared OkHttpClient into b_2.a, and
 * restores the user agent index from those preferences. newImageLoader later reuses that same
 * client as the image loader's call factory, so it relies on onCreate having run first. The rest
 * of the loader configuration keeps the builder's defaults, with a few values replaced.
 */
package com.minelin.playerpro;

import app.cache.CacheProvider;

import app.iptv.HttpFetcher;

import app.playlist.FallbackTrustManager;
import app.playlist.RequestInterceptor;

import app.util.Prefs;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.Build;
import android.support.v4.media.session.b_2;
import android.util.Log;

import coil.ImageLoader;
import coil.ImageLoaderFactory;
import coil.transition.Transition;

import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;

public final class App extends Application
  implements ImageLoaderFactory
{
  public static final int DEFAULT_VALUE;

  static {
    DEFAULT_VALUE = 0;
  }

  @Override // coil.ImageLoaderFactory
  public final ImageLoader newImageLoader() {
    ImageLoader.Builder builder = new ImageLoader.Builder(this);
    // b_2.a is only assigned at the end of onCreate, so calling this before then throws "http"
    // instead of building a loader without the shared client.
    OkHttpClient httpClient = b_2.a;
    if (httpClient == null) {
      throw new IllegalStateException("http");
    }
    builder.okHttpClient(httpClient);
    // The memory cache and the disk cache come from the same provider class, told apart by the
    // second argument, and each is created lazily by the loader instead of here.
    CacheProvider memoryCacheProvider = new CacheProvider(this, 0);
    builder.memoryCache(memoryCacheProvider);
    CacheProvider diskCacheProvider = new CacheProvider(this, 1);
    builder.diskCache(diskCacheProvider);
    // Cache headers of responses are not respected.
    builder.respectCacheHeaders(false);
    // Only the transition of the request defaults is replaced, with Transition.Factory.NONE.
    builder.transitionFactory(Transition.Factory.NONE);
    return builder.build();
  }

  @Override // android.app.Application
  public final void onCreate() {
    super.onCreate();
    // This is assigned before anything else because the code below and BrowseActivity read
    // Prefs.sp and throw "sp" while it is still null; mode 0 opens the file private to the app.
    Prefs.sp = getSharedPreferences("shami", MODE_PRIVATE);
    OkHttpClient.Builder builder = new OkHttpClient.Builder();
    TimeUnit unit = TimeUnit.SECONDS;
    // Connect and read timeouts are 15 and 45 seconds, and the call timeout is passed as zero.
    builder.connectTimeout(15L, unit);
    builder.readTimeout(45L, unit);
    builder.callTimeout(0L, unit);
    builder.followRedirects(true);
    builder.followSslRedirects(true);
    builder.retryOnConnectionFailure(true);
    // The interceptor is registered on the builder, so it applies to every call made through the
    // shared client.
    RequestInterceptor interceptor = new RequestInterceptor(0);
    builder.addInterceptor(interceptor);
    // Older Android versions get the app's own trust manager for TLS.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) {
      // Any Throwable raised while building the TLS context is logged and swallowed, and the
      // client is still built below.
      try {
        FallbackTrustManager trustManager = b_2.i(this);
        SSLContext sslContext = SSLContext.getInstance("TLS");
        // One FallbackTrustManager instance feeds the SSL context, the chain cleaner and the
        // builder's trust manager.
        sslContext.init(null, (TrustManager[]) new X509TrustManager[]{trustManager}, null);
        SSLSocketFactory socketFactory = sslContext.getSocketFactory();
        builder.sslSocketFactory(socketFactory, trustManager);
      } catch (Throwable error) {
        Log.w("App", error);
      }
    }
    // This is the single client that newImageLoader later reads back from b_2.a.
    b_2.a = builder.build();
    // Restores the chosen user agent index, which is 0 when "ua_idx" was never saved.
    SharedPreferences sharedPreferences = Prefs.sp;
    if (sharedPreferences != null)
    { HttpFetcher.lastProfile = sharedPreferences.getInt("ua_idx", 0);
    }  else throw new IllegalStateException("sp")   ;
  }
}
