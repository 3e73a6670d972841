package ch.dorvovel.discharge.util;
public final class TestCredits {
    static { System.loadLibrary("c++_shared"); System.loadLibrary("discharge-lib"); }
    public static native void grant(int count);   // sets the credits left (grant(0) resets)
}
