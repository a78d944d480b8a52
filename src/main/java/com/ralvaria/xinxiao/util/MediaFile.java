package com.ralvaria.xinxiao.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes a file that cannot be opened for writing directly (a new file, or one in a folder not
 * yet made): the folder is made and the file opened; where that is refused, the file is created
 * through MediaStore and written through the content resolver.
 */
public class MediaFile {
	private final ContentResolver contentResolver;
	private final File file;

	public MediaFile(ContentResolver contentResolver, File file) {
		this.contentResolver = contentResolver;
		this.file = file;
	}

	/**
	 * An output stream that replaces the file's content; the caller closes it.
	 */
	public OutputStream write() throws IOException {
		File dir = file.getParentFile();
		if (dir != null && !dir.exists()) {
			dir.mkdirs();
		}
		try {
			return new FileOutputStream(file);
		} catch (IOException e) {
			LogPrinter.print("MediaFile direct write refused, using MediaStore:" + file, e);
		}
		Uri filesUri = MediaStore.Files.getContentUri("external");
		ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
		Uri uri = contentResolver.insert(filesUri, values);
		if (uri == null) {
			throw new IOException("MediaStore insert failed for " + file);
		}
		OutputStream out = contentResolver.openOutputStream(uri);
		if (out == null) {
			throw new IOException("MediaStore open failed for " + file);
		}
		return out;
	}
}
