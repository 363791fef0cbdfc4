/*
 * Read-only contract over a set of integer emoji ids, with membership and count queries.
 */
package emoji.picker

interface EmojiHistory {

  fun getEntries(): Set<Int>

  operator fun contains(emojiId: Int): Boolean

  fun size(): Int
}
