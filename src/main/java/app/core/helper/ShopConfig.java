/*
 * Returns fixed paging values that every caller reads, so changing them moves paging and ad
 * placement everywhere.
 */
package app.core.helper;

/**
 * The shop's list: rows per page, and the row of the first page's ad slot (one slot a page).
 */
public class ShopConfig {
    public static int getPageSize() {
        return 10;
    }

    public static int getStartIndex() {
        return 3;
    }
}
