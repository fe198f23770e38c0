/*
 * Builds the queued sender for one endpoint. createSender picks the request builder that matches
 * the endpoint and passes it, along with the client and executor, to a QueuedSender. Unless kind
 * is 0, a snapshot sender is also wrapped in a ReplayTaskSender, which is stored on the client.
 * Each snapshot call therefore replaces whatever replay sender the client held before.
 */
package N2

import X2.Endpoint
import X2.QueuedSender
import D1.SdkConfig
import O2.SdkClient
import S2.ReplayTaskSender
import app.daldaro.device.RequestBuilders
import java.util.concurrent.ScheduledExecutorService

/**
 * Builds the sender for an endpoint. Kind 1 also wraps a snapshot sender in a
 * [ReplayTaskSender] and stores it on the client.
 */
class SenderFactory : Function<Any> {
    /**
     * Chooses the branch in createSender. The only constructor shown sets it to 1, so the wrapping
     * branch is the one that runs.
     */
    val kind: Int

    constructor() {
        this.kind = 1
    }

    fun createSender(
        client: SdkClient,
        config: SdkConfig,
        endpoint: Endpoint,
        apiKey: Any?,
        executor: ScheduledExecutorService,
    ): Any {
        when (kind) {
            0 -> {
                return QueuedSender(
                    client,
                    when (endpoint) {
                        Endpoint.BATCH ->
                            RequestBuilders.batchRequest(client, config, apiKey as String?)
                        Endpoint.SNAPSHOT ->
                            RequestBuilders.snapshotRequest(client, config, apiKey as String?)
                    },
                    executor
                )
            }
            else -> {
                val sender = QueuedSender(
                    client,
                    when (endpoint) {
                        Endpoint.BATCH ->
                            RequestBuilders.batchRequest(client, config, apiKey as String?)
                        Endpoint.SNAPSHOT ->
                            RequestBuilders.snapshotRequest(client, config, apiKey as String?)
                    },
                    executor
                )
                // When kind is anything but 0 (for example 1), a BATCH endpoint gets the plain
                // QueuedSender back. A SNAPSHOT endpoint gets the ReplayTaskSender instead, which
                // is assigned to client.replaySender before it is returned.
                return if (endpoint == Endpoint.SNAPSHOT) {
                    val replaySender = ReplayTaskSender(
                        client,
                        sender,
                        apiKey as String?,
                        executor
                    )
                    client.replaySender = replaySender
                    replaySender
                } else {
                    sender
                }
            }
        }
    }
}
