/*
 * Stand-in for the native library dischargeprocessing (ch.dorvovel.dischargeprocessing
 * .DischargeProcessing), which is not in the project. It does no image processing: it keeps the
 * inputs it is given and accepts a calibration whose marker arrays are consistent. Its water surface
 * map is plain geometry built from those inputs: after an accepted calibration of a measurement with
 * a channel geometry, one surface per centimetre of level from 0 to the channel depth, a quadrilateral
 * between the image points of the lower two markers, whose upper edge rises with the level from their
 * line to the line of the upper two markers; otherwise the map is empty. A computation reads the video
 * file through once, reporting status and progress, then finishes with a result holding only what
 * came in (the flow computation's water level); the displacement and time step it cannot measure are
 * NaN, every other value stays unset.
 */
#include <jni.h>
#include <math.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

enum { ERROR = -1, READY = 0, PREPARING = 1, PROCESSING = 2, CANCELLING = 3, CANCELLED = 4, FINISHED = 5 };

static volatile jint status;
static volatile int cancelRequested;
static volatile int calibrated;
static char *videoPath;
static int hasGeometry;
static float channelDepth;
/* Image x, y of the picked markers: top left, top right, bottom left, bottom right. */
static float markerX[4], markerY[4];

static void setStatus(JNIEnv *env, jobject self, jint value) {
    status = value;
    jclass cls = (*env)->GetObjectClass(env, self);
    (*env)->CallVoidMethod(env, self, (*env)->GetMethodID(env, cls, "onStatusChanged", "(I)V"), value);
}

static void setProgress(JNIEnv *env, jobject self, jfloat value) {
    jclass cls = (*env)->GetObjectClass(env, self);
    (*env)->CallVoidMethod(env, self, (*env)->GetMethodID(env, cls, "onProgressUpdate", "(F)V"), value);
}

static void clear(JNIEnv *env) {
    free(videoPath);
    videoPath = NULL;
    hasGeometry = 0;
    calibrated = 0;
    cancelRequested = 0;
    status = READY;
}

static void setVideo(JNIEnv *env, jstring path) {
    clear(env);
    if (path != NULL) {
        const char *chars = (*env)->GetStringUTFChars(env, path, NULL);
        videoPath = strdup(chars);
        (*env)->ReleaseStringUTFChars(env, path, chars);
    }
}

/* Reads the whole video once; returns FINISHED, CANCELLED or ERROR (no readable video). */
static jint readVideo(JNIEnv *env, jobject self) {
    cancelRequested = 0;
    setStatus(env, self, PREPARING);
    if ((*env)->ExceptionCheck(env)) {
        return ERROR;
    }
    FILE *file = videoPath != NULL ? fopen(videoPath, "rb") : NULL;
    if (file == NULL) {
        return ERROR;
    }
    fseek(file, 0, SEEK_END);
    long size = ftell(file);
    rewind(file);
    setStatus(env, self, PROCESSING);
    char buffer[65536];
    long done = 0;
    int percent = 0;
    size_t n;
    while (!cancelRequested && !(*env)->ExceptionCheck(env) && (n = fread(buffer, 1, sizeof buffer, file)) > 0) {
        done += (long) n;
        if (done * 100 / size > percent) {
            percent = (int) (done * 100 / size);
            setProgress(env, self, percent / 100.0f);
        }
    }
    int failed = ferror(file);
    fclose(file);
    return cancelRequested ? CANCELLED : failed || size <= 0 ? ERROR : FINISHED;
}

static jobject finish(JNIEnv *env, jobject self, jint end, jfloat *waterLevel) {
    if ((*env)->ExceptionCheck(env)) {
        return NULL;
    }
    if (end != FINISHED) {
        setStatus(env, self, end);
        return NULL;
    }
    jclass cls = (*env)->FindClass(env, "ch/dorvovel/dischargeprocessing/ProcessingResult");
    jobject result = (*env)->NewObject(env, cls, (*env)->GetMethodID(env, cls, "<init>", "()V"));
    (*env)->CallVoidMethod(env, result, (*env)->GetMethodID(env, cls, "setMedianDisplacement", "(F)V"), NAN);
    (*env)->CallVoidMethod(env, result, (*env)->GetMethodID(env, cls, "setTimeStep", "(F)V"), NAN);
    if (waterLevel != NULL) {
        jfloatArray column = (*env)->NewFloatArray(env, 1);
        (*env)->SetFloatArrayRegion(env, column, 0, 1, waterLevel);
        (*env)->CallVoidMethod(env, result, (*env)->GetMethodID(env, cls, "setWaterColumn", "([F)V"), column);
    }
    setStatus(env, self, FINISHED);
    return result;
}

