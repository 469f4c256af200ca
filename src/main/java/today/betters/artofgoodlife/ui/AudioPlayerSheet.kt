/*
 * Draws a bottom-sheet audio player for one chapter of an artifact on top of a Media3
 * MediaController. The composable copies player state into local Compose state when it is first
 * shown and refreshes it through a 500 ms polling loop. Each button calls the controller directly
 * and then updates the local state at once, so the screen does not wait for the next poll. While
 * the seek bar is dragged, an isSeeking flag keeps the poll from moving the thumb. The volume
 * boost is sent to the media session as a custom command, while the queue mode and meditation
 * completion are held by the caller and reach the sheet through parameters and callbacks.
 */
package today.betters.artofgoodlife.ui

import android.os.Bundle
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.outlined.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Slider
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.media3.session.MediaController
import androidx.media3.session.SessionCommand
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import today.betters.artofgoodlife.GoodLifeApp
import today.betters.artofgoodlife.data.Artifact
import today.betters.artofgoodlife.data.Chapter
import today.betters.artofgoodlife.playback.AutoPlayQueueMode
import today.betters.artofgoodlife.playback.GoodLifeMediaService
import today.betters.artofgoodlife.ui.theme.AmberWarning
import today.betters.artofgoodlife.ui.theme.EmeraldDark
import today.betters.artofgoodlife.ui.theme.EmeraldPrimary
import today.betters.artofgoodlife.ui.theme.Slate100
import today.betters.artofgoodlife.ui.theme.Slate400
import today.betters.artofgoodlife.ui.theme.Slate600
import today.betters.artofgoodlife.ui.theme.Slate700
import today.betters.artofgoodlife.ui.theme.Slate800
import today.betters.artofgoodlife.ui.theme.Slate900

