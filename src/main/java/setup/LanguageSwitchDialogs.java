/*
 * Wires up a language-switch dialog view by reflecting two preferences in the Avro, National and
 * Provat switches and writing them back on taps. In the pair, layouts 1 means Avro plus a fixed
 * layout, 2 means a fixed layout only, and 3 means Avro only. bangla_fixed picks Provat (1) or
 * National (2). Buttons open the keyboard settings or bundled HTML pages, dismissing the dialog
 * first when one is passed.
 */
package setup;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Switch;

import net.calvevio.android.extra.WebViewActivity;
import net.calvevio.android.keyboard.LatinIMESettings;

import normeno.keyboard.classic.R;

public class LanguageSwitchDialogs {

    static boolean isAvroMode(final int layouts) {
        return layouts == 1 || layouts == 3;
    }

    static boolean isNationalMode(final int layouts, final int banglaFixed) {
        return (layouts == 1 || layouts == 2) && banglaFixed == 2;
    }

    static boolean isProvatMode(final int layouts, final int banglaFixed) {
        return (layouts == 1 || layouts == 2) && banglaFixed == 1;
    }

    public static void setupLanguageSwitches(final Context context,
                                             final View languageSwitchDialog, final AlertDialog alertDialog) {


        // The layout must contain these switch ids and the three button ids below, or findViewById
        // returns null and a later call throws.
        final Switch avro = languageSwitchDialog.findViewById(R.id.avro);
        final Switch national = languageSwitchDialog.findViewById(R.id.national);
        final Switch provat = languageSwitchDialog.findViewById(R.id.provat);
        final Switch english = languageSwitchDialog.findViewById(R.id.english);

        Typeface typeFace = Typeface.createFromAsset(context.getAssets(), "fonts/Normeno.ttf");
        avro.setTypeface(typeFace);
        national.setTypeface(typeFace);
        provat.setTypeface(typeFace);

        final SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(context);

        // Both values are stored as strings. The defaults 1 and 1 mean Avro with Provat checked,
        // and a non-numeric value makes parseInt throw.
        int banglaKeyboardState = Integer.parseInt(sp.getString("pref_keyboard_layouts", "1"));
        int banglaFixState = Integer.parseInt(sp.getString("pref_bangla_fixed", "1"));

        if (isAvroMode(banglaKeyboardState)) {
            avro.setChecked(true);
        }

        // At most one of National and Provat is checked here. With layouts 3 neither is checked,
        // only Avro.
        if (isNationalMode(banglaKeyboardState, banglaFixState)) {
            national.setChecked(true);
        } else if (isProvatMode(banglaKeyboardState, banglaFixState)) {
            provat.setChecked(true);
        }

        // Tapping English never turns it off: every click sets it back to checked, and no
        // preference is written.
        english.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                english.setChecked(true);
            }
        });

        // bind keyboard settings button
        languageSwitchDialog.findViewById(R.id.keyboard_settings)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (alertDialog != null) {
                            alertDialog.dismiss();
                        }

                        Intent kbdSettingsIntent = new Intent();
                        kbdSettingsIntent.setClass(context, LatinIMESettings.class);
                        // The new-task flag is added only when a dialog is passed. Starting an
                        // activity from a context outside an activity requires that flag.
                        if (alertDialog != null) {
                            kbdSettingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        }
                        kbdSettingsIntent.putExtra("show_home_as_up", false);
                        kbdSettingsIntent.putExtra("entry", "long_press_comma");

                        context.startActivity(kbdSettingsIntent);
                    }
                });

        languageSwitchDialog.findViewById(R.id.keymap).setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg) {
                if (alertDialog != null) {
                    alertDialog.dismiss();
                }

                Intent showKeymap = new Intent(context, WebViewActivity.class);
                if (alertDialog != null) {
                    showKeymap.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                showKeymap.putExtra("filename", "keymapview.html");
                showKeymap.putExtra("title", "Normeno Keymap");

                context.startActivity(showKeymap);
            }
        });

        languageSwitchDialog.findViewById(R.id.tutorial).setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg) {
                if (alertDialog != null) {
                    alertDialog.dismiss();
                }

                Intent showPhoneticTutorial = new Intent(context, WebViewActivity.class);
                if (alertDialog != null) {
                    showPhoneticTutorial.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                showPhoneticTutorial.putExtra("filename", "phonetictyping.html");
                showPhoneticTutorial.putExtra("title", "Phonetic Tutorial");

                context.startActivity(showPhoneticTutorial);
            }
        });

        // Turns the current switch states into preferences. Avro plus a fixed layout stores
        // layouts 1 and the fixed choice. Avro alone stores 3 and leaves bangla_fixed as it was.
        // Without Avro, one fixed layout must stay on, so Provat is forced on if both are off, and
        // then 2 is stored.
        final View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences.Editor spe = sp.edit();
                if (avro.isChecked()) {
                    if (national.isChecked() || provat.isChecked()) {
                        spe.putString("pref_keyboard_layouts", "1");
                        // If both were somehow checked, Provat wins and 1 is stored; otherwise
                        // National stores 2.
                        spe.putString("pref_bangla_fixed", (provat.isChecked() ? "1" : "2"));
                    } else {
                        spe.putString("pref_keyboard_layouts", "3");
                    }
                } else {
                    if (!national.isChecked() && !provat.isChecked()) {
                        provat.setChecked(true);
                    }

                    spe.putString("pref_keyboard_layouts", "2");
                    spe.putString("pref_bangla_fixed", (provat.isChecked() ? "1" : "2"));
                }
                spe.commit();
                if (alertDialog != null) {
                    // new Handler() binds to the looper of the UI thread running this click. The
                    // 500 ms delay leaves the toggled switch on screen briefly before the dialog
                    // closes.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            alertDialog.dismiss();
                        }
                    }, 500);
                }
            }
        };

        // Avro toggles independently and goes straight to the shared handler.
        avro.setOnClickListener(listener);

        // Checking National unchecks Provat so at most one fixed layout stays on. The shared
        // handler ignores its view argument, so null is passed.
        national.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (national.isChecked() && provat.isChecked()) {
                    provat.setChecked(false);
                }
                listener.onClick(null);
            }
        });

        // Mirrors the National handler. Turning Provat off while National and Avro are both off
        // gets it forced back on by the shared handler.
        provat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (provat.isChecked() && national.isChecked()) {
                    national.setChecked(false);
                }
                listener.onClick(null);
            }
        });
    }
}
