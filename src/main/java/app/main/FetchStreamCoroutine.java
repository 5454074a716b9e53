/*
 * Suspend block that fetches data for an Identity through a new ApiClient and retries once on a
 * "bad_signature" LoadException. invoke and create follow the same fresh-copy pattern as
 * LoadSourceCoroutine.
 */
package app.main;

import app.api.ApiClient;
import app.playlist.Identity;
import app.playlist.LoadException;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class FetchStreamCoroutine extends SuspendLambda
implements Function2<Object, Object, Object> {
    /**
     * The Identity passed to every fetch attempt; create copies it into each fresh instance.
     */
    public final Identity channelKey;

    public FetchStreamCoroutine(Identity identity, Continuation continuation) {
        super(2, continuation);
        this.channelKey = identity;
    }

    @Override
    public final Object invoke(Object object, Object object2) {
        CoroutineScope scope = (CoroutineScope) object;
        return ((FetchStreamCoroutine) create(scope, (Continuation) object2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object object, Continuation continuation) {
        return new FetchStreamCoroutine(this.channelKey, continuation);
    }

    @Override
    public final Object invokeSuspend(Object object) {
        ResultKt.throwOnFailure(object);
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
