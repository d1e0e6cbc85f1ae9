// RxJava/RxAndroid schedulers, Rx types and the shared thread pool under the names the screens use.
package unnamed

import io.reactivex.Observable
import io.reactivex.Scheduler
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

typealias EventStream<T> = Observable<T>
typealias ValueConsumer<T> = Consumer<T>
typealias DisposeHandle = Disposable

/** Obfuscated name of Schedulers.io(). */
object x32 {
    fun b(): Scheduler = Schedulers.io()
}

/** Obfuscated name of AndroidSchedulers.mainThread(). */
object a5 {
    fun a(): Scheduler = AndroidSchedulers.mainThread()
}

object IoScheduler {
    fun io() = x32.b()
}

object WorkerSchedulers {
    fun io() = x32.b()
}

object MainThreadScheduler {
    fun mainThread() = a5.a()
}

object UiSchedulers {
    fun main() = a5.a()
}

object ThreadPool {
    private val pool: ExecutorService = Executors.newFixedThreadPool(4)

    @JvmStatic
    fun getInstance() = pool

    fun instance() = pool
}

object ThreadPoolManager {
    @JvmStatic
    fun getInstance() = ThreadPool.getInstance()
}

object TaskExecutor {
    fun getInstance() = ThreadPool.getInstance()
}
