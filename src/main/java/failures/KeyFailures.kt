package failures

import app.daldaro.device.ErrorReporter
import vault.KeyErrorCode

fun throwKeyFailure(code: KeyErrorCode): Nothing = throw ErrorReporter.report(code)
