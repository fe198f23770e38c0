package auth.pending

import app.unlock.UnlockApproval

/** Ends an approval that is still open when its time runs out: kind 0 coding, kind 1 unlock. */
class ApprovalExpiryTask(
    val token: String,
    val kind: Int
) : Runnable {
    override fun run() {
        when (kind) {
            // Only the approval with this token is released, so a newer one is left untouched.
            0 -> CodingNotifier.pendingApproval?.takeIf { it.token == token }?.let {
                CodingNotifier.pendingApproval = null
                it.done(false)
            }
            else -> UnlockApproval.endApproval(token, "expired")
        }
    }
}
