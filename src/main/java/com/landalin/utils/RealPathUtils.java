package com.landalin.utils;

import android.content.Context;
import android.content.CursorLoader;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * The file path behind a content Uri, one way for each range of Android versions; null where there
 * is none.
 */
public class RealPathUtils {

	/**
	 * The same query as the content branch of getPath.
	 */
	public static String getRealPathFromURI_BelowAPI11(Context context, Uri uri) {
		return GetFilePathFromDevice.getDataColumn(context, uri, null, null);
	}

	/**
	 * loadInBackground runs the query on the calling thread and hands back the cursor.
	 */
	@SuppressWarnings("deprecation")
	public static String getRealPathFromURI_API11to18(Context context, Uri uri) {
		String[] projection = {MediaStore.MediaColumns.DATA};
		try (Cursor cursor = new CursorLoader(context, uri, projection, null, null, null).loadInBackground()) {
			return GetFilePathFromDevice.data(cursor);
		}
	}

	/** A document Uri names its audio file by id, as in "audio:42". */
	public static String getRealPathFromURI_API19(Context context, Uri uri) {
		// The part after the last colon is the id: "audio:42" gives "42". An id with no colon is
		// used whole.
		String[] split = DocumentsContract.getDocumentId(uri).split(":");
		// The audio table is queried whatever type the id names.
		return GetFilePathFromDevice.getDataColumn(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "_id=?",
				new String[] {split[split.length - 1]});
	}

	/**
	 * Passes straight to getPath.
	 */
	public static String getRealPathFromURI_API25(Context context, Uri uri) {
		return GetFilePathFromDevice.getPath(context, uri);
	}
}
