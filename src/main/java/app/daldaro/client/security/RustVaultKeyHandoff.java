/*
 * Hands a key-encryption key to native vault storage and reports or clears what native code holds.
 * Native calls return int codes where 0 means success; other codes are mapped to NativeError kinds
 * and thrown as VaultSetupException. Status and clear read some codes as outcomes before that
 * mapping: status treats 1 as loaded, and clear accepts 3.
 */
package app.daldaro.client.security;

import java.util.Arrays;

import vault.NativeError;
import vault.VaultSetupException;
import vault.KeyHandoffStatus;

public final class RustVaultKeyHandoff {
    public static final RustVaultKeyHandoff INSTANCE = new RustVaultKeyHandoff();

    static {
        System.loadLibrary("daldaro_native");
    }

    private final native int nativeClear();

    private final native int nativeInstall(byte[] kek, String keyId, String profile);

    private final native int nativeStatus();

    public final void install(byte[] kek, String keyId, String profile) throws VaultSetupException {
        try {
            int code = nativeInstall(kek, keyId, profile);
            if (code != 0) {
                throw new VaultSetupException(toError(code));
            }
        } finally {
            // Runs in finally, so the caller's key bytes are zeroed whether install succeeds or
            // throws; the array holds only zeros afterwards.
            Arrays.fill(kek, 0, kek.length, (byte) 0);
        }
    }

    public final KeyHandoffStatus status() throws VaultSetupException {
        int code = nativeStatus();
        if (code == 0) {
            return KeyHandoffStatus.EMPTY;
        }
        if (code == 1) {
            return KeyHandoffStatus.LOADED;
        }
        // Any code other than 0 or 1 becomes an exception; for example, 5 gives POISONED.
        throw new VaultSetupException(toError(code));
    }

    public final void clear() throws VaultSetupException {
        int code = nativeClear();
        // 3 means there was nothing to clear
        if (code != 0 && code != 3) {
            throw new VaultSetupException(toError(code));
        }
    }

    // Maps a native result code to its error kind.
    private static NativeError toError(int code) {
        // A code of 0, and any code outside 1 to 7, falls through to UNKNOWN.
        switch (code) {
            case 1:
                return NativeError.INVALID_LENGTH;
            case 2:
                return NativeError.ALREADY_LOADED;
            case 3:
                return NativeError.EMPTY;
            case 4:
                return NativeError.JNI;
            case 5:
                return NativeError.POISONED;
            case 6:
                return NativeError.PANIC;
            case 7:
                return NativeError.INVALID_PATH;
            default:
                return NativeError.UNKNOWN;
        }
    }
}
