package com.welrinix.camera.album

import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import com.google.gson.Gson
import com.welrinix.camera.camera.CameraUiState
import com.welrinix.camera.camera.RoliCameraItem
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.io.OutputStream

/**
 * The app's own album: photos and live videos under the app's files, one record per capture
 * (with the filter chain it was taken with) in a records file, and copies into the system album
 * through MediaStore.
 */
object RoliAlbumRepository {
    private const val PHOTO_DIR = "roli_album"
    private const val LIVE_DIR = "roli_album_live"
    private const val RECORDS_FILE = "roli_album_records.json"
    private const val ALL_GROUP_CODE = "all"
    private const val ALL_GROUP_NAME = "全部作品"
    private const val SYSTEM_ALBUM_DIR = "Snapshots"

    private val gson = Gson()

    /** The records file's content: photo records with their ids, and the filter records. */
    private class AlbumStore(
        var nextId: Long = 1L,
        val photos: MutableList<StoredPhoto> = mutableListOf(),
        val filters: MutableList<RoliPhotoFilterRecord> = mutableListOf(),
    )

    private class StoredPhoto(val id: Long, val record: RoliAlbumRecord)

    private fun photoFile(context: Context, displayName: String): File =
        File(File(context.filesDir, PHOTO_DIR).apply { mkdirs() }, displayName)

    /** Where a live video of the album is kept; the folder is made on demand. */
    fun liveVideoFile(context: Context, displayName: String): File =
        File(File(context.filesDir, LIVE_DIR).apply { mkdirs() }, displayName)

    /** Writes the bitmap into the app album; an existing file of that name is replaced. */
    @JvmOverloads
    fun saveAppPhoto(
        context: Context,
        bitmap: Bitmap,
        displayName: String,
        format: Bitmap.CompressFormat = Bitmap.CompressFormat.PNG,
        quality: Int = 100,
    ): File {
        val file = photoFile(context, displayName)
        FileOutputStream(file).use { out ->
            check(bitmap.compress(format, quality, out)) { "compress failed: $displayName" }
        }
        return file
    }

    /**
     * Records a saved photo with the camera it was taken with, its original and live video if
     * kept, and every filter of the state's chain.
     */
    fun recordCapture(
        context: Context,
        photoName: String,
        camera: RoliCameraItem,
        originalName: String?,
        videoName: String? = null,
        uiState: CameraUiState,
        createdAt: Long = System.currentTimeMillis(),
    ) {
        val record = RoliAlbumRecord(
            displayName = photoName,
            originalDisplayName = originalName,
            liveVideoDisplayName = videoName,
            cameraCode = camera.code,
            cameraName = camera.label,
            cameraIconUrl = camera.iconUrl,
            time = createdAt,
        )
        update(context) { store ->
            store.photos.removeAll { it.record.displayName == photoName }
            store.filters.removeAll { it.photoDisplayName == photoName }
            store.photos.add(StoredPhoto(store.nextId++, record))
            uiState.filter.filterGroups.forEachIndexed { groupIndex, group ->
                group.forEachIndexed { filterIndex, item ->
                    store.filters.add(
                        RoliPhotoFilterRecord(
                            id = store.nextId++,
                            photoDisplayName = photoName,
                            source = item.source.storageValue,
                            groupIndex = groupIndex,
                            filterIndex = filterIndex,
                            filterKey = item.filterKey.orEmpty(),
                            filterName = item.name,
                            paramsJson = gson.toJson(item.parameters),
                            resourcesJson = gson.toJson(item.resources),
                            resourceRootPath = item.resourceRootPath,
                            enabled = item.enabled,
                            createdAt = createdAt,
                        )
                    )
                }
            }
        }
    }

