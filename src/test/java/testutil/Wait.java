package testutil;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.squareup.picasso.PicassoProvider;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

/** What the host does that Robolectric leaves out, and waiting for background work. */
public final class Wait {
    /** Creates the image loader's content provider, as Android does when the app starts. */
    public static void installPicasso() {
        Robolectric.setupContentProvider(PicassoProvider.class, "normeno.keyboard.classic.com.squareup.picasso");
    }

    /** Runs the main looper until done holds (background threads finish meanwhile). */
    public static void until(BooleanSupplier done) {
        for (int i = 0; !done.getAsBoolean(); i++) {
            if (i > 1000) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