@Composable
fun AudioPlayerSheet(
    controller: MediaController?,
    chapter: Chapter?,
    artifact: Artifact?,
    isMeditationCompleted: Boolean = false,
    onToggleMeditationCompleted: (() -> Unit)? = null,
    autoPlayQueueMode: AutoPlayQueueMode = AutoPlayQueueMode.SINGLE_TRACK,
    onCycleAutoPlayQueueMode: (() -> Unit)? = null,
    onClose: () -> Unit
) {
    // Nothing is drawn until all three inputs are present, and the state below is created only
    // once they are, seeded from the controller at that moment.
    if (controller == null || chapter == null || artifact == null) return

    // These remember calls have no keys, so a new controller instance does not reseed them; the
    // LaunchedEffect restarts for it and overwrites playing state, position and duration on its
    // first pass.
    var isPlaying by remember { mutableStateOf(controller.isPlaying) }
    var currentPosition by remember { mutableLongStateOf(controller.currentPosition) }
    // Media3 reports an unknown duration as a negative constant, so it is clamped to 0, which the
    // seek bar and the forward button treat as "not known yet".
    var duration by remember { mutableLongStateOf(controller.duration.coerceAtLeast(0L)) }
    // Speed is set only here and by the speed toggle and is never polled, so a speed change made
    // outside this sheet is not shown.
    var playbackSpeed by remember { mutableFloatStateOf(controller.playbackParameters.speed) }
    // Starts at the boost the session applies, which it keeps in the playback repository.
    var volumeBoost by remember { mutableFloatStateOf(GoodLifeApp.instance.playbackRepository.getVolumeBoost()) }
    // isSeeking is true from the first drag event until the drag finishes, and seekPosition holds
    // the dragged target in milliseconds.
    var isSeeking by remember { mutableStateOf(false) }
    var seekPosition by remember { mutableLongStateOf(0L) }
    // Keyed on chapter number and artifact id, so switching chapter resets the label to this
    // fallback until the poll finds a non-blank media item title.
    var displayedMediaTitle by remember(chapter.chapterNumber, artifact.id) {
        mutableStateOf("Chapter ${chapter.chapterNumber}: ${chapter.title}")
    }

    // Poll the controller every 500 ms for playing state, position, duration and title
    LaunchedEffect(controller) {
        // The loop lives as long as this composition and is cancelled when the sheet leaves the
        // screen or the controller changes; delay also ends it at cancellation.
        while (isActive) {
            isPlaying = controller.isPlaying
            // Skipping the position while dragging stops the thumb from jumping back to the
            // playing position under the user's finger.
            if (!isSeeking) {
                currentPosition = controller.currentPosition.coerceAtLeast(0L)
            }
            duration = controller.duration.coerceAtLeast(0L)
            // A missing or blank title leaves the previous label in place instead of clearing it.
            controller.currentMediaItem?.mediaMetadata?.title?.toString()
                ?.takeIf { it.isNotBlank() }
                ?.let { displayedMediaTitle = it }
            delay(500L)
        }
    }

    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(topStart = 24.dp, topEnd = 24.dp)),
        color = Slate800
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(24.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Top handlebar line
            Box(
                modifier = Modifier
                    .size(width = 40.dp, height = 4.dp)
                    .clip(CircleShape)
                    .background(Slate600)
            )

            Spacer(modifier = Modifier.height(16.dp))

            // Artifact Label at the top
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Surface(
                    shape = RoundedCornerShape(12.dp),
                    color = EmeraldDark.copy(alpha = 0.2f)
                ) {
                    Text(
                        text = artifact.title,
                        modifier = Modifier.padding(horizontal = 10.dp, vertical = 4.dp),
                        color = EmeraldPrimary,
                        fontSize = 12.sp
                    )
                }
                // Only calls onClose; playback itself is not paused or stopped here.
                IconButton(onClick = onClose, content = { Icon(Icons.Default.Close, contentDescription = "Close", tint = Slate400) })
            }

            Spacer(modifier = Modifier.height(16.dp))

            Text(
                text = displayedMediaTitle,
                color = Slate100,
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold,
                maxLines = 2
            )
            // The bias line is left out entirely when the chapter's bias is empty.
            if (chapter.bias.isNotEmpty()) {
                Text(
                    text = chapter.bias,
                    modifier = Modifier.padding(top = 4.dp),
                    color = Slate400,
                    fontSize = 14.sp
                )
            }

            Spacer(modifier = Modifier.height(24.dp))

            // Seek Bar
            val progress = if (duration > 0L) (if (isSeeking) {
                // Progress is a fraction of the duration, for example a seekPosition of 30000 with
                // a duration of 120000 gives 0.25; it is clamped to 0..1 and held at 0 while the
                // duration is unknown.
                seekPosition.toFloat() / duration
            } else {
                currentPosition.toFloat() / duration
            }).coerceIn(0f, 1f) else 0f

            // A drag only maps the fraction back to milliseconds, for example 0.5 × 180000 =
            // 90000; the single seekTo is sent when the drag ends, and currentPosition is set to
            // the target so the thumb does not snap back before the next poll.
            Slider(
                value = progress,
                onValueChange = { value ->
                    isSeeking = true
                    seekPosition = (value * duration).toLong()
                },
                onValueChangeFinished = {
                    controller.seekTo(seekPosition)
                    currentPosition = seekPosition
                    isSeeking = false
                },
                colors = SliderDefaults.colors(
                    thumbColor = EmeraldPrimary,
                    activeTrackColor = EmeraldPrimary,
                    inactiveTrackColor = Slate700
                ),
                modifier = Modifier.fillMaxWidth()
            )

            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top
            ) {
                // While dragging, the left label shows the target time rather than the playing
                // position.
                Text(
                    text = formatTime(if (isSeeking) seekPosition else currentPosition),
                    color = Slate400,
                    fontSize = 12.sp
                )
                Text(
                    text = formatTime(duration),
                    color = Slate400,
                    fontSize = 12.sp
                )
            }

            Spacer(modifier = Modifier.height(20.dp))

            // Main Playback Controls
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceEvenly,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Rewinds from the controller's live position rather than the polled value and
                // clamps at zero, so 7000 ms becomes 0.
                IconButton(onClick = {
                    val nextPos = (controller.currentPosition - 10000L).coerceAtLeast(0L)
                    controller.seekTo(nextPos)
                    currentPosition = nextPos
                }, modifier = Modifier.size(48.dp), content = { Icon(Icons.Outlined.Refresh, contentDescription = "Rewind 10s", tint = Slate400) })

                Box(
                    modifier = Modifier
                        .size(64.dp)
                        .clip(CircleShape)
                        .background(EmeraldPrimary)
                        .clickable {
                            // The choice uses the controller's live state, not the polled
                            // isPlaying, so a stale local value cannot send the wrong command.
                            if (controller.isPlaying) {
                                controller.pause()
                            } else {
                                controller.play()
                            }
                            // isPlaying also depends on the player being ready, so it can stay
                            // false after play() while media buffers; the poll picks up the change
                            // later.
                            isPlaying = controller.isPlaying
                        },
                    contentAlignment = Alignment.Center
                ) {
                    Icon(
                        imageVector = if (isPlaying) Icons.Default.Pause else Icons.Default.PlayArrow,
                        contentDescription = if (isPlaying) "Pause" else "Play",
                        modifier = Modifier.size(36.dp),
                        tint = Slate900
                    )
                }

                // Steps from the live position and is clamped to the last polled duration once it
                // is known.
                IconButton(onClick = {
                    val nextPos = (controller.currentPosition + 10000L).let { if (duration > 0) it.coerceAtMost(duration) else it }
                    controller.seekTo(nextPos)
                    currentPosition = nextPos
                }, modifier = Modifier.size(48.dp), content = { Icon(Icons.Outlined.Refresh, contentDescription = "Forward 10s", tint = Slate400) })
            }

            Spacer(modifier = Modifier.height(24.dp))

            // Secondary controls: Playback Speed & Volume Boost
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Playback Speed Toggle
                val speeds = listOf(1.0f, 1.25f, 1.5f, 1.75f, 2.0f)
                // indexOf uses exact float equality; a speed that is not in the list gives -1, so
                // the next index is 0 and the speed resets to 1.0. From 2.0 the index wraps to 0
                // as well.
                Surface(
                    onClick = {
                        val currentIndex = speeds.indexOf(playbackSpeed)
                        val nextIndex = (currentIndex + 1) % speeds.size
                        val nextSpeed = speeds[nextIndex]
                        controller.setPlaybackSpeed(nextSpeed)
                        playbackSpeed = nextSpeed
                    },
                    shape = RoundedCornerShape(10.dp),
                    color = Slate700
                ) {
                    // The float is printed as-is, so the label reads "1.0x" or "1.25x".
                    Text(
                        text = "${playbackSpeed}x",
                        modifier = Modifier.padding(horizontal = 14.dp, vertical = 8.dp),
                        color = Slate100,
                        fontSize = 13.sp
                    )
                }

                // Volume Boost Toggle
                val boosts = listOf(1.0f, 1.5f, 2.0f, 2.5f)
                // Cycles 1.0, 1.5, 2.0, 2.5 and back to 1.0 in the same way as the speed toggle,
                // and a value not in the list also restarts at 1.0.
                Surface(
                    onClick = {
                        val currentIndex = boosts.indexOf(volumeBoost)
                        val nextIndex = (currentIndex + 1) % boosts.size
                        val nextBoost = boosts[nextIndex]

                        // Ask the media session to apply the new boost factor
                        try {
                            // The factor is stored under the key constant the media service
                            // declares.
                            val boostBundle = Bundle().apply { putFloat(GoodLifeMediaService.EXTRA_VOLUME_BOOST_FACTOR, nextBoost) }
                            // The action string must match the one the media session registers, or
                            // the session will not handle it. The factor travels in the extras
                            // bundle, not in the command's own arguments, and the returned result
                            // is never awaited.
                            val command = SessionCommand(GoodLifeMediaService.CUSTOM_COMMAND_VOLUME_BOOST, Bundle.EMPTY)
                            controller.sendCustomCommand(command, boostBundle)
                        } catch (e: Exception) {
                            // A failure is only logged; the local boost below still advances, so
                            // the label can differ from the boost the session actually applies.
                            e.printStackTrace()
                        }

                        volumeBoost = nextBoost
                    },
                    shape = RoundedCornerShape(10.dp),
                    color = Slate700
                ) {
                    Text(
                        text = "Boost ${volumeBoost}x",
                        modifier = Modifier.padding(horizontal = 14.dp, vertical = 8.dp),
                        color = Slate100,
                        fontSize = 13.sp
                    )
                }
            }

            // The queue row appears only when the caller supplies a cycle callback; the mode
            // itself belongs to the caller and comes back in on the next recomposition.
            if (onCycleAutoPlayQueueMode != null) {
                Spacer(modifier = Modifier.height(14.dp))
                // SINGLE_TRACK is shown with the plain styling, and either of the other modes gets
                // the highlighted colours and border.
                val queueActive = autoPlayQueueMode != AutoPlayQueueMode.SINGLE_TRACK
                // This when has no else branch, so it must cover every constant of
                // AutoPlayQueueMode, and adding a mode requires adding an icon here.
                val queueIcon = when (autoPlayQueueMode) {
                    AutoPlayQueueMode.SINGLE_TRACK -> "⏹"
                    AutoPlayQueueMode.CHAPTER_THEN_NEXT -> "🔄"
                    AutoPlayQueueMode.SAME_TYPE_ACROSS -> "🔁"
                }
                Surface(
                    onClick = onCycleAutoPlayQueueMode,
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(10.dp),
                    color = if (queueActive) EmeraldDark.copy(alpha = 0.22f) else Slate700,
                    border = if (queueActive) BorderStroke(1.dp, EmeraldPrimary.copy(alpha = 0.6f)) else null
                ) {
                    // The label shows the raw enum constant name after the icon.
                    Text(
                        text = "$queueIcon ${autoPlayQueueMode.name}",
                        modifier = Modifier.padding(12.dp),
                        color = if (queueActive) EmeraldPrimary else Slate400,
                        fontSize = 13.sp
                    )
                }
            }

            // Shown when the type is exactly "MEDITATION" or when the title contains "Meditation"
            // in any letter case.
            if (artifact.type == "MEDITATION" || artifact.title.contains("Meditation", ignoreCase = true)) {
                Spacer(modifier = Modifier.height(14.dp))
                val completionShape = RoundedCornerShape(12.dp)
                // A click does nothing when no callback is given; the completed flag is not
                // changed locally, so the caller must pass the new isMeditationCompleted back in.
                Surface(
                    onClick = { onToggleMeditationCompleted?.invoke() },
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(42.dp),
                    shape = completionShape,
                    color = if (isMeditationCompleted) {
                        AmberWarning.copy(alpha = 0.25f)
                    } else {
                        Slate700
                    },
                    border = if (isMeditationCompleted) BorderStroke(1.dp, AmberWarning) else null
                ) {
                    Text(
                        text = if (isMeditationCompleted) "Meditation completed" else "Mark meditation completed",
                        modifier = Modifier.padding(12.dp),
                        color = if (isMeditationCompleted) AmberWarning else Slate400,
                        fontSize = 13.sp
                    )
                }
            }
        }
    }
}

/**
 * Converts milliseconds to minutes and seconds using integer division, which truncates: 59999
 * gives "0:59".
 */
private fun formatTime(ms: Long): String {
    // Negative input clamps to zero, so it shows as "0:00".
    val totalSeconds = (ms / 1000).coerceAtLeast(0L)
    // Minutes are not split into hours, so 3725000 ms gives 3725 s and shows as "62:05".
    val minutes = totalSeconds / 60
    val seconds = totalSeconds % 60
    return "%d:%02d".format(minutes, seconds)
}
