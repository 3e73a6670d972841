/*
 * Loads the native libraries when the class is first used and exposes three methods implemented in
 * native code.
 */
package ch.dorvovel.discharge.util;

import ch.dorvovel.discharge.model.DischargeMeasurement;

import com.securepreferences.SecurePreferences;

public class DischargeLib {
    static {
        // Loaded before discharge-lib so the shared C++ runtime is already present when that
        // library loads.
        System.loadLibrary("c++_shared");
        System.loadLibrary("discharge-lib");
    }

    public native static DischargeMeasurement createDischargeMeasurement();

    public native static boolean validateResponse(String requestPackage, String responsePackage);

    public native static SecurePreferences getPreferences();
}
