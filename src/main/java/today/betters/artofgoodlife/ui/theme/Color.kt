/*
 * Plain color constants used by the Material scheme in Theme.kt and referenced directly by many
 * composables for text, fills and borders.
 */
package today.betters.artofgoodlife.ui.theme

import androidx.compose.ui.graphics.Color

// Dark slate surfaces with emerald and amber accents.
val EmeraldPrimary = Color(0xFF10B981)
val EmeraldDark = Color(0xFF047857)
val AmberWarning = Color(0xFFF59E0B)
val Slate100 = Color(0xFFF1F5F9)
val Slate300 = Color(0xFFCBD5E1)
val Slate400 = Color(0xFF94A3B8)
val Slate500 = Color(0xFF64748B)
val Slate600 = Color(0xFF475569)
val Slate700 = Color(0xFF334155)
val Slate800 = Color(0xFF1E293B)
val Slate900 = Color(0xFF0F172A)
