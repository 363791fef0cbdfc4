/*
 * Maps the nine emoji category tabs to drawable resource ids, picking the light or dark variant of
 * every icon from one flag.
 */
package normeno.keyboard.emoji;

import normeno.keyboard.classic.R;

public class EmojiIcons {

    public static int[] getIconIds(boolean light) {
        // The order is fixed: index 0 is recents, then people, nature, food, activity, places,
        // objects, symbols, and index 8 is flags.
        int[] ids = {
            light ? R.drawable.ic_emoji_recents_lxx_light : R.drawable.ic_emoji_recents_lxx_dark,
            light ? R.drawable.ic_emoji_people_lxx_light : R.drawable.ic_emoji_people_lxx_dark,
            light ? R.drawable.ic_emoji_nature_lxx_light : R.drawable.ic_emoji_nature_lxx_dark,
            light ? R.drawable.ic_emoji_food_lxx_light : R.drawable.ic_emoji_food_lxx_dark,
            light ? R.drawable.ic_emoji_activity_lxx_light : R.drawable.ic_emoji_activity_lxx_dark,
            light ? R.drawable.ic_emoji_places_lxx_light : R.drawable.ic_emoji_places_lxx_dark,
            light ? R.drawable.ic_emoji_objects_lxx_light : R.drawable.ic_emoji_objects_lxx_dark,
            light ? R.drawable.ic_emoji_symbols_lxx_light : R.drawable.ic_emoji_symbols_lxx_dark,
            light ? R.drawable.ic_emoji_flag_lxx_light : R.drawable.ic_emoji_flag_lxx_dark
        };

        return ids;
    }
}
