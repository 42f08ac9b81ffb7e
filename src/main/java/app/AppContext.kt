package app

import android.app.Application
import android.content.Context

/**
 * The application context for code that runs outside any component. The application hands itself
 * on when it starts.
 */
object AppContext {
    private lateinit var application: Application

    @JvmStatic
    fun init(app: Application) {
        application = app
    }

    @JvmStatic
    fun get(): Context = application
}
