/*
 * Resolves a Uri from a picker to a file path. File Uris give their own path, and document Uris
 * for primary external storage become a path under the storage root. Media-provider audio
 * documents and other content Uris are looked up through a MediaStore DATA query. getDataColumn
 * runs that query and data reads its first row; RealPathUtils calls both as well.
 */
package com.landalin.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * The file path behind a Uri that a picker hands back, or null where there is none.
 */
public class GetFilePathFromDevice {

	public static String getPath(Context context, Uri uri) {
		if ("file".equalsIgnoreCase(uri.getScheme()))
			return uri.getPath();
		if (DocumentsContract.isDocumentUri(context, uri)) {
			String[] split = DocumentsContract.getDocumentId(uri).split(":");
			// The document id splits at its colon into a volume and a rest, so
			// "primary:Music/a.mp3" becomes the storage root plus "/Music/a.mp3".
			if ("com.android.externalstorage.documents".equals(uri.getAuthority()) && "primary".equalsIgnoreCase(split[0]))
				return Environment.getExternalStorageDirectory() + "/" + split[1];
			if ("com.android.providers.media.documents".equals(uri.getAuthority()) && "audio".equals(split[0]))
				return getDataColumn(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "_id=?", new String[] {split[1]});
			return null;
		}
		if ("content".equalsIgnoreCase(uri.getScheme()))
			return getDataColumn(context, uri, null, null);
		return null;
	}

	/** The MediaStore DATA column of the first row the query finds. */
	static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
		String[] projection = {MediaStore.MediaColumns.DATA};
		try (Cursor cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null)) {
			return data(cursor);
		}
	}

	static String data(Cursor cursor) {
		// An empty result gives null, the same answer as a missing cursor, so an unknown id reads
		// like an unknown Uri.
		if (cursor == null || !cursor.moveToFirst())
			return null;
		return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
	}
}
