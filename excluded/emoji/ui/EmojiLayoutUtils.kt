/*
 * Converts dp to pixels, resolves theme attributes to a value with a fallback resource, sizes
 * emoji grids from the screen width, and moves popups onto a target screen point. setupEmojiGrid
 * sets the padding and installs a CustomEmojiGridLayoutManager. updateEmojiGrid later recomputes
 * the span count with the same formula and changes the manager only when one of that type is
 * already installed. placePopupAt posts alignPopup to the popup's content view, so the on-screen
 * position is read after the call returns rather than during it.
 */
package emoji.ui

import android.content.Context
import android.graphics.Point
import android.util.TypedValue
import android.view.View
import android.widget.PopupWindow
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.vanniktech.emoji.variant.CustomEmojiGridLayoutManager
import kotlin.math.roundToInt
import o7.o_2
import y.a_2

/**
 * Layout helpers for the emoji grids and popups.
 */
object EmojiLayoutUtils {
    /**
     * Rounds the density-scaled value to whole pixels. For example, 8dp at density 2.625 gives
     * 21.0px, which returns 21.
     */
    fun dpToPx(context: Context, dp: Float): Int {
        val pixels = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.resources.displayMetrics)
        return pixels.roundToInt()
    }

    /**
     * If the attribute points at a resource, its id goes through a_2.c; otherwise the raw data is
     * used. A zero result, which includes a theme that does not define the attribute and so leaves
     * data at 0, falls back to a_2.c on fallbackRes.
     */
    fun resolveThemeColor(context: Context, attr: Int, fallbackRes: Int): Int {
        val typedValue = TypedValue()
        context.theme.resolveAttribute(attr, typedValue, true)
        val resolved = if (typedValue.resourceId != 0) {
            a_2.c(context, typedValue.resourceId)
        } else {
            typedValue.data
        }
        return if (resolved != 0) resolved else a_2.c(context, fallbackRes)
    }

    fun getScreenLocation(view: View): Point {
        val location = IntArray(2)
        view.getLocationOnScreen(location)
        return Point(location[0], location[1])
    }

    fun placePopupAt(popupWindow: PopupWindow, desiredLocation: Point) {
        popupWindow.contentView.post {
            alignPopup(popupWindow, desiredLocation)
        }
    }

    fun setupEmojiGrid(
        context: Context,
        recyclerView: RecyclerView,
        recentsPinned: Boolean,
        extraPagerEndPx: Int,
    ) {
        val resources = context.resources
        val gridPadding = resources.getDimensionPixelSize(o_2.b)
        val screenWidth = resources.displayMetrics.widthPixels
        // Integer division truncates. For example, width 1080, gridPadding 16, extraPagerEndPx 0
        // and an o_2.a size of 100 give (1080 - 64) / 100 - 1 = 10 - 1 = 9 columns.
        val spanCount = (screenWidth - gridPadding * 4 - extraPagerEndPx) /
            context.resources.getDimensionPixelSize(o_2.a) - 1
        // Vertical padding is half the horizontal padding, for example 16 gives 8 on top and
        // bottom.
        val verticalPadding = gridPadding / 2

        recyclerView.setPadding(gridPadding, verticalPadding, gridPadding, verticalPadding)
        val layoutManager = CustomEmojiGridLayoutManager(context, spanCount)
        // When recents are pinned, item 0 fills a whole row and every other item takes one column.
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int =
                if (recentsPinned && position == 0) spanCount else 1
        }
        recyclerView.layoutManager = layoutManager
    }

    fun updateEmojiGrid(
        recyclerView: RecyclerView,
        recentsPinned: Boolean,
        extraPagerEndPx: Int,
    ) {
        val resources = recyclerView.context.resources
        val gridPadding = resources.getDimensionPixelSize(o_2.b)
        val screenWidth = resources.displayMetrics.widthPixels
        // This must stay identical to the formula in setupEmojiGrid, or the grid changes width
        // after an update.
        val spanCount = (screenWidth - gridPadding * 4 - extraPagerEndPx) /
            recyclerView.context.resources.getDimensionPixelSize(o_2.a) - 1

        val layoutManager = recyclerView.layoutManager
        // Any other layout manager is left untouched, so this only adjusts a grid that
        // setupEmojiGrid has already configured.
        if (layoutManager is CustomEmojiGridLayoutManager) {
            layoutManager.spanCount = spanCount
            // A new lookup is needed because the old one captured the previous spanCount and
            // recentsPinned.
            layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int =
                    if (recentsPinned && position == 0) spanCount else 1
            }
        }
        recyclerView.layoutManager = layoutManager
    }

    /**
     * The popup is moved to the desired point minus the observed drift. For example, desired x 100
     * and actual x 110 give a delta of 10, so x is updated to 90. The -1 sizes tell
     * PopupWindow.update to keep the current width and height.
     */
    private fun alignPopup(popupWindow: PopupWindow, desiredLocation: Point) {
        val contentView = popupWindow.contentView
        val actualLocation = getScreenLocation(contentView)
        if (actualLocation.x != desiredLocation.x || actualLocation.y != desiredLocation.y) {
            val deltaX = actualLocation.x - desiredLocation.x
            val deltaY = actualLocation.y - desiredLocation.y
            popupWindow.update(
                if (actualLocation.x > desiredLocation.x) desiredLocation.x - deltaX else desiredLocation.x - deltaX,
                if (actualLocation.y > desiredLocation.y) desiredLocation.y - deltaY else desiredLocation.y - deltaY,
                -1,
                -1,
            )
        }
    }
}
