package unlock

/** Why an unlock scan found no nearby peer; a match is reported as null. */
enum class UnlockObstacle { FAR, BLUETOOTH_OFF, BLUETOOTH_PERMISSION }
