package app.daldaro.crash

data class NativeCrashTombstone(
    val arch: String?,
    val pid: Long?,
    val signalName: String?,
    val signalCodeName: String?,
    val faultAddress: Long?,
    val abortMessage: String?,
    val frames: List<NativeCrashFrame>,
) {
    // arch and pid are printed back to back, with no label between them
    override fun toString(): String =
        "NativeCrashTombstone(arch=$arch$pid, signalName=$signalName, signalCodeName=$signalCodeName, faultAddress=$faultAddress, abortMessage=$abortMessage, frames=$frames)"
}
