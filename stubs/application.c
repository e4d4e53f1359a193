/*
 * Stand-in for libapplication.so, the RDP engine behind aldaza.rdp.util.Rdp. It does not speak
 * RDP: it takes the connection data, draws a plain desktop of the asked size into the frame
 * buffer, reports connect, session info, sync progress and close through Rdp, and writes every
 * mouse, key, text and file-sync call it receives to a log (RDP_STUB_LOG, default
 * rdp-engine.log). Synced files are copied into the folder RDP_STUB_DRIVE (default
 * remote-drive), which stands for the remote drive. What the remote side prints is a file put
 * into the folder RDP_STUB_PRINT (default remote-print): while a session is connected, each file
 * that appears there is sent through Rdp as one message with the file's text, then removed.
 */
#include <dirent.h>
#include <jni.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>
#include <unistd.h>

static JavaVM *vm;
static jclass rdpClass, listClass;
static jmethodID onEvent, onStatus, onProgress, onMessage, listSize, listGet;
static jobject rdpObject;
static jbyteArray frameArray;
static int width, height, connected, generation;
static char sessionInfo[256];
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

enum { EVENT_CONNECTED = 1, EVENT_CLOSED = 2, EVENT_CONNECT_FAIL = 3, EVENT_SCREEN_UPDATE = 4 };
enum { STATUS_SESSION_INFO = 1, PROGRESS_SYNC_STEP = 3, PROGRESS_SYNC_DONE = 4 };

static const char *env_or(const char *name, const char *fallback) {
    const char *v = getenv(name);
    return v && *v ? v : fallback;
}

static void logf_(const char *fmt, ...) __attribute__((format(printf, 1, 2)));
static void logf_(const char *fmt, ...) {
    FILE *f = fopen(env_or("RDP_STUB_LOG", "rdp-engine.log"), "a");
    if (!f) return;
    va_list ap;
    va_start(ap, fmt);
    vfprintf(f, fmt, ap);
    va_end(ap);
    fputc('\n', f);
    fclose(f);
}

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *jvm, void *reserved) {
    JNIEnv *env;
    vm = jvm;
    if ((*jvm)->GetEnv(jvm, (void **)&env, JNI_VERSION_1_6) != JNI_OK) return JNI_ERR;
    rdpClass = (*env)->NewGlobalRef(env, (*env)->FindClass(env, "aldaza/rdp/util/Rdp"));
    listClass = (*env)->NewGlobalRef(env, (*env)->FindClass(env, "java/util/ArrayList"));
    onEvent = (*env)->GetMethodID(env, rdpClass, "onNativeEvent", "(I)V");
    onStatus = (*env)->GetMethodID(env, rdpClass, "onNativeStatus", "(ILjava/lang/String;)V");
    onProgress = (*env)->GetMethodID(env, rdpClass, "onNativeProgress", "(II)V");
    onMessage = (*env)->GetMethodID(env, rdpClass, "onNativeMessage", "(Ljava/lang/String;)V");
    listSize = (*env)->GetMethodID(env, listClass, "size", "()I");
    listGet = (*env)->GetMethodID(env, listClass, "get", "(I)Ljava/lang/Object;");
    return JNI_VERSION_1_6;
}

/* The value of "key=" on its own line of the connection data, copied into out. */
static int field(const char *data, const char *key, char *out, size_t size) {
    size_t n = strlen(key);
    for (const char *p = data; p && *p; p = strchr(p, '\n') ? strchr(p, '\n') + 1 : NULL) {
        if (strncmp(p, key, n) == 0 && p[n] == '=') {
            const char *v = p + n + 1;
            size_t len = strcspn(v, "\r\n");
            if (len >= size) len = size - 1;
            memcpy(out, v, len);
            out[len] = 0;
            return 1;
        }
    }
    return 0;
}

/* A plain desktop: teal background, a grey task bar along the bottom. RGBA bytes. */
static void draw_desktop(JNIEnv *env) {
    size_t size = (size_t)width * height * 4;
    unsigned char *px = malloc(size);
    int bar = height / 16 + 1;
    for (int y = 0; y < height; y++)
        for (int x = 0; x < width; x++) {
            unsigned char *p = px + ((size_t)y * width + x) * 4;
            int inBar = y >= height - bar;
            p[0] = inBar ? 0xC0 : 0x00;
            p[1] = inBar ? 0xC0 : 0x80;
            p[2] = inBar ? 0xC0 : 0x80;
            p[3] = 0xFF;
        }
    (*env)->SetByteArrayRegion(env, frameArray, 0, (jsize)size, (jbyte *)px);
    free(px);
}

