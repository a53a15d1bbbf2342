package ir.jalnonia.app.ui.theme

import androidx.compose.ui.graphics.Color

// The app's colours, shared by every screen
val navyPrimary = Color(0xFF1E3A8A)
val amberSecondary = Color(0xFFF59E0B)
val cardBorderGray = Color(0xFFE2E8F0)
val emeraldGreen = Color(0xFF059669)
val textPrimary = Color(0xFF0F172A)
val textSecondary = Color(0xFF64748B)
