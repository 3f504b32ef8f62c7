package com.brinorio.entregas.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.ExifInterface
import android.util.Log
import java.io.File
import java.io.FileOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Persists delivery and check-in proof photos to the app's private internal storage.
 *
 * Photos are stored in: <app internal>/delivery_photos/ and <app internal>/checkin_photos/
 * They survive OS cleanup but are deleted when the app is uninstalled.
 */
object PhotoStorage {

    private const val TAG = "PhotoStorage"
    private const val DELIVERY_DIR = "delivery_photos"
    private const val CHECKIN_DIR = "checkin_photos"

    /** Photos larger than this are compressed before saving. */
    private const val COMPRESS_THRESHOLD_BYTES = 1_500_000L  // ~1.5 MB

    /** Maximum longest-edge in pixels after compression. */
    private const val MAX_DIMENSION_PX = 1920

    /** JPEG quality for compressed images. */
    private const val JPEG_QUALITY = 80

    /**
     * Creates a destination File for a delivery photo.
     *
     * @param stopId The ID of the stop (baked into filename for easy lookup)
     * @return A File in the app's private storage ready to receive the photo
     */
    fun createDeliveryPhotoFile(context: Context, stopId: Int): File {
        val dir = File(context.filesDir, DELIVERY_DIR)
        if (!dir.exists()) dir.mkdirs()
        val timestamp = System.currentTimeMillis()
        // Front and rear photos of one check-in are persisted within the same millisecond: a
        // counter keeps the second from overwriting the first.
        return generateSequence(0) { it + 1 }
            .map { n -> File(dir, if (n == 0) "delivery_${stopId}_$timestamp.jpg" else "delivery_${stopId}_${timestamp}_$n.jpg") }
            .first { !it.exists() }
    }

    /**
     * Creates a destination File for a check-in / check-out dashboard proof photo.
     *
     * @param type Baked into the filename for easy identification.
     */
    fun createCheckinPhotoFile(context: Context, type: String): File {
        val dir = File(context.filesDir, CHECKIN_DIR)
        if (!dir.exists()) dir.mkdirs()
        val timestamp = System.currentTimeMillis()
        return File(dir, "checkin_${type}_${timestamp}.jpg")
    }

    /**
     * Copies a photo from a temporary file to the permanent delivery photos directory,
     * compressing it first when it is larger than the threshold.
     * Returns the persisted File.
     *
     * @param source The source photo file
     * @param stopId Used for filename generation
     */
    suspend fun persistPhoto(source: File, context: Context, stopId: Int): File =
        withContext(Dispatchers.IO) {
            val destFile = createDeliveryPhotoFile(context, stopId)
            // A missing source reports 0 bytes and skips compression, and copyTo then throws.
            val sizeBytes = source.length()

            if (sizeBytes > COMPRESS_THRESHOLD_BYTES) {
                val didCompress = tryCompress(source, destFile)
                if (didCompress) {
                    Log.i(
                        TAG,
                        "Compressed ${source.name}: ${sizeBytes / 1024}KB → ${destFile.length() / 1024}KB"
                    )
                    return@withContext destFile
                }
            }

            // No compression needed or compression failed — just copy
            source.copyTo(destFile, overwrite = true)
            destFile
        }

