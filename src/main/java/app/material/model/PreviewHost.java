package app.material.model;

import app.core.material.model.Material;

/**
 * A screen that material lists hand their picks to.
 */
public interface PreviewHost {
    /**
     * A material was tapped in a grid.
     */
    default void onItemClick(Material material, int position) {
    }

    /**
     * A material was chosen in a preview.
     */
    default void onMaterialSelected(Material material, int position) {
    }

    /**
     * A material of the shop was downloaded.
     */
    default void onMaterialDownloaded(Material material, int position) {
    }

    /**
     * A downloaded material was tapped in the shop's list.
     */
    default void openPreview(Material material, int position) {
    }
}
