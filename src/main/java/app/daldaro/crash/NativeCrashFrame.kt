package app.daldaro.crash

data class NativeCrashFrame(
    val relPc: Long,
    val pcOffset: Long,
    val functionName: String?,
    val functionOffset: Long,
    val fileName: String?,
    val buildId: String?,
) {
    // relPc and pcOffset are printed back to back, with no label between them
    override fun toString(): String =
        "NativeCrashFrame(relPc=$relPc$pcOffset, functionName=$functionName, functionOffset=$functionOffset, fileName=$fileName, buildId=$buildId)"
}
