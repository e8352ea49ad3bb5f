/*
 * Builds an Android Handler for a looper, asynchronous when asked and the platform allows it, and
 * keeps one dispatcher on the main looper built from it. createHandler uses createAsync on API 28
 * and up, a reflected constructor on API 16 to 27, and a plain Handler otherwise; instance wraps
 * the result in HandlerContext once, at first use of the object.
 */
package app.dispatch

import android.os.Handler
import android.os.Looper
import java.lang.reflect.InvocationTargetException
import c3.HandlerContext
import c3.HandlerDispatcher

object MainHandlerFactory {
  // Dispatcher on the main looper, or null if it could not be created
  @JvmField
  val instance: HandlerDispatcher? =
    runCatching { HandlerContext(createHandler(Looper.getMainLooper(), true), null) }.getOrNull()

  @JvmStatic
  @Throws(IllegalAccessException::class, InstantiationException::class, NoSuchMethodException::class, InvocationTargetException::class)
  fun createHandler(looper: Looper, async: Boolean): Handler {
    if (async && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
      if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
        return Handler::class.java.getDeclaredMethod("createAsync", android.os.Looper::class.java).invoke(null, looper) as Handler ;
      }
      try {
        // This is the (Looper, Callback, boolean) constructor, called with no callback and true to
        // ask for asynchronous messages.
        val constructor = Handler::class.java.getDeclaredConstructor(android.os.Looper::class.java, android.os.Handler.Callback::class.java, java.lang.Boolean.TYPE);
        return constructor.newInstance(looper, null, true);
      } catch (e: NoSuchMethodException) {
        // Hidden constructor absent; fall back to a plain handler
      }
    }
    // Reached when async is false, below API 16, or when the constructor is missing; other
    // reflection failures propagate to the caller.
    return Handler(looper);
  }
}
