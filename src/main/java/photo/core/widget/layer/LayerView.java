/*
 * A plain View with only the Context constructor, so it can be created in code but not inflated
 * from a layout.
 */
package photo.core.widget.layer;

import android.content.Context;
import android.view.View;

/**
 * A layer laid over the frame editor's canvas while an effect is pending; saving takes the layers
 * off first.
 */
public class LayerView extends View {
    public LayerView(Context context) {
        super(context);
    }
}
