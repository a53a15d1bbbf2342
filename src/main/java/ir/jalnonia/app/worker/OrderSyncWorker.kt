package ir.jalnonia.app.worker

import android.app.job.JobInfo
import android.app.job.JobParameters
import android.app.job.JobScheduler
import android.app.job.JobService
import android.content.ComponentName
import android.content.Context
import ir.jalnonia.app.JalnoniaApplication
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch

/**
 * The periodic background sync of pending orders, run by the platform's JobScheduler whenever a
 * network is available.
 */
class OrderSyncWorker : JobService() {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    override fun onStartJob(params: JobParameters?): Boolean {
        scope.launch {
            JalnoniaApplication.instance.repository.syncPendingOrders()
            jobFinished(params, false)
        }
        // The work goes on in the coroutine, which reports its end with jobFinished.
        return true
    }

    override fun onStopJob(params: JobParameters?): Boolean {
        scope.coroutineContext.cancelChildren()
        // Run it again later: the orders it did not reach are still pending.
        return true
    }

    companion object {
        const val JOB_ID = 4101

        /** Schedules the job once; while it is scheduled, calling this again keeps it as it is. */
        fun schedulePeriodicSync(context: Context) {
            val scheduler = context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
            if (scheduler.getPendingJob(JOB_ID) != null) return
            val job = JobInfo.Builder(JOB_ID, ComponentName(context, OrderSyncWorker::class.java))
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .setPeriodic(JobInfo.getMinPeriodMillis())
                .build()
            scheduler.schedule(job)
        }
    }
}
