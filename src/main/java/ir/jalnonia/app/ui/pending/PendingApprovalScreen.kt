/*
 * Shows the pending user's name and mobile with a waiting notice, and lets them ask the repository
 * for their status or log out. A tap on the check button clears any old message, sets isChecking,
 * and calls checkUserStatus with the user's mobile in a coroutine. An active status calls
 * onRefresh, while an inactive status or a failure puts a message under the notice. isChecking
 * disables the button and shows a spinner until the call returns.
 */
package ir.jalnonia.app.ui.pending

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.HourglassTop
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import ir.jalnonia.app.JalnoniaApplication
import ir.jalnonia.app.model.User
import ir.jalnonia.app.ui.theme.amberSecondary
import ir.jalnonia.app.ui.theme.navyPrimary
import ir.jalnonia.app.ui.theme.textPrimary
import ir.jalnonia.app.ui.theme.textSecondary
import kotlinx.coroutines.launch

/**
 * Shown while the account awaits the shop's approval. Refresh asks the server again.
 */
@Composable
fun PendingApprovalScreen(user: User, onRefresh: () -> Unit, onLogout: () -> Unit) {
    // The repository is read from the application singleton, so JalnoniaApplication.instance must
    // already be set up.
    val repository = JalnoniaApplication.instance.repository
    // Calls still running are cancelled when the screen leaves composition.
    val scope = rememberCoroutineScope()
    // This flag is true from a tap until checkUserStatus returns, whichever way it ends.
    var isChecking by remember { mutableStateOf(false) }
    // Null hides the message line. The message is reset on each tap, so an earlier answer does not
    // stay visible during the next check.
    var message by remember { mutableStateOf<String?>(null) }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("در انتظار تأیید", color = Color.White, fontWeight = FontWeight.Bold) },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = navyPrimary)
            )
        }
    ) { innerPadding ->
        Column(
            modifier = Modifier.padding(innerPadding).padding(24.dp).fillMaxSize(),
            verticalArrangement = Arrangement.spacedBy(12.dp, Alignment.CenterVertically),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Icon(Icons.Default.HourglassTop, contentDescription = null, tint = amberSecondary, modifier = Modifier.size(64.dp))
            // The name and mobile come from the user passed in, not from the repository's
            // response.
            Text(user.fullName, fontWeight = FontWeight.Bold, color = textPrimary)
            Text(user.mobile, color = textSecondary)
            Text(
                "حساب کاربری شما ثبت شد و در انتظار تأیید مدیریت فروش است.",
                textAlign = TextAlign.Center,
                color = textPrimary
            )
            // This line is composed only while message is non-null, between the notice and the
            // buttons.
            message?.let { Text(it, color = textSecondary, textAlign = TextAlign.Center) }
            Button(
                onClick = {
                    isChecking = true
                    message = null
                    scope.launch {
                        // The user's mobile is the only input. On an active status this screen
                        // only calls onRefresh and leaves what happens next to the caller.
                        repository.checkUserStatus(user.mobile)
                            .onSuccess { if (it.isActive) onRefresh() else message = "حساب شما هنوز در انتظار تأیید است." }
                            .onFailure { message = it.message ?: "خطا در استعلام وضعیت" }
                        // The flag is reset after either outcome, so the button re-enables even
                        // after a failure.
                        isChecking = false
                    }
                },
                enabled = !isChecking,
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(12.dp),
                colors = ButtonDefaults.buttonColors(containerColor = navyPrimary)
            ) {
                // The spinner replaces the label only while a check is running.
                if (isChecking) CircularProgressIndicator(Modifier.size(20.dp), color = Color.White, strokeWidth = 2.dp)
                else Text("بررسی مجدد وضعیت")
            }
            // onLogout is passed straight through, so this screen does no logout work of its own.
            OutlinedButton(onClick = onLogout, modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(12.dp)) {
                Text("خروج از حساب")
            }
        }
    }
}
