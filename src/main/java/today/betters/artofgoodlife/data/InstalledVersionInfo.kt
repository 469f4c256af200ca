/*
 * Holds an installed build's version name and numeric version code.
 */
package today.betters.artofgoodlife.data

data class InstalledVersionInfo(
    val versionName: String,
    val versionCode: Int
)
