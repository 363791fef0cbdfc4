/*
 * Checks the voice recognizer against Robolectric's speech recognizer shadow and the mic view it
 * resizes and animates. The first test starts listening with a language tag and feeds a run of
 * recognition results. It checks that each non-empty result reaches the callback with the length
 * of the earlier text, that the view widens while listening, and that the view returns to its idle
 * width at end of speech. The second test feeds two voice levels to a view that records every
 * radius the pulse animation sets. It checks that the second level produces a single rise followed
 * by a decay.
 */
package normeno.keyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSpeechRecognizer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import normeno.keyboard.classic.R;

@RunWith(RobolectricTestRunner.class)
public class VoiceRecognizerTest {
    @Test
    public void resultsReplaceThePreviousOneUntilSpeechEnds() {
        Application app = RuntimeEnvironment.getApplication();
        // The idle width is the suggestion strip's edge key width. The view starts at it, so the
        // return to it at the end can be checked.
        int idle = app.getResources().getDimensionPixelSize(R.dimen.config_suggestions_strip_edge_key_width);
        VoiceView view = new VoiceView(app, null);
        view.setLayoutParams(new ViewGroup.LayoutParams(idle, 40));
        final List<String> sent = new ArrayList<>();
        // Records text and previous length joined together. "ami" arrives as "ami " with previous
        // length 0, giving "ami 0". Then "ami jai" arrives as "ami jai " with previous length 4,
        // the length of "ami ", which the receiver can use to replace the earlier text.
        VoiceRecognizer voice = new VoiceRecognizer(app, view, new VoiceRecognizer.ResultCallback() {
            @Override
            public void onPartialText(String text, int prevLength) {
                sent.add(text + prevLength);
            }
        });

        // The language tag must reach the recognizer intent's language extra, as checked next.
        voice.startListening("bn-BD");
        ShadowSpeechRecognizer recognizer = Shadow.extract(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
        assertEquals("bn-BD", recognizer.getLastRecognizerIntent().getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));
        assertTrue(voice.isListening());
        // The delta of 1 allows a pixel of rounding in the recording width.
        assertEquals(app.getResources().getDimensionPixelSize(R.dimen.config_suggestions_strip_mic_recording),
                view.getLayoutParams().width, 1);

        // The third, empty result must not reach the callback, so only two entries are expected.
        for (String said : new String[]{"ami", "ami jai", ""}) {
            Bundle results = new Bundle();
            results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList(said)));
            recognizer.triggerOnResults(results);
        }
        assertEquals(Arrays.asList("ami 0", "ami jai 4"), sent);

        // End of speech, not a result, stops listening and restores the idle width.
        recognizer.triggerOnEndOfSpeech();
        assertFalse(voice.isListening());
        assertEquals(idle, view.getLayoutParams().width);
    }

    /** Records each radius that the pulse animation sets. */
    public static class RecordingVoiceView extends VoiceView {
        /**
         * Every radius in the order it was set; the overriding setter still passes each value on,
         * so the view draws as usual.
         */
        final List<Float> radii = new ArrayList<>();

        public RecordingVoiceView(Application app) {
            super(app, null);
        }

        @Override
        public void setCurrentRadius(float currentRadius) {
            radii.add(currentRadius);
            super.setCurrentRadius(currentRadius);
        }
    }

    @Test
    public void eachVoiceLevelPulsesTheMicOnce() {
        Application app = RuntimeEnvironment.getApplication();
        RecordingVoiceView view = new RecordingVoiceView(app);
        view.setDrawable(new BitmapDrawable(app.getResources(), Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)));
        // The 200 x 100 layout gives the 20 to 50 px radius range that the expected peak below
        // depends on.
        view.layout(0, 0, 200, 100); // radius from 20 to 50 px
        VoiceRecognizer voice = new VoiceRecognizer(app, view, null);
        // The first level starts a pulse. One second of idling lets it run out, so its values can
        // be cleared before the level under test.
        voice.onRmsChanged(0.6f);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        view.radii.clear();
        // Level 0.9 must peak at 45 px, checked below.
        voice.onRmsChanged(0.9f);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // One rise to 45 px and one decay to 20 px, with no replay of the earlier pulse.
        int peak = view.radii.indexOf(Collections.max(view.radii));
        assertEquals(45, view.radii.get(peak), 0.01);
        for (int i = 1; i < view.radii.size(); i++) {
            float step = view.radii.get(i) - view.radii.get(i - 1);
            assertTrue(i <= peak ? step >= 0 : step <= 0);
        }
        // A delta of zero: the pulse must end exactly on the 20 px minimum.
        assertEquals(20, view.getCurrentRadius(), 0);
    }
}
