/*
 * Builds the app's shared repositories and sync managers once at process start and exposes them
 * through a static instance. The construction order matters because each later object takes
 * earlier ones as constructor arguments.
 */
package today.betters.artofgoodlife

import android.app.Application

import today.betters.artofgoodlife.data.AppUpdater
import today.betters.artofgoodlife.data.BookRepository
import today.betters.artofgoodlife.data.MediaSyncManager
import today.betters.artofgoodlife.data.PlaybackRepository
import today.betters.artofgoodlife.data.ProgressSyncManager
import today.betters.artofgoodlife.util.AppLogger

class GoodLifeApp : Application() {
    companion object {
        /**
         * Assigned in onCreate, so reading it earlier throws UninitializedPropertyAccessException.
         */
        lateinit var instance: GoodLifeApp
            private set
    }

    lateinit var bookRepository: BookRepository
        private set
    lateinit var playbackRepository: PlaybackRepository
        private set
    lateinit var mediaSyncManager: MediaSyncManager
        private set
    lateinit var progressSyncManager: ProgressSyncManager
        private set
    lateinit var appUpdater: AppUpdater
        private set

    override fun onCreate() {
        super.onCreate()
        // Set before any subsystem is built.
        instance = this
        // Initialize the logger before any other subsystem.
        AppLogger.init(this)
        playbackRepository = PlaybackRepository(this)
        bookRepository = BookRepository(this)
        // Must follow bookRepository, which it receives.
        mediaSyncManager = MediaSyncManager(this, bookRepository)
        progressSyncManager = ProgressSyncManager(this, bookRepository, playbackRepository)
        // Built last because it needs progressSyncManager.
        appUpdater = AppUpdater(this, progressSyncManager)
    }
}
