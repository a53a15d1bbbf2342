/*
 * Builds one process-wide JalnoniaRepository at start-up and exposes it, with the application
 * itself, through a companion singleton, then calls OrderSyncWorker.schedulePeriodicSync.
 */
package ir.jalnonia.app

import android.app.Application
import ir.jalnonia.app.data.repository.JalnoniaRepository
import ir.jalnonia.app.worker.OrderSyncWorker

class JalnoniaApplication : Application() {
    companion object {
        lateinit var instance: JalnoniaApplication
            private set
    }

    lateinit var repository: JalnoniaRepository
        private set

    override fun onCreate() {
        super.onCreate()
        instance = this
        repository = JalnoniaRepository(this)
        OrderSyncWorker.schedulePeriodicSync(this)
    }
}
