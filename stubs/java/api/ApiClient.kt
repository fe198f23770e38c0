// Stand-in for the analytics SDK's API client and its body types (outside library; members called only).
package api

import com.brimelio.internal.BrimeLioFlagsRequest
import java.lang.reflect.Type

class ApiClient(val config: Any?, private val baseUrl: String) {
    fun baseUrl(): String = baseUrl

    fun buildRequest(url: String, method: String, body: JsonBodyWriter): Any = Request(url, method, body)

    fun execute(request: Any?, retry: Boolean) {
    }

    class Request(url: String, method: String, body: JsonBodyWriter)
}

class JsonBodyWriter(client: ApiClient, body: Map<*, *>, url: String, kind: Int)

class ReportListType {
    val type: Type = List::class.java
}

class FlagsRequestType {
    val type: Type = BrimeLioFlagsRequest::class.java
}
