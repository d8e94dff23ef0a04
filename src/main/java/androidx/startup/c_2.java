/*
 * Declares one public compile-time int constant named a.
 */
package androidx.startup;

public final class c_2 {
    public static final int a = 2131361793;
}
