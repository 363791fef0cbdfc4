/*
 * Drives Android speech recognition for a keyboard. startListening creates a SpeechRecognizer for
 * the engine chosen in settings, and this object then receives its RecognitionListener callbacks.
 * Each final result goes to TextCallback.commit with a trailing space, and listening restarts at
 * once, so recognition loops until stopListening or onError ends it. Music, notification and
 * system volumes are saved on the first start, muted while recognition runs and restored on stop.
 * The shared fields recording, state, lastResultTime, errorRetried and muted tie the callbacks to
 * those start and stop calls.
 */
package app.styleables;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;
import android.speech.RecognitionListener;
import android.speech.RecognitionService;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;

import speech.SpeechLanguage;

import java.util.ArrayList;
import java.util.List;

import normeno.keyboard.VoiceView;
import normeno.keyboard.classic.R;

import setup.utils.AppOpenAdsConfig;
import setup.utils.ConnectionUtilsKt;

public class SpeechTyping implements RecognitionListener {


    /**
     * Window of 5000 ms after the last result in which an error restarts listening; once it has
     * passed, onError stops instead.
     */
    private static long restartTimeoutMs = 5 * 1000;

    private final VoiceView voiceView;
    private final View micView;
    /**
     * Receives recognized text; when null, results are dropped but listening still restarts.
     */
    TextCallback callback;
    /**
     * Null before the first start and after each stop; startListening creates it when needed.
     */
    private SpeechRecognizer recognizer;
    /**
     * Set by the first error after a fresh start so the connectivity check in onError runs once
     * per session; a firstInit start clears it.
     */
    private boolean errorRetried = false;
    /**
     * Start offset handed to the next commit; startListening and stopListening both reset it to 0.
     */
    int committedLength = 0;
    /**
     * Result of SpeechRecognizer.isRecognitionAvailable from the last recognizer creation; while
     * false, stopListening does nothing and startListening only shows a toast.
     */
    private boolean recognitionAvailable=false;

    private Context context;

    /**
     * Receives each final recognized text together with the start offset taken from
     * committedLength.
     */
    public interface TextCallback {
        void commit(String text, int start);
    }

    /**
     * No recognizer or AudioManager is made here; both are created on the first startListening.
     */
    public SpeechTyping(final Context context, final VoiceView voiceView, final View view, final TextCallback callback) {
        this.voiceView = voiceView;
        micView=view;
        this.context = context;
        this.callback = callback;
    }

    /**
     * Scales the mic view over 100 ms toward a size set by input power, after cancelling the
     * view's attached Animation if there is one. Power above 1 gives a scale of 1 + power/20; for
     * example rmsdB 5 arrives as 35 and gives 2.75. Power of 1 or less uses a fixed 1.05.
     */
    private void pulseMic(float powerIn) {
        if (micView.getAnimation() != null) {
            micView.getAnimation().cancel();
        }
        final float scale;
        if (powerIn > 1) {
            scale = 1f + powerIn / 20;
        } else {
            scale = 1.05f;
        }

        PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat(View.SCALE_X, scale);
        PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat(View.SCALE_Y, scale);

        Animator animator = ObjectAnimator.ofPropertyValuesHolder(micView, scaleX, scaleY);
        animator.setDuration(100);
        animator.setInterpolator(new LinearInterpolator());
        animator.start();
    }
    /**
     * Returns every installed RecognitionService, as a "package/class" string, whose probe bind
     * succeeds. A SecurityException from binding skips that service, and the list is empty when
     * nothing resolves.
     */
    public static List<String> getAvailableRecognitionServices(Context context) {
        List<String> recognitionServices = new ArrayList<>();
        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> services = packageManager.queryIntentServices(new Intent(RecognitionService.SERVICE_INTERFACE), 0);

        sendLog("services size  " + services.size() +" services "+services);

        // Now let's find out which of these services are available
        for (ResolveInfo serviceResolveInfo : services) {
            ServiceInfo serviceInfo = serviceResolveInfo.serviceInfo;
            // Slash-joined form that ComponentName.unflattenFromString parses back into the
            // component set on the probe intent.
            String serviceName = serviceInfo.packageName + "/" + serviceInfo.name;
            // Only bindService's return value matters, so the callbacks do nothing.
            ServiceConnection serviceConnection = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                    // We don't care about this
                }

                @Override
                public void onServiceDisconnected(ComponentName componentName) {
                    // We don't care about this
                }
            };

