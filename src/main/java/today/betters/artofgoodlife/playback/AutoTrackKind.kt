/*
 * The three audio track kinds that queue building and labels tell apart.
 */
package today.betters.artofgoodlife.playback

enum class AutoTrackKind { DEBATE, DEEP_DIVE, MEDITATION }
