package net.calvevio.android.keyboard;

/**
 * Lets the screens reach the running keyboard: the keyboard service registers a Runnable that
 * rebuilds its input view with the saved theme, and refresh() runs it.
 */
public class KeyboardManager {
    private static final KeyboardManager INSTANCE = new KeyboardManager();
    private Runnable keyboard;

    public static KeyboardManager getInstance() {
        return INSTANCE;
    }

    public void register(Runnable keyboard) {
        this.keyboard = keyboard;
    }

    public void unregister(Runnable keyboard) {
        if (this.keyboard == keyboard) this.keyboard = null;
    }

    /** Rebuilds the registered keyboard; with none registered it does nothing. */
    public void refresh() {
        if (keyboard != null) keyboard.run();
    }
}
