package ch.dorvovel.discharge.network.response;

import ch.dorvovel.discharge.model.DischargeMeasurement;

import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * One page of measurements; next is the URL of the following page, or null on the last one.
 */
public class GetMeasurementsResponse {
    @Expose
    public String next;
    @Expose
    public List<DischargeMeasurement> results;
}
