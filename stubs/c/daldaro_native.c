/*
 * daldaro_native.c - stand-in for the absent native core library "daldaro_native".
 * Written for the build and tests only: it keeps real in-memory state behind one pthread
 * mutex (key handoff, per-class session tables) but does no encoding, capture or networking.
 * Contract: the native methods that the app's classes declare (security/RustVaultKeyHandoff,
 * camera/CameraFrameSink, mic/MicFrameSink, mirror/ScreenFrameSink, mirror/ControlLink).
 */
#include <jni.h>
#include <pthread.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>
#include <errno.h>

static pthread_mutex_t g_lock = PTHREAD_MUTEX_INITIALIZER;
static pthread_cond_t g_msg_cond = PTHREAD_COND_INITIALIZER; /* signalled when a message is queued */

/* ---- security/RustVaultKeyHandoff ---- */
#define KEY_LEN 32
static unsigned char g_key[KEY_LEN];
static char *g_db_path, *g_marker_path;
static int g_loaded;

static void wipe(void *p, size_t n) {
    volatile unsigned char *v = (volatile unsigned char *)p;
    while (n--) *v++ = 0;
}

/* Copies a Java string into malloc'd UTF-8; NULL when null/empty; *oom set on allocation failure. */
static char *dup_path(JNIEnv *env, jstring s, int *oom) {
    if (s == NULL || (*env)->GetStringUTFLength(env, s) == 0) return NULL;
    const char *c = (*env)->GetStringUTFChars(env, s, NULL);
    if (c == NULL) { *oom = 1; return NULL; }
    char *d = strdup(c);
    (*env)->ReleaseStringUTFChars(env, s, c);
    if (d == NULL) *oom = 1;
    return d;
}

JNIEXPORT jint JNICALL Java_app_daldaro_client_security_RustVaultKeyHandoff_nativeInstall(
        JNIEnv *env, jobject self, jbyteArray key, jstring dbPath, jstring markerPath) {
    (void)self;
    if (key == NULL || (*env)->GetArrayLength(env, key) != KEY_LEN) return 1;
    int oom = 0;
    char *db = dup_path(env, dbPath, &oom);
    char *marker = dup_path(env, markerPath, &oom);
    if (db == NULL || marker == NULL) {
        free(db); free(marker);
        return oom ? 4 : 7;
    }
    unsigned char tmp[KEY_LEN];
    (*env)->GetByteArrayRegion(env, key, 0, KEY_LEN, (jbyte *)tmp);
    int rc;
    pthread_mutex_lock(&g_lock);
    if (g_loaded) {
        rc = 2;
    } else {
        memcpy(g_key, tmp, KEY_LEN);
        g_db_path = db; g_marker_path = marker; db = marker = NULL;
        g_loaded = 1;
        rc = 0;
    }
    pthread_mutex_unlock(&g_lock);
    wipe(tmp, KEY_LEN);
    free(db); free(marker);
    return rc;
}

JNIEXPORT jint JNICALL Java_app_daldaro_client_security_RustVaultKeyHandoff_nativeStatus(JNIEnv *env, jobject self) {
    (void)env; (void)self;
    pthread_mutex_lock(&g_lock);
    int loaded = g_loaded;
    pthread_mutex_unlock(&g_lock);
    return loaded ? 1 : 0;
}

JNIEXPORT jint JNICALL Java_app_daldaro_client_security_RustVaultKeyHandoff_nativeClear(JNIEnv *env, jobject self) {
    (void)env; (void)self;
    int rc = 3;
    pthread_mutex_lock(&g_lock);
    if (g_loaded) {
        wipe(g_key, KEY_LEN);
        free(g_db_path); free(g_marker_path);
        g_db_path = g_marker_path = NULL;
        g_loaded = 0;
        rc = 0;
    }
    pthread_mutex_unlock(&g_lock);
    return rc;
}

/* ---- session tables (one handle counter per sink class, starting at 1) ---- */
enum { K_CAMERA, K_MIC, K_SCREEN, K_CONTROL, K_COUNT };

