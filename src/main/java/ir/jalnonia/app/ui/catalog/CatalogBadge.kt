/*
 * Draws a one-line badge row of a star icon followed by text, stretched across the full width of
 * the enclosing column with fixed colors.
 */
package ir.jalnonia.app.ui.catalog

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Stars
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
internal fun ColumnScope.CatalogBadge(badgeText: String) {
    // Full width with 10 dp horizontal and 8 dp vertical padding, and children centered vertically
    // so the 18 dp icon lines up with the smaller text.
    Row(
        modifier =
            Modifier
                .fillMaxWidth()
                .padding(horizontal = 10.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The icon has no content description, so accessibility services skip it and read only the
        // text.
        Icon(
            imageVector = Icons.Default.Stars,
            contentDescription = null,
            modifier = Modifier.size(18.dp),
            tint = Color(0xFFD97706),
        )
        // A 6 dp gap separates the icon from the label.
        Spacer(Modifier.width(6.dp))
        // At 11 sp the text is held to one line and cut with an ellipsis when badgeText is wider
        // than the row, so long text never wraps the badge.
        Text(
            text = badgeText,
            color = Color(0xFF92400E),
            fontSize = 11.sp,
            fontWeight = FontWeight.Bold,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
}
