/*
 * Loads one photo, or the motion cut's earlier result, shows it in a CropView for freehand
 * cutting, and writes the cut bitmap to a private file on Done. The static transformMatrix is
 * reset in onCreate and refitted whenever the CropView's size changes, so the view and fitPhoto
 * always share one mapping. The cut bitmap and the last cut path are stored by onCutBitmap,
 * onCutPath and onBlurBitmap. The soft-edge seek bar reapplies its brush along the stored path,
 * and Done refuses to write anything until a cut bitmap exists.
 */
package art.luxury.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import app.crop.CropView;
import luxury.art.blend.me.photo.maker.R;

/**
 * Freehand cut of one photo. Started with the photo's "path" and "orientationImage" (from the home
 * screen, or from the frame editor with "from" -2), or by the motion cut ("from" 999) with its cut
 * already in the private file "tmp191119" and the outline in "crop_path", offset by "boundLeft" and
 * "boundTop". Done writes the cut, photo-sized and transparent outside the outline, as PNG to
 * "tmp191119".
 */
public class CutActivity extends AppCompatActivity {
    public static final String CUT_FILE = "tmp191119";
    public static final int FROM_HOME = 0;
    public static final int FROM_FRAME_EDITOR = -2;
    public static final int FROM_MOTION = 999;

    /** Photo to screen, shared with the CropView: it pans and zooms it and maps touches through it. */
    public static Matrix transformMatrix = new Matrix();

    public CropView cropView;
    public Bitmap photo;
    public Bitmap cutBitmap;
    public Path cutPath;
    public int from;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cut);
        from = getIntent().getIntExtra("from", FROM_HOME);
        try {
            // For the motion cut, its earlier result becomes the photo to cut again; other
            // callers' photos are decoded from "path". Both a read failure and a null decode end
            // the activity below.
            photo = from == FROM_MOTION ? readCut() : loadPhoto(getIntent().getStringExtra("path"), getIntent().getIntExtra("orientationImage", 0));
        } catch (IOException e) {
            photo = null;
        }
        if (photo == null) {
            finish();
            return;
        }
        // A fresh matrix for each launch, since the static field would otherwise keep the previous
        // session's pan and zoom.
        transformMatrix = new Matrix();
        cropView = new CropView(this, photo);
        cropView.addOnLayoutChangeListener((v, l, t, r, b, ol, ot, or, ob) -> {
            // The photo is refitted only when the size really changes, so a relayout at the same
            // size keeps the user's pan and zoom.
            if (r - l != or - ol || b - t != ob - ot) {
                fitPhoto(r - l, b - t);
            }
        });
        ((FrameLayout) findViewById(R.id.cut_container)).addView(cropView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (from == FROM_MOTION) {
            // The motion outline is given to the view and applied at once, before any trace by the
            // user.
            cropView.setPath(motionPath());
            cropView.applyCrop();
        }

        ((CompoundButton) findViewById(R.id.btn_cut_move)).setOnCheckedChangeListener((button, checked) -> cropView.setTranslate(checked));
        ((SeekBar) findViewById(R.id.seekbar_cut_soft_edge)).setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Before the first cut the bar does nothing, because there is no path to soften
                // along.
                if (cutPath != null) {
                    // The view drops its path once a trace is cut; the soft edge is drawn along the last cut's.
                    cropView.setPath(cutPath);
                    cropView.applyBrushSize(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        findViewById(R.id.btn_cut_cancel).setOnClickListener(v -> cancel());
        findViewById(R.id.btn_cut_done).setOnClickListener(v -> done());
    }

    /**
     * Decodes the photo and turns it upright by its orientation in degrees.
     */
    public Bitmap loadPhoto(String path, int orientation) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        // Any multiple of 360, including 0 and -360, returns the decoded bitmap without making a
        // copy.
        if (bitmap == null || orientation % 360 == 0) {
            return bitmap;
        }
        Matrix rotation = new Matrix();
        rotation.postRotate(orientation);
        // filter set to true smooths the rotated pixels; turning a 4000x3000 photo by 90 gives
        // 3000x4000.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), rotation, true);
    }

    public Bitmap readCut() throws IOException {
        try (FileInputStream in = openFileInput(CUT_FILE)) {
            return BitmapFactory.decodeStream(in);
        }
    }

    /**
     * The motion cut's outline, moved from its view into the cut's own pixels.
     */
    public Path motionPath() {
        ArrayList<Point> points = getIntent().getParcelableArrayListExtra("crop_path");
        int left = getIntent().getIntExtra("boundLeft", 0);
        int top = getIntent().getIntExtra("boundTop", 0);
        Path path = new Path();
        for (int i = 0; i < points.size(); i++) {
            if (i == 0) {
                // Each point is shifted by the bounds: a point at 150,220 with boundLeft 100 and
                // boundTop 200 lands at 50,20 in the cut.
                path.moveTo(points.get(i).x - left, points.get(i).y - top);
            } else {
                path.lineTo(points.get(i).x - left, points.get(i).y - top);
            }
        }
        return path;
    }

    /**
     * Shows the whole photo centred in the view.
     */
    public void fitPhoto(int width, int height) {
        // A 2000x1000 photo in a 1000x1500 view is scaled by 0.5 to 1000x500 and placed 500 px
        // down.
        transformMatrix.setRectToRect(new RectF(0, 0, photo.getWidth(), photo.getHeight()), new RectF(0, 0, width, height), Matrix.ScaleToFit.CENTER);
        // Like the view's constructor, so touches before the next draw map into the photo.
        transformMatrix.invert(cropView.inverseMatrix);
        cropView.invalidate();
    }

    public void onCutBitmap(Bitmap bitmap) {
        cutBitmap = bitmap;
    }

    public void onCutPath(Path path) {
        cutPath = path;
    }

    public void onBlurBitmap(Bitmap bitmap) {
        cutBitmap = bitmap;
    }

    public void done() {
        if (cutBitmap == null) {
            Toast.makeText(this, R.string.toast_draw, Toast.LENGTH_SHORT).show();
            return;
        }
        // MODE_PRIVATE replaces the file on each write, so the last Done wins.
        try (FileOutputStream out = openFileOutput(CUT_FILE, MODE_PRIVATE)) {
            // PNG keeps the transparency outside the outline; being lossless, it ignores the
            // quality value.
            cutBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
            return;
        }
        // The frame editor (request 10) and the motion cut (request 2312) read the file back.
        setResult(RESULT_OK, new Intent());
        // Only home launches open the frame editor; other callers read the file after receiving
        // the result.
        if (from == FROM_HOME) {
            // Started from the home screen: the frame editor puts the cut over a background.
            startActivity(new Intent(this, FrameEditorActivity.class).putExtra("fromFrame", -3));
        }
        finish();
    }

    public void cancel() {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // cropView is still null when onCreate finished early because no photo loaded, so there is
        // nothing to release then.
        if (cropView != null) {
            cropView.recycleBitmaps();
        }
    }
}
