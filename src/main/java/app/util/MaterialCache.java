/*
 * Holds one catalogue in a static instance: its config and its material list. From that list it
 * derives the distinct category names and each material's download state. checkDownloads needs
 * materials to be set first, and it overwrites every material's status and thumbnail path on each
 * call.
 */
package app.util;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.util.LinkedHashSet;
import java.util.List;

import app.core.material.model.Material;
import app.core.util.AppData;
import app.core.util.FileUtils;

/**
 * The shop's catalogue as the materials server sends it: its settings and its materials.
 */
public class MaterialCache {
    public static MaterialCache instance;

    public AppData.Config config;
    public List<Material> materials;

    public List<Material> getMaterials() {
        return materials;
    }

    /** The materials' categories, in catalogue order. */
    public LinkedHashSet<String> getTopicNames() {
        // The LinkedHashSet drops repeated categories but keeps first-seen order, so categories A,
        // B, A give A, B.
        LinkedHashSet<String> names = new LinkedHashSet<>();
        for (Material material : materials) {
            names.add(material.getCategory());
        }
        return names;
    }

    public LinkedHashSet<String> getTopics() {
        return getTopicNames();
    }

    /** Marks the materials whose pack is complete on this device as downloaded, the others not. */
    public void checkDownloads(Context context) {
        for (Material material : materials) {
            File folder = new File(context.getExternalFilesDir(null), material.getSavePath());
            // Status is 2 when the save folder exists and FileUtils.isComplete accepts it, and 1
            // otherwise.
            material.setStatus(folder.isDirectory() && FileUtils.isComplete(folder) ? 2 : 1);
            // The thumbnail path always points inside the pack folder, named by the last segment
            // of the thumbnail URL, whether or not that file exists yet.
            material.thumbnailPath = new File(folder, Uri.parse(material.getThumbnailUrl()).getLastPathSegment()).getPath();
        }
    }
}
