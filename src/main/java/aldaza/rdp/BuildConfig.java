package aldaza.rdp;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
