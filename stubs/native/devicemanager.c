/*
 * Stand-in for the camera vendor's native device library (libdevicemanager.so), which cannot be had here.
 * It implements the JNI methods that the app declares (DeviceManager.setIPAddress, DeviceManager.setAPNSClientID,
 * DeviceManagerActivity.closeDevice): it keeps what it is given and prints one line a call. It talks to no device.
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>

static char ip_address[64];
static int net_state = -1;
static char client_id[256];

static void keep(JNIEnv *env, jstring value, char *out, size_t size) {
    const char *chars = value ? (*env)->GetStringUTFChars(env, value, NULL) : NULL;
    snprintf(out, size, "%s", chars ? chars : "");
    if (chars) (*env)->ReleaseStringUTFChars(env, value, chars);
}

JNIEXPORT void JNICALL Java_com_br16_wegwcam_nativeFuntion_DeviceManager_setIPAddress(
        JNIEnv *env, jobject self, jstring ip, jint state) {
    keep(env, ip, ip_address, sizeof ip_address);
    net_state = state;
    printf("devicemanager: setIPAddress ip=%s netState=%d\n", ip_address, net_state);
    fflush(stdout);
}

JNIEXPORT void JNICALL Java_com_br16_wegwcam_nativeFuntion_DeviceManager_setAPNSClientID(
        JNIEnv *env, jobject self, jint type, jstring id) {
    keep(env, id, client_id, sizeof client_id);
    printf("devicemanager: setAPNSClientID type=%d clientId=%s\n", type, client_id);
    fflush(stdout);
}

JNIEXPORT void JNICALL Java_com_br16_wegwcam_activity_DeviceManagerActivity_closeDevice(JNIEnv *env, jobject self) {
    printf("devicemanager: closeDevice (ip=%s netState=%d clientId=%s)\n", ip_address, net_state, client_id);
    fflush(stdout);
    ip_address[0] = client_id[0] = '\0';
    net_state = -1;
}
