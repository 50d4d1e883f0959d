/*
 * Renders a library row's file name on one ellipsized line, adding the carousel position through a
 * formatted string resource when the row has one.
 */
package dev.bradatix.ncarousel.ui.library

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import dev.bradatix.ncarousel.R

class LibraryRowCarouselLabel(
    private val carouselIndex: Int?,
    private val row: LibraryRow,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // A null index means no carousel position, so only the file name is shown.
        val s = if (carouselIndex != null) {
            stringResource(R.string.nc_library_indexed_name, carouselIndex, row.fileName)
        } else {
            row.fileName
        }
        Text(text = s, overflow = TextOverflow.Ellipsis, maxLines = 1)
    }
}
