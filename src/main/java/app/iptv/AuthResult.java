/*
 * Carries the parsed login answer that PlaylistRepository.login builds: the auth flag as a number,
 * the account status and expiry text, and whether user_info was present at all. login uses
 * hasUserInfo to choose between a field summary and a raw-body description. It also checks auth
 * and status to reject the account.
 */
package app.iptv;

import java.util.Objects;

public final class AuthResult {
    public final Integer auth;
    public final String status;
    public final String expDate;
    public final boolean hasUserInfo;

    public AuthResult(Integer auth, String status, String expDate, boolean hasUserInfo) {
        this.auth = auth;
        this.status = status;
        this.expDate = expDate;
        this.hasUserInfo = hasUserInfo;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof AuthResult)) {
            return false;
        }
        AuthResult other = (AuthResult) o;
        if (!Objects.equals(auth, other.auth)) {
            return false;
        }
        if (!Objects.equals(status, other.status)) {
            return false;
        }
        if (!Objects.equals(expDate, other.expDate)) {
            return false;
        }
        return hasUserInfo == other.hasUserInfo;
    }

    @Override
    public final int hashCode() {
        int result = (auth == null ? 0 : auth.hashCode()) * 31;
        result = (result + (status == null ? 0 : status.hashCode())) * 31;
        // Null fields hash as 0 and the boolean uses 1231/1237, the values Boolean.hashCode gives,
        // so equal objects always hash equally.
        return (result + (expDate != null ? expDate.hashCode() : 0)) * 31 + (hasUserInfo ? 1231 : 1237);
    }

    @Override
    public final String toString() {
        return "Auth(auth=" + auth + ", status=" + status + ", exp=" + expDate + ", hasUserInfo=" + hasUserInfo + ")";
    }
}
