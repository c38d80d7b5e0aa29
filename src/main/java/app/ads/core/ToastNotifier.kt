/*
 * Shows a short toast saying an image could not be saved, switching to the main dispatcher so
 * suspending callers on any thread can use it.
 */
package app.ads.core

import android.content.Context
import android.widget.Toast
import com.draratix.android.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ToastNotifier : ToastPresenter {
    override suspend fun showFailureToast(context: Context) {
        withContext(Dispatchers.Main) {
            Toast.makeText(context, context.getString(R.string.draratix_unable_to_save_image),
            Toast.LENGTH_SHORT).show()
        }
    }
}
