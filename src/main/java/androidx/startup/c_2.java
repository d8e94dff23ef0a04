package androidx.startup;

public final class c_2 {
    public static final int a;

    static {
        // Resource id constant; the value is fixed at build time and must match the generated
        // resources.
        a = 2131361793;
    }
}
