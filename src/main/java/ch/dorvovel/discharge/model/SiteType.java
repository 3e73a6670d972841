/*
 * Defines site kinds as power-of-two flags, so one site type value can combine them, and stores
 * them as rows of a site_types table. fillSiteTypes inserts the three known kinds; since name and
 * flag are both unique with IGNORE, calling it again adds no duplicates. Both constructors are
 * private, so new rows are made only through fillSiteTypes.
 */
package ch.dorvovel.discharge.model;

import ch.dorvovel.discharge.DischargeDatabase;

import com.reactiveandroid.Model;
import com.reactiveandroid.annotation.Column;
import com.reactiveandroid.annotation.ConflictAction;
import com.reactiveandroid.annotation.PrimaryKey;
import com.reactiveandroid.annotation.Table;
import com.reactiveandroid.annotation.Unique;

@Table(database = DischargeDatabase.class,
        name = "site_types")
public class SiteType extends Model {
    public static final int FLAG_DISCHARGE_MEASUREMENT = 1;
    public static final int FLAG_WEATHER_STATION = 2;
    public static final int FLAG_SOIL_STATION = 4;
    @PrimaryKey(name = "Id")
    private Long id;
    @Column(name = "name")
    @Unique(onUniqueConflict = ConflictAction.IGNORE)
    private String name;
    @Column(name = "flag")
    @Unique(onUniqueConflict = ConflictAction.IGNORE)
    private int flag;

    private SiteType(){}

    private SiteType(String name, int flag){
        this.name = name;
        this.flag = flag;
    }

    public static void fillSiteTypes(){
        new SiteType("DISCHARGE_MEASUREMENT", FLAG_DISCHARGE_MEASUREMENT).save();
        new SiteType("WEATHER_STATION", FLAG_WEATHER_STATION).save();
        new SiteType("SOIL_STATION", FLAG_SOIL_STATION).save();
    }

    public Long getId(){
        return id;
    }

}