    /** The album's photos whose file is present, newest first. */
    fun loadPhotos(context: Context): List<RoliAlbumPhoto> {
        return read(context).photos
            .map { it to photoFile(context, it.record.displayName) }
            .filter { (_, file) -> file.isFile }
            .map { (stored, file) ->
                val record = stored.record
                RoliAlbumPhoto(
                    id = stored.id,
                    uri = Uri.fromFile(file),
                    displayName = record.displayName,
                    originalDisplayName = record.originalDisplayName,
                    liveVideoDisplayName = record.liveVideoDisplayName,
                    time = record.time,
                    cameraCode = record.cameraCode,
                    cameraName = record.cameraName,
                    cameraIconUrl = record.cameraIconUrl,
                )
            }
            .sortedWith(compareByDescending<RoliAlbumPhoto> { it.time }.thenByDescending { it.id })
    }

    /**
     * The "all" group first, then one group per camera in the order of its newest photo, each
     * previewed by that photo. No photos give no groups.
     */
    fun buildGroups(photos: List<RoliAlbumPhoto>): List<RoliAlbumGroup> {
        if (photos.isEmpty()) return emptyList()
        val all = RoliAlbumGroup(ALL_GROUP_CODE, ALL_GROUP_NAME, null, photos.first().uri, photos.size)
        return listOf(all) + photos.groupBy { it.cameraCode }.map { (code, list) ->
            val newest = list.first()
            RoliAlbumGroup(code, newest.cameraName, newest.cameraIconUrl, newest.uri, list.size)
        }
    }

    /**
     * Deletes each photo's files (photo, kept original, live video) and its records; true when
     * every photo file is gone.
     */
    fun deletePhotos(context: Context, photos: List<RoliAlbumPhoto>): Boolean {
        var allDeleted = true
        val names = photos.map { it.displayName }.toSet()
        photos.forEach { photo ->
            val file = photoFile(context, photo.displayName)
            if (file.exists() && !file.delete()) allDeleted = false
            photo.originalDisplayName?.let { photoFile(context, it).delete() }
            photo.liveVideoDisplayName?.takeIf { it.isNotBlank() }?.let { liveVideoFile(context, it).delete() }
        }
        update(context) { store ->
            store.photos.removeAll { it.record.displayName in names && !photoFile(context, it.record.displayName).exists() }
            store.filters.removeAll { it.photoDisplayName in names && !photoFile(context, it.photoDisplayName).exists() }
        }
        return allDeleted
    }

    /** The photo's live video as a file uri, or null when it has none on disk. */
    fun liveVideoUri(context: Context, photo: RoliAlbumPhoto): Uri? {
        val name = photo.liveVideoDisplayName?.takeIf { it.isNotBlank() } ?: return null
        val file = liveVideoFile(context, name)
        return if (file.isFile) Uri.fromFile(file) else null
    }

    fun savePhotoToSystemAlbum(context: Context, photo: RoliAlbumPhoto): Boolean {
        val file = photoFile(context, photo.displayName)
        if (!file.isFile) return false
        val mime = if (photo.displayName.endsWith(".png", true)) "image/png" else "image/jpeg"
        return runCatching {
            insertMedia(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, Environment.DIRECTORY_PICTURES,
                photo.displayName, mime, file.inputStream())
        }.getOrDefault(false)
    }

    /** True only when every photo was saved. */
    fun savePhotosToSystemAlbum(context: Context, photos: List<RoliAlbumPhoto>): Boolean {
        var allSaved = photos.isNotEmpty()
        photos.forEach { if (!savePhotoToSystemAlbum(context, it)) allSaved = false }
        return allSaved
    }

    fun saveVideoToSystemAlbum(context: Context, file: File, displayName: String): Boolean {
        if (!file.isFile) return false
        return runCatching {
            insertMedia(context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, Environment.DIRECTORY_MOVIES,
                displayName, "video/mp4", file.inputStream())
        }.getOrDefault(false)
    }

