package app.common

import android.app.Activity
import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import app.BaseApplication
import com.welrinix.camera.R
import kotlin.coroutines.resume
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.suspendCancellableCoroutine
import net.ralmero.DisplayUtils
import net.ralmero.ResultUtil

/**
 * The permission request [ImageSaver.requestPermissions] starts in a BaseActivity's scope: while
 * the system asks, a tip with the title and the description of the use shows at the top of
 * [layout] (or of the activity's content); it goes before the callback gets the result, and a
 * denial first goes to the app's permission-settings prompt.
 */
class LinkSpan(
    private val context: Context,
    private val perms: Array<String>,
    private val description: String?,
    private val callback: ((Any?, Any?, Any?) -> Unit)?,
    private val title: String?,
    private val layout: ConstraintLayout?,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val parent: ViewGroup = layout ?: (context as Activity).findViewById<ViewGroup>(android.R.id.content)!!
        val tip = tipView()
        parent.addView(tip, ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            .apply { setMargins(DisplayUtils.dpToPx(context, 12), DisplayUtils.dpToPx(context, 12), DisplayUtils.dpToPx(context, 12), 0) })
        val result = try {
            suspendCancellableCoroutine { continuation ->
                ResultUtil.request(context, perms) { granted, denied, all ->
                    if (continuation.isActive) continuation.resume(arrayOf(granted, denied, all))
                }
            }
        } finally {
            parent.removeView(tip)
        }
        // A denial goes to the app's settings prompt: recorded the first time, later a dialog
        // that leads to the system settings (BaseApplication.createInstance).
        if ((result[1] as List<*>).isNotEmpty()) {
            (context.applicationContext as? BaseApplication)?.createInstance(context, description ?: title.orEmpty(), false)
        }
        callback?.invoke(result[0], result[1], result[2])
    }

    private fun tipView(): LinearLayout {
        val padding = DisplayUtils.dpToPx(context, 14)
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(padding, padding, padding, padding)
            elevation = DisplayUtils.dpToPx(context, 4).toFloat()
            background = GradientDrawable().apply {
                setColor(ContextCompat.getColor(context, R.color.white))
                cornerRadius = DisplayUtils.dpToPx(context, 10).toFloat()
            }
            addView(TextView(context).apply {
                text = title
                textSize = 15f
                typeface = Typeface.DEFAULT_BOLD
                setTextColor(ContextCompat.getColor(context, R.color.text1))
            })
            addView(TextView(context).apply {
                text = description
                textSize = 13f
                setTextColor(ContextCompat.getColor(context, R.color.text2))
            })
        }
    }
}
