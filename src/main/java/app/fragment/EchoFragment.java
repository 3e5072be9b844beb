/*
 * Shows a source bitmap and places a sticker editing view over it, inside a container in this
 * fragment's layout. Call setSource and setCallback before the view is bound, because bindViews
 * builds the sticker view from the holder's saved sticker bitmap. The back button reports
 * onSaveRequested(false) to the callback. The save button passes the sticker view's current bitmap
 * to onBitmapSelected. An extra button switches the sticker view's mode and shows the new mode in
 * a toast.
 */
package app.fragment;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import app.base.ui.BaseFragment;
import app.fensazo.FensaZoFragment;
import app.model.StickerHolder;
import app.core.util.LoadingDialog;
import app.widget.StickerView;

import luxury.art.blend.me.photo.maker.R;

public class EchoFragment extends BaseFragment {

    public StickerHolder stickerHolder;
    public Bitmap sourceBitmap;
    public FensaZoFragment.FensaZoListener callback;
    public ImageView sourceView;
    public StickerView stickerView;
    public LoadingDialog helper;
    public RelativeLayout container;

    public ImageButton backButton;
    public ImageButton saveButton;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_echo;
    }

    @Override
    public void initData() {

    }

    @Override
    public void setupViews() {

    }

    /**
     * Sizes the sticker view to the full screen width and to the screen height minus 112dp. With a
     * 2000px-tall screen at density 2.0 that is 2000 - 224 = 1776px. It needs stickerHolder,
     * helper and container to be set already.
     */
    public final void addStickerView() {
        stickerView = new StickerView(getContext(), stickerHolder.getSavedStickerBitmap(), helper);
        stickerView.setSize(getResources().getDisplayMetrics().widthPixels,
                (int) (getResources().getDisplayMetrics().heightPixels - TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 112, getResources().getDisplayMetrics())));
        container.addView(stickerView);

    }

    public void cancelEdit() {
        callback.onSaveRequested(false);
    }

    /**
     * Only the bitmap and the holder are kept; both must be set before bindViews runs.
     */
    public void setSource(Bitmap bitmap, Matrix matrix, StickerHolder holder) {
        sourceBitmap = bitmap;
        stickerHolder = holder;
    }

    public void setCallback(FensaZoFragment.FensaZoListener listener) {
        this.callback = listener;
    }

    @Override
    public void bindViews(View view) {
        sourceView = view.findViewById(R.id.imvSrc);

        backButton = view.findViewById(R.id.btnBack);
        saveButton = view.findViewById(R.id.btnSave);

        backButton.setOnClickListener(v -> cancelEdit());
        saveButton.setOnClickListener(v -> callback.onBitmapSelected(stickerView.getBitmap()));

        // The image is set only when a source was supplied; otherwise the view keeps its layout
        // default.
        if (sourceBitmap != null) {
            sourceView.setImageBitmap(sourceBitmap);
        }
        container = view.findViewById(R.id.layout);

        view.findViewById(R.id.button1).setOnClickListener(v -> {
            if (stickerView != null) {
                stickerView.changeMode();
                Toast.makeText(context, "mode : " + stickerView.getMode(), Toast.LENGTH_SHORT).show();
            }

        });
        // The loading dialog is created before addStickerView because the sticker view's
        // constructor receives it.
        helper = new LoadingDialog(getActivity());
        addStickerView();
    }

}
