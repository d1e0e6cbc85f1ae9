// The shared thread pool under the names the screens use.
package unnamed

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

object ThreadPool {
    /**
     * Four threads for the whole process, shared by all three names; further tasks wait in the
     * pool's unbounded queue.
     */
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
