/*
 * Lets a caller photograph or pick an image, crop it square, upload it and send the resulting URI
 * to the server, with the outcome delivered to an AvatarCallback. requestCapture or requestPick
 * starts an activity from the given fragment, and the host must forward onActivityResult and
 * onRequestPermissionsResult here. A camera or pick result goes to cropImage. The crop result
 * starts an ImageUploader, whose stored URI goes to submitAvatar, and AvatarUploadObserver then
 * finishes the flow. The stages share outputFile and the weak fragmentRef and callbackRef. A
 * callback that is still reachable blocks new requests until reportError or the observer clears
 * the references.
 */
package g.channel.union

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.support.v4.app.Fragment
import android.support.v4.content.FileProvider
import com.bytedance.ugame.sdk.module.account.personal.api.PersonalApi
import com.bytedance.ugame.sdk.module.core.internal.SdkCoreData
import java.io.File
import java.lang.ref.WeakReference

object AvatarPicker {

    /**
     * Gets either the cropped file, once the server has accepted the new avatar, or one of the
     * ERROR_ codes below with a message.
     */
    interface AvatarCallback {
        fun onSuccess(avatarFile: File)
        fun onFailure(code: Int, msg: String)
    }

    const val ERROR_PERMISSION_DENIED   = 1

    const val ERROR_USER_CANCEL         = 2

    /**
     * Wraps an ImageUploader failure; the uploader's own code goes into the message text.
     */
    const val ERROR_SUB_CODE            = 3

    const val ERROR_HTTP                = 4

    const val ERROR_UNKNOWN             = 5

    /**
     * REQUEST_CAMERA serves both as the activity request code and as the permission request code.
     */
    private const val REQUEST_CAMERA    = 0x100

    private const val REQUEST_PICK      = 0x200

    private const val REQUEST_CROP      = 0x300

    /**
     * Keeps the running uploader strongly reachable until uploadListener receives its result.
     */
    private var currentUploader: ImageUploader? = null

    /**
     * A callback that can still be reached means a flow is in progress, which makes new requests
     * return early.
     */
    internal var fragmentRef: WeakReference<Fragment>? = null

    internal var callbackRef: WeakReference<AvatarCallback>? = null

    private val mContext = SdkCoreData.appContext

    /**
     * One shared file is written by the camera, overwritten by the crop and passed to onSuccess.
     * createNewFile runs once, when the object is first initialized.
     */
    internal val outputFile = File(SdkCoreData.appContext.getExternalFilesDir(null), "union_avatar_tmp.jpg")
        .apply { createNewFile() }

    private val uploadListener = object: ImageUploader.UploadCallback {
        override fun onSuccess(uri: String) {
            submitAvatar(uri)
            currentUploader = null
        }

        override fun onFailure(code: Int, msg: String) {
            // For example, uploader code 2 becomes "Sub code = 2, Get upload token failed.".
            reportError(ERROR_SUB_CODE, "Sub code = $code, $msg")
            currentUploader = null
        }

    }

