// Stand-in for the analytics SDK's legacy event flusher (outside library; members called only).
package events

import com.brimelio.BrimeLioEvent
import logging.SdkLogger
import org.json.JSONObject
import java.io.Reader
import java.lang.reflect.Type

class EventFlusher(val config: Config, val api: Api) {
    fun discardEntry(iterator: QueueFileIterator, error: Throwable?) {
    }

    class Config(
        val networkStatus: NetworkStatus?,
        val logger: SdkLogger,
        val storagePath: String?,
        val queueName: String,
        val maxBatchSize: Int,
    ) {
        fun serializer(): Serializer = Serializer()
    }

    interface NetworkStatus {
        fun isConnected(): Boolean
    }

    class Serializer {
        val json = Json()
    }

    class Json {
        fun decode(reader: Reader, type: Type): Any? = BrimeLioEvent(JSONObject(reader.readText()).getString("event"))
    }

    interface Api {
        fun batch(events: List<BrimeLioEvent>)
    }
}

class EventTypeToken {
    val type: Type = BrimeLioEvent::class.java
}

class HttpException(val statusCode: Int) : Exception()
