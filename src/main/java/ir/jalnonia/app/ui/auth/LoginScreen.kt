/*
 * Collects a mobile number and a full name, checks that both are non-blank, then calls the
 * repository's registerOrLogin in a coroutine and passes the returned User to onLoginSuccess. Four
 * remembered states drive the form: the two inputs, a loading flag, and an error text shown under
 * the fields. The loading flag disables the button and swaps its label for a spinner. Editing
 * either field clears the error, and a failed call fills it with the exception's message or a
 * fallback text.
 */
package ir.jalnonia.app.ui.auth

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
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
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ir.jalnonia.app.JalnoniaApplication
import ir.jalnonia.app.model.User
import ir.jalnonia.app.ui.theme.navyPrimary
import ir.jalnonia.app.ui.theme.textSecondary
import kotlinx.coroutines.launch

/**
 * Registration and login in one form: a new mobile registers, a known one logs in again.
 */
@Composable
fun LoginScreen(onLoginSuccess: (User) -> Unit) {
    // The repository is read from the application singleton on each composition rather than passed
    // in, so JalnoniaApplication.instance must already be set up when this screen is shown.
    val repository = JalnoniaApplication.instance.repository
    // This scope lives as long as the composable stays in composition, so a login call still
    // running is cancelled if the screen leaves.
    val scope = rememberCoroutineScope()
    // The mobile is trimmed at both ends on every edit, so leading or trailing spaces never reach
    // validation or the repository.
    var mobile by remember { mutableStateOf("") }
    // The name is stored as typed and trimmed only when sent, so a space typed between first and
    // last name is not dropped while the user is still typing.
    var fullName by remember { mutableStateOf("") }
    // This flag is true from a valid tap until the repository call finishes, whether it succeeds
    // or fails.
    var isLoading by remember { mutableStateOf(false) }
    // Null means no message. Validation or a failed call sets it, and any edit clears it.
    var error by remember { mutableStateOf<String?>(null) }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("ورود به حساب کاربری", color = Color.White, fontWeight = FontWeight.Bold) },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = navyPrimary)
            )
        }
    ) { innerPadding ->
        Column(
            modifier = Modifier.padding(innerPadding).padding(24.dp).fillMaxSize(),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            Text("برای ثبت سفارش، شماره موبایل و نام خود را وارد کنید.", color = textSecondary)
            OutlinedTextField(
                value = mobile,
                onValueChange = { mobile = it.trim(); error = null },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("شماره موبایل") },
                singleLine = true,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
                shape = RoundedCornerShape(12.dp)
            )
            OutlinedTextField(
                value = fullName,
                onValueChange = { fullName = it; error = null },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("نام و نام خانوادگی") },
                singleLine = true,
                shape = RoundedCornerShape(12.dp)
            )
            // This line is composed only while error is non-null, between the fields and the
            // button.
            error?.let { Text(it, color = MaterialTheme.colorScheme.error, fontSize = 13.sp) }
            Button(
                onClick = {
                    error = when {
                        // The mobile is checked before the name, so when both fields are blank
                        // only the mobile message appears.
                        mobile.isBlank() -> "لطفاً شماره موبایل را وارد کنید."
                        // isBlank treats a whitespace-only name as empty, so a name of three
                        // spaces also gets this message.
                        fullName.isBlank() -> "لطفاً نام و نام خانوادگی را وارد کنید."
                        else -> null
                    }
                    if (error == null) {
                        // The flag is set before launching, so the button is already disabled on
                        // the next frame and a second tap cannot start another call.
                        isLoading = true
                        scope.launch {
                            // The name is sent trimmed, so "  A B " goes out as "A B". onSuccess
                            // hands the User inside the Result straight to onLoginSuccess.
                            repository.registerOrLogin(mobile, fullName.trim())
                                .onSuccess(onLoginSuccess)
                                .onFailure { error = it.message ?: "خطا در ورود" }
                            // This line is reached after either branch, so the button re-enables
                            // whether the call succeeded or failed.
                            isLoading = false
                        }
                    }
                },
                enabled = !isLoading,
                modifier = Modifier.fillMaxWidth().height(50.dp),
                shape = RoundedCornerShape(12.dp),
                colors = ButtonDefaults.buttonColors(containerColor = navyPrimary)
            ) {
                // The spinner replaces the label only while loading. The button keeps its fixed
                // 50dp height either way.
                if (isLoading) CircularProgressIndicator(Modifier.size(22.dp), color = Color.White, strokeWidth = 2.dp)
                else Text("ورود / ثبت‌نام")
            }
        }
    }
}