typedef struct msg { struct msg *next; jsize len; jbyte data[]; } msg;

typedef struct sess {
    struct sess *next;
    jlong id;
    jlong count;       /* mic: frames, screen: pushed buffers */
    jlong bitrate;     /* camera */
    jlong flags;       /* camera: bit 62 key-frame request, bits 32-33 facing */
    msg *head;         /* control: message queue (nothing enqueues in this build) */
} sess;

static sess *g_sessions[K_COUNT];
static jlong g_next_id[K_COUNT] = { 1, 1, 1, 1 };

static jlong open_session(int kind) {
    sess *s = calloc(1, sizeof *s);
    if (s == NULL) return 0; /* Java treats 0 as a failed open */
    pthread_mutex_lock(&g_lock);
    s->id = g_next_id[kind]++;
    if (kind == K_CAMERA) s->bitrate = 4000000;
    s->next = g_sessions[kind]; g_sessions[kind] = s;
    jlong id = s->id;
    pthread_mutex_unlock(&g_lock);
    return id;
}

/* Caller holds g_lock. */
static sess *find(int kind, jlong id) {
    for (sess *s = g_sessions[kind]; s != NULL; s = s->next)
        if (s->id == id) return s;
    return NULL;
}

/* Adds delta to the session's count and returns it; -1 for an unknown handle. */
static jlong add_count(int kind, jlong id, jlong delta) {
    pthread_mutex_lock(&g_lock);
    sess *s = find(kind, id);
    jlong r = s ? (s->count += delta) : -1;
    pthread_mutex_unlock(&g_lock);
    return r;
}

/* ---- camera/CameraFrameSink ---- */
static jlong camera_word(jlong id) {
    pthread_mutex_lock(&g_lock);
    sess *s = find(K_CAMERA, id);
    jlong r = s ? ((s->bitrate & 0xFFFFFFFFLL) | s->flags) : -1;
    pthread_mutex_unlock(&g_lock);
    return r;
}

JNIEXPORT jlong JNICALL Java_app_daldaro_client_camera_CameraFrameSink_nativeOpen(JNIEnv *env, jobject self) {
    (void)env; (void)self; return open_session(K_CAMERA);
}

JNIEXPORT jlong JNICALL Java_app_daldaro_client_camera_CameraFrameSink_nativePush(JNIEnv *env, jobject self,
        jlong session, jbyteArray payload, jint emitEpochMs, jlong timestampNs, jint timestampRaw) {
    (void)env; (void)self; (void)payload; (void)emitEpochMs; (void)timestampNs; (void)timestampRaw;
    return camera_word(session);
}

JNIEXPORT jlong JNICALL Java_app_daldaro_client_camera_CameraFrameSink_nativeStatus(JNIEnv *env, jobject self, jlong session) {
    (void)env; (void)self; return camera_word(session);
}

/* ---- mic/MicFrameSink ---- */
JNIEXPORT jlong JNICALL Java_app_daldaro_client_mic_MicFrameSink_nativeOpen(JNIEnv *env, jobject self) {
    (void)env; (void)self; return open_session(K_MIC);
}

JNIEXPORT jlong JNICALL Java_app_daldaro_client_mic_MicFrameSink_nativePush(JNIEnv *env, jobject self,
        jlong session, jshortArray samples, jint sampleRate, jint frameCount) {
    (void)env; (void)self; (void)samples; (void)sampleRate;
    return add_count(K_MIC, session, frameCount);
}

JNIEXPORT jlong JNICALL Java_app_daldaro_client_mic_MicFrameSink_nativeStatus(JNIEnv *env, jobject self, jlong session) {
    (void)env; (void)self; return add_count(K_MIC, session, 0);
}

/* ---- mirror/ScreenFrameSink ---- */
static jint g_geom[4];      /* left, top, width, height */
static jboolean g_locked;

