package net.calvevio.android.keyboard;

import java.util.ArrayList;

/**
 * A place to store the currently composing word with information such as adjacent key codes as well
 */
public class WordComposer {

    /**
     * The list of unicode values for each keystroke (including surrounding keys)
     */
    private final ArrayList<int[]> touchPoints;

    private final StringBuilder typedChars;

    private int upperCaseCount;

    private boolean autoCapitalized;
    private boolean sticky;

    String lastCommitted;
    private String pendingWord;

    public WordComposer() {
        touchPoints = new ArrayList<>(12);
        typedChars = new StringBuilder(20);
    }

    /**
     * The list is a new one, but its int[] entries are shared with the original.
     */
    WordComposer(WordComposer copy) {
        touchPoints = new ArrayList<>(copy.touchPoints);
        pendingWord = copy.pendingWord;
        typedChars = new StringBuilder(copy.typedChars);
        upperCaseCount = copy.upperCaseCount;
        autoCapitalized = copy.autoCapitalized;
        sticky = copy.sticky;
    }

    /**
     * Swaps the first two codes ([a, b] becomes [b, a]) when the second one is the
     * currently typed key and the first one is not.
     *
     * @param currentKey Currently typed key's unicode value
     * @param proximityCharsArr codes of the typed key and its surrounding keys
     */
    private void reorderProximity(int currentKey, int[] proximityCharsArr) {
        if (proximityCharsArr.length < 2) return;

        // Only positive codes are swapped, e.g. [98, 97] with currentKey 97 becomes [97, 98].
        if (proximityCharsArr[0] > 0
                && proximityCharsArr[1] > 0
                && proximityCharsArr[0] != currentKey
                && proximityCharsArr[1] == currentKey) {

            proximityCharsArr[1] = proximityCharsArr[0];
            proximityCharsArr[0] = currentKey;

        }
    }

    public void addCodePoint(int keyCode, int[] proximityCharsArr) {
        // Exactly one char per touch point keeps typedChars and touchPoints the same length, which
        // deleteLast relies on.
        char c = (char) keyCode;
        typedChars.append(c);
        reorderProximity(keyCode, proximityCharsArr);
        // The caller's array is stored as is, after being reordered in place.
        touchPoints.add(proximityCharsArr);
        if (Character.isUpperCase(c)) {
            upperCaseCount++;
        }
    }

    public void deleteLast() {
        int size = touchPoints.size();
        if (size > 0) {
            touchPoints.remove(size - 1);

            int deleteIndex = typedChars.length() - 1;
            char c = typedChars.charAt(deleteIndex);
            typedChars.deleteCharAt(deleteIndex);
            if (Character.isUpperCase(c)) {
                upperCaseCount--;
            }
        }
    }

    public int[] getTouchPoints(int index) {
        return touchPoints.get(index);
    }

    public CharSequence getTypedText() {
        // An empty word gives null, not an empty string.
        if (touchPoints.size() == 0) return null;
        return typedChars;
    }

    public boolean isAllCaps() {
        // "ABC" gives 3 of 3 and is true. An empty word is false.
        return upperCaseCount > 0 && upperCaseCount == size();
    }

    public boolean isSticky() {
        return sticky;
    }

    public boolean isMultiCap() {
        // True for two or more capitals anywhere, e.g. "McD".
        return upperCaseCount > 1;
    }

    public void reset() {
        touchPoints.clear();
        sticky = false;
        pendingWord = null;
        typedChars.setLength(0);
        upperCaseCount = 0;
    }

    /**
     * Sets the capitalized mode at the beginning of typing
     */
    public void setAutoCapitalized(boolean autoCapitalized) {
        this.autoCapitalized = autoCapitalized;
    }

    public void setSticky(boolean sticky) {
        this.sticky = sticky;
    }

    public int size() {
        return touchPoints.size();
    }
}