    /** The device's images, newest first, with their bucket. */
    fun loadSystemPhotos(context: Context): List<RoliSystemPhoto> {
        val collection = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        val projection = arrayOf(
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.DISPLAY_NAME,
            MediaStore.Images.Media.DATE_ADDED,
            MediaStore.Images.Media.BUCKET_ID,
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
        )
        val cursor = context.contentResolver.query(
            collection, projection, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC"
        ) ?: return emptyList()
        val photos = mutableListOf<RoliSystemPhoto>()
        cursor.use {
            val idIndex = it.getColumnIndexOrThrow(MediaStore.Images.Media._ID)
            val nameIndex = it.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME)
            val dateIndex = it.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_ADDED)
            val bucketIdIndex = it.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_ID)
            val bucketNameIndex = it.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME)
            while (it.moveToNext()) {
                val id = it.getLong(idIndex)
                photos.add(
                    RoliSystemPhoto(
                        id = id,
                        uri = ContentUris.withAppendedId(collection, id),
                        displayName = it.getString(nameIndex).orEmpty(),
                        time = it.getLong(dateIndex) * 1000L,
                        bucketId = it.getString(bucketIdIndex).orEmpty(),
                        bucketName = it.getString(bucketNameIndex).orEmpty(),
                    )
                )
            }
        }
        return photos
    }

    /** One group per bucket, in the order of its newest photo, previewed by that photo. */
    fun buildSystemGroups(photos: List<RoliSystemPhoto>): List<RoliSystemAlbumGroup> =
        photos.groupBy { it.bucketId }.map { (bucketId, list) ->
            RoliSystemAlbumGroup(bucketId, list.first().bucketName, list.first().uri, list.size)
        }

    /**
     * Adds a MediaStore row under <standard dir>/Snapshots and copies the stream into it; from
     * API 29 the row stays pending until the copy is done. Below 29 the file is written into the
     * public folder and registered by its path.
     */
    private fun insertMedia(
        context: Context,
        collection: Uri,
        standardDir: String,
        displayName: String,
        mimeType: String,
        source: InputStream,
    ): Boolean = source.use { input ->
        val resolver = context.contentResolver
        val values = ContentValues().apply {
            put(MediaStore.MediaColumns.DISPLAY_NAME, displayName)
            put(MediaStore.MediaColumns.MIME_TYPE, mimeType)
            put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis() / 1000)
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            val dir = File(Environment.getExternalStoragePublicDirectory(standardDir), SYSTEM_ALBUM_DIR).apply { mkdirs() }
            val target = File(dir, displayName)
            FileOutputStream(target).use { input.copyTo(it) }
            @Suppress("DEPRECATION")
            values.put(MediaStore.MediaColumns.DATA, target.absolutePath)
            return@use resolver.insert(collection, values) != null
        }
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, "$standardDir/$SYSTEM_ALBUM_DIR")
        values.put(MediaStore.MediaColumns.IS_PENDING, 1)
        val uri = resolver.insert(collection, values) ?: return@use false
        val out: OutputStream = resolver.openOutputStream(uri) ?: run {
            resolver.delete(uri, null, null)
            return@use false
        }
        out.use { input.copyTo(it) }
        val done = ContentValues().apply { put(MediaStore.MediaColumns.IS_PENDING, 0) }
        resolver.update(uri, done, null, null)
        true
    }

    private fun recordsFile(context: Context) = File(context.filesDir, RECORDS_FILE)

    @Synchronized
    private fun read(context: Context): AlbumStore {
        val file = recordsFile(context)
        if (!file.isFile) return AlbumStore()
        return runCatching { gson.fromJson(file.readText(), AlbumStore::class.java) }.getOrNull() ?: AlbumStore()
    }

    /** Reads, changes and writes the records file as one step; the write replaces the file whole. */
    @Synchronized
    private fun update(context: Context, change: (AlbumStore) -> Unit) {
        val store = read(context)
        change(store)
        val file = recordsFile(context)
        val temp = File(file.parentFile, "$RECORDS_FILE.tmp")
        temp.writeText(gson.toJson(store))
        if (!temp.renameTo(file)) {
            file.delete()
            check(temp.renameTo(file)) { "records not saved" }
        }
    }
}
