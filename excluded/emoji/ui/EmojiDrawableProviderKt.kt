/*
 * Returns the receiver's c() result as an o7.b_2, or throws IllegalArgumentException when it is
 * not one.
 */
package emoji.ui

fun o7.e_2.requireDrawableProvider(): o7.b_2 {
    val provider = c()
    if (provider !is o7.b_2) {
        throw IllegalArgumentException("Your provider needs to implement EmojiDrawableProvider")
    }
    return provider
}
