/*
 * Holds no state; because handleBack always returns false, every back press stays with the caller.
 */
package app.core.collage.model;

/**
 * Editor models that back closes before the screen's own back handling. The collage editor opens
 * none, so back always goes on to the screen.
 */
public class ModelManager {
    public boolean handleBack() {
        return false;
    }
}
