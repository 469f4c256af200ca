/*
 * Describes one chapter and derives its media slots from the artifact list on every read, so each
 * access rescans the list and no slot can go stale. Each slot holds only the first match, so a
 * second meditation or video is reachable only through artifacts.
 */
package today.betters.artofgoodlife.data

/**
 * One chapter with all of its artifacts. The typed slots are looked up in [artifacts] by type
 * (an audio titled "Deep Dive" is the deep dive, other audio the debate), so findArtifact and the
 * slots always agree.
 */
data class Chapter(
    val chapterNumber: Int,
    val title: String,
    val bias: String = "",
    val part: Int = 0,
    val partTitle: String = "",
    val artifacts: List<Artifact> = emptyList()
) {
    val audioDebate: Artifact? get() = artifacts.firstOrNull { it.type == "AUDIO" && !it.title.contains("Deep Dive", true) }
    val audioDeepDive: Artifact? get() = artifacts.firstOrNull { it.type == "AUDIO" && it.title.contains("Deep Dive", true) }
    val guidedMeditation: Artifact? get() = artifacts.firstOrNull { it.type == "MEDITATION" }
    val videoExplainer: Artifact? get() = artifacts.firstOrNull { it.type == "VIDEO" }
    val slideDeck: Artifact? get() = artifacts.firstOrNull { it.type == "SLIDE_DECK" }
}
