/*
 * Stand-in for libgnstun.so, the VPN tunnel behind aldaza.com.MainActivity. It does not reach a
 * VPN server: InitSocket logs in against the accounts in $GNSTUN_ACCOUNTS (default
 * stubs/gnstun-accounts.txt, "group|user|password|address|netmask"), IsSocketLogin reports 1 and
 * 4 while logging in, then 2 when logged in or 3 for refused credentials, GetResultAddr and
 * GetResultNetMask give the account's address and mask, and WriteByStun hands every packet straight
 * back through MainActivity.OnRecvData (a loopback tunnel).
 */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>

enum { IDLE = 0, LOGGING_IN = 1, LOGGED_IN = 2, REFUSED = 3, CONNECTING = 4 };

static jclass mainClass;
static jmethodID onRecvData;
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static int state = IDLE, generation;
static char group[128], user[128], password[128], address[64], netmask[64];

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
    JNIEnv *env;
    if ((*vm)->GetEnv(vm, (void **)&env, JNI_VERSION_1_6) != JNI_OK) return JNI_ERR;
    mainClass = (*env)->NewGlobalRef(env, (*env)->FindClass(env, "aldaza/com/MainActivity"));
    onRecvData = (*env)->GetStaticMethodID(env, mainClass, "OnRecvData", "([B)V");
    return JNI_VERSION_1_6;
}

static void copy(JNIEnv *env, jstring s, char *out, size_t size) {
    const char *c = s ? (*env)->GetStringUTFChars(env, s, NULL) : "";
    snprintf(out, size, "%s", c);
    if (s) (*env)->ReleaseStringUTFChars(env, s, c);
}

/* Looks the account up; on a match fills address and netmask. */
static int check_account(void) {
    const char *path = getenv("GNSTUN_ACCOUNTS");
    FILE *f = fopen(path && *path ? path : "stubs/gnstun-accounts.txt", "r");
    char line[512];
    int ok = 0;
    if (!f) return 0;
    while (!ok && fgets(line, sizeof line, f)) {
        char g[128], u[128], p[128], a[64], m[64];
        if (line[0] == '#') continue;
        if (sscanf(line, "%127[^|]|%127[^|]|%127[^|]|%63[^|]|%63[^|\r\n]", g, u, p, a, m) == 5
                && !strcmp(g, group) && !strcmp(u, user) && !strcmp(p, password)) {
            strcpy(address, a);
            strcpy(netmask, m);
            ok = 1;
        }
    }
    fclose(f);
    return ok;
}

static void set_state(int gen, int s) {
    pthread_mutex_lock(&lock);
    if (gen == generation) state = s;
    pthread_mutex_unlock(&lock);
}

static void *login_thread(void *arg) {
    int gen = (int)(long)arg;
    usleep(200000);
    set_state(gen, CONNECTING);
    usleep(300000);
    set_state(gen, check_account() ? LOGGED_IN : REFUSED);
    return NULL;
}

JNIEXPORT void JNICALL Java_aldaza_com_MainActivity_InitSocket(JNIEnv *env, jobject self, jstring g, jstring u,
        jstring p, jstring localIps, jstring deviceId) {
    pthread_t t;
    pthread_mutex_lock(&lock);
    copy(env, g, group, sizeof group);
    copy(env, u, user, sizeof user);
    copy(env, p, password, sizeof password);
    address[0] = netmask[0] = 0;
    state = LOGGING_IN;
    int gen = ++generation;
    pthread_mutex_unlock(&lock);
    if (pthread_create(&t, NULL, login_thread, (void *)(long)gen) == 0) pthread_detach(t);
}

JNIEXPORT void JNICALL Java_aldaza_com_MainActivity_UnInitSocket(JNIEnv *env, jobject self) {
    pthread_mutex_lock(&lock);
    generation++;
    state = IDLE;
    pthread_mutex_unlock(&lock);
}

JNIEXPORT jint JNICALL Java_aldaza_com_MainActivity_IsSocketLogin(JNIEnv *env, jobject self) {
    return state;
}

JNIEXPORT jstring JNICALL Java_aldaza_com_MainActivity_GetResultAddr(JNIEnv *env, jobject self) {
    return (*env)->NewStringUTF(env, state == LOGGED_IN ? address : "");
}

JNIEXPORT jstring JNICALL Java_aldaza_com_MainActivity_GetResultNetMask(JNIEnv *env, jobject self) {
    return (*env)->NewStringUTF(env, state == LOGGED_IN ? netmask : "");
}

JNIEXPORT void JNICALL Java_aldaza_com_MainActivity_WriteByStun(JNIEnv *env, jobject self, jstring server, jint port,
        jbyteArray data, jint size) {
    if (state != LOGGED_IN || size <= 0) return;
    jbyteArray back = (*env)->NewByteArray(env, size);
    jbyte *bytes = (*env)->GetByteArrayElements(env, data, NULL);
    (*env)->SetByteArrayRegion(env, back, 0, size, bytes);
    (*env)->ReleaseByteArrayElements(env, data, bytes, JNI_ABORT);
    (*env)->CallStaticVoidMethod(env, mainClass, onRecvData, back);
}

JNIEXPORT jint JNICALL Java_aldaza_com_MainActivity_GetTestJava(JNIEnv *env, jobject self, jint a, jint b) {
    return a + b;
}
