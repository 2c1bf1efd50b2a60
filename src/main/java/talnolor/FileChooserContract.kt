/*
 * Activity result contract that turns a web view file chooser request into a chooser intent and
 * maps the result back to one Uri. createIntent can add a camera capture target and keep its file
 * in cacheFile. parseResult returns that file when the result carries no data, so both calls must
 * run on the same instance, in that order.
 */
package talnolor

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import android.webkit.WebChromeClient
import androidx.activity.ComponentActivity
import de.talnolor.common.R
import de.talnolor.utils.AppUtils
import java.io.File

class FileChooserContract : ResultContract<WebChromeClient.FileChooserParams, Uri?>() {

    /**
     * Set only when createIntent prepares a camera capture.
     */
    @JvmField
    var cacheFile: File? = null

    override fun createIntent(context: ComponentActivity, input: WebChromeClient.FileChooserParams) = Intent(Intent.ACTION_CHOOSER).apply {
        putExtra(Intent.EXTRA_TITLE, input.title ?: context.getString(R.string.haf_choose_file))

        // Camera capture is offered when capture is requested or any accept type contains "image",
        // for example ["image/png"].
        val needsToCaptureFromCamera = input.isCaptureEnabled || input.acceptTypes.any { "image" in it }
        if (needsToCaptureFromCamera) {
            val photoIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE).apply {
                val imageFile = AppUtils.createImageFile(context, "wvCache")
                val imageFileUri = FileProviderUris.getUriForFile(context, AppUtils.getFileProviderAuthority(context),
                    imageFile
                )
                putExtra(MediaStore.EXTRA_OUTPUT, imageFileUri)
                cacheFile = imageFile
            }
            putExtra(Intent.EXTRA_INITIAL_INTENTS, arrayOf(photoIntent))
        }

        val acceptType = if(input.acceptTypes.size != 1 || input.acceptTypes.first().isEmpty()) "*/*" else input.acceptTypes.first()
        putExtra(Intent.EXTRA_INTENT, Intent(Intent.ACTION_GET_CONTENT).apply {
            addCategory(Intent.CATEGORY_OPENABLE)
            type = Intent.normalizeMimeType(acceptType)
        })
    }

    override fun parseResult(resultCode: Int, intent: Intent?): Uri? {
        return when(resultCode) {
            // When the result has no data Uri, the file prepared for camera capture is returned
            // instead.
            Activity.RESULT_OK -> intent?.data ?: Uri.fromFile(cacheFile)
            else -> null
        }
    }

}
