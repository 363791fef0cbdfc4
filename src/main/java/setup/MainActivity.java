/*
 * Home screen of the keyboard app. onCreate first sends the user to SetupWizardActivity when this
 * input method is not enabled. It then shows the app name and version, links the logo to
 * AboutActivity and creates the "updates" notification channel that
 * NormenoFirebaseMessagingService posts to. It also starts a Firebase Remote Config fetch; when
 * that completes, onRemoteConfigFetched fills the other-apps list from the "other_apps" value,
 * stores the ad settings through AppOpenAdsConfig and only then loads the banner, which reads
 * those stored settings. Tapping a listed app opens it if installed, or its store page otherwise.
 */
package setup;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.config.FetchSettings;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.squareup.picasso.Picasso;

import base.BaseActivity;

import speech.SpeechLanguage;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import net.calvevio.android.keyboard.AboutActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.google.android.gms.tasks.Task;

import normeno.keyboard.Normeno;
import normeno.keyboard.classic.R;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

import setup.utils.AdBannerSizes;
import setup.utils.AdMobAdShowStatus;
import setup.utils.AdSizeHelper;
import setup.utils.AppOpenAdsConfig;
import setup.utils.FirstRunTracker;

public final class MainActivity extends BaseActivity {
    /**
     * A new adapter replaces this one each time loadOtherApps runs.
     */
    private MainActivity.OtherAppsAdapter appsAdapter;
    final String TAG = "MainActivity";
    private FirebaseRemoteConfig mFirebaseRemoteConfig;

