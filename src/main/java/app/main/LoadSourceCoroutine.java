/*
 * Suspend block that returns the device identity for the main activity from
 * DeviceIdentityProvider.
 */
package app.main;

import app.playlist.DeviceIdentityProvider;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

import com.minelin.playerpro.ui.MainActivity;

public final class LoadSourceCoroutine extends SuspendLambda
implements Function2<Object, Object, Object> {
    public final MainActivity activity;

    public LoadSourceCoroutine(MainActivity mainActivity, Continuation continuation) {
        super(2, continuation);
        this.activity = mainActivity;
    }

    @Override
    public final Object invoke(Object object, Object object2) {
        CoroutineScope scope = (CoroutineScope) object;
        // Builds a fresh copy bound to the given continuation and runs it at once with unit input;
        // the scope goes to create but is never stored.
        return ((LoadSourceCoroutine) create(scope, (Continuation) object2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object object, Continuation continuation) {
        // The second argument is ignored; only the activity is carried into the new instance.
        return new LoadSourceCoroutine(this.activity, continuation);
    }

    @Override
    public final Object invokeSuspend(Object object) {
        // The resume value goes through ResultKt.throwOnFailure before any work and is otherwise
        // unused.
        ResultKt.throwOnFailure(object);
        return DeviceIdentityProvider.instance.getIdentity(this.activity);
    }
}
