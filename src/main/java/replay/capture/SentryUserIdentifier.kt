/*
 * Bundles the distinct id, app id and completion callback into an IdentifyUserTask and passes it
 * to j_2.j.
 */
package replay.capture

import io.sentry.hints.j_2
import tasks.IdentifyUserTask

class SentryUserIdentifier : (String, String, (Any?) -> Unit) -> Unit {
    override fun invoke(distinctId: String, appId: String, completion: (Any?) -> Unit) {
        j_2.j(IdentifyUserTask(distinctId, appId, completion))
    }
}
