// Stand-in for the analytics SDK's sender endpoints and queued sender (outside library; members called only).
package X2

import O2.SdkClient
import java.util.concurrent.ScheduledExecutorService

enum class Endpoint { BATCH, SNAPSHOT }

class QueuedSender(client: SdkClient, request: Any, executor: ScheduledExecutorService)
