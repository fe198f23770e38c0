// Stand-in for the analytics SDK's named thread factory (outside library; members called only).
package threading

import java.util.concurrent.ThreadFactory

class NamedThreadFactory(private val name: String) : ThreadFactory {
    override fun newThread(task: Runnable): Thread = Thread(task, name)
}
