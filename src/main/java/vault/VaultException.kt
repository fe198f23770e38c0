/*
 * Exception carrying a KeyErrorCode, with the code's describe() text as its message.
 */
package vault

class VaultException(val code: KeyErrorCode) : Exception(code.describe())
