/*
 * Turns the raw device id bytes into the identity the licence check uses: a MAC-style id (six
 * upper-case hex pairs joined by colons) and a 16-digit lower-case device key, both taken from the
 * SHA-256 digest of the bytes, so the same device always gives the same pair.
 */
package common;

import app.playlist.Identity;
import app.playlist.PlaylistFunction;

import java.security.MessageDigest;
import java.util.Arrays;

import kotlin.collections.ArraysKt;

public final class AppStore {
    public static Identity identityOf(String source, byte[] bytes) {
        byte[] digest;
        try {
            digest = MessageDigest.getInstance("SHA-256").digest(bytes);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        String mac = ArraysKt.joinToString(Arrays.copyOfRange(digest, 0, 6), ":", "", "", -1, "...", new PlaylistFunction(0));
        String deviceKey = ArraysKt.joinToString(Arrays.copyOfRange(digest, 6, 14), "", "", "", -1, "...", new PlaylistFunction(1));
        return new Identity(mac, deviceKey, source);
    }
}
