// Stand-in for the analytics SDK's messaging (surveys and push) client (outside library; members called only).
package messaging

import settings.ClientConfig
import java.util.concurrent.atomic.AtomicBoolean

class MessagingClient {
    val surveyListener: SurveyListener? = null
    val pushRegistrar: PushRegistrar? = null

    fun currentState(): State? = null

    fun onLoadFinished(config: ClientConfig, loaded: Boolean) {
    }

    class State {
        val loaded = AtomicBoolean()
        val lock = Any()
        val surveys: List<Any?>? = null
        var pendingSubscriptions: Set<Any?>? = null
        val subscription: Any? = null

        fun register(subscription: Any?) {
        }
    }

    interface SurveyListener {
        fun onSurveysLoaded(surveys: List<Any?>)
    }

    class PushRegistrar {
        val executor: Any? = null
    }
}

class ClientCallback(client: MessagingClient, kind: Int)
