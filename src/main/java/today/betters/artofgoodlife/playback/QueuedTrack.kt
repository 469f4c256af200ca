/*
 * One queue entry: an artifact, its chapter and the kind it plays as.
 */
package today.betters.artofgoodlife.playback

import today.betters.artofgoodlife.data.Artifact
import today.betters.artofgoodlife.data.Chapter

data class QueuedTrack(val chapter: Chapter, val artifact: Artifact, val kind: AutoTrackKind)
