// Device stand-in: the phone's media store as Android kept it before version 10, which the app's
// feedback screen is written for: a picture or video is entered by its file path (_data), found again
// by that path or its content URI, and read back through the URI. (Robolectric's own media store
// follows Android 10 and later, which refuses an entry by file path.)
package standin.device;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

public class LegacyMediaStore extends ContentProvider {

    private record Entry(long id, String collection, String path) {
    }

    private final List<Entry> entries = new ArrayList<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String path = values.getAsString(MediaStore.MediaColumns.DATA);
        if (path == null) {
            return null;
        }
        Entry entry = new Entry(entries.size() + 1, collection(uri), path);
        entries.add(entry);
        return ContentUris.withAppendedId(uri, entry.id);
    }

    /** Answers _id, _data, _display_name and mime_type; the selection may only ask for a path ("_data=?"). */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String[] columns = projection != null ? projection : new String[] {MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA};
        MatrixCursor cursor = new MatrixCursor(columns);
        for (Entry entry : entries) {
            boolean byId = isEntry(uri) && ContentUris.parseId(uri) == entry.id;
            boolean inCollection = !isEntry(uri) && collection(uri).equals(entry.collection)
                    && (selection == null || selection.trim().equals(MediaStore.MediaColumns.DATA + "=?") && entry.path.equals(selectionArgs[0]));
            if (byId || inCollection) {
                Object[] row = new Object[columns.length];
                for (int i = 0; i < columns.length; i++) {
                    row[i] = switch (columns[i]) {
                        case MediaStore.MediaColumns._ID -> entry.id;
                        case MediaStore.MediaColumns.DATA -> entry.path;
                        case MediaStore.MediaColumns.DISPLAY_NAME -> new File(entry.path).getName();
                        case MediaStore.MediaColumns.MIME_TYPE -> URLConnection.guessContentTypeFromName(entry.path);
                        default -> null;
                    };
                }
                cursor.addRow(row);
            }
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        Entry entry = find(uri);
        return entry == null ? null : URLConnection.guessContentTypeFromName(entry.path);
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        Entry entry = find(uri);
        if (entry == null) {
            throw new FileNotFoundException(uri.toString());
        }
        return ParcelFileDescriptor.open(new File(entry.path), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    private Entry find(Uri uri) {
        for (Entry entry : entries) {
            if (isEntry(uri) && ContentUris.parseId(uri) == entry.id) {
                return entry;
            }
        }
        return null;
    }

    private static boolean isEntry(Uri uri) {
        return uri.getLastPathSegment() != null && uri.getLastPathSegment().matches("\\d+");
    }

    /** "images" or "video" (content://media/external/images/media[/id]). */
    private static String collection(Uri uri) {
        return uri.getPathSegments().size() > 1 ? uri.getPathSegments().get(1) : "";
    }
}
