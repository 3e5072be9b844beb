/*
 * Runs one download on a new thread. It fetches the url into an archive file inside the material's
 * folder, extracts every entry flat into that folder, then copies the first extracted file next to
 * the folder as the marker. onStart runs at once on the caller's thread; onSuccess or onFailure is
 * posted to the main thread through handler.
 */
package app.helper;

import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import app.core.util.FileUtils;

/**
 * Downloads a material's pack (a zip) into its folder of the app's external files as
 * "name.io" and unpacks it there. Once unpacked, "folder.dat" beside the folder, the pack's
 * first picture, marks it complete and shows it in the frame editor's lists.
 */
public class DownloadHelper {
    public Handler handler = new Handler(Looper.getMainLooper());

    public DownloadHelper(FragmentActivity activity) {
    }

    /** The callback runs on the main thread, with the unpacked files on success. */
    public void download(FragmentActivity activity, String url, String savePath, String fileName, String title,
                         DownloadCallback callback, long size) {
        callback.onStart();
        File folder = FileUtils.getDirectory(activity, savePath, "");
        // Named from the folder's own path plus .dat, so the marker sits next to the folder rather
        // than inside it.
        File marker = new File(folder.getPath() + ".dat");
        new Thread(() -> {
            List<String> files = new ArrayList<>();
            try {
                File archive = new File(folder, fileName + ".io");
                try (InputStream in = new URL(url).openStream(); OutputStream out = new FileOutputStream(archive)) {
                    copy(in, out);
                }
                try (ZipInputStream zip = new ZipInputStream(new FileInputStream(archive))) {
                    for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
                        // Only the last part of the entry's name is kept, so every file lands
                        // directly in the folder. When two entries share a name, the later one is
                        // the file left.
                        File file = new File(folder, new File(entry.getName()).getName());
                        try (OutputStream out = new FileOutputStream(file)) {
                            // ZipInputStream reads stop at the end of the current entry, so copy
                            // takes only this entry's bytes.
                            copy(zip, out);
                        }
                        files.add(file.getPath());
                    }
                }
                // Written last, so the marker exists only after every entry has been unpacked.
                try (InputStream in = new FileInputStream(files.get(0)); OutputStream out = new FileOutputStream(marker)) {
                    copy(in, out);
                }
                handler.post(() -> callback.onSuccess(files));
            } catch (IOException e) {
                // An I/O failure at any step removes the folder and the marker, so a half-finished
                // pack is never shown as complete.
                FileUtils.removeDirectory(folder.getPath());
                marker.delete();
                handler.post(callback::onFailure);
            }
        }).start();
    }

    static void copy(InputStream in, OutputStream out) throws IOException {
        // Leaves both streams open; the callers close them with try-with-resources.
        byte[] buffer = new byte[8192];
        for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
            out.write(buffer, 0, n);
        }
    }

    public interface DownloadCallback {
        void onStart();

        void onSuccess(List<String> files);

        void onFailure();
    }
}
