package net.calvevio.android.keyboard;

import java.util.Arrays;

class ProximitySuggester extends BaseSuggester {
    /**
     * Twelve slots are reused on every call; they run parallel to nearbyKeys and stay sorted by
     * ascending cost.
     */
    private int[] scores = new int[12];

    @Override
    public int getSuggestion(int x, int y, int[] nearbyKeys) {
        KeyboardLayout.WordNode[] pool = getNodes();

        x = getTouchX(x);
        y = getTouchY(y);
        // Starting one above the threshold lets any node within it win; with correction off every
        // cost is 0, so the first qualifying node wins.
        int matchThreshold = proximityThreshold + 1; // closest distance found so far

        int[] topScores = scores;
        Arrays.fill(topScores, Integer.MAX_VALUE);
        int bestWordIndex = -1;

        int trueLocation = -1;
        int[] pickerLocns = keyboard.getNearestNodes(x, y);
        int len = pickerLocns.length;
        for (int index = 0; index < len; index++) {
            KeyboardLayout.WordNode w = pool[pickerLocns[index]];
            boolean exactTlc = w.isInside(x, y);
            if (exactTlc) {
                trueLocation = pickerLocns[index];
            }

            int cost = 0;
            boolean withinThreshold = false;
            if (proximityCorrectionEnabled) {
                cost = w.distanceFrom(x, y);
                withinThreshold = cost < proximityThreshold;
            }

            // nodes beyond the threshold count only when touched directly
            if (exactTlc || withinThreshold) {
                int[] pickerCodes = w.codes;

                // Nodes whose first code is a space or a control character are never suggested.
                if (pickerCodes[0] <= ' ')
                    continue;

                int pickerCodesLength = pickerCodes.length;


                // A strict comparison keeps the earliest node among equal costs.
                if (cost < matchThreshold) {
                    matchThreshold = cost;
                    bestWordIndex = pickerLocns[index];

                }

                if (nearbyKeys != null) {
                    // Sorted insert: for topScores [3, 7, …] and a one-code node costing 5, slot 1
                    // takes it, giving [3, 5, 7, …].
                    for (int i = 0; i < topScores.length; i++) {
                        if (topScores[i] > cost) {
                            // Near the end only the codes that still fit are inserted.
                            int count = Math.min(pickerCodesLength, topScores.length - i);
                            System.arraycopy(topScores, i, topScores, i + count, topScores.length - i - count);
                            System.arraycopy(nearbyKeys, i, nearbyKeys, i + count, nearbyKeys.length - i - count);
                            System.arraycopy(w.codes, 0, nearbyKeys, i, count);
                            Arrays.fill(topScores, i, i + count, cost);
                            break;
                        }
                    }
                }

            }
        }
        // A directly touched node wins over the closest one.
        if (trueLocation == -1) return bestWordIndex;
        return trueLocation;
    }

    @Override
    protected int getMaxWordLength() {
        return 12;
    }
}
