package setup;

import android.os.Build;

public final class ApiLevel {
    /**
     * Preview builds report a codename other than "REL", so they count one level ahead.
     */
    private static final boolean isRelease = Build.VERSION.CODENAME.equals("REL");

    /**
     * On a pre-release build the SDK level is reported as SDK_INT + 1.
     */
    public static final int sdkLevel = isRelease ? Build.VERSION.SDK_INT : Build.VERSION.SDK_INT + 1;
}
