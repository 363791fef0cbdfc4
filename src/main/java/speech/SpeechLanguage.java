package speech;

import android.content.Context;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.calvevio.android.keyboard.TypefaceCache;

/**
 * The Bangla language of voice typing and the app's texts.
 */
public final class SpeechLanguage {

    /** Bangla (Bangladesh), the recognition language of voice typing. */
    public static String getLanguageCode() {
        return "bn-BD";
    }

    /** Screen width in dp, the width of an adaptive banner. */
    public static int getAdWidth(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return (int) (metrics.widthPixels / metrics.density);
    }

    /** Sets the typeface on every TextView under view; null means the app's Bangla font. */
    public static void applyToView(Context context, View view, Typeface typeface) {
        if (typeface == null) {
            typeface = TypefaceCache.getTypeface(context, "Siyamrupali.ttf");
        }
        if (view instanceof TextView) {
            ((TextView) view).setTypeface(typeface);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                applyToView(context, group.getChildAt(i), typeface);
            }
        }
    }
}
