/*
 * Tests CropPictureActivity. On start it asks for a picture with ACTION_PICK on the external
 * images URI, and the test answers through receiveResult. The picked image is shown in a
 * CropImageView, and btn_right returns a "bundle" holding the square crop as a Bitmap and as a
 * file in cacheDir. picture writes a 300×200 red PNG and grants storage and camera permissions
 * before any activity is built. A cancelled pick closes the screen.
 */
package asia.digitalcreative.vice.util

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.widget.ImageView
import asia.digitalcreative.vice.App
import asia.digitalcreative.vice.R
import asia.digitalcreative.vice.ViceTestRunner
import asia.digitalcreative.vice.waitFor
import com.edmodo.cropper.CropImageView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.BaseCursor
import java.io.File

/** A picked gallery image is shown in the cropper; 确定 returns the square crop. */
@RunWith(ViceTestRunner::class)
class CropPictureTest {
    private val app = RuntimeEnvironment.getApplication() as App

    /**
     * A 300×200 size makes the square crop 200×200, limited by the shorter side.
     */
    private fun picture() = File(app.filesDir, "picked.png").apply {
        outputStream().use { Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }
                .compress(Bitmap.CompressFormat.PNG, 100, it) }
        // Permissions are granted on the application shadow before the activity that checks them
        // is built.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
    }

    @Test
    fun pickedImageCroppedSquareAndReturned() {
        val picture = picture()

        val crop = Robolectric.buildActivity(CropPictureActivity::class.java, Intent(app, CropPictureActivity::class.java)
                .putExtra("type", CropPictureActivity.TYPE_SELECT_IMAGE)).setup().get()
        assertNotNull(crop.supportActionBar)
        val pick = shadowOf(crop).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, pick.intent.action)
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.intent.data)
        // The answer is a file URI pointing at the written picture.
        shadowOf(crop).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picture)))

        waitFor { true }
        val shown = crop.findViewById<CropImageView>(R.id.CropImageView).getChildAt(0) as ImageView
        // The shown bitmap keeps the full 300-pixel width of the source.
        assertEquals(300, (shown.drawable as BitmapDrawable).bitmap.width)
        crop.findViewById<View>(R.id.btn_right).performClick()
        waitFor("crop result") { crop.isFinishing }

        assertEquals(Activity.RESULT_OK, shadowOf(crop).resultCode)
        val bundle = shadowOf(crop).resultIntent.getBundleExtra("bundle")!!
        val thumb = bundle.getParcelable<Bitmap>("bitmap")!!
        val file = File(bundle.getString("photoPath")!!)
        // The cropped file is written directly into the app's cacheDir.
        assertEquals(app.cacheDir, file.parentFile)
        val saved = BitmapFactory.decodeFile(file.path)
        // Both the saved file and the returned bitmap are 200×200, the shorter side of 300×200.
        assertEquals(200 to 200, saved.width to saved.height)
        assertEquals(200 to 200, thumb.width to thumb.height)
    }

    @Test
    fun pickFromProviderWithoutFilePathIsShown() {
        val picture = picture()
        val uri = Uri.parse("content://pictures/7")
        // Built without a type extra, the activity still starts a pick, which is answered below.
        val crop = Robolectric.buildActivity(CropPictureActivity::class.java).setup().get()
        // The provider's row has no file path.
        shadowOf(crop.contentResolver).setCursor(uri, object : BaseCursor() {
            override fun moveToFirst() = true
            override fun getCount() = 1
            override fun getColumnIndex(columnName: String?) = 0
            override fun getString(columnIndex: Int): String? = null
            override fun close() {}
        })
        // The image bytes come only from this input stream for the content URI.
        shadowOf(crop.contentResolver).registerInputStreamSupplier(uri) { picture.inputStream() }
        shadowOf(crop).receiveResult(shadowOf(crop).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(uri))
        val shown = crop.findViewById<CropImageView>(R.id.CropImageView).getChildAt(0) as ImageView
        // A width of 300 shows the picture was read through the stream when the cursor gave no
        // path.
        assertEquals(300, (shown.drawable as BitmapDrawable).bitmap.width)
    }

    @Test
    fun cancelledPickClosesScreen() {
        // Permissions are granted directly because no picture file is needed here.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
        val crop = Robolectric.buildActivity(CropPictureActivity::class.java).setup().get()
        // A cancelled result with no data intent must finish the activity.
        shadowOf(crop).receiveResult(shadowOf(crop).nextStartedActivityForResult.intent, Activity.RESULT_CANCELED, null)
        assertTrue(crop.isFinishing)
    }
}
