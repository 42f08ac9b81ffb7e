/*
 * A RecyclerView holder that caches findViewById results by view id, so repeated binds avoid
 * searching the item's view tree again.
 */
package app.ui.holder

import android.util.SparseArray
import android.view.View
import androidx.recyclerview.widget.RecyclerView

class SparseViewHolder(val containerView: View) : RecyclerView.ViewHolder(containerView) {
    companion object {
        const val DEFAULT_KEY = 0
    }

    val views = SparseArray<View?>()

    @Suppress("UNCHECKED_CAST")
    fun <T : View> findCachedView(key: Int): T {
        var view: T? = views[key] as T?
        if (view == null) {
            view = containerView.findViewById<T?>(key)
            views.put(key, view)
        }
        return view as T
    }

    /**
     * A missing view is stored as null, but a stored null counts as a miss, so each later call
     * searches again.
     */
    fun <T : View?> findCachedViewOrNull(key :Int):T?{
        var view:T? = views[key] as T?
        if(view == null){
            view = containerView.findViewById<T?>(key)
            views.put(key,view)
        }
        return view
    }
}
