/*
 * Stands in for the device's AndroidKeyStore (host part): a JCA provider named "AndroidKeyStore"
 * with keys in memory. It is registered by the tests and the start example with
 * Security.addProvider(new AndroidKeyStoreProvider()), never by app code. Adding it twice is
 * harmless (the JCA ignores a second provider of the same name); constructing one drops an
 * "AndroidKeyStore" provider of another class loader (an earlier Robolectric sandbox).
 *
 * Services: KeyStore "AndroidKeyStore", KeyGenerator "AES", KeyPairGenerator "EC" (P-256),
 * KeyFactory "EC" (KeyInfo), Signature "SHA256withECDSA" for this provider's own private keys.
 * AES keys come back as plain SecretKeySpec, so the default "AES/GCM/NoPadding" cipher makes the
 * 12-byte IV. EC private keys are provider-own objects (not ECPrivateKey, no encoding), so
 * Signature.getInstance("SHA256withECDSA") without a provider delegates to this one for them;
 * the real key pair and signature come from the first other provider (SunEC; Conscrypt under
 * Robolectric, whose Conscrypt makes SunEC's EC KeyPairGenerator fail).
 *
 * User authentication: authenticate() stands for a successful biometric prompt. A key with a
 * validity window (seconds > 0) fails initSign with UserNotAuthenticatedException unless
 * authenticate() ran within the window; time is SystemClock.elapsedRealtime(), so tests can move
 * it with ShadowSystemClock.advanceBy. A per-use key (seconds <= 0) lets
 * initSign through and its sign() fails (SignatureException caused by
 * UserNotAuthenticatedException) unless authenticate() ran after that initSign.
 *
 * State is static (one "device" per class loader): reset() clears keys and authentication.
 */
package app.daldaro.hostkeys;

