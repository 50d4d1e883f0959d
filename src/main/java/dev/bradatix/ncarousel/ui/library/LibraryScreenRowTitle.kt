/*
 * Builds a single-line title for a library row, cut off with an ellipsis, and adds the carousel
 * index through a formatted string resource when one is given.
 */
package dev.bradatix.ncarousel.ui.library

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import dev.bradatix.ncarousel.R

internal class LibraryScreenRowTitle(
    private val carouselIndex: Int?,
    private val row: LibraryRow,
) {
    /** Renders the row title text. */
    @Composable
    operator fun invoke() {
        // A null carouselIndex falls back to the bare fileName; for index 3,
        // nc_library_indexed_name is formatted with 3 and row.fileName.
        val title =
            carouselIndex?.let { index ->
                stringResource(R.string.nc_library_indexed_name, index, row.fileName)
            } ?: row.fileName
        Text(text = title, maxLines = 1, overflow = TextOverflow.Ellipsis)
    }
}
