/*
 * Draws a Material 3 AlertDialog with two settings: a card list for choosing the
 * AutoPlayQueueMode, and a switch for hiding completed chapters on Android Auto. Current values
 * come in as parameters, and every tap goes out through onSelectQueueMode or
 * onToggleAutoHideCompleted. The caller must store the new value and recompose the dialog for the
 * highlight or the switch to move. The selected card gets an emerald border and tinted fill while
 * the rest stay slate. All colours are set explicitly from the theme palette, and onDismiss is the
 * only way to close the dialog.
 */
package today.betters.artofgoodlife.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.RadioButton
import androidx.compose.material3.RadioButtonDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import today.betters.artofgoodlife.playback.AutoPlayQueueMode
import today.betters.artofgoodlife.ui.theme.EmeraldDark
import today.betters.artofgoodlife.ui.theme.EmeraldPrimary
import today.betters.artofgoodlife.ui.theme.Slate100
import today.betters.artofgoodlife.ui.theme.Slate300
import today.betters.artofgoodlife.ui.theme.Slate400
import today.betters.artofgoodlife.ui.theme.Slate700
import today.betters.artofgoodlife.ui.theme.Slate800
import today.betters.artofgoodlife.ui.theme.Slate900

// Dialog for picking what happens after a track ends and whether completed
// chapters are hidden on Android Auto.
@Composable
internal fun AutoPlaybackSettingsDialog(
    autoPlayQueueMode: AutoPlayQueueMode,
    autoHideCompletedInCar: Boolean,
    onSelectQueueMode: (AutoPlayQueueMode) -> Unit,
    onToggleAutoHideCompleted: (Boolean) -> Unit,
    onDismiss: () -> Unit,
) {
    // The dialog holds no state. Choices are reported through the callbacks and show only after
    // the caller passes the new values back in. Both "Done" and an outside dismiss call onDismiss,
    // and there is no cancel, so every choice takes effect at once.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = onDismiss) {
                // The emerald colour and bold weight set the single button apart from the slate
                // text around it.
                Text("Done", color = EmeraldPrimary, fontWeight = FontWeight.Bold)
            }
        },
        title = {
            Column {
                // The explicit Slate100 matches titleContentColor, and the SemiBold weight marks
                // this line as the heading above the smaller subtitle.
                Text(
                    "Auto-play & Car Display",
                    color = Slate100,
                    fontWeight = FontWeight.SemiBold,
                )
                // The subtitle is muted Slate400 at 12 sp and stacked under the heading in the
                // same title column.
                Text(
                    "Android Auto + phone",
                    color = Slate400,
                    fontSize = 12.sp,
                )
            }
        },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                // spacedBy(10.dp) puts the same 10 dp gap between every child of this column: this
                // prompt, each card, the divider and the switch row.
                Text(
                    "When an audio track finishes (phone or Android Auto):",
                    color = Slate400,
                    fontSize = 12.sp,
                )
                // One card per enum constant, in declaration order, so a new AutoPlayQueueMode
                // shows up here with no layout change. Exactly one card is marked, the one equal
                // to the current mode.
                AutoPlayQueueMode.entries.forEach { mode ->
                    val selected = mode == autoPlayQueueMode
                    // The card and its radio button both call onSelectQueueMode, so a tap anywhere
                    // on the card selects. Picking the mode that is already selected still fires
                    // the callback.
                    Surface(
                        onClick = { onSelectQueueMode(mode) },
                        modifier = Modifier.fillMaxWidth(),
                        shape = RoundedCornerShape(10.dp),
                        color = if (selected) EmeraldDark.copy(alpha = 0.25f) else Slate900,
                        border = BorderStroke(
                            1.dp,
                            if (selected) EmeraldPrimary else Slate700,
                        ),
                    ) {
                        // The 10 dp padding sits inside the card's border, so the whole padded
                        // area belongs to the tappable surface, not just the text.
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(10.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            // Only selectedColor is overridden; the unselected ring keeps the
                            // Material default colour.
                            RadioButton(
                                selected = selected,
                                onClick = { onSelectQueueMode(mode) },
                                colors = RadioButtonDefaults.colors(selectedColor = EmeraldPrimary),
                            )
                            // Weight gives the titles the width left after the radio button, so
                            // long descriptions wrap instead of pushing it aside.
                            Column(Modifier.weight(1f)) {
                                // The label brightens from Slate300 to Slate100 when selected,
                                // matching the card's highlight.
                                Text(
                                    text = mode.shortLabel,
                                    color = if (selected) Slate100 else Slate300,
                                    fontWeight = FontWeight.SemiBold,
                                    fontSize = 13.sp,
                                )
                                // The description stays Slate400 in both states. Its 14 sp line
                                // height on 11 sp text keeps wrapped lines compact.
                                Text(
                                    text = mode.description,
                                    color = Slate400,
                                    fontSize = 11.sp,
                                    lineHeight = 14.sp,
                                )
                            }
                        }
                    }
                }
                // Separates the queue choice from the car setting. As a child of the spaced
                // column, it gets the 10 dp gap on both sides.
                HorizontalDivider(color = Slate700)
                // The row sends the negation of the current flag, and the Switch sends its own new
                // checked value. Both ask for the same flip, so a tap on the text or on the switch
                // has the same effect.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable { onToggleAutoHideCompleted(!autoHideCompletedInCar) }
                        .padding(vertical = 4.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.SpaceBetween,
                ) {
                    // The weight and end padding let long labels wrap and keep the Switch at full
                    // size at the right edge.
                    Column(Modifier.weight(1f).padding(end = 8.dp)) {
                        // The toggle's title keeps the same colour whether the switch is on or
                        // off.
                        Text(
                            text = "Hide completed chapters in Car",
                            color = Slate100,
                            fontWeight = FontWeight.SemiBold,
                            fontSize = 13.sp,
                        )
                        // The explanation line uses Slate400 at 11 sp, the same style as the mode
                        // descriptions above.
                        Text(
                            text = "Jump straight to active chapters on Android Auto",
                            color = Slate400,
                            fontSize = 11.sp,
                        )
                    }
                    // A dark Slate900 thumb on the emerald track marks the on state; the unchecked
                    // colours are the Material defaults.
                    Switch(
                        checked = autoHideCompletedInCar,
                        onCheckedChange = onToggleAutoHideCompleted,
                        colors = SwitchDefaults.colors(
                            checkedThumbColor = Slate900,
                            checkedTrackColor = EmeraldPrimary,
                        ),
                    )
                }
            }
        },
        containerColor = Slate800,
        titleContentColor = Slate100,
        textContentColor = Slate300,
    )
}
