/*
 * Suspend block that fetches data for an Identity through a new ApiClient and retries once on a
 * "bad_signature" LoadException. invoke and create follow the same fresh-copy pattern as
 * LoadSourceCoroutine.
 */
package app.main;

import app.api.ApiClient;
import app.core.UnitValue;
import app.coroutines.Scope;
import app.fn.Fn2;
import app.lambda.SuspendBlock;
import app.playlist.Identity;
import app.playlist.LoadException;
import app.suspend.Resumable;
import app.util.Prefs;

public final class FetchStreamCoroutine extends SuspendBlock
implements Fn2 {
    /**
     * The Identity passed to every fetch attempt; create copies it into each fresh instance.
     */
    public final Identity channelKey;

    public FetchStreamCoroutine(Identity identity, Resumable continuation) {
        super(continuation);
        this.channelKey = identity;
    }

    @Override
    public final Object invoke(Object object, Object object2) {
        Scope scope = (Scope) object;
        return ((FetchStreamCoroutine) create((Resumable) object2, scope)).invokeSuspend(UnitValue.INSTANCE);
    }

    @Override
    public final Resumable create(Resumable continuation, Object object) {
        return new FetchStreamCoroutine(this.channelKey, continuation);
    }

    @Override
    public final Object invokeSuspend(Object object) {
        Prefs.throwOnFailure(object);
        ApiClient client = new ApiClient(android.support.v4.media.session.b_2.a);
        Identity channelKey = this.channelKey;
        try {
            // When no exception occurs, the first result is returned as it is.
            return client.fetch(channelKey);
        } catch (Exception e) {
            // a bad signature is retried once, but only when a time offset is known
            if (!(e instanceof LoadException)
                    || !"bad_signature".equals(((LoadException) e).message)
                    || ApiClient.timeOffset == 0L) {
                throw e;
            }
            // The retry reuses the same client and identity and is not caught, so at most two
            // requests are made and a second failure propagates.
            return client.fetch(channelKey);
        }
    }
}