JNIEXPORT void JNICALL Java_app_daldaro_client_mirror_ScreenFrameSink_nativeGeometry(JNIEnv *env, jobject self,
        jint left, jint top, jint width, jint height) {
    (void)env; (void)self;
    pthread_mutex_lock(&g_lock);
    g_geom[0] = left; g_geom[1] = top; g_geom[2] = width; g_geom[3] = height;
    pthread_mutex_unlock(&g_lock);
}

/* Stores a boolean flag under the lock. */
static void store_flag(jboolean *dst, jboolean v) {
    pthread_mutex_lock(&g_lock);
    *dst = v;
    pthread_mutex_unlock(&g_lock);
}

JNIEXPORT void JNICALL Java_app_daldaro_client_mirror_ScreenFrameSink_nativeLocked(JNIEnv *env, jobject self, jboolean locked) {
    (void)env; (void)self; store_flag(&g_locked, locked);
}

JNIEXPORT jlong JNICALL Java_app_daldaro_client_mirror_ScreenFrameSink_nativeOpen(JNIEnv *env, jobject self) {
    (void)env; (void)self; return open_session(K_SCREEN);
}

JNIEXPORT jlong JNICALL Java_app_daldaro_client_mirror_ScreenFrameSink_nativePush(JNIEnv *env, jobject self,
        jlong session, jbyteArray bytes, jint length, jlong timestampNs, jint orientation) {
    (void)env; (void)self; (void)bytes; (void)length; (void)timestampNs; (void)orientation;
    return add_count(K_SCREEN, session, 1);
}

JNIEXPORT jlong JNICALL Java_app_daldaro_client_mirror_ScreenFrameSink_nativeStatus(JNIEnv *env, jobject self, jlong session) {
    (void)env; (void)self; return add_count(K_SCREEN, session, 0);
}

/* ---- mirror/ControlLink ---- */
static jboolean g_available, g_typing;

JNIEXPORT void JNICALL Java_app_daldaro_client_mirror_ControlLink_nativeAvailable(JNIEnv *env, jobject self, jboolean value) {
    (void)env; (void)self; store_flag(&g_available, value);
}

JNIEXPORT void JNICALL Java_app_daldaro_client_mirror_ControlLink_nativeTyping(JNIEnv *env, jobject self, jboolean active) {
    (void)env; (void)self; store_flag(&g_typing, active);
}

JNIEXPORT jlong JNICALL Java_app_daldaro_client_mirror_ControlLink_nativeOpen(JNIEnv *env, jobject self) {
    (void)env; (void)self; return open_session(K_CONTROL);
}

JNIEXPORT jint JNICALL Java_app_daldaro_client_mirror_ControlLink_nativeTake(JNIEnv *env, jobject self,
        jlong session, jboolean inputRemote, jint timeoutMs, jbyteArray out) {
    (void)self; (void)inputRemote;
    struct timespec deadline;
    clock_gettime(CLOCK_REALTIME, &deadline); /* default condvar clock */
    if (timeoutMs > 0) {
        deadline.tv_sec += timeoutMs / 1000;
        deadline.tv_nsec += (long)(timeoutMs % 1000) * 1000000L;
        if (deadline.tv_nsec >= 1000000000L) { deadline.tv_sec++; deadline.tv_nsec -= 1000000000L; }
    }
    msg *m = NULL;
    pthread_mutex_lock(&g_lock);
    sess *s = find(K_CONTROL, session);
    if (s == NULL) { pthread_mutex_unlock(&g_lock); return -1; }
    while (s->head == NULL && timeoutMs > 0)
        if (pthread_cond_timedwait(&g_msg_cond, &g_lock, &deadline) == ETIMEDOUT) break;
    if ((m = s->head) != NULL) s->head = m->next;
    pthread_mutex_unlock(&g_lock);
    if (m == NULL) return 0;
    jsize n = m->len;
    jsize cap = out ? (*env)->GetArrayLength(env, out) : 0;
    if (n > cap) n = cap;
    if (n > 0) (*env)->SetByteArrayRegion(env, out, 0, n, m->data);
    free(m);
    return n;
}
