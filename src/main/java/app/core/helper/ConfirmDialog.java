/*
 * Builds and shows an AlertDialog in one call and returns nothing, so the caller cannot dismiss it
 * later.
 */
package app.core.helper;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

/**
 * A yes/no question: okText runs onOk; with showCancel a cancel button just closes it.
 */
public class ConfirmDialog {

    public static void show(Context context, String title, String message, String okText, boolean cancelable,
                            boolean showCancel, DialogInterface.OnClickListener onOk) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(okText, onOk)
                .setCancelable(cancelable);
        // The cancel button closes the dialog even with a null listener. With cancelable false,
        // back presses and outside taps don't close it.
        if (showCancel) {
            builder.setNegativeButton(android.R.string.cancel, null);
        }
        builder.show();
    }
}
