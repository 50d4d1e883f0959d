/*
 * Stand-in for androidx.work (WorkManager is not served): workers, requests, constraints and a
 * WorkManager that really runs what it is given, on one background thread after each request's
 * initial delay, once its network constraint holds. Only the members this app and its tests call.
 */
package androidx.work

import android.content.Context
import android.net.ConnectivityManager
import java.util.UUID
import java.util.concurrent.CompletableFuture
import java.util.concurrent.Executors
import java.util.concurrent.Future
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking

class Data private constructor(private val values: Map<String, Any?>) {
    fun getString(key: String): String? = values[key] as? String

    companion object {
        @JvmField val EMPTY = Data(emptyMap())
    }

    class Builder {
        private val values = HashMap<String, Any?>()
        fun putString(key: String, value: String?): Builder = apply { values[key] = value }
        fun build(): Data = Data(HashMap(values))
    }
}

class WorkerParameters(val id: UUID, val inputData: Data)

abstract class ListenableWorker(context: Context, private val params: WorkerParameters) {
    val applicationContext: Context = context.applicationContext
    val inputData: Data get() = params.inputData
    val id: UUID get() = params.id

    internal abstract fun runWork(): Result

    sealed class Result {
        class Success : Result()
        class Failure : Result()
        class Retry : Result()

        companion object {
            @JvmStatic fun success(): Result = Success()
            @JvmStatic fun failure(): Result = Failure()
            @JvmStatic fun retry(): Result = Retry()
        }
    }
}

abstract class CoroutineWorker(context: Context, params: WorkerParameters) : ListenableWorker(context, params) {
    abstract suspend fun doWork(): Result

    /**
     * doWork runs blocking on the manager's thread, while a real CoroutineWorker runs it on
     * Dispatchers.Default by default.
     */
    override fun runWork(): Result = runBlocking { doWork() }
}

enum class NetworkType { NOT_REQUIRED, CONNECTED, UNMETERED }

enum class ExistingWorkPolicy { REPLACE, KEEP }

class Constraints private constructor(val requiredNetworkType: NetworkType) {
    companion object {
        @JvmField val NONE = Constraints(NetworkType.NOT_REQUIRED)
    }

    class Builder {
        private var network = NetworkType.NOT_REQUIRED
        fun setRequiredNetworkType(type: NetworkType): Builder = apply { network = type }
        fun build(): Constraints = Constraints(network)
    }
}

class OneTimeWorkRequest private constructor(
    val id: UUID,
    val workerClass: Class<out ListenableWorker>,
    val initialDelayMillis: Long,
    val constraints: Constraints,
    val inputData: Data,
) {
    class Builder(private val workerClass: Class<out ListenableWorker>) {
        private var delay = 0L
        private var constraints = Constraints.NONE
        private var input = Data.EMPTY
        fun setInitialDelay(duration: Long, unit: TimeUnit): Builder = apply { delay = unit.toMillis(duration) }
        fun setConstraints(c: Constraints): Builder = apply { constraints = c }
        fun setInputData(data: Data): Builder = apply { input = data }
        fun build(): OneTimeWorkRequest = OneTimeWorkRequest(UUID.randomUUID(), workerClass, delay, constraints, input)
    }
}

inline fun <reified W : ListenableWorker> OneTimeWorkRequestBuilder(): OneTimeWorkRequest.Builder =
    OneTimeWorkRequest.Builder(W::class.java)

class WorkInfo(val id: UUID, val state: State, val initialDelayMillis: Long, val constraints: Constraints) {
    enum class State {
        ENQUEUED, RUNNING, SUCCEEDED, FAILED, CANCELLED;

        val isFinished: Boolean get() = this == SUCCEEDED || this == FAILED || this == CANCELLED
    }
}

class WorkManager private constructor(private val app: Context) {
    /**
     * Workers run one at a time on this single thread, so a long worker holds back every other
     * request, while WorkManager runs workers in parallel on a pool.
     */
    private val executor = Executors.newSingleThreadScheduledExecutor { r -> Thread(r, "WorkManager").apply { isDaemon = true } }
    /**
     * Work state lives only in these maps and is lost with the process, while WorkManager keeps
     * enqueued work in its database across restarts.
     */
    private val infos = LinkedHashMap<UUID, WorkInfo>()
    private val futures = HashMap<UUID, ScheduledFuture<*>>()
    private val unique = HashMap<String, UUID>()

