package galreno.icallme;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
