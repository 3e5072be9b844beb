package app.core.helper;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import app.fragment.PremiumDialogFragment;

public class DialogHelper {

    public static final String PREMIUM_DIALOG_TAG = "PremiumDialogFragment";

    /** The premium dialog that is open in this activity, or null. */
    public static PremiumDialogFragment getPremiumDialog(FragmentActivity activity) {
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
        return builder.show();
    }
}