    private fun tryCompress(source: File, dest: File): Boolean {
        return try {
            // Two-pass decode: 1) read only bounds to calculate inSampleSize, 2) full decode at reduced size
            val boundsOpts = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            BitmapFactory.decodeFile(source.absolutePath, boundsOpts)

            // A failed bounds decode leaves the sizes non-positive, so this returns false and the
            // caller falls back to a raw copy.
            if (boundsOpts.outWidth <= 0 || boundsOpts.outHeight <= 0) return false

            // Calculate sample size to avoid OOM — uses largest power-of-2 that keeps the decoded size above MAX_DIMENSION_PX
            val photoMax = maxOf(boundsOpts.outWidth, boundsOpts.outHeight)
            var inSampleSize = 1
            // Halves the decode while the next halving would still leave the longest edge above
            // MAX_DIMENSION_PX. For a 4000 px edge, 4000/2 = 2000 is still larger, so the sample
            // size becomes 2; 4000/4 = 1000 is not, so the loop stops and the decode comes out
            // near 2000 px.
            while (photoMax / (inSampleSize * 2) > MAX_DIMENSION_PX) {
                inSampleSize *= 2
            }
            val decodeOpts = BitmapFactory.Options().apply { this.inSampleSize = inSampleSize }
            // decodeFile returns null for an unreadable image, which also leads to the raw copy.
            val originalBitmap = BitmapFactory.decodeFile(source.absolutePath, decodeOpts) ?: return false

            // Apply EXIF orientation before resize — phones rotate JPEGs via EXIF
            val orientedBitmap = applyExifRotation(source, originalBitmap)

            // Scale down so longest edge ≤ MAX_DIMENSION_PX
            val scaledBitmap = if (maxOf(orientedBitmap.width, orientedBitmap.height) > MAX_DIMENSION_PX) {
                // The final scale still has to trim the sampled bitmap. For example, 2000x1500
                // gives a scale of 0.96, so the result is 1920x1440.
                val scale = MAX_DIMENSION_PX.toFloat() / maxOf(orientedBitmap.width, orientedBitmap.height)
                val newWidth = (orientedBitmap.width * scale).toInt()
                val newHeight = (orientedBitmap.height * scale).toInt()
                Bitmap.createScaledBitmap(orientedBitmap, newWidth, newHeight, true).also {
                    // createScaledBitmap can return the same instance, and that one must not be
                    // recycled before it is compressed.
                    if (it !== orientedBitmap) orientedBitmap.recycle()
                }
            } else {
                orientedBitmap
            }
            // If writing fails partway, the fallback copy overwrites this partial file because it
            // uses overwrite = true.
            FileOutputStream(dest).use { out ->
                scaledBitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out)
            }
            scaledBitmap.recycle()
            true
        } catch (t: Throwable) {
            // Catch both Exception AND Error (OutOfMemoryError) — we fall back to raw copy on any failure
            Log.w(TAG, "Compression failed for ${source.name} — falling back to raw copy", t)
            false
        }
    }

    /** Reads EXIF orientation and applies matrix transform to bitmap. Returns original if no rotation needed. */
    private fun applyExifRotation(sourceFile: File, bitmap: Bitmap): Bitmap {
        return try {
            val exif = ExifInterface(sourceFile.absolutePath)
            val orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
            val matrix = Matrix()
            when (orientation) {
                ExifInterface.ORIENTATION_ROTATE_90 -> matrix.postRotate(90f)
                ExifInterface.ORIENTATION_ROTATE_180 -> matrix.postRotate(180f)
                // Mirrored orientations fall through to else and are saved without rotation.
                ExifInterface.ORIENTATION_ROTATE_270 -> matrix.postRotate(270f)
                else -> return bitmap  // no rotation needed
            }
            // The original is recycled only after a new rotated bitmap exists. If createBitmap
            // throws, the catch returns the original unrotated and still usable.
            Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true).also {
                if (it !== bitmap) bitmap.recycle()
            }
        } catch (t: Throwable) {
            bitmap  // Can't read EXIF — use original
        }
    }

    /**
     * Deletes photo files that are no longer needed after a successful sync.
     *
     * @param paths Comma-separated list of absolute paths to delete.
     */
    fun cleanupSyncedPhotos(paths: String?) {
        if (paths.isNullOrBlank()) return
        // Each entry is trimmed, and entries whose file does not exist are skipped.
        paths.split(",").forEach { path ->
            val file = File(path.trim())
            if (file.exists()) file.delete()
        }
    }

    /** Returns the total bytes used by delivery and check-in photo directories. */
    fun getStorageUsage(context: Context): Long {
        val deliveryDir = File(context.filesDir, DELIVERY_DIR)
        val checkinDir = File(context.filesDir, CHECKIN_DIR)
        return dirSize(deliveryDir) + dirSize(checkinDir)
    }

    private fun dirSize(dir: File): Long {
        if (!dir.exists()) return 0L
        // Only direct children are counted. listFiles returns null when the path is not a readable
        // directory, and that counts as 0.
        return dir.listFiles()?.sumOf { it.length() } ?: 0L
    }
}