/* The whole of a file as a string, or NULL. */
static char *read_file(const char *path) {
    FILE *f = fopen(path, "rb");
    if (!f) return NULL;
    size_t size = 0, n;
    char *text = malloc(1);
    char buf[8192];
    while ((n = fread(buf, 1, sizeof buf, f)) > 0) {
        text = realloc(text, size + n + 1);
        memcpy(text + size, buf, n);
        size += n;
    }
    fclose(f);
    text[size] = 0;
    return text;
}

/* While the session of this generation is connected, sends each print job file as a message. */
static void *print_thread(void *arg) {
    int mine = (int)(long)arg;
    const char *dir = env_or("RDP_STUB_PRINT", "remote-print");
    JNIEnv *env;
    (*vm)->AttachCurrentThread(vm, (void **)&env, NULL);
    mkdir(dir, 0755);
    while (connected && generation == mine) {
        DIR *d = opendir(dir);
        struct dirent *e;
        while (d && (e = readdir(d)) != NULL) {
            char path[4096];
            struct stat st;
            snprintf(path, sizeof path, "%s/%s", dir, e->d_name);
            if (stat(path, &st) != 0 || !S_ISREG(st.st_mode)) continue;
            char *text = read_file(path);
            remove(path);
            if (!text) continue;
            logf_("print %s", e->d_name);
            jstring msg = (*env)->NewStringUTF(env, text);
            (*env)->CallVoidMethod(env, rdpObject, onMessage, msg);
            if ((*env)->ExceptionCheck(env)) (*env)->ExceptionClear(env);
            (*env)->DeleteLocalRef(env, msg);
            free(text);
        }
        if (d) closedir(d);
        usleep(50000);
    }
    (*vm)->DetachCurrentThread(vm);
    return NULL;
}

typedef struct { char *gnr; char *options; int generation; } ConnectArgs;

static void *connect_thread(void *arg) {
    ConnectArgs *a = arg;
    JNIEnv *env;
    char key[128], id[64], app[128];
    (*vm)->AttachCurrentThread(vm, (void **)&env, NULL);
    logf_("connect %dx%d options=%s", width, height, a->options);
    if (field(a->gnr, "sessionkey", key, sizeof key) && field(a->gnr, "sessionid", id, sizeof id)) {
        if (!field(a->gnr, "app", app, sizeof app)) strcpy(app, "");
        draw_desktop(env);
        pthread_mutex_lock(&lock);
        connected = 1;
        snprintf(sessionInfo, sizeof sessionInfo, "%s,%s", key, id);
        pthread_mutex_unlock(&lock);
        logf_("connected app=%s session=%s", app, sessionInfo);
        (*env)->CallVoidMethod(env, rdpObject, onEvent, EVENT_SCREEN_UPDATE);
        jstring info = (*env)->NewStringUTF(env, sessionInfo);
        (*env)->CallVoidMethod(env, rdpObject, onStatus, STATUS_SESSION_INFO, info);
        (*env)->CallVoidMethod(env, rdpObject, onEvent, EVENT_CONNECTED);
        pthread_t t;
        if (pthread_create(&t, NULL, print_thread, (void *)(long)a->generation) == 0) pthread_detach(t);
    } else {
        logf_("connect failed: no session in connection data");
        (*env)->CallVoidMethod(env, rdpObject, onEvent, EVENT_CONNECT_FAIL);
    }
    if ((*env)->ExceptionCheck(env)) (*env)->ExceptionClear(env);
    free(a->gnr);
    free(a->options);
    free(a);
    (*vm)->DetachCurrentThread(vm);
    return NULL;
}

static char *dup_string(JNIEnv *env, jstring s) {
    if (!s) return strdup("");
    const char *c = (*env)->GetStringUTFChars(env, s, NULL);
    char *r = strdup(c);
    (*env)->ReleaseStringUTFChars(env, s, c);
    return r;
}

JNIEXPORT jboolean JNICALL Java_aldaza_rdp_util_Rdp_nativeConnect(JNIEnv *env, jclass cls, jobject rdp,
        jbyteArray frame, jstring gnr, jint w, jint h, jstring options) {
    if (rdpObject) (*env)->DeleteGlobalRef(env, rdpObject);
    if (frameArray) (*env)->DeleteGlobalRef(env, frameArray);
    rdpObject = (*env)->NewGlobalRef(env, rdp);
    frameArray = (*env)->NewGlobalRef(env, frame);
    width = w;
    height = h;
    connected = 0;
    ConnectArgs *a = malloc(sizeof *a);
    a->generation = ++generation;
    a->gnr = dup_string(env, gnr);
    a->options = dup_string(env, options);
    pthread_t t;
    if (pthread_create(&t, NULL, connect_thread, a) != 0) return JNI_FALSE;
    pthread_detach(t);
    return JNI_TRUE;
}

