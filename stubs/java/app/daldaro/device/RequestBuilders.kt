// Stand-in for the analytics SDK's request builders (outside library; members called only).
package app.daldaro.device

import D1.SdkConfig
import O2.SdkClient

object RequestBuilders {
    fun batchRequest(client: SdkClient, config: SdkConfig, apiKey: String?): Any = Request("batch", apiKey)

    fun snapshotRequest(client: SdkClient, config: SdkConfig, apiKey: String?): Any = Request("snapshot", apiKey)

    class Request(endpoint: String, apiKey: String?)
}
