/*
 * Prepares images for upload or display. It decodes the image behind a Uri, turns it upright from
 * its EXIF orientation, scales it down so one side fits a size limit, and writes it as a JPEG into
 * the app cache. It returns that file's Uri. The public resize entry points differ only in the
 * size limit and in which side it bounds. All of them go through decodeUriAndResize, which calls
 * normalizeImageForUri, then one of the two resize helpers, then getImageUri.
 */
package com.daldenia.impact.helper

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Matrix
import android.media.ExifInterface
import android.net.Uri
import android.os.Build
import android.provider.MediaStore

import com.google.firebase.crashlytics.FirebaseCrashlytics

import java.io.File
import java.io.FileOutputStream

class Tools {

    companion object {

        /**
         * With shorter true the shorter side is bounded, otherwise the longer side. A 4000x3000
         * image with shorter and 300 goes to resizeByHeight and becomes 400x300. With 1200 and not
         * shorter it goes to resizeByWidth and becomes 1200x900.
         */
        private fun decodeUriAndResize(
            context: Context,
            uri: Uri,
            requiredSize: Int,
            shorter: Boolean,
        ): Uri {
            val bitmap = normalizeImageForUri(context, uri)
            val width = bitmap.width
            val height = bitmap.height
            return getImageUri(
                context,
                if (shorter) {
                    if (height > width) {
                        resizeByWidth(bitmap, requiredSize)
                    } else {
                        resizeByHeight(bitmap, requiredSize)
                    }
                } else {
                    if (height > width) {
                        resizeByHeight(bitmap, requiredSize)
                    } else {
                        resizeByWidth(bitmap, requiredSize)
                    }
                }
            )
        }

        private fun resizeByWidth(bitmap: Bitmap, requiredSize: Int): Bitmap {
            var resized = bitmap
            // Only scales down: a bitmap already within the limit is returned unchanged. The other
            // side is scaled with integer division, so it is truncated.
            if (bitmap.width > requiredSize) {
                resized = Bitmap.createScaledBitmap(
                    bitmap,
                    requiredSize, bitmap.height * requiredSize / bitmap.width, false
                )
            }
            return resized
        }

        private fun resizeByHeight(bitmap: Bitmap, requiredSize: Int): Bitmap {
            var resized = bitmap
            if (bitmap.height > requiredSize) {
                resized = Bitmap.createScaledBitmap(
                    bitmap,
                    bitmap.width * requiredSize / bitmap.height, requiredSize, false
                )
            }
            return resized
        }

        /**
         * Bounds the shorter side to 300 pixels.
         */
        fun resizeForThumbnail(context: Context, uri: Uri): Uri {
            return decodeUriAndResize(context, uri, 300, true)
        }

        /**
         * Bounds the longer side to 1200 pixels, the same as resizeToStories.
         */
        fun resize(context: Context, uri: Uri): Uri {
            return decodeUriAndResize(context, uri, 1200, false)
        }

        fun resizeToStories(context: Context, uri: Uri): Uri {
            return decodeUriAndResize(context, uri, 1200, false)
        }

        fun resizeHighQuality(context: Context, uri: Uri): Uri {
            return decodeUriAndResize(context, uri, 1920, false)
        }


        private fun getImageUri(inContext: Context, inImage: Bitmap): Uri {
            // The result is stored as a private cache file (not in the user's gallery), and its
            // file Uri is returned.
            val file = File.createTempFile("resized", ".jpg", inContext.cacheDir)
            // Writes a JPEG at quality 50. createTempFile gives each call a new, unique file name.
            FileOutputStream(file).use { inImage.compress(Bitmap.CompressFormat.JPEG, 50, it) }
            return Uri.fromFile(file)
        }

        fun normalizeImageForUri(context: Context, uri: Uri): Bitmap {
            val ei: ExifInterface
            // ExifInterface takes an InputStream only from API 24. Older versions read the EXIF
            // from uri.path, which points at the image only for file Uris.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                val input = context.contentResolver.openInputStream(uri)
                ei = ExifInterface(input!!)
            } else {
                ei = ExifInterface(uri.path!!)
            }
            val orientation = ei.getAttributeInt(
                ExifInterface.TAG_ORIENTATION,
                ExifInterface.ORIENTATION_UNDEFINED
            )
            FirebaseCrashlytics.getInstance().log("Orientation ${orientation.toString()}")
            val bitmap = MediaStore.Images.Media.getBitmap(context.contentResolver, uri)

            val rotatedBitmap = rotateBitmap(bitmap, orientation)

            // If rotateBitmap returns null after running out of memory, the !! throws.
            return if (bitmap === rotatedBitmap) bitmap else rotatedBitmap!!

        }

        /**
         * Returns the same instance for normal or unrecognized orientations. Otherwise it builds a
         * transformed copy with filtering on and recycles the original, so the input bitmap must
         * not be used afterwards. The flip, transpose and transverse cases combine a rotation with
         * a horizontal mirror through postScale.
         */
        private fun rotateBitmap(bitmap: Bitmap, orientation: Int): Bitmap? {
            val matrix = Matrix()

            when (orientation) {
                ExifInterface.ORIENTATION_NORMAL -> return bitmap
                ExifInterface.ORIENTATION_FLIP_HORIZONTAL -> matrix.setScale(
                    -1f,
                    1f
                )
                ExifInterface.ORIENTATION_ROTATE_180 -> matrix.setRotate(
                    180f
                )
                ExifInterface.ORIENTATION_FLIP_VERTICAL -> {
                    matrix.setRotate(180f)
                    matrix.postScale(-1f, 1f)
                }

                ExifInterface.ORIENTATION_TRANSPOSE -> {
                    matrix.setRotate(90f)
                    matrix.postScale(-1f, 1f)
                }
                ExifInterface.ORIENTATION_ROTATE_90 -> matrix.setRotate(
                    90f
                )
                ExifInterface.ORIENTATION_TRANSVERSE -> {
                    matrix.setRotate(-90f)
                    matrix.postScale(-1f, 1f)
                }
                ExifInterface.ORIENTATION_ROTATE_270 -> matrix.setRotate(
                    -90f
                )
                else -> return bitmap
            }
            return try {
                val bmRotated = Bitmap.createBitmap(
                    bitmap,
                    0,
                    0,
                    bitmap.width,
                    bitmap.height,
                    matrix,
                    true
                )
                bitmap.recycle()
                bmRotated
            } catch (e: OutOfMemoryError) {
                e.printStackTrace()
                null
            }
        }

    }


}
