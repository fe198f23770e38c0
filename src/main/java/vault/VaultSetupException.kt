/*
 * Exception whose message is the NativeError's describe() text; the code itself is not stored.
 */
package vault

class VaultSetupException(code: NativeError) : Exception(code.describe())
