/*
 * Wraps the platform SpeechRecognizer for dictation. startListening builds the recognizer on first
 * use, sends a free-form request for the given language and widens the voice view into its
 * recording state, and stopListening undoes this. As the recognizer's listener, it stops on end of
 * speech or error and drives the view's pulse from the input level. It passes the top final result
 * to the callback with a trailing space and the length of the text sent before.
 */
package normeno.keyboard;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.util.Log;
import android.widget.Toast;

import java.util.List;

import normeno.keyboard.classic.R;

public class VoiceRecognizer implements RecognitionListener {
    private final VoiceView voiceView;
    private SpeechRecognizer recognizer;
    private boolean listening;
    private Context context;

    public interface ResultCallback {
        /**
         * prevLength is the length of the text delivered just before in the same session, or 0 for
         * the first, e.g. after "hello " it is 6.
         */
        void onPartialText(String text, int prevLength);
    }

    ResultCallback callback;
    /**
     * Length of the last text passed to the callback, trailing space included; reset to 0 at each
     * start and stop.
     */
    int lastResultLength = 0;

    public VoiceRecognizer(Context context, VoiceView voiceView, ResultCallback callback) {
        this.voiceView = voiceView;
        this.context = context;
        this.callback = callback;
    }

    public boolean isListening() {
        return this.listening;
    }

    /**
     * Used only for the diagnostic log in startListening.
     */
    public boolean isPackageInstalled(String packageName) {
        PackageManager packageManager = this.context.getPackageManager();
        try {
            packageManager.getPackageInfo(packageName, PackageManager.GET_META_DATA);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void startListening(String language) {
        // The recognizer is created once and reused for later sessions, with this object as its
        // listener.
        if (recognizer == null) {
            recognizer = SpeechRecognizer.createSpeechRecognizer(context);
            Log.e("LL", "isRecognitionAvailable: " + SpeechRecognizer.isRecognitionAvailable(context));
            recognizer.setRecognitionListener(this);
        }

        Log.e("LL", "Package Exists: " + isPackageInstalled("com.google.android.apps.speechservices"));

        Intent speechIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        speechIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, language);
        speechIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        speechIntent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 3);
        speechIntent.putExtra(RecognizerIntent.EXTRA_PROMPT, false);
        speechIntent.putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, true);
        try {
            // On a SecurityException the view and the listening flag stay as they were and only a
            // toast is shown.
            recognizer.startListening(speechIntent);
        } catch (SecurityException e) {
            Toast.makeText(context, "Install Google app", Toast.LENGTH_LONG).show();
            return;
        }
        this.voiceView.setRecording(true);
        // The recording width comes from a dimension resource; stopListening restores the edge key
        // width.
        this.voiceView.getLayoutParams().width = (int)context.getResources().getDimension(R.dimen.config_suggestions_strip_mic_recording);
        this.voiceView.requestLayout();
        this.listening = true;

        lastResultLength = 0;
    }

    public void stopListening() {
        lastResultLength = 0;
        this.listening = false;
        this.voiceView.setRecording(false);
        // Requires startListening to have created the recognizer.
        this.recognizer.stopListening();
        this.voiceView.getLayoutParams().width = (int)context.getResources().getDimension(R.dimen.config_suggestions_strip_edge_key_width);
        this.voiceView.requestLayout();
    }

    @Override
    public void onBeginningOfSpeech() {
        Log.e("LL", "onBeginningOfSpeech");
    }

    @Override
    public void onBufferReceived(byte[] buffer) {
        Log.e("LL", "ON Buffer receieved");
    }

    @Override
    public void onEndOfSpeech() {
        // The listening check keeps stopListening from running twice when both end of speech and
        // an error arrive.
        if (this.listening) {
            this.stopListening();
        }
        Log.e("LL", "End of speech: stopping");
    }

    @Override
    public void onError(int error) {
        if (this.listening) {
            this.stopListening();
        }

        Log.e("LL", "ERROR: " + error + ", stopping");
    }

    @Override
    public void onEvent(int eventType, Bundle params) {
        Log.e("LL", "EVENT: " + eventType + ", bundle: " + params.toString());
    }

    @Override
    public void onPartialResults(Bundle partialResults) {

    }

    @Override
    public void onReadyForSpeech(Bundle params) {
        Log.e("LL", "Ready for speech");
    }

    @Override
    public void onResults(Bundle results) {

        List<String> spokenWord = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);

        // Only the first of the up to three requested candidates is used.
        if (this.callback != null && spokenWord != null && spokenWord.size() > 0) {
            String text = spokenWord.get(0);
            // Skip empty results
            if (text != null && text.length() > 0) {
                this.callback.onPartialText(text + " ", lastResultLength);
                // Example: "hello" is sent as "hello " and lastResultLength becomes 6 for the next
                // call.
                lastResultLength = text.length() + 1;
            }
        }
    }

    @Override
    public void onRmsChanged(float rmsdB) {
        // The RMS level is scaled by 50 into a radius; animateToRadius clamps it and ignores
        // values not above the current radius.
        this.voiceView.animateToRadius(rmsdB * 50);
        Log.e("LL", "onRMS changed");
    }
}
