/*
 * Stand-in for the app's native library "module" (loaded by com.ixbemex.itverb.utils.N), whose
 * source is not part of the app's Java sources. getUrlDbUpdate gives the update server's address
 * from the system property itverb.update.url (default http://127.0.0.1:8080/, the update server
 * stand-in on this machine); getPassword gives "", since the real value is hidden and not
 * recovered.
 */
#include <jni.h>

JNIEXPORT jstring JNICALL Java_com_ixbemex_itverb_utils_N_getPassword(JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, "");
}

JNIEXPORT jstring JNICALL Java_com_ixbemex_itverb_utils_N_getUrlDbUpdate(JNIEnv *env, jclass cls) {
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jmethodID getProperty = (*env)->GetStaticMethodID(env, system, "getProperty",
            "(Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;");
    return (jstring) (*env)->CallStaticObjectMethod(env, system, getProperty,
            (*env)->NewStringUTF(env, "itverb.update.url"),
            (*env)->NewStringUTF(env, "http://127.0.0.1:8080/"));
}
