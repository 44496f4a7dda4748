/*
 * Stand-in for the device's media store (the content provider behind MediaStore, authority
 * "media"), from which the gallery and the camera hand over image Uris. It keeps its image rows in
 * memory: insert adds a row (with the DATA path it is given, or, for a camera shot still to be
 * taken, a new file under DCIM), and query answers a row's columns in the order of the images
 * table (_id, _data, _size, _display_name, mime_type, ...). A row's Uri reads its file: under
 * Robolectric on Java 17 a ParcelFileDescriptor from openFile cannot be closed, so insert hands
 * the file to Robolectric's ContentResolver as the Uri's input stream. A test registers it with
 * Robolectric.setupContentProvider(MediaStoreProvider.class, "media").
 */
package stubmedia;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore.Images.Media;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Shadows;

public class MediaStoreProvider extends ContentProvider {

	private static final String[] COLUMNS = { Media._ID, Media.DATA, Media.SIZE, Media.DISPLAY_NAME, Media.MIME_TYPE, Media.TITLE,
			Media.DATE_MODIFIED };

	private final List<ContentValues> rows = new ArrayList<ContentValues>();

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public synchronized Uri insert(Uri uri, ContentValues values) {
		ContentValues row = new ContentValues(values);
		row.put(Media._ID, rows.size() + 1);
		if (!row.containsKey(Media.DATA)) {
			File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
			dir.mkdirs();
			row.put(Media.DATA, new File(dir, row.getAsString(Media.TITLE)).getPath());
		}
		rows.add(row);
		Uri rowUri = ContentUris.withAppendedId(uri, rows.size());
		File file = new File(row.getAsString(Media.DATA));
		Shadows.shadowOf(getContext().getContentResolver()).registerInputStreamSupplier(rowUri, () -> {
			try {
				return new FileInputStream(file);
			} catch (FileNotFoundException e) {
				throw new IllegalStateException(e);
			}
		});
		return rowUri;
	}

	/** One row for a Uri ending in its id, else every row. */
	@Override
	public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		MatrixCursor cursor = new MatrixCursor(projection != null ? projection : COLUMNS);
		String id = uri.getLastPathSegment();
		for (ContentValues row : rows) {
			if (id.matches("\\d+") && !id.equals(row.getAsString(Media._ID))) {
				continue;
			}
			File file = new File(row.getAsString(Media.DATA));
			Object[] values = new Object[cursor.getColumnCount()];
			for (int i = 0; i < values.length; i++) {
				String column = cursor.getColumnName(i);
				values[i] = Media.SIZE.equals(column) ? file.length() : Media.DISPLAY_NAME.equals(column) ? file.getName() : row.get(column);
			}
			cursor.addRow(values);
		}
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}
}