    /**
     * Adds a banner ad to adsParent only when three conditions hold. If the application has an
     * app-open ads manager, it must report an ad available; the stored show status must be missing
     * or allow the about placement; and more than five minutes must have passed since the first
     * run. The banner height setting comes from the stored banner sizes, or the value 5 when none
     * are stored, and AdSizeHelper turns it into an AdSize.
     */
    private void loadBannerAd() {
        Normeno normeno = (Normeno) getApplication();
        if(normeno.getAppOpenAdsManager() != null){
            if(!normeno.getAppOpenAdsManager().isAdAvailable()) return;
        }
        AdBannerSizes bannerSizes = AppOpenAdsConfig.getAdBannerSizes(this);

        AdMobAdShowStatus adsShowStatus = AppOpenAdsConfig.getAdMobAdShowStatus(this);


        if((adsShowStatus == null || adsShowStatus.getShowInAbout()) && isEnoughTimeSinceFirstRun()) {
            ViewGroup homeAdsParent = findViewById(R.id.adsParent);
            AdView adView = new AdView(this);
            adView.setId(View.generateViewId());
            adView.setAdUnitId(getResources().getString(R.string.home_ads_banner_ad_id));
            int adSizeHeight;
            if (bannerSizes != null) {
                adSizeHeight = bannerSizes.getAbout();
            } else {
                adSizeHeight = 5;
            }
            AdSize adSize = AdSizeHelper.getAdSize(this, adSizeHeight);
            adView.setAdSize(adSize);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
            // The listener overrides only call the superclass methods.
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    super.onAdFailedToLoad(loadAdError);
                }

                @Override
                public void onAdClicked() {
                    super.onAdClicked();
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                }
            });

            // Clearing the parent first keeps a single banner when this method runs again.
            if (homeAdsParent.getChildCount() > 0) {
                homeAdsParent.removeAllViews();
            }
            homeAdsParent.addView(adView);
        }
    }

    /**
     * The channel id "updates" is the one NormenoFirebaseMessagingService builds its notifications
     * with. Creating a channel that already exists with the same values has no effect, so this can
     * run on every start.
     */
    private void createNotificationChannel() {
        // Create the NotificationChannel, but only on API 26+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = "Updates";
            String description = "Important updates from Examplesoft";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel("updates", name, importance);
            channel.setDescription(description);
            NotificationManager notificationChannel = getSystemService(NotificationManager.class);
            if (notificationChannel != null) {
                notificationChannel.createNotificationChannel(channel);
            }
        }
    }

    /**
     * 5 * 60000 ms is five minutes. With a first run 4 minutes ago the difference is 240000 and
     * this returns false; at 6 minutes it is 360000 and it returns true.
     */
    private boolean isEnoughTimeSinceFirstRun() {

        long firstTime = FirstRunTracker.getFirstRunTime(this);
        long diff = System.currentTimeMillis() - firstTime;
        return diff > (5 * 60000);
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed, which
     * becomes false.
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        PackageManager pm=context.getPackageManager();

        try {
            pm.getPackageInfo(packageName, PackageManager.GET_META_DATA);
            return true;
        }
        catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
    /**
     * Takes an "&"-separated list and checks only its first entry: "a.one&a.two" returns whether
     * a.one is installed. A null value returns false. A value made only of separators, such as
     * "&", splits into an empty array and also returns false.
     */
    public static boolean isAnyPackageInstalled(Context context, String packageNames) {
        if(packageNames == null) return false;
        String[] packages = packageNames.split("&");
        if(packages == null || packages.length <= 0) return false;
        return isPackageInstalled(context, packages[0]);
    }

    /**
     * Hands the raw remote strings to AppOpenAdsConfig; loadBannerAd later reads them back through
     * its getters.
     */
    private void storeRemoteConfig(String bannerSize, String showAds, String adsAboutShowStatus) {
        AppOpenAdsConfig.saveAdBannerSizes(this, bannerSize);
        AppOpenAdsConfig.saveAppOpenAds(this, showAds);
        AppOpenAdsConfig.saveAdMobAdShowStatus(this, adsAboutShowStatus);
    }

    /**
     * Runs whether or not the fetch succeeded. On failure nothing is stored, so the banner uses
     * settings saved by an earlier successful fetch, if any, and the app list uses whatever values
     * Remote Config currently holds.
     */
    private void onRemoteConfigFetched(Task<Boolean> task) {
        loadOtherApps();
        if (task.isSuccessful()) {
            String adStatus = mFirebaseRemoteConfig.getString("show_admob_ad");
            String isShowAdsOnAppOpen = mFirebaseRemoteConfig.getString("app_open_ads");
            String adBannerSizes = mFirebaseRemoteConfig.getString("admob_banner_size");
            // Stored before loadBannerAd below reads the settings, so the banner follows them.
            storeRemoteConfig(adBannerSizes, isShowAdsOnAppOpen, adStatus);
        }
        loadBannerAd();
    }

    private void loadOtherApps() {

        // Expected to be a JSON array of objects with the string keys package, name, desc and
        // image.
        String jsondata = mFirebaseRemoteConfig.getString("other_apps");
        RecyclerView recyclerView = findViewById(R.id.horizontalScrollView1);
        recyclerView.setNestedScrollingEnabled(false);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        List<Object> objects = new ArrayList<>();
        // A JSONException, from malformed text or a missing key, stops parsing; entries read
        // before it stay in the list and the rest are dropped. An empty or unset value fails at
        // once and leaves the list empty.
        try {
            JSONArray array = new JSONArray(jsondata);

            for (int n = 0; n < array.length(); n++) {
                JSONObject object = array.getJSONObject(n);
                AppInfo info = new AppInfo();
                info.packageName = object.getString("package");
                info.name = object.getString("name");
                info.desc = object.getString("desc");
                info.image = object.getString("image");
                objects.add(info);
            }
        } catch (JSONException e) {
        }
        appsAdapter = new OtherAppsAdapter(this, objects);
        recyclerView.setAdapter(appsAdapter);
    }

    /**
     * Shows the app list as rows of name, description and icon. items holds plain Objects and only
     * AppInfo entries are bound, so any other type would get an unfilled row.
     */
    private static class OtherAppsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        Context context;
        Typeface typeface;
        List<Object> items;

        public OtherAppsAdapter(Context context, List<Object> items) {
            this.context = context;
            this.items = items;
            // The typeface is loaded from an asset font once per adapter and shared by all rows.
            typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Siyamrupali.ttf");
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            Object object = items.get(position);
            if (object instanceof AppInfo) {
                AppInfo info = (AppInfo) object;
                AppViewHolder appViewHolder = (AppViewHolder) holder;
                appViewHolder.nameView.setText(info.name);
                appViewHolder.descView.setText(info.desc);
                appViewHolder.nameView.setTypeface(typeface);
                appViewHolder.descView.setTypeface(typeface);
                final Context ctx = appViewHolder.nameView.getContext();




                appViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent;
                        // An empty package value makes the row do nothing on tap.
                        if (TextUtils.isEmpty(info.packageName)) return;

                        // Launches the first "&"-separated name when it is installed and has a
                        // launcher. Otherwise the store listing opens with the full value as the
                        // id, and the web store is used when no app handles market: links.
                        String[] packageNames = info.packageName.split("&");

                        // split drops trailing empty strings, so a value of "&" gives an empty
                        // array and the tap is ignored.
                        if (packageNames.length <= 0) return;

                        // getLaunchIntentForPackage returns null for a package without a launcher
                        // activity, which sends the tap to the store branch even when the app is
                        // installed.
                        if (isAnyPackageInstalled(ctx, info.packageName)
                                && (intent = ctx.getPackageManager().getLaunchIntentForPackage(packageNames[0])) != null) {
                            ctx.startActivity(intent);
                        } else {
                            try {
                                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + info.packageName));
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                ctx.startActivity(intent);
                            } catch (ActivityNotFoundException anfe) {
                                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + info.packageName));
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                ctx.startActivity(intent);
                            }
                        }
                    }
                });
                // Picasso fetches the image URL asynchronously into the row's icon.
                Picasso.get().load(info.image).into(appViewHolder.imageView);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            // Every row uses the same layout, so viewType is not consulted.
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.other_apps_list_item, viewGroup, false);
            return new AppViewHolder(view);
        }
    }

    private static class AppViewHolder extends RecyclerView.ViewHolder{
        TextView nameView;
        TextView descView;
        ImageView imageView;

        /**
         * Looks up the three child views once per inflated row, so binding does not search for
         * them again.
         */
        public AppViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.name);
            descView = itemView.findViewById(R.id.desc);
            imageView = itemView.findViewById(R.id.image);
        }
    }

    /**
     * One parsed entry of the "other_apps" list; packageName may hold several "&"-separated names.
     */
    private class AppInfo{
        String name;
        String desc;
        String packageName;
        String image;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FirebaseAnalytics.getInstance(this);
        InputMethodManager imm = (InputMethodManager)
                getSystemService(Context.INPUT_METHOD_SERVICE);
        // When this keyboard is not enabled yet, the wizard is started in a cleared task and this
        // activity finishes.
        if (!InputMethodUtils.isInputMethodEnabled(this, imm)) {
            Intent setupIntent = new Intent();
            setupIntent.setClass(this, SetupWizardActivity.class);
            setupIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(setupIntent);
            if (!isFinishing()) finish();
        }
        setContentView(R.layout.activity_main);

        String appName = getResources().getString(R.string.english_ime_name);
        setScreenTitle(appName);
        findViewById(R.id.logo_root).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, AboutActivity.class);
                startActivity(intent);
            }
        });
        SpeechLanguage.applyToView(this, findViewById(R.id.root), null);
        findViewById(R.id.practice_root).setVisibility(View.GONE);

        createNotificationChannel();
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        // Remote config values are fetched at most once a day.
        FetchSettings configSettings = new FetchSettings.Builder()
                .setMinimumFetchInterval(TimeUnit.DAYS.toSeconds(1)).build();
        mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);
        // fetchAndActivate makes fetched values active before the listener runs, so
        // onRemoteConfigFetched reads the new values.
        mFirebaseRemoteConfig.fetchAndActivate()
                .addOnCompleteListener(task -> onRemoteConfigFetched(task));


        PackageInfo packageInfo;
        try {
            packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            TextView versionView = findViewById(R.id.version);
            // Shows the app's version name; a NameNotFoundException for its own package is ignored
            // and leaves the text as it is.
            versionView.setText(packageInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
        }
    }

    /**
     * v must be the CheckBox itself, since it is cast. Checked masks the practice box as a
     * password; unchecked shows plain text.
     */
    public void onTextInputSwitch(View v) {
        EditText editText = findViewById(R.id.practicebox);
        CheckBox checkBox = (CheckBox) v;
        // Flip input type.
        editText.setInputType(checkBox.isChecked() ? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD
                : InputType.TYPE_CLASS_TEXT);
    }
}
