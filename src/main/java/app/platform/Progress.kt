package app.platform

/** Progress of a single transfer. */
data class Progress(
    val id: String,
    val name: String,
    val done: Long,
    val total: Long,
    val etaSeconds: Long?,
    val sending: Boolean,
)
