// Stand-ins for the camera library's awaiter group and job tracker (outside library; members called only).
package runtime

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Job

class AwaiterGroup {
    @JvmField val lock = Any()
    @JvmField val awaiters: MutableCollection<CompletableDeferred<Unit>> = ArrayList()
}

class JobTracker {
    @JvmField val lock = Any()
    @JvmField val jobs: MutableCollection<Job> = ArrayList()
}
