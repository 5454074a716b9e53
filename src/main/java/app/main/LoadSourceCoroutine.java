/*
 * Suspend block that returns the device identity for the main activity from
 * DeviceIdentityProvider.
 */
package app.main;

import app.core.UnitValue;
import app.coroutines.Scope;
import app.fn.Fn2;
import app.lambda.SuspendBlock;
import app.playlist.DeviceIdentityProvider;
import app.suspend.Resumable;
import app.util.Prefs;

import com.minelin.playerpro.ui.MainActivity;

public final class LoadSourceCoroutine extends SuspendBlock
implements Fn2 {
    public final MainActivity activity;

    public LoadSourceCoroutine(MainActivity mainActivity, Resumable continuation) {
        super(continuation);
        this.activity = mainActivity;
    }

    @Override
    public final Object invoke(Object object, Object object2) {
        Scope scope = (Scope) object;
        // Builds a fresh copy bound to the given continuation and runs it at once with unit input;
        // the scope goes to create but is never stored.
        return ((LoadSourceCoroutine) create((Resumable) object2, scope)).invokeSuspend(UnitValue.INSTANCE);
    }

    @Override
    public final Resumable create(Resumable continuation, Object object) {
        // The second argument is ignored; only the activity is carried into the new instance.
        return new LoadSourceCoroutine(this.activity, continuation);
    }

    @Override
    public final Object invokeSuspend(Object object) {
        // The resume value goes through Prefs.throwOnFailure before any work and is otherwise
        // unused.
        Prefs.throwOnFailure(object);
        return DeviceIdentityProvider.INSTANCE.getIdentity(this.activity);
    }
}
