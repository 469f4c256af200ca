/*
 * Lists the queue modes that buildContinuousQueue understands, each with a stored preference key
 * and text for display. fromPref turns a stored key back into a mode, and next steps through the
 * modes in declaration order.
 */
package today.betters.artofgoodlife.playback

enum class AutoPlayQueueMode(val prefValue: String, val shortLabel: String, val title: String, val description: String) {
    CHAPTER_THEN_NEXT(
        prefValue = "chapter_then_next",
        shortLabel = "Ch -> Next Ch",
        title = "Finish Chapter, Then Next Chapter",
        description = "Plays remaining audio within the current chapter (Deep Dive, Debate, Meditation), then advances to the next chapter."
    ),
    SINGLE_TRACK(
        prefValue = "single_track",
        shortLabel = "Stop After Audio",
        title = "Play Current Audio Only",
        description = "Stops playback at the end of the selected track without auto-playing other tracks or chapters."
    ),
    SAME_TYPE_ACROSS(
        prefValue = "same_type_across",
        shortLabel = "Same Type Next",
        title = "Same Audio Type Across Chapters",
        description = "Continuously plays the same type across active chapters (e.g., Ch 9 Deep Dive -> Ch 10 Deep Dive)."
    );

    /**
     * Wraps around: SAME_TYPE_ACROSS at ordinal 2 gives (2 + 1) % 3 = 0, which is
     * CHAPTER_THEN_NEXT.
     */
    fun next(): AutoPlayQueueMode {
        val nextIndex = (ordinal + 1) % entries.size
        return entries[nextIndex]
    }

    companion object {
        /**
         * Matches prefValue exactly, case included; a null or unknown key gives SINGLE_TRACK.
         */
        fun fromPref(value: String?): AutoPlayQueueMode {
            return entries.firstOrNull { it.prefValue == value } ?: SINGLE_TRACK
        }
    }
}