JNIEXPORT void JNICALL Java_aldaza_rdp_util_Rdp_nativeDisconnect(JNIEnv *env, jclass cls) {
    pthread_mutex_lock(&lock);
    int was = connected;
    connected = 0;
    pthread_mutex_unlock(&lock);
    logf_("disconnect");
    if (was && rdpObject) (*env)->CallVoidMethod(env, rdpObject, onEvent, EVENT_CLOSED);
}

JNIEXPORT void JNICALL Java_aldaza_rdp_util_Rdp_nativeRdpMouse(JNIEnv *env, jclass cls, jint action, jint flags, jint x, jint y) {
    logf_("mouse action=%d flags=%d x=%d y=%d", action, flags, x, y);
}

JNIEXPORT void JNICALL Java_aldaza_rdp_util_Rdp_nativeRdpKey(JNIEnv *env, jclass cls, jint vk, jboolean down) {
    logf_("key vk=%d %s", vk, down ? "down" : "up");
}

JNIEXPORT void JNICALL Java_aldaza_rdp_util_Rdp_nativeRdpTextInput(JNIEnv *env, jclass cls, jintArray codes, jint count, jint flag) {
    jint *c = (*env)->GetIntArrayElements(env, codes, NULL);
    char text[1024];
    size_t n = 0;
    for (jint i = 0; i < count && n + 4 < sizeof text; i++) {
        unsigned int u = (unsigned int)c[i];
        if (u < 0x80) text[n++] = (char)u;
        else if (u < 0x800) { text[n++] = (char)(0xC0 | u >> 6); text[n++] = (char)(0x80 | (u & 0x3F)); }
        else if (u < 0x10000) { text[n++] = (char)(0xE0 | u >> 12); text[n++] = (char)(0x80 | (u >> 6 & 0x3F)); text[n++] = (char)(0x80 | (u & 0x3F)); }
        else { text[n++] = (char)(0xF0 | u >> 18); text[n++] = (char)(0x80 | (u >> 12 & 0x3F)); text[n++] = (char)(0x80 | (u >> 6 & 0x3F)); text[n++] = (char)(0x80 | (u & 0x3F)); }
    }
    text[n] = 0;
    (*env)->ReleaseIntArrayElements(env, codes, c, JNI_ABORT);
    logf_("text flag=%d %s", flag, text);
}

JNIEXPORT jboolean JNICALL Java_aldaza_rdp_util_Rdp_nativeSyncReady(JNIEnv *env, jclass cls) {
    return connected ? JNI_TRUE : JNI_FALSE;
}

typedef struct { int count; char **paths; } SyncArgs;

static int copy_file(const char *from, const char *dir) {
    const char *base = strrchr(from, '/');
    char to[4096];
    snprintf(to, sizeof to, "%s/%s", dir, base ? base + 1 : from);
    FILE *in = fopen(from, "rb");
    if (!in) return 0;
    FILE *out = fopen(to, "wb");
    if (!out) { fclose(in); return 0; }
    char buf[8192];
    size_t n;
    while ((n = fread(buf, 1, sizeof buf, in)) > 0) fwrite(buf, 1, n, out);
    fclose(in);
    fclose(out);
    return 1;
}

static void *sync_thread(void *arg) {
    SyncArgs *a = arg;
    JNIEnv *env;
    const char *dir = env_or("RDP_STUB_DRIVE", "remote-drive");
    (*vm)->AttachCurrentThread(vm, (void **)&env, NULL);
    mkdir(dir, 0755);
    for (int i = 0; i < a->count; i++) {
        int ok = copy_file(a->paths[i], dir);
        logf_("sync %s %s", a->paths[i], ok ? "ok" : "failed");
        /* one file reports percent, several report the files done */
        (*env)->CallVoidMethod(env, rdpObject, onProgress, PROGRESS_SYNC_STEP, a->count == 1 ? 100 : i + 1);
        free(a->paths[i]);
    }
    (*env)->CallVoidMethod(env, rdpObject, onProgress, PROGRESS_SYNC_DONE, 0);
    if ((*env)->ExceptionCheck(env)) (*env)->ExceptionClear(env);
    free(a->paths);
    free(a);
    (*vm)->DetachCurrentThread(vm);
    return NULL;
}

JNIEXPORT jint JNICALL Java_aldaza_rdp_util_Rdp_nativeSyncFile(JNIEnv *env, jclass cls, jobject files) {
    if (!connected || !files) return 0;
    SyncArgs *a = malloc(sizeof *a);
    a->count = (*env)->CallIntMethod(env, files, listSize);
    a->paths = calloc(a->count ? a->count : 1, sizeof(char *));
    for (int i = 0; i < a->count; i++)
        a->paths[i] = dup_string(env, (jstring)(*env)->CallObjectMethod(env, files, listGet, i));
    int count = a->count;
    pthread_t t;
    if (count == 0 || pthread_create(&t, NULL, sync_thread, a) != 0) {
        free(a->paths);
        free(a);
        return 0;
    }
    pthread_detach(t);
    return count;
}
