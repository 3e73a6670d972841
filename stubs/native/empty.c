/*
 * Empty stand-in for the prebuilt native libraries that are not in the project (c++_shared, and for
 * dischargeprocessing: avutil-54, swscale-3, swresample-1, avcodec-56, avformat-56, jpeg, ffts-0):
 * the stand-ins of discharge-lib and dischargeprocessing need none of them, but the Java side loads
 * them by name.
 */
