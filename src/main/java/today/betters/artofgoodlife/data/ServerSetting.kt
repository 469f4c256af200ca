package today.betters.artofgoodlife.data

import android.content.Context

/**
 * "server_url" in the app's preferences points progress sync, the update feed and the media files
 * at one host (such as a local stand-in server). Unset, the built-in hosts are used.
 */
internal fun serverUrlSetting(context: Context): String? =
    context.getSharedPreferences("good_life_playback", Context.MODE_PRIVATE).getString("server_url", null)