static int allZero(JNIEnv *env, jfloatArray array, jsize count) {
    jfloat *values = (*env)->GetFloatArrayElements(env, array, NULL);
    int zero = 1;
    for (jsize i = 0; i < count && zero; i++) {
        zero = values[i] == 0;
    }
    (*env)->ReleaseFloatArrayElements(env, array, values, JNI_ABORT);
    return zero;
}

/*
 * The depth in a channel geometry's profile parameters: types 1 to 3 hold it second (as
 * DischargeMeasurement.initProcessing hands them), a points profile (type 4) holds its x values and
 * then its heights, whose spread is the depth.
 */
static float depthOf(JNIEnv *env, jobject geometry) {
    jclass cls = (*env)->GetObjectClass(env, geometry);
    jint type = (*env)->CallIntMethod(env, geometry, (*env)->GetMethodID(env, cls, "getProfileType", "()I"));
    jfloatArray parameters = (*env)->CallObjectMethod(env, geometry,
            (*env)->GetMethodID(env, cls, "getProfileParameters", "()[F"));
    if ((*env)->ExceptionCheck(env) || parameters == NULL) {
        return 0;
    }
    jsize length = (*env)->GetArrayLength(env, parameters);
    jfloat *values = (*env)->GetFloatArrayElements(env, parameters, NULL);
    float depth = 0;
    if (type == 4) {
        float low = INFINITY, high = -INFINITY;
        for (jsize i = length / 2; i < length; i++) {
            low = fminf(low, values[i]);
            high = fmaxf(high, values[i]);
        }
        depth = length >= 2 ? high - low : 0;
    } else if (length >= 2) {
        depth = values[1];
    }
    (*env)->ReleaseFloatArrayElements(env, parameters, values, JNI_ABORT);
    return depth;
}

static jobject newPoint(JNIEnv *env, float x, float y) {
    jclass cls = (*env)->FindClass(env, "android/graphics/PointF");
    return (*env)->NewObject(env, cls, (*env)->GetMethodID(env, cls, "<init>", "(FF)V"), x, y);
}

JNIEXPORT void JNICALL
Java_ch_dorvovel_dischargeprocessing_DischargeProcessing_jniInitNative(JNIEnv *env, jclass cls) {
    clear(env);
}

JNIEXPORT void JNICALL
Java_ch_dorvovel_dischargeprocessing_DischargeProcessing_jniCleanNative(JNIEnv *env, jclass cls) {
    clear(env);
}

JNIEXPORT void JNICALL
Java_ch_dorvovel_dischargeprocessing_DischargeProcessing_jniReset(JNIEnv *env, jobject self) {
    clear(env);
}

JNIEXPORT jint JNICALL
Java_ch_dorvovel_dischargeprocessing_DischargeProcessing_jniGetStatus(JNIEnv *env, jobject self) {
    return status;
}

JNIEXPORT void JNICALL
Java_ch_dorvovel_dischargeprocessing_DischargeProcessing_jniCancel(JNIEnv *env, jobject self) {
    if (status == PREPARING || status == PROCESSING) {
        cancelRequested = 1;
        setStatus(env, self, CANCELLING);
    }
}

JNIEXPORT void JNICALL
Java_ch_dorvovel_dischargeprocessing_DischargeProcessing_jniSetDisplacementMeasurement(JNIEnv *env,
        jobject self, jstring path, jint rotation) {
    setVideo(env, path);
}

JNIEXPORT void JNICALL
Java_ch_dorvovel_dischargeprocessing_DischargeProcessing_jniSetMeasurement(JNIEnv *env, jobject self,
        jstring path, jint rotation, jobject channelGeometry) {
    setVideo(env, path);
    hasGeometry = channelGeometry != NULL;
    channelDepth = hasGeometry ? depthOf(env, channelGeometry) : 0;
}

