/*
 * GoodLifeTheme wraps its content in MaterialTheme with one fixed dark scheme, so every Material
 * component below it draws from these colors.
 */
package today.betters.artofgoodlife.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable

/**
 * Roles not set here keep the darkColorScheme defaults.
 */
private val GoodLifeColors = darkColorScheme(
    primary = EmeraldPrimary,
    onPrimary = Slate900,
    secondary = AmberWarning,
    background = Slate900,
    onBackground = Slate100,
    surface = Slate800,
    onSurface = Slate100,
    surfaceVariant = Slate700,
    onSurfaceVariant = Slate400
)

@Composable
fun GoodLifeTheme(content: @Composable () -> Unit) {
    MaterialTheme(colorScheme = GoodLifeColors, content = content)
}
