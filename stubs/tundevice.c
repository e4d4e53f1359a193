/*
 * Stand-in for the TUN device of a VPN (used by the test-only shadow
 * aldaza.com.tun.ShadowTunBuilder): a packet socket pair put in place of two open files' descriptors,
 * one for the VPN service and one for the peer that a test holds. Like a non-blocking TUN device it
 * reports "no data" now and then (an empty packet every 20 ms), so a reader can check whether to
 * stop.
 */
#include <jni.h>
#include <pthread.h>
#include <sys/socket.h>
#include <unistd.h>

static void *tick(void *arg) {
    int fd = (int)(long)arg;
    while (send(fd, "", 0, MSG_NOSIGNAL) == 0) usleep(20000);
    return NULL;
}

static int fd_of(JNIEnv *env, jobject fileDescriptor) {
    jclass cls = (*env)->GetObjectClass(env, fileDescriptor);
    return (*env)->GetIntField(env, fileDescriptor, (*env)->GetFieldID(env, cls, "fd", "I"));
}

JNIEXPORT jboolean JNICALL Java_aldaza_com_tun_ShadowTunBuilder_connect(JNIEnv *env, jclass cls, jobject device, jobject peer) {
    int sv[2];
    pthread_t t;
    if (socketpair(AF_UNIX, SOCK_SEQPACKET, 0, sv) != 0) return JNI_FALSE;
    dup2(sv[0], fd_of(env, device));
    dup2(sv[1], fd_of(env, peer));
    close(sv[0]);
    close(sv[1]);
    if (pthread_create(&t, NULL, tick, (void *)(long)fd_of(env, peer)) == 0) pthread_detach(t);
    return JNI_TRUE;
}