            Intent intent = new Intent(RecognitionService.SERVICE_INTERFACE);
            ComponentName testRecognitionServiceComponentName = ComponentName.unflattenFromString(serviceName);

            sendLog("testRecognitionServiceName "+serviceName+" name "+serviceResolveInfo.serviceInfo.name);
            if (testRecognitionServiceComponentName != null) {
                intent.setComponent(testRecognitionServiceComponentName);
                boolean isServiceAvailable = false;
                try {
                    isServiceAvailable = context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
                    // The bind is only a probe, so it is released at once, also when it failed.
                    context.unbindService(serviceConnection);
                    if (isServiceAvailable) {
                        recognitionServices.add(serviceName);
                    }
                } catch (SecurityException e) {
                    e.printStackTrace();
                }
            }
        }

        return recognitionServices;
    }
    /**
     * Reads the secure setting that names the system's chosen recognition service; it is used only
     * to fill the analytics event for the default engine.
     */
    private String getCurrentRecognitionService(Context context){
        return Settings.Secure.getString(context.getContentResolver(),
                "voice_recognition_service");
    }

    /**
     * Unmutes the notification stream and sets it back to the volume saved at the first start. It
     * is skipped when the saved value is 0 or still -1. It runs posted after restoreAudio, so the
     * notification level is applied a second time on a later main-thread pass.
     */
    private void restoreNotificationVolume() {

        try {

            if (notificationVolume > 0) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!audioManager.isVolumeFixed()) {
                        sendLog("muting audio sound for notify voice typing isVolumeFixed "+audioManager.isVolumeFixed());
                        // ADJUST_UNMUTE and ADJUST_MUTE need API 23, hence the M check.
                        // Fixed-volume devices use setStreamMute instead.
                        audioManager.adjustStreamVolume(AudioManager.STREAM_NOTIFICATION, AudioManager.ADJUST_UNMUTE, 0);
                    }
                    else audioManager.setStreamMute(AudioManager.STREAM_NOTIFICATION, false);
                }
                else {

                    audioManager.setStreamMute(AudioManager.STREAM_NOTIFICATION, false);
                }
                sendLog("un muting notify voice typing isVolumeFixed "+audioManager.isVolumeFixed());
                audioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION, notificationVolume, 0);
            }


        } catch (SecurityException e) {
            e.printStackTrace();
        }

        sendLog("current notification value: <><> "+audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION));
    }

    /**
     * Mutes music, notification and system streams, each only if its saved volume is above 0. The
     * muted flag turns repeat calls from several recognition callbacks into no-ops until
     * restoreAudio clears it. The flag is set even when a SecurityException stopped the muting
     * partway.
     */
    private void muteAudio() {
        if (muted) return;

        try {
            if (musicVolume > 0) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!audioManager.isVolumeFixed()) {
                        sendLog("muting audio sound for voice typing isVolumeFixed "+audioManager.isVolumeFixed());
                        audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_MUTE, 0);
                    }
                    else audioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);
                }
                else {

                    audioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);
                }
            }
            if (notificationVolume > 0) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!audioManager.isVolumeFixed()) {
                        sendLog("muting audio sound for voice typing isVolumeFixed "+audioManager.isVolumeFixed());
                        audioManager.adjustStreamVolume(AudioManager.STREAM_NOTIFICATION, AudioManager.ADJUST_MUTE, 0);
                    }
                    else audioManager.setStreamMute(AudioManager.STREAM_NOTIFICATION, true);
                }
                else {

                    audioManager.setStreamMute(AudioManager.STREAM_NOTIFICATION, true);
                }
            }
            if (systemVolume > 0) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!audioManager.isVolumeFixed()) {
                        sendLog("muting audio sound for voice typing isVolumeFixed "+audioManager.isVolumeFixed());
                        audioManager.adjustStreamVolume(AudioManager.STREAM_SYSTEM, AudioManager.ADJUST_MUTE, 0);
                    }
                    else audioManager.setStreamMute(AudioManager.STREAM_SYSTEM, true);
                }
                else {

                    audioManager.setStreamMute(AudioManager.STREAM_SYSTEM, true);
                }
            }

        } catch (SecurityException e) {
            sendLog("muting: " + e.getMessage());
        }
        muted = true;
    }

    /**
     * Sends a "start_voice_engine" analytics event. For the default engine ("default", "google" or
     * blank, case ignored) it reports the system's current recognition service instead of the
     * setting. Any exception is printed and swallowed, so analytics failures do not stop
     * startListening.
     */
    private void logEngineSelection(String packAndClassName,boolean isAvailable){

        try {
            Bundle eventParams = new Bundle();
            if(packAndClassName.equalsIgnoreCase("default") || packAndClassName.trim().isEmpty() || packAndClassName.equalsIgnoreCase("google")){
                String currRecogService=getCurrentRecognitionService(context);
                eventParams.putString("current_engine", ConnectionUtilsKt.substringBeforeDot(currRecogService));
            }else eventParams.putString("current_engine", ConnectionUtilsKt.substringBeforeDot(packAndClassName));
            eventParams.putString("user_select_engine_name",ConnectionUtilsKt.substringBeforeDot(packAndClassName)+" : "+isAvailable);
            FirebaseAnalytics.getInstance(context).logEvent("start_voice_engine", eventParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Unmutes each stream whose saved volume is above 0 and restores that level. Streams saved at
     * 0 stay as they are, because muteAudio skipped them too. It then clears muted so a later
     * muteAudio acts again.
     */
    private void restoreAudio() {

        try {

            if (musicVolume > 0) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!audioManager.isVolumeFixed()) {
                        sendLog("muting audio sound for voice typing isVolumeFixed "+audioManager.isVolumeFixed());
                        audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_UNMUTE, 0);
                    }
                    else audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
                }
                else {

                    audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
                }
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, musicVolume, 0);
            }
            if (notificationVolume > 0) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!audioManager.isVolumeFixed()) {
                        sendLog("muting audio sound for voice typing isVolumeFixed "+audioManager.isVolumeFixed());
                        audioManager.adjustStreamVolume(AudioManager.STREAM_NOTIFICATION, AudioManager.ADJUST_UNMUTE, 0);
                    }
                    else audioManager.setStreamMute(AudioManager.STREAM_NOTIFICATION, false);
                }
                else {

                    audioManager.setStreamMute(AudioManager.STREAM_NOTIFICATION, false);
                }
                audioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION, notificationVolume, 0);
            }
            if (systemVolume > 0) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!audioManager.isVolumeFixed()) {
                        audioManager.adjustStreamVolume(AudioManager.STREAM_SYSTEM, AudioManager.ADJUST_UNMUTE, 0);
                    }
                    else audioManager.setStreamMute(AudioManager.STREAM_SYSTEM, false);
                }
                else {

                    audioManager.setStreamMute(AudioManager.STREAM_SYSTEM, false);
                }
                audioManager.setStreamVolume(AudioManager.STREAM_SYSTEM, systemVolume, 0);
            }

            sendLog("un-muting audio sound for voice typing. Sound system : " + systemVolume + ", sound  music : "+musicVolume + " notification sound "+notificationVolume );
        } catch (SecurityException e) {
            sendLog("unmuting: " + e.getMessage());
        }
        muted = false;
    }

    /**
     * Captured by a firstInit start; until then they hold -1, which the "> 0" checks treat like 0
     * and skip.
     */
    private int systemVolume = -1;
    private int notificationVolume = -1;
    private int musicVolume = -1;
    private boolean recording;
    private void restoreNotificationVolumeLater() {
        // post queues the call on the view's message queue, so it runs after the current call
        // returns.
        voiceView.post(this::restoreNotificationVolume);
    }
    private AudioManager audioManager;
    /**
     * Time of the last result, or of the first start after a stop; -1 means unset.
     */
    private long lastResultTime = -1;

    private final String tag = "SpeechTyping";

    /**
     * 0 before any start, 1 after startListening, 2 after stopListening; stopListening does its
     * work only when the value is not already 2.
     */
    private int state = 0;

    // Debug logging is disabled; messages are discarded.
    private static void sendLog(String msg) {
    }

    private boolean muted = false;

    public boolean isRecording() {
        return recording;
    }

    /**
     * Starts one recognition pass. Without a recognizer it builds one for the selected engine; if
     * recognition is unavailable it shows a toast, destroys the recognizer and returns. A
     * firstInit start saves the stream volumes and clears muted and errorRetried. Restarts from
     * onResults and onError pass false and mute audio instead.
     */
    public void startListening(final String locale, boolean firstInit) {
        if (recognizer == null) {

            String packAndClassName = AppOpenAdsConfig.getSelectedVoiceEngine(context);

            // "default", "google" or blank select the system recognizer; any other value is parsed
            // as a flattened "package/class" component name.
            if(packAndClassName.equalsIgnoreCase("default") || packAndClassName.trim().isEmpty() || packAndClassName.equalsIgnoreCase("google")){
                recognizer = SpeechRecognizer.createSpeechRecognizer(context);
            }else {
                recognizer = SpeechRecognizer.createSpeechRecognizer(context,ComponentName.unflattenFromString(packAndClassName));
            }
            sendLog("voice name <>"+packAndClassName );
            // Checked only when a recognizer is created; while it lives, later calls reuse this
            // value.
            recognitionAvailable=SpeechRecognizer.isRecognitionAvailable(context);
            logEngineSelection(packAndClassName,recognitionAvailable);
            sendLog("isRecognitionAvailable: "+recognitionAvailable);


            if(!recognitionAvailable){
                Toast.makeText(context,context.getResources().getString(R.string.voice_typing_is_not_available),Toast.LENGTH_SHORT).show();

                try {
                    recognizer.destroy();
                    recognizer=null;
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
                return ;
            }else {
                try {
                    recognizer.setRecognitionListener(this);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }
        } else {
            // A recognizer that survived an unavailable check is not rebuilt, so this cached
            // answer keeps blocking.
            if(!recognitionAvailable){
                Toast.makeText(context,context.getResources().getString(R.string.voice_typing_is_not_available),Toast.LENGTH_SHORT).show();
                return ;
            }
        }

        if(audioManager==null) audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);



        final Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, locale);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        // Up to 3 alternatives are requested, but onResults uses only the first.
        intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 3);
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, false);
        intent.putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, true);

        // on first start remember the volumes, otherwise mute audio
        if (firstInit) {
            musicVolume=audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            systemVolume=audioManager.getStreamVolume(AudioManager.STREAM_SYSTEM);
            notificationVolume=audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
            muted=false;
            errorRetried = false;
            sendLog("System current volume : "+systemVolume+ " system music volume : "+musicVolume + " system notification volume : "+ notificationVolume);
        }

        else muteAudio();

        try {
            // An IllegalArgumentException here is printed, and the view is still switched to
            // recording below.
            recognizer.startListening(intent);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        voiceView.setRecording(true);
        state = 1;
        // Set only when unset, so restarts after results keep the time onResults stored, while a
        // fresh start after a stop opens a new timeout window now.
        if (lastResultTime == -1){
            lastResultTime = System.currentTimeMillis();
        }
        // Widens the voice view to the recording size; stopListening shrinks it back to the edge
        // key width.
        voiceView.getLayoutParams().width= (int) context.getResources().getDimension(R.dimen.config_suggestions_strip_mic_recording);
        voiceView.requestLayout();
        recording = true;
        committedLength = 0;
    }

    /**
     * Ends recognition and restores audio. It does nothing when recognition is unavailable or
     * state is already 2, so a second call does no more work.
     */
    public void stopListening() {
        if(recognitionAvailable && state != 2) {
            lastResultTime = -1;
            committedLength = 0;
            recording = false;
            voiceView.setRecording(false);

            try {
                // Stop, cancel and destroy, then clear the field so the next startListening builds
                // a new recognizer and reads the engine setting again.
                recognizer.stopListening();
                recognizer.cancel();
                recognizer.destroy();
                micView.setVisibility(View.GONE);
                recognizer = null;
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }

            state = 2;
            voiceView.getLayoutParams().width= (int) context.getResources().getDimension(R.dimen.config_suggestions_strip_edge_key_width);
            voiceView.requestLayout();

            // restoreAudio sets each stream now; the posted restoreNotificationVolume applies the
            // notification level once more afterwards.
            restoreAudio();
            restoreNotificationVolumeLater();
        }

    }

    @Override
    public void onBeginningOfSpeech() {
        // A firstInit start does not mute, so for the first pass the muting happens here or in
        // onReadyForSpeech.
        muteAudio();
        micView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBufferReceived(byte[] buffer) {
    }

    @Override
    public void onEndOfSpeech() {
        sendLog("End of speech current Thread: "+Thread.currentThread());
        muteAudio();

    }

    /**
     * Chooses between stopping and retrying. The first error after a fresh start checks
     * connectivity; when offline it stops and shows a fixed toast message. Otherwise it stops if
     * recording has ended or restartTimeoutMs has passed since lastResultTime, and in every other
     * case it restarts with the current language. For example, an error 3 s after a result
     * restarts, and one at 6 s stops.
     */
    @Override
    public void onError(int error) {
        sendLog("ERROR: " + error+" isListening "+recording+" lastResultGotTime "+lastResultTime);


        if (!errorRetried) { // if retying first time
            errorRetried = true;
            boolean isOnline = ConnectionUtilsKt.isNetworkConnected(context);
            sendLog("isOnline "+isOnline);
            if (!isOnline) {
                stopListening();
                Toast.makeText(context, "\u0987\u09a8\u09cd\u099f\u09be\u09b0\u09a8\u09c7\u099f \u0995\u09be\u09a8\u09c7\u0995\u09b6\u09a8 \u099b\u09be\u09dc\u09be \u09ad\u09df\u09c7\u09b8 \u0995\u09be\u099c \u0995\u09b0\u09c7 \u09a8\u09be!", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        if (!recording) {  // not recording any more, so stop
            stopListening();
        } else if ((lastResultTime > -1) && (System.currentTimeMillis() - lastResultTime >= restartTimeoutMs)) {
            stopListening();
        } else {
            startListening(SpeechLanguage.getLanguageCode(), false);
        }
    }

    @Override
    public void onEvent(int eventType, Bundle params) {
        sendLog("EVENT: " + eventType + ", bundle: " + params.toString());
    }

    /**
     * Partial results are requested but ignored here; text reaches the callback only through
     * onResults.
     */
    @Override
    public void onPartialResults(Bundle partialResults) {
    }

    @Override
    public void onReadyForSpeech(Bundle params) {
        muteAudio();
        micView.setVisibility(View.VISIBLE);

    }

    @Override
    public void onResults(Bundle results) {
        // A missing list or an empty top text commits nothing, but the restart below still runs.
        List<String> resultList = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
        if (callback != null && resultList != null && resultList.size() > 0) {
            String text = resultList.get(0);
            if (text != null && text.length() > 0) {
                // "hello" becomes "hello " and sets committedLength to 6.
                text += ' ';
                callback.commit(text, committedLength);
                // startListening, called below, resets this to 0, so each commit call receives 0
                // as its start.
                committedLength = text.length();
            }
        }
        lastResultTime = System.currentTimeMillis();
        // ask for results again
        startListening(SpeechLanguage.getLanguageCode(), false);
    }

    @Override
    public void onRmsChanged(float rmsdB) {

        // Power is rmsdB times 7, so the mic grows with loudness once rmsdB exceeds 1/7 (about
        // 0.14).
        pulseMic(rmsdB*7);
    }
}
