package vault

/** Why a vault key operation failed; callers branch on the value. */
enum class KeyErrorCode {
  INVALID_ID,
  MISSING_WRAPPING_KEY,
  CORRUPT_BLOB,
  OPERATION_FAILED,
  ORPHANED_WRAPPING_KEY,
  MISSING_FOR_EXISTING_DATABASE;

  fun describe(): String = name.lowercase().replace('_', ' ')
}

/** Result codes of the native key handoff. */
enum class NativeError {
  INVALID_LENGTH,
  ALREADY_LOADED,
  EMPTY,
  JNI,
  POISONED,
  PANIC,
  INVALID_PATH,
  UNKNOWN;

  fun describe(): String = name.lowercase().replace('_', ' ')
}

enum class KeyHandoffStatus { EMPTY, LOADED }

enum class VaultState { READY, PANICKED, RECOVERY_REQUIRED }

enum class PanicMarker { ABSENT, SET, CORRUPT }

enum class KeyMaterialState { READY, ORPHANED_WRAPPING_KEY, MISSING_WRAPPING_KEY, MISSING }
