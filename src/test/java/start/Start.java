package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.inputmethodservice.InputMethodService;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's start: opens one component of the manifest in Robolectric, the host here, prints the
 * texts that it shows and writes its screenshot to target/NAME.png where the pom's graphics mode is NATIVE; a service other than the keyboard
 * gets the extras as a start command, and the notifications that it posts are printed. Not a test of the suite.
 * Arguments: the component's class name, then intent extras as key=value; --ime-enabled first marks
 * this app's input method as enabled, as after the setup wizard.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    public static void main(String[] args) {
        // The test runs in Robolectric's own class loader: hand the arguments on as a property.
        System.setProperty("start.args", String.join("\n", args));
        Result result = JUnitCore.runClasses(Start.class);
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        String[] args = System.getProperty("start.args").split("\n");
        Context app = RuntimeEnvironment.getApplication();
        int first = 0;
        if (args[0].equals("--ime-enabled")) {
            InputMethodManager imm = (InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE);
            InputMethodInfo info = new InputMethodInfo(app.getPackageName(), "net.calvevio.android.keyboard.LatinIME", "Keyboard", null);
            shadowOf(imm).setInputMethodInfoList(Collections.singletonList(info));
            shadowOf(imm).setEnabledInputMethodInfoList(Collections.singletonList(info));
            first = 1;
        }
        Intent intent = new Intent().setClassName(app, args[first]);
        for (int i = first + 1; i < args.length; i++) {
            String[] pair = args[i].split("=", 2);
            intent.putExtra(pair[0], pair[1]);
        }
        PackageManager pm = app.getPackageManager();
        // As Android does at a process start, the manifest's content providers are created first.
        for (ProviderInfo provider : pm.getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
            Robolectric.buildContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class)).create(provider.authority);
        }
        Class<?> type = Class.forName(args[first]);
        View view;
        if (pm.resolveService(intent, 0) != null && !InputMethodService.class.isAssignableFrom(type)) {
            // Any other service gets the intent as a start command: a push message, for the messaging service.
            Robolectric.buildService(type.asSubclass(Service.class), intent).create().startCommand(0, 1);
            for (Notification notification : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
                System.out.println("notification: " + notification.extras.get(Notification.EXTRA_TITLE) + " / " + notification.extras.get(Notification.EXTRA_TEXT));
            }
            return;
        } else if (pm.resolveService(intent, 0) != null) {
            InputMethodService service = Robolectric.buildService(type.asSubclass(InputMethodService.class), intent).create().get();
            view = service.onCreateInputView();
            view.measure(View.MeasureSpec.makeMeasureSpec(app.getResources().getDisplayMetrics().widthPixels, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        } else if (pm.resolveActivity(intent, 0) != null) {
            Activity activity = Robolectric.buildActivity(type.asSubclass(Activity.class), intent).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            view = activity.getWindow().getDecorView();
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) System.out.println("started: " + next.getComponent());
        } else {
            throw new IllegalArgumentException(args[first] + " is not an activity or service of the manifest");
        }
        printTexts(view);
        if (!"NATIVE".equals(System.getProperty("robolectric.graphicsMode"))) {
            System.out.println("screenshot: none, the pinned native runtime has no graphics library for this machine");
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File png = new File("target", type.getSimpleName() + ".png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png.getAbsolutePath());
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
