/*
 * Free-text notes input for one lazy list item, preceded by a 6dp spacer. The text lives in a
 * MutableState passed in, so the owner reads the notes from the same holder.
 */
package ir.jalnonia.app.ui.cart

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class CustomerNotesField(private val customerNotes: MutableState<String>) {
	@Composable
	operator fun LazyItemScope.invoke() {
		Spacer(modifier = Modifier.height(6.dp))
		OutlinedTextField(
			value = customerNotes.value,
			onValueChange = { customerNotes.value = it },
			modifier = Modifier.fillMaxWidth(),
			label = { Text("یادداشت برای مدیریت") },
			placeholder = { Text("مثلاً: زمان ارسال، نکات تحویل، توضیحات محصول...") },
			maxLines = 3,
			shape = RoundedCornerShape(12.dp),
		)
	}

}
