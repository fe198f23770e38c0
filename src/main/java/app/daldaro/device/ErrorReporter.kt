package app.daldaro.device

import vault.KeyErrorCode
import vault.VaultException

object ErrorReporter {
    fun report(code: KeyErrorCode): VaultException = VaultException(code)
}
