package lib.editor.util;

/**
 * Stands in for the maker's sign-in state: one local user, always signed in.
 */
public class AppContext {
    public static AppContext current = new AppContext();
    public final String user = "local";

    public String getUser() {
        return user;
    }
}
