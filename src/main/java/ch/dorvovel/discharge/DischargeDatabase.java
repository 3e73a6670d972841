/*
 * Declares the ReActiveAndroid database "discharge" at schema version 28.
 */
package ch.dorvovel.discharge;

import com.reactiveandroid.annotation.Database;

@Database(name = "discharge", version = 28)
public class DischargeDatabase {
}
