package app.unlock

object UnlockApproval {
    // Fails the pending approval call if it belongs to the given token.
    fun endApproval(token: String, errorCode: String) {
        // Returns when nothing is pending or the pending call has another token.
        val pending = UnlockNotifier.pendingApproval?.takeIf { it.token == token } ?: return
        UnlockNotifier.pendingApproval = null
        pending.result.error(errorCode, "Unlock approval ended", null)
    }
}
