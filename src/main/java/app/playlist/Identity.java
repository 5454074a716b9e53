/*
 * Value holder for a device identity: a mac string, a device key and a source label, with
 * value-based equality, hashing and printing.
 */
package app.playlist;

import kotlin.jvm.internal.Intrinsics;
import outline.Outlines;

public final class Identity {
    public final String mac;
    public final String deviceKey;
    public final String source;

    public Identity(String mac, String deviceKey, String source) {
        // Only mac is null-checked at construction; deviceKey and source are stored as given.
        Intrinsics.checkNotNullParameter(mac, "mac");
        this.mac = mac;
        this.deviceKey = deviceKey;
        this.source = source;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Identity)) {
            return false;
        }
        Identity identity = (Identity) obj;
        // All three strings are compared with the null-aware Intrinsics.areEqual.
        return Intrinsics.areEqual(this.mac, identity.mac) && Intrinsics.areEqual(this.deviceKey, identity.deviceKey) && Intrinsics.areEqual(this.source, identity.source);
    }

    @Override
    public int hashCode() {
        // Folds in mac, deviceKey and source in that order. Outlines.hashStep receives mac's hash
        // times 31, the multiplier and deviceKey.
        return this.source.hashCode() + Outlines.hashStep(this.mac.hashCode() * 31, 31, this.deviceKey);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("Identity(mac=");
        sb.append(this.mac);
        sb.append(", deviceKey=");
        sb.append(this.deviceKey);
        sb.append(", source=");
        // Outlines.finishString gets the builder, source and the closing parenthesis.
        return Outlines.finishString(sb, this.source, ")");
    }
}
