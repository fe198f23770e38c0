package auth.pending

import approval.ApprovalCallback

/** A sign request waiting on [app.daldaro.client.coding.CodingAuthActivity]. */
class PendingApproval(
    val token: String,
    val description: String,
    val done: ApprovalCallback
)
