package app.photo.library;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the device's photo library, the MediaStore provider (authority "media"), which
 * the host (Robolectric) lacks. It serves the image files under external storage
 * (Environment.getExternalStorageDirectory(), its "Android" folder left out) as the rows of
 * MediaStore.Images.Media: content://media/external/images/media lists them all, .../media/ID one,
 * and opening .../media/ID reads its file. Each folder is one bucket (album). Columns: _id, _data,
 * bucket_id, bucket_display_name, orientation (from the EXIF of JPEGs), date_modified. The selection
 * is not applied: the app's one selection, "1) GROUP BY 1,(2", groups by the unique _id. A sort
 * order on date_modified (ASC or DESC) is applied; otherwise rows come by _id.
 * The start run and the tests register it:
 * Robolectric.setupContentProvider(PhotoLibraryProvider.class, MediaStore.AUTHORITY).
 */
public class PhotoLibraryProvider extends ContentProvider {
    public static final List<String> IMAGE_TYPES = Arrays.asList("jpg", "jpeg", "png", "webp", "gif", "bmp");
    public static final String[] COLUMNS = {"_id", "_data", "bucket_id", "bucket_display_name", "orientation", "date_modified"};
    /** File path → _id, kept while the provider lives. */
    public final Map<String, Long> ids = new HashMap<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<File> files = files(uri);
        if (sortOrder != null && sortOrder.startsWith("date_modified")) {
            files.sort((a, b) -> Long.compare(a.lastModified(), b.lastModified()) * (sortOrder.endsWith("DESC") ? -1 : 1));
        }
        String[] columns = projection != null ? projection : COLUMNS;
        MatrixCursor cursor = new MatrixCursor(columns);
        for (File file : files) {
            Object[] row = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                row[i] = value(columns[i], file);
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    public Object value(String column, File file) {
        switch (column) {
            case "_id": return ids.get(file.getPath());
            case "_data": return file.getPath();
            case "bucket_id": return file.getParent().toLowerCase().hashCode();
            case "bucket_display_name": return file.getParentFile().getName();
            case "orientation": return orientation(file);
            case "date_modified": return file.lastModified() / 1000;
            default: return null;
        }
    }

    public static int orientation(File file) {
        try {
            switch (new ExifInterface(file.getPath()).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90: return 90;
                case ExifInterface.ORIENTATION_ROTATE_180: return 180;
                case ExifInterface.ORIENTATION_ROTATE_270: return 270;
                default: return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }

    /**
     * The image files the uri names, by _id; new files get the next ids.
     */
    public List<File> files(Uri uri) {
        List<File> all = new ArrayList<>();
        // Storage is rescanned on every call, so a file copied in shows up at once; MediaStore
        // lists a new file only after the media scanner has indexed it.
        File root = Environment.getExternalStorageDirectory();
        File[] top = root.listFiles();
        if (top != null) {
            for (File file : top) {
                if (!file.getName().equals("Android")) {
                    collect(file, all);
                }
            }
        }
        all.sort((a, b) -> a.getPath().compareTo(b.getPath()));
        for (File file : all) {
            // Ids here are handed out in path order on first sight and last only as long as this
            // provider object, unlike MediaStore's ids, which are kept in its database.
            if (!ids.containsKey(file.getPath())) {
                ids.put(file.getPath(), (long) ids.size() + 1);
            }
        }
        all.sort((a, b) -> Long.compare(ids.get(a.getPath()), ids.get(b.getPath())));
        if (uri.getLastPathSegment() != null && uri.getLastPathSegment().matches("\\d+")) {
            long id = ContentUris.parseId(uri);
            all.removeIf(file -> ids.get(file.getPath()) != id);
        }
        return all;
    }

    public static void collect(File file, List<File> out) {
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    collect(child, out);
                }
            }
        } else if (IMAGE_TYPES.contains(extension(file))) {
            out.add(file);
        }
    }

    public static String extension(File file) {
        String name = file.getName();
        return name.substring(name.lastIndexOf('.') + 1).toLowerCase();
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        List<File> files = files(uri);
        if (files.size() != 1) {
            throw new FileNotFoundException(uri.toString());
        }
        return ParcelFileDescriptor.open(files.get(0), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri) {
        List<File> files = files(uri);
        return files.size() == 1 ? "image/" + extension(files.get(0)).replace("jpg", "jpeg") : "vnd.android.cursor.dir/image";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Writes always throw here, whereas MediaStore accepts inserts, updates and deletes from
        // an app that holds the needed permissions.
        throw new UnsupportedOperationException("the photo library stand-in is read-only");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("the photo library stand-in is read-only");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("the photo library stand-in is read-only");
    }
}
