/*
 * Lets the user pick a gallery picture or take a camera photo, crop it to a square and return it
 * to the calling activity. onCreate reads the requested source type and calls requestPermission.
 * That either opens the gallery or camera intent at once or waits for onRequestPermissionsResult
 * to do so. onActivityResult loads the returned picture, shrunk toward 720x1080, into the crop
 * view. The right-hand button runs CropImageTask, which saves the crop as a JPEG in the cache
 * directory, makes a 200px-wide copy and finishes with both as the result.
 */
package asia.digitalcreative.vice.util

import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import asia.digitalcreative.vice.R
import com.edmodo.cropper.CropImageView
import com.quavoria.core.BaseActivity
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import org.jetbrains.anko.toast

class CropPictureActivity : BaseActivity() {

    companion object {

        /**
         * Starts the cropper for a result. type should be TYPE_SELECT_CAMERA or TYPE_SELECT_IMAGE,
         * because any other value makes requestPermission finish at once when permissions are
         * held. On success the result Intent holds a Bundle under "bundle", with the thumbnail
         * under "bitmap" and the JPEG path under "photoPath".
         */
        fun startForResult(context: Activity, type: Int, requestCode: Int) {
            val intent = Intent(context, CropPictureActivity::class.java)
            intent.putExtra("type", type)
            context.startActivityForResult(intent, requestCode)
        }
        val TYPE_SELECT_CAMERA = 1000
        val TYPE_SELECT_IMAGE = 1001
    }


    private var mCropImageView: CropImageView? = null
    /**
     * Set only when the camera is launched, and read back in onActivityResult to find the photo
     * file, since a camera result may carry no data.
     */
    internal var imageUri: Uri? = null
    val TYPE_SELECT_CAMERA = 1000
    val TYPE_SELECT_IMAGE = 1001
    var type = TYPE_SELECT_IMAGE
    private var PERMISSIONS: Array<String>? = null


