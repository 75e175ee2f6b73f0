/*
 * Lists images, videos or audio from the device media store, newest first, on a new background
 * thread. It hands the list back on the main thread. Each row becomes a MediaModel of its file
 * path and display name.
 */
package com.pribenia.codee.maker.g

import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import com.pribenia.codee.maker.entity.MediaModel
import kotlin.concurrent.thread

/**
 * 查询媒体库：图片、视频、音频，新的在前；结果回到主线程
 */
object MediaScanner {

    fun queryImages(context: Context, callback: (List<MediaModel>) -> Unit) =
        query(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, callback)

    fun queryVideos(context: Context, callback: (List<MediaModel>) -> Unit) =
        query(context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, callback)

    fun queryAudio(context: Context, callback: (List<MediaModel>) -> Unit) =
        query(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, callback)

    private fun query(context: Context, uri: Uri, callback: (List<MediaModel>) -> Unit) {
        // Takes the application context before the thread starts, so the worker does not hold the
        // caller's context.
        val resolver = context.applicationContext.contentResolver
        thread {
            val media = ArrayList<MediaModel>()
            resolver.query(
                uri,
                arrayOf(MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DISPLAY_NAME),
                null, null,
                MediaStore.MediaColumns.DATE_ADDED + " DESC"
            )?.use { cursor ->
                while (cursor.moveToNext()) {
                    // Rows without a path are skipped. A missing display name falls back to the
                    // last path segment, so "/sdcard/DCIM/a.jpg" is named "a.jpg".
                    val path = cursor.getString(0) ?: continue
                    media.add(MediaModel(path, cursor.getString(1) ?: path.substringAfterLast('/')))
                }
            }
            // Also runs when the query returns null, in which case the callback gets an empty
            // list.
            Handler(Looper.getMainLooper()).post { callback(media) }
        }
    }
}