/* Accepts at least four markers given as x, y, z rows, with image x, y pairs for each, neither all zero. */
JNIEXPORT jboolean JNICALL
Java_ch_dorvovel_dischargeprocessing_DischargeProcessing_jniCalibrateCamera(JNIEnv *env, jobject self,
        jobject calibration) {
    jclass cls = (*env)->GetObjectClass(env, calibration);
    jfloatArray world = (*env)->CallObjectMethod(env, calibration,
            (*env)->GetMethodID(env, cls, "getMarkersWorldCoordinates", "()[F"));
    jfloatArray image = (*env)->CallObjectMethod(env, calibration,
            (*env)->GetMethodID(env, cls, "getMarkersImageCoordinates", "()[F"));
    if ((*env)->ExceptionCheck(env)) {
        return JNI_FALSE;
    }
    jsize worldLength = world != NULL ? (*env)->GetArrayLength(env, world) : 0;
    jsize markers = worldLength / 3;
    calibrated = worldLength % 3 == 0 && markers >= 4 && image != NULL
            && (*env)->GetArrayLength(env, image) >= 2 * markers
            && !allZero(env, world, worldLength) && !allZero(env, image, 2 * markers);
    if (calibrated) {
        /* Laid out as the markers screen keeps them: the four markers' y, then their x, then radius. */
        jfloat *values = (*env)->GetFloatArrayElements(env, image, NULL);
        for (int i = 0; i < 4; i++) {
            markerY[i] = values[i];
            markerX[i] = values[4 + i];
        }
        (*env)->ReleaseFloatArrayElements(env, image, values, JNI_ABORT);
    }
    return calibrated ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jobject JNICALL
Java_ch_dorvovel_dischargeprocessing_DischargeProcessing_jniGetWaterLevelMap(JNIEnv *env, jobject self) {
    jclass cls = (*env)->FindClass(env, "ch/dorvovel/dischargeprocessing/WaterSurfaceMap");
    jobject map = (*env)->NewObject(env, cls, (*env)->GetMethodID(env, cls, "<init>", "()V"));
    jmethodID put = (*env)->GetMethodID(env, cls, "put", "(Ljava/lang/Object;Ljava/lang/Object;)Ljava/lang/Object;");
    jclass surfaceClass = (*env)->FindClass(env, "ch/dorvovel/dischargeprocessing/WaterSurfaceMap$WaterSurface");
    jmethodID newSurface = (*env)->GetMethodID(env, surfaceClass, "<init>",
            "(Landroid/graphics/PointF;Landroid/graphics/PointF;Landroid/graphics/PointF;Landroid/graphics/PointF;)V");
    jclass listClass = (*env)->FindClass(env, "java/util/ArrayList");
    jmethodID newList = (*env)->GetMethodID(env, listClass, "<init>", "()V");
    jmethodID add = (*env)->GetMethodID(env, listClass, "add", "(Ljava/lang/Object;)Z");
    jclass floatClass = (*env)->FindClass(env, "java/lang/Float");
    jmethodID valueOf = (*env)->GetStaticMethodID(env, floatClass, "valueOf", "(F)Ljava/lang/Float;");
    int steps = calibrated && hasGeometry && channelDepth > 0 ? (int) lroundf(channelDepth * 100) : -1;
    for (int i = 0; i <= steps && !(*env)->ExceptionCheck(env); i++) {
        float level = (float) i / 100, rise = level / channelDepth;
        (*env)->PushLocalFrame(env, 16);
        jobject surface = (*env)->NewObject(env, surfaceClass, newSurface,
                newPoint(env, markerX[2] + (markerX[0] - markerX[2]) * rise, markerY[2] + (markerY[0] - markerY[2]) * rise),
                newPoint(env, markerX[3] + (markerX[1] - markerX[3]) * rise, markerY[3] + (markerY[1] - markerY[3]) * rise),
                newPoint(env, markerX[2], markerY[2]), newPoint(env, markerX[3], markerY[3]));
        jobject surfaces = (*env)->NewObject(env, listClass, newList);
        (*env)->CallBooleanMethod(env, surfaces, add, surface);
        (*env)->CallObjectMethod(env, map, put, (*env)->CallStaticObjectMethod(env, floatClass, valueOf, level), surfaces);
        (*env)->PopLocalFrame(env, NULL);
    }
    return map;
}

JNIEXPORT jobject JNICALL
Java_ch_dorvovel_dischargeprocessing_DischargeProcessing_jniComputeDisplacement(JNIEnv *env, jobject self) {
    return finish(env, self, readVideo(env, self), NULL);
}

JNIEXPORT jobject JNICALL
Java_ch_dorvovel_dischargeprocessing_DischargeProcessing_jniComputeFlowData(JNIEnv *env, jobject self,
        jfloat waterLevel) {
    if (!hasGeometry || !calibrated) {
        return finish(env, self, ERROR, NULL);
    }
    return finish(env, self, readVideo(env, self), &waterLevel);
}
