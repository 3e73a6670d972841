/*
 * Stand-in for the native library discharge-lib (ch.dorvovel.discharge.util.DischargeLib), which is
 * not in the project. getPreferences builds the app's SecurePreferences; validateResponse never
 * accepts a server token; createDischargeMeasurement needs a measurement credit and throws
 * RuntimeException("no credit") without one. Only a test can grant credits, through the test-only
 * class ch.dorvovel.discharge.util.TestCredits (static native void grant(int count)).
 */
#include <jni.h>

static int credits;

static jobject callStatic(JNIEnv *env, jclass cls, const char *name, const char *sig) {
    return (*env)->CallStaticObjectMethod(env, cls, (*env)->GetStaticMethodID(env, cls, name, sig));
}

JNIEXPORT jobject JNICALL
Java_ch_dorvovel_discharge_util_DischargeLib_getPreferences(JNIEnv *env, jclass lib) {
    jclass app = (*env)->FindClass(env, "ch/dorvovel/discharge/App");
    jobject context = callStatic(env, app, "getAppContext", "()Landroid/content/Context;");
    if ((*env)->ExceptionCheck(env)) {
        return NULL;
    }
    jclass prefs = (*env)->FindClass(env, "com/securepreferences/SecurePreferences");
    jmethodID init = (*env)->GetMethodID(env, prefs, "<init>", "(Landroid/content/Context;)V");
    return (*env)->NewObject(env, prefs, init, context);
}

JNIEXPORT jboolean JNICALL
Java_ch_dorvovel_discharge_util_DischargeLib_validateResponse(JNIEnv *env, jclass lib,
        jstring request, jstring response) {
    return JNI_FALSE;
}

JNIEXPORT jobject JNICALL
Java_ch_dorvovel_discharge_util_DischargeLib_createDischargeMeasurement(JNIEnv *env, jclass lib) {
    if (credits <= 0) {
        (*env)->ThrowNew(env, (*env)->FindClass(env, "java/lang/RuntimeException"), "no credit");
        return NULL;
    }
    jclass app = (*env)->FindClass(env, "ch/dorvovel/discharge/App");
    jobject site = callStatic(env, app, "getCurrentSite", "()Lch/dorvovel/discharge/model/Site;");
    jobject organization = callStatic(env, app, "getCurrentOrganization",
            "()Lch/dorvovel/discharge/model/Organization;");
    jobject user = callStatic(env, app, "getCurrentUser", "()Lch/dorvovel/discharge/model/User;");
    jobject organizationId = organization == NULL ? NULL : (*env)->CallObjectMethod(env, organization,
            (*env)->GetMethodID(env, (*env)->GetObjectClass(env, organization), "getId", "()Ljava/lang/Long;"));
    jobject username = user == NULL ? NULL : (*env)->CallObjectMethod(env, user,
            (*env)->GetMethodID(env, (*env)->GetObjectClass(env, user), "getUsername", "()Ljava/lang/String;"));
    if ((*env)->ExceptionCheck(env)) {
        return NULL;
    }

    jclass cls = (*env)->FindClass(env, "ch/dorvovel/discharge/model/DischargeMeasurement");
    jobject measurement = (*env)->NewObject(env, cls, (*env)->GetMethodID(env, cls, "<init>", "()V"));
    if (measurement == NULL) {
        return NULL;
    }
    (*env)->SetObjectField(env, measurement,
            (*env)->GetFieldID(env, cls, "site", "Lch/dorvovel/discharge/model/Site;"), site);
    jclass dateClass = (*env)->FindClass(env, "java/util/Date");
    (*env)->SetObjectField(env, measurement, (*env)->GetFieldID(env, cls, "date", "Ljava/util/Date;"),
            (*env)->NewObject(env, dateClass, (*env)->GetMethodID(env, dateClass, "<init>", "()V")));
    if (organization != NULL) {
        (*env)->CallVoidMethod(env, measurement,
                (*env)->GetMethodID(env, cls, "setOrganizationId", "(Ljava/lang/Long;)V"), organizationId);
    }
    if (user != NULL && !(*env)->ExceptionCheck(env)) {
        (*env)->CallVoidMethod(env, measurement,
                (*env)->GetMethodID(env, cls, "setUsername", "(Ljava/lang/String;)V"), username);
    }
    if ((*env)->ExceptionCheck(env)) {
        return NULL;
    }
    credits--;
    return measurement;
}

/* Reachable only from the test-only class TestCredits: sets the number of credits left. */
JNIEXPORT void JNICALL
Java_ch_dorvovel_discharge_util_TestCredits_grant(JNIEnv *env, jclass cls, jint count) {
    credits = count;
}
