package lib.image.editor.kit.model.frame;

/**
 * How the photo sits in its frame: its shift from the centre.
 */
public class FrameParams {
    public int shiftX;
    public int shiftY;

    public FrameParams() {
    }

    public FrameParams(FrameParams other) {
        shiftX = other.shiftX;
        shiftY = other.shiftY;
    }
}
