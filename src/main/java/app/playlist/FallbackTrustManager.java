/*
 * An X509TrustManager that chains two others. Server chains go to the primary manager first and
 * reach the fallback only when the primary rejects them with a CertificateException. Client chains
 * use the primary alone, and the accepted-issuers list joins both managers' lists, primary first.
 */
package app.playlist;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Arrays;

import javax.net.ssl.X509TrustManager;

import kotlin.jvm.internal.Intrinsics;

public final class FallbackTrustManager implements X509TrustManager {
    public final X509TrustManager primary;
    public final X509TrustManager fallback;

    public FallbackTrustManager(X509TrustManager primary, X509TrustManager fallback) {
        this.primary = primary;
        this.fallback = fallback;
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        Intrinsics.checkNotNullParameter(chain, "chain");
        Intrinsics.checkNotNullParameter(authType, "authType");
        // Client chains never reach the fallback, so a rejection by the primary is final here.
        this.primary.checkClientTrusted(chain, authType);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        Intrinsics.checkNotNullParameter(chain, "chain");
        Intrinsics.checkNotNullParameter(authType, "authType");
        try {
            this.primary.checkServerTrusted(chain, authType);
        } catch (CertificateException e) {
            // Only a CertificateException leads here, and the primary's exception is dropped. If
            // the fallback also rejects, the fallback's exception is the one thrown; other
            // exception types from the primary propagate directly.
            this.fallback.checkServerTrusted(chain, authType);
        }
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        X509Certificate[] acceptedIssuers = this.primary.getAcceptedIssuers();
        Intrinsics.checkNotNullExpressionValue(acceptedIssuers, "getAcceptedIssuers(...)");
        X509Certificate[] acceptedIssuers2 = this.fallback.getAcceptedIssuers();
        Intrinsics.checkNotNullExpressionValue(acceptedIssuers2, "getAcceptedIssuers(...)");
        // Arrays.copyOf keeps the runtime type X509Certificate[], which the final cast relies on.
        // Example: 3 primary and 2 fallback issuers give a length-5 array, with the primary's at 0
        // to 2 and the fallback's at 3 and 4.
        Object[] objectsCopyOf = Arrays.copyOf(acceptedIssuers, acceptedIssuers.length + acceptedIssuers2.length);
        System.arraycopy(acceptedIssuers2, 0, objectsCopyOf, acceptedIssuers.length, acceptedIssuers2.length);
        Intrinsics.checkNotNull(objectsCopyOf);
        return (X509Certificate[]) objectsCopyOf;
    }
}
