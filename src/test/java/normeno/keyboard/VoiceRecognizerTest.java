package normeno.keyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSpeechRecognizer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import normeno.keyboard.classic.R;

@RunWith(RobolectricTestRunner.class)
public class VoiceRecognizerTest {
    @Test
    public void resultsReplaceThePreviousOneUntilSpeechEnds() {
        Application app = RuntimeEnvironment.getApplication();
        int idle = app.getResources().getDimensionPixelSize(R.dimen.config_suggestions_strip_edge_key_width);
        VoiceView view = new VoiceView(app, null);
        view.setLayoutParams(new ViewGroup.LayoutParams(idle, 40));
        final List<String> sent = new ArrayList<>();
        VoiceRecognizer voice = new VoiceRecognizer(app, view, new VoiceRecognizer.ResultCallback() {
            @Override
            public void onPartialText(String text, int prevLength) {
                sent.add(text + prevLength);
            }
        });

        voice.startListening("bn-BD");
        ShadowSpeechRecognizer recognizer = Shadow.extract(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
        assertEquals("bn-BD", recognizer.getLastRecognizerIntent().getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));
        assertTrue(voice.isListening());
        assertEquals(app.getResources().getDimensionPixelSize(R.dimen.config_suggestions_strip_mic_recording),
                view.getLayoutParams().width, 1);

        for (String said : new String[]{"ami", "ami jai", ""}) {
            Bundle results = new Bundle();
            results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList(said)));
            recognizer.triggerOnResults(results);
        }
        assertEquals(Arrays.asList("ami 0", "ami jai 4"), sent);

        recognizer.triggerOnEndOfSpeech();
        assertFalse(voice.isListening());
        assertEquals(idle, view.getLayoutParams().width);
    }
}
