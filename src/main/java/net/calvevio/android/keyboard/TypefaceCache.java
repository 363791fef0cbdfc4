/*
 * Loads typefaces from the assets' fonts folder by name and caches them statically, under a lock
 * on the map. A failed load logs an error, returns null and caches nothing, so the next call
 * retries.
 */
package net.calvevio.android.keyboard;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import java.util.Hashtable;

public class TypefaceCache {

    private static final Hashtable<String, Typeface> CACHE = new Hashtable<>();

    public static Typeface getTypeface(Context context, String fontName) {
        synchronized (CACHE) {
            if (!CACHE.containsKey(fontName)) {
                Typeface typeface;
                try{
                    typeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + fontName);
                    CACHE.put(fontName, typeface);
                } catch (Exception e) { Log.e("BanglaFont", "Bangla font loading error"); return  null; }


            }
            return CACHE.get(fontName);
        }
    }

}
