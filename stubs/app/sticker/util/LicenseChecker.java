package app.sticker.util;

/**
 * Stands in for the maker's licence check, whose server can't be had: it always refuses.
 */
public class LicenseChecker {
    public static boolean check() {
        return false;
    }
}