    fun enqueue(request: OneTimeWorkRequest) = synchronized(this) {
        infos[request.id] = WorkInfo(request.id, WorkInfo.State.ENQUEUED, request.initialDelayMillis, request.constraints)
        futures[request.id] = executor.schedule({ run(request) }, request.initialDelayMillis, TimeUnit.MILLISECONDS)
    }

    fun enqueueUniqueWork(name: String, policy: ExistingWorkPolicy, request: OneTimeWorkRequest) = synchronized(this) {
        val existing = unique[name]?.let { infos[it] }
        if (policy == ExistingWorkPolicy.KEEP && existing != null && !existing.state.isFinished) return@synchronized
        cancelUniqueWork(name)
        unique[name] = request.id
        enqueue(request)
    }

    fun cancelUniqueWork(name: String) = synchronized(this) {
        val id = unique[name] ?: return@synchronized
        // WorkManager also stops a worker that is already running and marks it CANCELLED.
        val info = infos[id] ?: return@synchronized
        // A running worker finishes; one still waiting never starts.
        if (info.state == WorkInfo.State.ENQUEUED) {
            futures.remove(id)?.cancel(false)
            setState(id, WorkInfo.State.CANCELLED)
        }
    }

    fun getWorkInfoById(id: UUID): Future<WorkInfo?> = synchronized(this) { CompletableFuture.completedFuture(infos[id]) }

    fun getWorkInfosForUniqueWork(name: String): Future<List<WorkInfo>> = synchronized(this) {
        CompletableFuture.completedFuture(listOfNotNull(unique[name]?.let { infos[it] }))
    }

    private fun setState(id: UUID, state: WorkInfo.State) {
        val old = infos[id] ?: return
        infos[id] = WorkInfo(id, state, old.initialDelayMillis, old.constraints)
    }

    private fun constraintsMet(c: Constraints): Boolean {
        val cm = app.getSystemService(ConnectivityManager::class.java)!!
        @Suppress("DEPRECATION")
        val connected = cm.activeNetworkInfo?.isConnected == true
        return when (c.requiredNetworkType) {
            NetworkType.NOT_REQUIRED -> true
            NetworkType.CONNECTED -> connected
            NetworkType.UNMETERED -> connected && !cm.isActiveNetworkMetered
        }
    }

    private fun run(request: OneTimeWorkRequest) {
        synchronized(this) {
            if (infos[request.id]?.state != WorkInfo.State.ENQUEUED) return
            if (!constraintsMet(request.constraints)) {
                // Unmet constraints are checked again every 30 s, while WorkManager waits for the
                // network to change and starts the work then.
                futures[request.id] = executor.schedule({ run(request) }, RECHECK_MILLIS, TimeUnit.MILLISECONDS)
                return
            }
            setState(request.id, WorkInfo.State.RUNNING)
        }
        val result = runCatching {
            val worker = request.workerClass
                .getConstructor(Context::class.java, WorkerParameters::class.java)
                .newInstance(app, WorkerParameters(request.id, request.inputData))
            worker.runWork()
        }.getOrElse { ListenableWorker.Result.failure() }
        synchronized(this) {
            when (result) {
                is ListenableWorker.Result.Retry -> {
                    setState(request.id, WorkInfo.State.ENQUEUED)
                    // A retry waits a fixed 30 s each time, while WorkManager applies the
                    // request's backoff policy, exponential from 30 s by default.
                    futures[request.id] = executor.schedule({ run(request) }, RECHECK_MILLIS, TimeUnit.MILLISECONDS)
                }
                is ListenableWorker.Result.Success -> setState(request.id, WorkInfo.State.SUCCEEDED)
                is ListenableWorker.Result.Failure -> setState(request.id, WorkInfo.State.FAILED)
            }
        }
    }

    companion object {
        private const val RECHECK_MILLIS = 30_000L

        private var instance: WorkManager? = null

        @JvmStatic
        fun getInstance(context: Context): WorkManager =
            synchronized(this) {
                // A new application (as in each Robolectric test) gets a new manager.
                instance?.takeIf { it.app === context.applicationContext }
                    ?: WorkManager(context.applicationContext).also { instance = it }
            }
    }
}
