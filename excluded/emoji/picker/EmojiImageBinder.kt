/*
 * Declares one hook for drawing an emoji's image into an EmojiImageView.
 */
package emoji.picker

import com.vanniktech.emoji.Emoji
import com.vanniktech.emoji.internal.EmojiImageView

interface EmojiImageBinder {

  fun bindImage(emoji: Emoji, imageView: EmojiImageView)
}