    private val REQUEST_PERMISSION = 2
    /**
     * Request codes for the child activities reuse the type values, 1000 for camera and 1001 for
     * gallery, while the permission request uses 2, so the callbacks can tell them apart.
     */
    val REQUEST_SELECT_CAMERA = TYPE_SELECT_CAMERA
    val REQUEST_SELECT_IMAGE = TYPE_SELECT_IMAGE


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_picture)
        supportActionBar?.setTitle("")

        mCropImageView = findViewById<CropImageView>(R.id.CropImageView)
        mCropImageView?.setFixedAspectRatio(true)
        // A missing extra falls back to the gallery.
        type = intent.getIntExtra("type", TYPE_SELECT_IMAGE)

        PERMISSIONS = arrayOf(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.CAMERA)

        requestPermission()

        findViewById<FrameLayout>(R.id.back).setOnClickListener { finish() }

        findViewById<Button>(R.id.btn_right).visibility = View.VISIBLE
        findViewById<Button>(R.id.btn_right).text = "确定"
        findViewById<Button>(R.id.btn_right).setOnClickListener { ok() }


    }

    fun requestPermission() {
        // Both permissions must already be held to go straight to a picker. If either is missing,
        // both are requested and the flow resumes in onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {

            if (type == TYPE_SELECT_IMAGE) {
                requestFromGallary()
            } else if (type == TYPE_SELECT_CAMERA) {
                requestFromeCamera()
            } else {
                finish()
            }
        } else {
            ActivityCompat.requestPermissions(this, PERMISSIONS!!, REQUEST_PERMISSION)
        }
    }

    fun requestFromeCamera() {
        try {
            // createImageFile throws if the file cannot be created, which lands in the catch and
            // closes the screen.
            val file = createImageFile()
            val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file))
            startActivityForResult(intent, REQUEST_SELECT_CAMERA)
            // The Uri is kept so that onActivityResult can read the full-size photo the camera
            // writes to this file.
            imageUri = Uri.fromFile(file)
        } catch (e: Exception) {
            e.printStackTrace()
            toast("无法拍照")
            finish()
        }


    }

    fun requestFromGallary() {
        val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        startActivityForResult(intent, REQUEST_SELECT_IMAGE)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        Log.d("Camera", "permissions=" + permissions)
        Log.d("Camera", "grantResults=" + grantResults)
        if (requestCode == REQUEST_PERMISSION) {
            // Only the first entry is checked. Results follow the order of PERMISSIONS, so the
            // storage permission decides whether to continue.
            if (grantResults.size > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (type == TYPE_SELECT_IMAGE) {
                    requestFromGallary()
                } else if (type == TYPE_SELECT_CAMERA) {
                    requestFromeCamera()
                }
            } else {
                toast("无法获取权限")
                finish()
            }
        }
    }

    fun ok() {
        val cropImageTask = CropImageTask(this)
        // The string argument is not read by doInBackground.
        cropImageTask.execute("cropImage")
    }

    inner class CropImageTask(var context: Context) : AsyncTask<String, Int, Bitmap>() {
        var pdialog: ProgressDialog? = null
        var bitmap: Bitmap? = null
        var photoPath: String? = null

        override fun onPreExecute() {
            super.onPreExecute()
            pdialog = DialogUtil.showProgressDialog(context, "请稍后...", null)
            // The crop is taken here on the main thread, before doInBackground runs, and kept in
            // the task's bitmap field.
            bitmap = mCropImageView!!.croppedImage
        }

        override fun doInBackground(vararg params: String): Bitmap {
            val path = cacheDir.absolutePath
            val random = RandomUtil.generateString(5)
            val file = File(path, "head_" + random + ".jpg")
            var out: FileOutputStream? = null
            try {
                out = FileOutputStream(file)
                // The full crop is saved at JPEG quality 90. A failed write is only printed, and
                // photoPath is still set below.
                bitmap?.compress(Bitmap.CompressFormat.JPEG, 90, out)
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                try {
                    out?.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }

            }
            photoPath = file.absolutePath

            // Scale the cropped image down to a 200px wide thumbnail
            val matrix = Matrix()
            // The scale comes from the width and is applied to both axes, so the square shape is
            // kept: a 600x600 crop gives scale 0.333 and a 200x200 result.
            val scale = 200f / bitmap!!.width
            matrix.setScale(scale, scale)
            return Bitmap.createBitmap(bitmap!!, 0, 0, bitmap!!.width, bitmap!!.height, matrix, true)

        }

        override fun onPostExecute(bitmap: Bitmap) {
            super.onPostExecute(bitmap)
            pdialog?.dismiss()
            try {
                val intent = Intent()
                val bundle = Bundle()
                // Only the small thumbnail travels in the result Intent, while the full crop stays
                // on disk at photoPath.
                bundle.putParcelable("bitmap", bitmap)
                bundle.putString("photoPath", photoPath)
                intent.putExtra("bundle", bundle)
                setResult(Activity.RESULT_OK, intent)
                Log.d("Camera", "photoPath=" + photoPath)
                finish()

            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }


    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        // A camera result may come back with null data because the photo is written to the
        // EXTRA_OUTPUT file, so camera results are let through without it; so are cancels, which
        // carry no data either and close the screen below.
        if (data != null || requestCode == REQUEST_SELECT_CAMERA || resultCode != Activity.RESULT_OK) {
            // Only an OK gallery result with data is decoded here. An OK camera result goes to the
            // next branch, and everything else, including cancels, finishes the screen.
            if (data != null && requestCode == REQUEST_SELECT_IMAGE && resultCode == Activity.RESULT_OK) {
                val bitmap = getBitmapFromGalleryData(data, this)

                mCropImageView!!.setImageBitmap(bitmap)
                // Cropper 1.0.1 spoils its 1:1 ratio on the empty frame it was first laid out with
                // (edmodo/cropper issue 86); set it again once the picture is laid out.
                mCropImageView!!.post { mCropImageView!!.setAspectRatio(1, 1) }
            } else if (requestCode == REQUEST_SELECT_CAMERA && resultCode == Activity.RESULT_OK) {
                // An OK camera result without imageUri, or a decode that throws, leaves the crop
                // view unchanged and the screen open.
                if (imageUri != null) {
                    val targetW = 720
                    val targetH = 1080

                    Log.d("Camera", "targetW=$targetW")
                    Log.d("Camera", "targetH=$targetH")

                    try {
                        var bitmap: Bitmap? = MediaStore.Images.Media.getBitmap(contentResolver, imageUri)
                        if (bitmap != null) {


                            // getResizedBitmap recycles the original whenever it creates a new
                            // bitmap, so only the returned one is used afterwards.
                            bitmap = getResizedBitmap(bitmap, targetW, targetH)
                            mCropImageView!!.setImageBitmap(bitmap)
                            mCropImageView!!.post { mCropImageView!!.setAspectRatio(1, 1) }

                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                }
            } else {
                finish()
            }
        }
    }

    fun getResizedBitmap(bm: Bitmap, newWidth: Int, newHeight: Int): Bitmap {
        val width = bm.width
        val height = bm.height
        // Scaling runs when either side reaches its target. Taking the larger factor makes the
        // result cover the whole 720x1080 box: a 3000x4000 bitmap gives factors 0.24 and 0.27, so
        // 0.27 is used and the result is 810x1080.
        if (width >= newWidth || height >= newHeight) {
            val scaleWidth = newWidth.toFloat() / width
            val scaleHeight = newHeight.toFloat() / height
            val scale = Math.max(scaleWidth, scaleHeight)
            // CREATE A MATRIX FOR THE MANIPULATION
            val matrix = Matrix()
            // RESIZE THE BIT MAP
            matrix.postScale(scale, scale)

            // "RECREATE" THE NEW BITMAP
            val resizedBitmap = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, false)
            // The source is recycled here, so callers must not use bm after a resize. When no
            // resize is needed, bm itself is returned and stays valid.
            bm.recycle()
            return resizedBitmap
        }
        return bm

    }

    fun getBitmapFromGalleryData(data: Intent, context: Context): Bitmap {
        val selectedImage = data.data

        val filePathColumn = arrayOf(MediaStore.Images.Media.DATA)

        // Asks the media provider for the file path of the picked image through the DATA column.
        val cursor = context.contentResolver.query(selectedImage, filePathColumn, null, null, null)
        var picturePath: String?
        if (cursor != null) {
            cursor.moveToFirst()

            val columnIndex = cursor.getColumnIndex(filePathColumn[0])
            // A cursor without the column or with no rows yields no path, which sends decoding to
            // the content stream.
            picturePath = if (columnIndex >= 0 && cursor.count > 0) cursor.getString(columnIndex) else null
            cursor.close()
        } else {
            // Without a cursor, the Uri's own path is used as the file path.
            picturePath = selectedImage.path
        }
        // A provider that gives no file path is read through its content stream.
        fun decode(options: BitmapFactory.Options) = if (picturePath != null) BitmapFactory.decodeFile(picturePath, options)
                else context.contentResolver.openInputStream(selectedImage).use { BitmapFactory.decodeStream(it, null, options) }

        val options = BitmapFactory.Options()
        // The first pass only fills outWidth and outHeight. The second pass decodes the pixels
        // with the sample size computed from those bounds, so the content stream, when used, is
        // opened twice.
        options.inJustDecodeBounds = true
        decode(options)
        val targetW = 720
        val targetH = 1080

        options.inSampleSize = calculateInSampleSize(options, targetW, targetH)
        options.inJustDecodeBounds = false
        return decode(options)
    }


    /**
     * Both lifecycle overrides only call through to the base class.
     */
    public override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
    }

    @Throws(IOException::class)
    private fun createImageFile(): File {
        // Create an image file name
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
        val imageFileName = "JPEG_" + timeStamp + "_"
        val storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
        // createTempFile inserts a generated part between prefix and suffix, so two photos taken
        // in the same second still get distinct files. It throws IOException if the file cannot be
        // created.
        val image = File.createTempFile(
                imageFileName, /* prefix */
                ".jpg", /* suffix */
                storageDir      /* directory */
        )
        return image
    }

    fun calculateInSampleSize(
            options: BitmapFactory.Options, reqWidth: Int, reqHeight: Int): Int {
        // Raw height and width of image
        val height = options.outHeight
        val width = options.outWidth
        // 1 means full size, and BitmapFactory treats larger values as a downsampling factor.
        var inSampleSize = 1

        if (height > reqHeight || width > reqWidth) {

            val halfHeight = height / 2
            val halfWidth = width / 2

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while (halfHeight / inSampleSize > reqHeight && halfWidth / inSampleSize > reqWidth) {
                inSampleSize *= 2
            }
        }

        // For a 3000x4000 image with 720x1080 requested, the halves 1500 and 2000 exceed both
        // limits at 1, giving 2. At 2 the height half is 1000, which is not above 1080, so 2 is
        // returned and the image decodes at about 1500x2000.
        return inSampleSize
    }


}
