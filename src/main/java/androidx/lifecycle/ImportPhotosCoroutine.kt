/*
 * MainActivity helpers that are aware of the lifecycle. runOnMainWhenActive moves to the main
 * dispatcher and runs the block only while the owner is started. importPhotos copies the chosen
 * images on the IO dispatcher behind a loading dialog, refreshes state when any copy succeeded,
 * and reports the counts in a bottom toast.
 */
package androidx.lifecycle

import android.net.Uri
import app.camera.ImportPhotosCoroutine
import app.common.ToastHelper
import com.welrinix.camera.MainActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun LifecycleOwner.runOnMainWhenActive(block: suspend CoroutineScope.() -> Unit) {
    val lifecycle = lifecycle
    withContext(Dispatchers.Main.immediate) {
        runWhenLifecycleActive(lifecycle, block)
    }
}

suspend fun MainActivity.importPhotos(uriList: List<Uri>) {
    showLoading("正在导入...", false, false)
    // The state is read before switching threads, so the importer uses the settings in force when
    // the import began.
    val state = viewModel.uiState.value
    val result = withContext(Dispatchers.IO) {
        ImportPhotosCoroutine(this@importPhotos, uriList, state).importAll()
    }
    hideLoading(false)
    val successCount = result.successCount
    val totalCount = result.totalCount
    // The trial count and the album thumb are refreshed only when at least one photo was saved.
    if (successCount > 0) {
        viewModel.notifyCaptureSaved()
        loadLastImageThumb(true)
    }
    // For example, 5 of 5 gives the full-success text, 3 of 5 gives "3 imported, 2 failed", and 0
    // of 5 gives the failure text; an empty list (0 of 0) matches the first branch.
    val message = when {
        successCount == totalCount -> "已导入" + successCount + "张照片"
        successCount > 0 -> "已导入" + successCount + "张照片，" + (totalCount - successCount) + "张失败"
        else -> "导入失败"
    }
    ToastHelper.showBottomToast(message)
}