    fun requestCapture(fragment: Fragment, callback: AvatarCallback) {
        if (callbackRef?.get() != null) {
            // 正在上传
            return
        }
        // Both references are stored before any permission request, so onRequestPermissionsResult
        // can resume through fragmentRef.
        this.fragmentRef = WeakReference(fragment)
        this.callbackRef = WeakReference(callback)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
            mContext.checkSelfPermission(Manifest.permission.CAMERA) !=
            PackageManager.PERMISSION_GRANTED) {
            // 没有相机权限
            fragment.requestPermissions(arrayOf(Manifest.permission.CAMERA), REQUEST_CAMERA)
        } else {
            // 请求
            launchCamera(fragment)
        }
    }

    fun requestPick(fragment: Fragment, callback: AvatarCallback) {
        if (callbackRef?.get() != null) {
            // 正在上传
            return
        }
        val intent = Intent(Intent.ACTION_PICK)
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*")
        fragment.startActivityForResult(intent, REQUEST_PICK)
        // Unlike requestCapture, there is no permission check, and the references are set after
        // the activity has been started.
        this.fragmentRef = WeakReference(fragment)
        this.callbackRef = WeakReference(callback)

    }

    /**
     * Returns true when the request code is one of the three owned here, so the host can stop
     * dispatching. Any non-OK result, at any stage, ends the flow as ERROR_USER_CANCEL.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?): Boolean {
        if (requestCode == REQUEST_CAMERA || requestCode == REQUEST_PICK || requestCode == REQUEST_CROP) {
            if (resultCode == Activity.RESULT_OK) {
                when (requestCode) {
                    // The camera wrote into outputFile through EXTRA_OUTPUT, so the intent data is
                    // not read.
                    REQUEST_CAMERA -> {
                        // 转换成内容Uri
                        val cameraUri = toContentUri(outputFile)
                        // 裁切
                        cropImage(cameraUri)
                    }

                    REQUEST_PICK -> {
                        val pickUri = intent?.data
                        if (pickUri != null) {
                            cropImage(pickUri)
                        } else {
                            reportError(ERROR_UNKNOWN, "Data is null.")
                        }
                    }

                    // The crop wrote its output into outputFile, which is the file that gets
                    // uploaded.
                    REQUEST_CROP -> {
                        // 上传outputFile文件
                        val uploader = ImageUploader(outputFile.path, uploadListener)
                        uploader.startUpload()
                        currentUploader = uploader
                    }
                }
            } else {
                reportError(ERROR_USER_CANCEL, "User give up.")
            }
            return true
        } else {
            return false
        }
    }

    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // Granted permission with a fragment that has been collected leads to no camera launch and
        // no callback.
        if (requestCode == REQUEST_CAMERA) {
            // all() is true on an empty array, so an empty grantResults is rejected first.
            val grantSuccess = grantResults.isNotEmpty() && grantResults.all {
                it == PackageManager.PERMISSION_GRANTED
            }
            if (grantSuccess) {
                fragmentRef?.get()?.let { launchCamera(it) }
            } else {
                reportError(ERROR_PERMISSION_DENIED, "Permission denied.")
            }
        }
    }

    /**
     * The grant flags let the camera app write the full-size image through the URI from
     * toContentUri.
     */
    private fun launchCamera(fragment: Fragment) {
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            .putExtra(MediaStore.EXTRA_OUTPUT, toContentUri(outputFile))
            .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        fragment.startActivityForResult(intent, REQUEST_CAMERA)
    }

    private fun cropImage(uri: Uri) {
        // Returns silently if the fragment has been collected, so no callback fires.
        val fragment = fragmentRef?.get() ?: return
        val intent = Intent("com.android.camera.action.CROP")
        intent.setDataAndType(uri, "image/*")
        intent.putExtra("crop", "true")
        // aspectX and aspectY of 1 ask for a square crop.
        intent.putExtra("aspectX", 1)
        intent.putExtra("aspectY", 1)
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(outputFile))
        fragment.startActivityForResult(intent, REQUEST_CROP)
    }

    private fun submitAvatar(uri: String) {
        // 将URI同步给服务端
        PersonalApi.updateAvatar(uri).observeForever(AvatarUploadObserver)
    }

    private fun toContentUri(file: File): Uri =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The authority, package name plus ".fileprovider", must match a FileProvider declared
            // for the app, or getUriForFile throws.
            FileProvider.getUriForFile(SdkCoreData.appContext,
                "${SdkCoreData.appContext.packageName}.fileprovider", file)
        } else {
            Uri.fromFile(file)
        }

    /**
     * Notifies the callback if it is still reachable, then clears both references so that a new
     * request can start.
     */
    internal fun reportError(code: Int, msg: String) {
        callbackRef?.get()?.onFailure(code, msg)
        callbackRef = null
        fragmentRef = null
    }

}
