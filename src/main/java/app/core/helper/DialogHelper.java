/*
 * Opens and finds the app's overlay fragments and confirmation dialogs for an activity. Each
 * fragment is added to a container the caller gives, under a fixed tag, and the find methods look
 * it up by that tag, returning null when it isn't added. Fragments are added rather than replaced,
 * so each one lies over whatever the container already shows. Their transactions commit
 * asynchronously.
 */
package app.core.helper;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import java.util.List;

import app.core.material.model.Material;
import app.fragment.PremiumDialogFragment;
import app.fragment.PreviewFragment;
import app.material.downloaded.DownloadedMaterialsFragment;

public class DialogHelper {

    /**
     * These tags tie the show methods to the find methods; changing one breaks the later lookup.
     */
    public static final String PREMIUM_DIALOG_TAG = "PremiumDialogFragment";
    public static final String PREVIEW_TAG = "PreviewFragment";
    public static final String DOWNLOADED_TAG = "DownloadedMaterialsFragment";

    /** The premium dialog that is open in this activity, or null. */
    public static PremiumDialogFragment getPremiumDialog(FragmentActivity activity) {
        // The cast assumes only a PremiumDialogFragment is ever added under this tag.
        return (PremiumDialogFragment) activity.getSupportFragmentManager().findFragmentByTag(PREMIUM_DIALOG_TAG);
    }

    /**
     * A question with a confirming button (positive) that runs the listener and, with
     * withCancel, a cancel button that only closes it.
     */
    public static AlertDialog showConfirmDialog(Activity activity, String title, String message, String positive,
                                                boolean cancelable, boolean withCancel, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(positive, listener);
        if (withCancel) {
            builder.setNegativeButton(android.R.string.cancel, null);
        }
        // Returned so the caller can dismiss it later.
        return builder.show();
    }

    /** Opens the premium dialog in the container. */
    public static void show(FragmentActivity activity, int containerId, boolean lightBg, PremiumDialogFragment.OnCloseListener listener) {
        PremiumDialogFragment dialog = PremiumDialogFragment.newInstance(lightBg);
        dialog.setListener(listener);
        // commitAllowingStateLoss lets this run after the activity has saved its state, but the
        // dialog can then be lost if the activity is recreated. The transaction runs later, so
        // getPremiumDialog called right after may still return null.
        activity.getSupportFragmentManager().beginTransaction().add(containerId, dialog, PREMIUM_DIALOG_TAG).commitAllowingStateLoss();
    }

    /** Opens the pager of materials at index in the container. */
    public static void showPreviewFragment(FragmentActivity activity, int containerId, List<Material> items, int index, boolean isFrame) {
        PreviewFragment preview = PreviewFragment.newInstance(index, isFrame);
        // The index and frame flag go through newInstance, while the item list is handed over by a
        // setter.
        preview.setItems(items);
        activity.getSupportFragmentManager().beginTransaction().add(containerId, preview, PREVIEW_TAG).commitAllowingStateLoss();
    }

    public static PreviewFragment findPreviewFragment(FragmentActivity activity) {
        return (PreviewFragment) activity.getSupportFragmentManager().findFragmentByTag(PREVIEW_TAG);
    }

    /** Opens the list of downloaded materials in the container, after running beforeShow. */
    public static void showFragment(FragmentActivity activity, int containerId, Runnable beforeShow) {
        // beforeShow runs synchronously, before the fragment is even queued.
        beforeShow.run();
        activity.getSupportFragmentManager().beginTransaction().add(containerId, new DownloadedMaterialsFragment(), DOWNLOADED_TAG).commitAllowingStateLoss();
    }

    public static DownloadedMaterialsFragment findDownloadedFragment(FragmentActivity activity) {
        return (DownloadedMaterialsFragment) activity.getSupportFragmentManager().findFragmentByTag(DOWNLOADED_TAG);
    }
}
