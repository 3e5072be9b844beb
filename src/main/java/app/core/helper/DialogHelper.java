package app.core.helper;

import androidx.fragment.app.FragmentActivity;

import app.fragment.PremiumDialogFragment;

public class DialogHelper {

    public static final String PREMIUM_DIALOG_TAG = "PremiumDialogFragment";

    /** The premium dialog that is open in this activity, or null. */
    public static PremiumDialogFragment getPremiumDialog(FragmentActivity activity) {
        return (PremiumDialogFragment) activity.getSupportFragmentManager().findFragmentByTag(PREMIUM_DIALOG_TAG);
    }
}
