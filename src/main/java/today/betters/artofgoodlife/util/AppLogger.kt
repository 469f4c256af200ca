/*
 * Every log call writes to logcat and also appends to a capped list. That list is published
 * through a StateFlow for the diagnostics sheet to observe.
 */
package today.betters.artofgoodlife.util

import android.content.Context
import android.util.Log
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Logs to logcat and keeps the latest entries in memory for the diagnostics sheet.
 */
object AppLogger {
    data class Entry(val time: Long, val level: String, val tag: String, val message: String)

    private const val MAX_ENTRIES = 500
    private val _entries = MutableStateFlow<List<Entry>>(emptyList())
    val entries: StateFlow<List<Entry>> = _entries.asStateFlow()

    fun init(context: Context) {
        i("APP", "Started ${context.packageName}")
    }

    fun i(tag: String, msg: String) {
        Log.i(tag, msg)
        add("I", tag, msg)
    }

    fun w(tag: String, msg: String) {
        Log.w(tag, msg)
        add("W", tag, msg)
    }

    fun e(tag: String, msg: String, t: Throwable? = null) {
        Log.e(tag, msg, t)
        // In memory a throwable is kept only as its toString after the message, while the stack
        // trace goes to logcat alone.
        add("E", tag, if (t != null) "$msg: $t" else msg)
    }

    @Synchronized
    private fun add(level: String, tag: String, msg: String) {
        // Synchronized so that callers on different threads cannot lose each other's entries in
        // this read, copy and write; once 500 entries are held, each new one drops the oldest.
        _entries.value = (_entries.value + Entry(System.currentTimeMillis(), level, tag, msg)).takeLast(MAX_ENTRIES)
    }
}
