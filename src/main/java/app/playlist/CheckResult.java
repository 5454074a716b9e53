/*
 * Immutable holder for one check response: a status, three optional time strings, a transfer flag,
 * the playlists list and the raw text. It compares, hashes and prints by value across all seven
 * fields.
 */
package app.playlist;

import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;
import outline.Outlines;

public final class CheckResult {
    public final String status;
    /**
     * trialEnd, expiresAt and serverTime may be null. equals compares them with
     * Intrinsics.areEqual, and hashCode gives a null one the value 0.
     */
    public final String trialEnd;
    public final String expiresAt;
    public final String serverTime;
    public final boolean transferUsed;
    /**
     * This is a raw list, and equals uses ArrayList.equals on it, so two results match only when
     * their playlists hold equal elements in the same order.
     */
    public final ArrayList playlists;
    public final String raw;

    public CheckResult(String status, String trialEnd, String expiresAt, String serverTime, boolean transferUsed, ArrayList playlists, String raw) {
        this.status = status;
        this.trialEnd = trialEnd;
        this.expiresAt = expiresAt;
        this.serverTime = serverTime;
        this.transferUsed = transferUsed;
        this.playlists = playlists;
        this.raw = raw;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof CheckResult)) {
            return false;
        }
        CheckResult checkResult = (CheckResult) obj;
        // status, playlists and raw are compared by calling equals on this object's fields. The
        // three optional strings go through the null-aware comparison.
        return this.status.equals(checkResult.status) && Intrinsics.areEqual(this.trialEnd, checkResult.trialEnd) && Intrinsics.areEqual(this.expiresAt, checkResult.expiresAt) && Intrinsics.areEqual(this.serverTime, checkResult.serverTime) && this.transferUsed == checkResult.transferUsed && this.playlists.equals(checkResult.playlists) && this.raw.equals(checkResult.raw);
    }

    @Override
    public int hashCode() {
        // This is the usual chain with a multiplier of 31, in field order: status first, then the
        // three optional strings, the flag, playlists and raw.
        int i = this.status.hashCode() * 31;
        String trialEnd = this.trialEnd;
        int serverTimeHash = 0;
        int i3 = (i + (trialEnd == null ? 0 : trialEnd.hashCode())) * 31;
        String expiresAt = this.expiresAt;
        int i4 = (i3 + (expiresAt == null ? 0 : expiresAt.hashCode())) * 31;
        String serverTime = this.serverTime;
        if (serverTime != null) {
            serverTimeHash = serverTime.hashCode();
        }
        // The flag adds 1231 for true and 1237 for false, as Boolean.hashCode does. So two results
        // that differ only in transferUsed always hash differently.
        return this.raw.hashCode() + ((this.playlists.hashCode() + ((((i4 + serverTimeHash) * 31) + (this.transferUsed ? 1231 : 1237)) * 31)) * 31);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("CheckResult(status=");
        sb.append(this.status);
        sb.append(", trialEnd=");
        sb.append(this.trialEnd);
        sb.append(", expiresAt=");
        sb.append(this.expiresAt);
        sb.append(", serverTime=");
        sb.append(this.serverTime);
        sb.append(", transferUsed=");
        sb.append(this.transferUsed);
        sb.append(", playlists=");
        sb.append(this.playlists);
        sb.append(", raw=");
        // Outlines.finishString gets the builder, raw and the closing parenthesis to finish the
        // text.
        return Outlines.finishString(sb, this.raw, ")");
    }
}
