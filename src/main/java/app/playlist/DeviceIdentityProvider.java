/*
 * Resolves a device identity once per process and caches it. The first getIdentity call takes a
 * lock and reads the DRM device property, or the ANDROID_ID setting if that fails. It stores the
 * result in a volatile static, and later calls return that same object without locking. Each
 * result comes from AppStore.identityOf, which gets a source label and raw bytes.
 */
package app.playlist;

import android.content.Context;
import android.media.MediaDrm;
import android.os.Build;
import android.provider.Settings;

import java.util.UUID;

import common.AppStore;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;

public final class DeviceIdentityProvider {
    /**
     * This is written only inside the synchronized block. Being volatile, it lets an unlocked
     * reader see a fully built Identity once it is set.
     */
    public static volatile Identity cachedIdentity;
    public static final DeviceIdentityProvider instance = new DeviceIdentityProvider();
    /**
     * Scheme UUID passed to the MediaDrm constructor. If the device lacks that scheme, the
     * constructor throws and the ANDROID_ID path is taken.
     */
    public static final UUID widevineUuid = UUID.fromString("edef8ba9-79d6-4ace-a3c8-27dcd51d21ed");

    // Prefers the Widevine device id and falls back to ANDROID_ID.
    public static Identity loadIdentity(Context context) {
        byte[] uniqueId = null;
        // Any throwable from creating the MediaDrm or reading the property ends in the outer
        // catch, which leaves uniqueId null.
        try {
            MediaDrm mediaDrm = new MediaDrm(widevineUuid);
            try {
                uniqueId = mediaDrm.getPropertyByteArray("deviceUniqueId");
                if (Build.VERSION.SDK_INT >= 28) {
                    mediaDrm.release();
                } else {
                    mediaDrm.release();
                }
            } catch (Throwable error) {
                // The MediaDrm is released on the error path as well before the error is passed
                // outward.
                if (Build.VERSION.SDK_INT >= 28) {
                    mediaDrm.release();
                } else {
                    mediaDrm.release();
                }
                throw error;
            }
        } catch (Throwable failure) {
            uniqueId = null;
        }
        // An empty byte array counts as a failure, so only a non-empty id selects the widevine
        // source.
        if (uniqueId != null && uniqueId.length != 0) {
            return AppStore.identityOf("widevine", uniqueId);
        }
        String string = Settings.Secure.getString(context.getContentResolver(), "android_id");
        // A missing ANDROID_ID becomes the literal "unknown", so every such device produces the
        // same bytes.
        if (string == null) {
            string = "unknown";
        }
        // Example: android_id "1a2b" gives the UTF-8 bytes of "aid:1a2b".
        byte[] bytes = ("aid:".concat(string)).getBytes(Charsets.UTF_8);
        Intrinsics.checkNotNullExpressionValue(bytes, "getBytes(...)");
        return AppStore.identityOf("android_id", bytes);
    }

    public final Identity getIdentity(Context ctx) {
        Intrinsics.checkNotNullParameter(ctx, "ctx");
        // Fast path without the lock, taken on every call after the first.
        Identity identity = cachedIdentity;
        if (identity != null) {
            return identity;
        }
        synchronized (this) {
            // Checked again under the lock, because another thread may have loaded and stored the
            // identity while this one waited.
            Identity current = cachedIdentity;
            if (current != null) {
                return current;
            }
            // The lookup receives the application context rather than the caller's. Whichever call
            // loads first fixes the result for all later calls.
            Context applicationContext = ctx.getApplicationContext();
            Intrinsics.checkNotNullExpressionValue(applicationContext, "getApplicationContext(...)");
            Identity loaded = loadIdentity(applicationContext);
            cachedIdentity = loaded;
            return loaded;
        }
    }
}
