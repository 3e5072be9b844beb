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
}
