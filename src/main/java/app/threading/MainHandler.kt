/*
 * Builds one asynchronous handler for the main looper. On Android P and later it uses
 * Handler.createAsync; on older releases it uses the constructor whose last argument requests
 * async messages, and falls back to a plain Handler. The object wraps that handler once, when the
 * object is first used.
 */
package app.threading

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Choreographer
import kotlinx.coroutines.android.HandlerDispatcher
import kotlinx.coroutines.android.asCoroutineDispatcher

object MainHandler {

    // Built once for the main looper; stays null when the handler cannot be created.
    private val main: HandlerDispatcher? =
        runCatching { createHandler(Looper.getMainLooper()).asCoroutineDispatcher() }.getOrNull()

    @JvmStatic
    fun createHandler(mainLooper: Looper): Handler = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        // Called by reflection with a null receiver, which works because createAsync is static.
        Handler::class.java.getDeclaredMethod("createAsync", Looper::class.java).invoke(null, mainLooper) as Handler
    } else try {
        // Hidden async constructor on older releases; plain handler when it is missing.
        Handler::class.java.getDeclaredConstructor(
                Looper::class.java,
                Handler.Callback::class.java,
                Boolean::class.javaPrimitiveType)
            .newInstance(mainLooper, null, true)
    } catch (exception: NoSuchMethodException) {
        Handler(mainLooper)
    }

    @Volatile
    private var choreographer: Choreographer? = null
}
