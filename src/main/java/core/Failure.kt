package core

/** A caught throwable handed back as a value. */
class Failure(@JvmField val exception: Throwable)
