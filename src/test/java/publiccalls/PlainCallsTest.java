/*
 * Checks plain Java classes with JUnit alone, without Robolectric. It covers the fetch-settings
 * builder's interval check and how a built object is kept apart from later builder changes, config
 * updates being equal by their key set, and the word composer. For the composer it checks
 * touch-candidate ordering, typed text and capital counting as letters are added, deleted and
 * reset.
 */
package publiccalls;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import app.config.ConfigUpdate;
import app.config.FetchSettings;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.TreeSet;

import net.calvevio.android.keyboard.WordComposer;

import org.junit.Test;

/** The public calls of the config classes and the word composer. */
public class PlainCallsTest {
    @Test
    public void fetchSettingsKeepTheEarlierIntervalOnANegativeOne() {
        FetchSettings.Builder builder = new FetchSettings.Builder();
        builder.setMinimumFetchInterval(5);
        // A negative interval throws and leaves the earlier 5 in place, which the built settings
        // then carry.
        assertThrows(IllegalArgumentException.class, () -> builder.setMinimumFetchInterval(-1));
        FetchSettings settings = builder.build();
        assertEquals(5, settings.getMinimumFetchInterval());
        // Zero is allowed, and a built instance no longer follows the builder.
        builder.setMinimumFetchInterval(0);
        assertEquals(0, builder.build().getMinimumFetchInterval());
        assertEquals(5, settings.getMinimumFetchInterval());
    }

    @Test
    public void configUpdatesAreEqualByKeysAndNeedASet() {
        // A HashSet and a TreeSet holding the same keys in another order compare equal and hash
        // alike, so equality rests on the set's contents only.
        ConfigUpdate a = ConfigUpdate.create(new HashSet<>(Arrays.asList("x", "y")));
        ConfigUpdate b = ConfigUpdate.create(new TreeSet<>(Arrays.asList("y", "x")));
        assertEquals(a, b);
        assertEquals(a.hashCode(), b.hashCode());
        assertNotEquals(a, ConfigUpdate.create(Collections.singleton("x")));
        // A null set is rejected with NullPointerException instead of being treated as empty.
        assertThrows(NullPointerException.class, () -> ConfigUpdate.create(null));
    }

    @Test
    public void wordComposerPutsTheTypedKeyFirst() {
        WordComposer word = new WordComposer();
        // The typed key moves to the front of its candidates: {b, a, c} becomes {a, b, c}, and the
        // rest keep their order.
        word.addCodePoint('a', new int[]{'b', 'a', 'c'});
        word.addCodePoint('b', new int[]{'b', 'a'});
        // A list led by -1 comes back as it was, {-1, c}.
        word.addCodePoint('c', new int[]{-1, 'c'});
        word.addCodePoint('d', new int[]{'d'});
        assertArrayEquals(new int[]{'a', 'b', 'c'}, word.getTouchPoints(0));
        assertArrayEquals(new int[]{'b', 'a'}, word.getTouchPoints(1));
        assertArrayEquals(new int[]{-1, 'c'}, word.getTouchPoints(2));
        // The typed text comes from the typed keys, not from the first candidates.
        assertEquals("abcd", word.getTypedText().toString());
    }

    @Test
    public void wordComposerCountsCapitalsThroughDeletes() {
        WordComposer word = new WordComposer();
        // An empty composer has null typed text, not an empty string, and is not all caps.
        assertNull(word.getTypedText());
        assertFalse(word.isAllCaps());
        for (char c : "McD".toCharArray()) word.addCodePoint(c, new int[]{c});
        // "McD" has two capitals among three letters: multi-cap but not all caps.
        assertTrue(word.isMultiCap());
        assertFalse(word.isAllCaps());
        // Removing 'D' leaves "Mc" with one capital, so it is no longer multi-cap.
        word.deleteLast();
        assertFalse(word.isMultiCap());
        word.deleteLast();
        // "M" alone is all capitals.
        assertTrue(word.isAllCaps());
        assertEquals("M", word.getTypedText().toString());
        word.deleteLast();
        // This fourth delete lands on an empty composer and leaves the size at 0 instead of going
        // below it.
        word.deleteLast();
        assertEquals(0, word.size());
        assertNull(word.getTypedText());
        word.addCodePoint('A', new int[]{'A'});
        word.setSticky(true);
        // reset clears the sticky flag as well as the letters and the capital state.
        word.reset();
        assertFalse(word.isSticky());
        assertFalse(word.isAllCaps());
        assertNull(word.getTypedText());
    }
}