import android.os.SystemClock;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyInfo;
import android.security.keystore.KeyProperties;
import android.security.keystore.StrongBoxUnavailableException;
import android.security.keystore.UserNotAuthenticatedException;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.*;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.util.*;
import java.util.function.Supplier;
import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public final class AndroidKeyStoreProvider extends Provider {
    public static final String NAME = "AndroidKeyStore";
    private static final long serialVersionUID = 1L;

    /** alias → entry, in creation order. */
    private static final Map<String, Entry> KEYS = Collections.synchronizedMap(new LinkedHashMap<>());
    private static final Object AUTH = new Object();
    private static long authAtMs;      // elapsedRealtime of the last authenticate()
    private static long authCount;     // number of authenticate() calls; 0 = never

    public AndroidKeyStoreProvider() {
        super(NAME, "1.0", "In-memory stand-in for the device's AndroidKeyStore");
        // One left by another Robolectric sandbox (other class loader) would reject this
        // sandbox's KeyGenParameterSpec and throw exceptions it cannot catch: drop it, so the
        // addProvider that follows registers this one. A same-class duplicate stays (JCA ignores).
        Provider old = Security.getProvider(NAME);
        if (old != null && old.getClass() != AndroidKeyStoreProvider.class) Security.removeProvider(NAME);
        add("KeyStore", "AndroidKeyStore", Store.class, Store::new, null);
        add("KeyGenerator", "AES", AesGenerator.class, AesGenerator::new, null);
        add("KeyPairGenerator", "EC", EcGenerator.class, EcGenerator::new, null);
        add("KeyFactory", "EC", EcFactory.class, EcFactory::new, null);
        add("Signature", "SHA256withECDSA", Signer.class, Signer::new,
                Map.of("SupportedKeyClasses", StoredPrivateKey.class.getName()));
    }

    private void add(String type, String alg, Class<?> impl, Supplier<Object> make, Map<String, String> attrs) {
        putService(new Service(this, type, alg, impl.getName(), null, attrs) {
            @Override public Object newInstance(Object constructorParameter) { return make.get(); }
        });
    }

    /** A biometric prompt (or device credential) succeeded now, as the device's auth token says. */
    public static void authenticate() {
        synchronized (AUTH) {
            authAtMs = SystemClock.elapsedRealtime();
            authCount++;
        }
    }

    /** Forgets every key and every authentication (for test isolation). */
    public static void reset() {
        KEYS.clear();
        synchronized (AUTH) { authAtMs = 0; authCount = 0; }
    }

    private static boolean authenticatedWithin(int seconds) {
        synchronized (AUTH) {
            long age = SystemClock.elapsedRealtime() - authAtMs;
            return authCount > 0 && age >= 0 && age < seconds * 1000L;
        }
    }

    private static long authCount() { synchronized (AUTH) { return authCount; } }

    private static final class Entry {
        final Key key;             // SecretKeySpec (AES) or StoredPrivateKey (EC)
        final PublicKey publicKey; // null for AES
        final Date created = new Date();
        Entry(Key key, PublicKey publicKey) { this.key = key; this.publicKey = publicKey; }
    }

    /** An EC private key kept "inside" the store: no encoding, not an ECPrivateKey. */
    static final class StoredPrivateKey implements PrivateKey {
        private static final long serialVersionUID = 1L;
        final transient PrivateKey real;
        final transient KeyGenParameterSpec spec;
        final String alias;
        StoredPrivateKey(String alias, PrivateKey real, KeyGenParameterSpec spec) {
            this.alias = alias; this.real = real; this.spec = spec;
        }
        @Override public String getAlgorithm() { return KeyProperties.KEY_ALGORITHM_EC; }
        @Override public String getFormat() { return null; }
        @Override public byte[] getEncoded() { return null; }
        @Override public String toString() { return "AndroidKeyStore EC private key " + alias; }
    }

    /** Carries only the public key; there is no real certificate behind it. */
    private static final class HostCertificate extends Certificate {
        private static final long serialVersionUID = 1L;
        private final PublicKey publicKey;
        HostCertificate(PublicKey publicKey) { super("X.509"); this.publicKey = publicKey; }
        @Override public PublicKey getPublicKey() { return publicKey; }
        @Override public byte[] getEncoded() { return publicKey.getEncoded(); }
        @Override public void verify(PublicKey key) throws CertificateException { verify(key, ""); }
        @Override public void verify(PublicKey key, String sigProvider) throws CertificateException {
            throw new CertificateException("host stand-in certificate carries no signature");
        }
        @Override public String toString() { return "AndroidKeyStore host certificate for " + publicKey; }
    }

    public static final class Store extends KeyStoreSpi {
        @Override public void engineLoad(InputStream stream, char[] password) {
            if (stream != null) throw new IllegalArgumentException("InputStream not supported");
        }
        @Override public void engineStore(OutputStream stream, char[] password) {
            throw new UnsupportedOperationException("Can not serialize AndroidKeyStore to OutputStream");
        }
        @Override public Key engineGetKey(String alias, char[] password) {
            Entry e = KEYS.get(alias);
            return e == null ? null : e.key;
        }
        @Override public Certificate engineGetCertificate(String alias) {
            Entry e = KEYS.get(alias);
            return e == null || e.publicKey == null ? null : new HostCertificate(e.publicKey);
        }
        @Override public Certificate[] engineGetCertificateChain(String alias) {
            Certificate c = engineGetCertificate(alias);
            return c == null ? null : new Certificate[] {c};
        }
        @Override public Date engineGetCreationDate(String alias) {
            Entry e = KEYS.get(alias);
            return e == null ? null : new Date(e.created.getTime());
        }
        private static final String GENERATE_ONLY = "host stand-in: make keys with KeyGenerator/KeyPairGenerator";
        @Override public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain)
                throws KeyStoreException { throw new KeyStoreException(GENERATE_ONLY); }
        @Override public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain)
                throws KeyStoreException { throw new KeyStoreException(GENERATE_ONLY); }
        @Override public void engineSetCertificateEntry(String alias, Certificate cert)
                throws KeyStoreException { throw new KeyStoreException(GENERATE_ONLY); }
        @Override public void engineDeleteEntry(String alias) { KEYS.remove(alias); }
        @Override public Enumeration<String> engineAliases() {
            synchronized (KEYS) { return Collections.enumeration(new ArrayList<>(KEYS.keySet())); }
        }
        @Override public boolean engineContainsAlias(String alias) { return KEYS.containsKey(alias); }
        @Override public int engineSize() { return KEYS.size(); }
        @Override public boolean engineIsKeyEntry(String alias) { return KEYS.containsKey(alias); }
        @Override public boolean engineIsCertificateEntry(String alias) { return false; }
        @Override public String engineGetCertificateAlias(Certificate cert) {
            if (cert == null) return null;
            synchronized (KEYS) {
                for (Map.Entry<String, Entry> e : KEYS.entrySet()) {
                    if (cert.getPublicKey().equals(e.getValue().publicKey)) return e.getKey();
                }
            }
            return null;
        }
    }

    /** First installed provider other than this one for "Type.Algorithm" (SunEC, or Conscrypt under Robolectric). */
    private static Provider software(String filter) {
        Provider[] all = Security.getProviders(filter);
        for (Provider p : all == null ? new Provider[0] : all) {
            if (!NAME.equals(p.getName())) return p;
        }
        throw new ProviderException("No software provider for " + filter);
    }

    private static KeyGenParameterSpec requireSpec(AlgorithmParameterSpec params)
            throws InvalidAlgorithmParameterException {
        if (params instanceof KeyGenParameterSpec) return (KeyGenParameterSpec) params;
        throw new InvalidAlgorithmParameterException("Unsupported params: " + params
                + "; supported: " + KeyGenParameterSpec.class.getName());
    }

    private static UnsupportedOperationException noSpec() {
        return new UnsupportedOperationException("Cannot initialize without a KeyGenParameterSpec");
    }

    public static final class AesGenerator extends KeyGeneratorSpi {
        private KeyGenParameterSpec spec;
        private SecureRandom random = new SecureRandom();
        @Override protected void engineInit(SecureRandom random) { throw noSpec(); }
        @Override protected void engineInit(int keySize, SecureRandom random) { throw noSpec(); }
        @Override protected void engineInit(AlgorithmParameterSpec params, SecureRandom random)
                throws InvalidAlgorithmParameterException {
            KeyGenParameterSpec s = requireSpec(params);
            int bits = s.getKeySize() == -1 ? 256 : s.getKeySize();
            if (bits != 128 && bits != 192 && bits != 256) {
                throw new InvalidAlgorithmParameterException("Unsupported AES key size: " + bits);
            }
            this.spec = s;
            if (random != null) this.random = random;
        }
        @Override protected SecretKey engineGenerateKey() {
            if (spec == null) throw new IllegalStateException("Not initialized");
            byte[] bytes = new byte[(spec.getKeySize() == -1 ? 256 : spec.getKeySize()) / 8];
            random.nextBytes(bytes);
            SecretKeySpec key = new SecretKeySpec(bytes, KeyProperties.KEY_ALGORITHM_AES);
            Arrays.fill(bytes, (byte) 0);
            KEYS.put(spec.getKeystoreAlias(), new Entry(key, null));
            return key;
        }
    }

    public static final class EcGenerator extends KeyPairGeneratorSpi {
        private KeyGenParameterSpec spec;
        private SecureRandom random;
        @Override public void initialize(int keySize, SecureRandom random) { throw noSpec(); }
        @Override public void initialize(AlgorithmParameterSpec params, SecureRandom random)
                throws InvalidAlgorithmParameterException {
            KeyGenParameterSpec s = requireSpec(params);
            if (s.getKeySize() != -1 && s.getKeySize() != 256) {
                throw new InvalidAlgorithmParameterException("host stand-in makes P-256 keys only");
            }
            this.spec = s;
            this.random = random;
        }
        @Override public KeyPair generateKeyPair() {
            if (spec == null) throw new IllegalStateException("Not initialized");
            if (spec.isStrongBoxBacked()) {
                throw new StrongBoxUnavailableException("No StrongBox on this host");
            }
            try {
                KeyPairGenerator g = KeyPairGenerator.getInstance("EC", software("KeyPairGenerator.EC"));
                g.initialize(new ECGenParameterSpec("secp256r1"), random != null ? random : new SecureRandom());
                KeyPair pair = g.generateKeyPair();
                String alias = spec.getKeystoreAlias();
                StoredPrivateKey priv = new StoredPrivateKey(alias, pair.getPrivate(), spec);
                KEYS.put(alias, new Entry(priv, pair.getPublic()));
                return new KeyPair(pair.getPublic(), priv);
            } catch (GeneralSecurityException e) {
                throw new ProviderException("Failed to generate EC key pair", e);
            }
        }
    }

    public static final class EcFactory extends KeyFactorySpi {
        private static KeyFactory softwareFactory() throws InvalidKeySpecException {
            try {
                return KeyFactory.getInstance("EC", software("KeyFactory.EC"));
            } catch (GeneralSecurityException | ProviderException e) {
                throw new InvalidKeySpecException(e);
            }
        }
        @Override protected PublicKey engineGeneratePublic(KeySpec keySpec) throws InvalidKeySpecException {
            return softwareFactory().generatePublic(keySpec);
        }
        @Override protected PrivateKey engineGeneratePrivate(KeySpec keySpec) throws InvalidKeySpecException {
            throw new InvalidKeySpecException("Private keys are made inside AndroidKeyStore only");
        }
        @Override protected <T extends KeySpec> T engineGetKeySpec(Key key, Class<T> keySpecClass)
                throws InvalidKeySpecException {
            if (key instanceof PublicKey) return softwareFactory().getKeySpec(key, keySpecClass);
            if (!(key instanceof StoredPrivateKey)) {
                throw new InvalidKeySpecException("Unsupported key: " + (key == null ? "null" : key.getClass()));
            }
            if (keySpecClass == null || !keySpecClass.isAssignableFrom(KeyInfo.class)) {
                throw new InvalidKeySpecException("Key material not available; only KeyInfo is supported");
            }
            StoredPrivateKey k = (StoredPrivateKey) key;
            KeyGenParameterSpec s = k.spec;
            // android-all 15's public constructor: alias, insideSecureHardware, origin, keySize,
            // validity start / origination end / consumption end, purposes, encryption paddings,
            // signature paddings, digests, block modes, userAuthenticationRequired, validity
            // seconds, auth type, enforcedBySecureHardware, validWhileOnBody,
            // unlockedDeviceRequired, trustedUserPresenceRequired, invalidatedByBiometricEnrollment,
            // userConfirmationRequired, securityLevel, remainingUsageCount.
            KeyInfo info = new KeyInfo(k.alias, true, KeyProperties.ORIGIN_GENERATED, 256,
                    s.getKeyValidityStart(), s.getKeyValidityForOriginationEnd(),
                    s.getKeyValidityForConsumptionEnd(), s.getPurposes(),
                    s.getEncryptionPaddings(), s.getSignaturePaddings(),
                    s.isDigestsSpecified() ? s.getDigests() : new String[0], s.getBlockModes(),
                    s.isUserAuthenticationRequired(), s.getUserAuthenticationValidityDurationSeconds(),
                    s.getUserAuthenticationType(), s.isUserAuthenticationRequired(),
                    s.isUserAuthenticationValidWhileOnBody(), s.isUnlockedDeviceRequired(),
                    s.isUserPresenceRequired(), s.isInvalidatedByBiometricEnrollment(),
                    s.isUserConfirmationRequired(),
                    s.isStrongBoxBacked() ? KeyProperties.SECURITY_LEVEL_STRONGBOX
                            : KeyProperties.SECURITY_LEVEL_TRUSTED_ENVIRONMENT,
                    s.getMaxUsageCount());
            return keySpecClass.cast(info);
        }
        @Override protected Key engineTranslateKey(Key key) throws InvalidKeyException {
            if (key instanceof StoredPrivateKey) return key;
            throw new InvalidKeyException("Only AndroidKeyStore keys can be translated here");
        }
    }

    public static final class Signer extends SignatureSpi {
        private Signature inner;
        private boolean perUse;
        private long authCountAtInit;

        @Override protected void engineInitVerify(PublicKey publicKey) throws InvalidKeyException {
            throw new InvalidKeyException("Verify with the public key through a software provider");
        }
        @Override protected void engineInitSign(PrivateKey privateKey) throws InvalidKeyException {
            if (!(privateKey instanceof StoredPrivateKey)) {
                throw new InvalidKeyException("Not an AndroidKeyStore key: " + privateKey);
            }
            StoredPrivateKey k = (StoredPrivateKey) privateKey;
            Entry e = KEYS.get(k.alias);
            if (e == null || e.key != k) throw new InvalidKeyException("Key no longer in AndroidKeyStore: " + k.alias);
            int seconds = k.spec.getUserAuthenticationValidityDurationSeconds();
            boolean auth = k.spec.isUserAuthenticationRequired();
            if (auth && seconds > 0 && !authenticatedWithin(seconds)) {
                throw new UserNotAuthenticatedException("User not authenticated");
            }
            try {
                // No provider named: the JCA picks the first software one that takes the real key
                // (this provider's service never does).
                Signature s = Signature.getInstance("SHA256withECDSA");
                s.initSign(k.real);
                inner = s;
            } catch (NoSuchAlgorithmException ex) {
                throw new ProviderException(ex);
            }
            perUse = auth && seconds <= 0;
            authCountAtInit = authCount();
        }
        @Override protected void engineUpdate(byte b) throws SignatureException { state().update(b); }
        @Override protected void engineUpdate(byte[] b, int off, int len) throws SignatureException {
            state().update(b, off, len);
        }
        @Override protected byte[] engineSign() throws SignatureException {
            Signature s = state();
            if (perUse && authCount() <= authCountAtInit) {
                throw new SignatureException("Key user not authenticated",
                        new UserNotAuthenticatedException("User not authenticated"));
            }
            byte[] out = s.sign(); // s is reset for reuse; a per-use key needs a new authenticate()
            authCountAtInit = authCount();
            return out;
        }
        @Override protected boolean engineVerify(byte[] sig) throws SignatureException { throw notSigning(); }
        private Signature state() throws SignatureException {
            if (inner == null) throw notSigning();
            return inner;
        }
        private static SignatureException notSigning() { return new SignatureException("Not initialized for signing"); }
        @Override @Deprecated protected void engineSetParameter(String p, Object v) { throw new InvalidParameterException(p); }
        @Override @Deprecated protected Object engineGetParameter(String p) { throw new InvalidParameterException(p); }
    }
}
