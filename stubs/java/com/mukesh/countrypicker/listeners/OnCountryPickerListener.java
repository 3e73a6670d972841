/*
 * Stand-in for OnCountryPickerListener of CountryPicker (com.github.mukeshsolanki:country-picker-android),
 * which Maven Central does not serve: told which country the user picked.
 */
package com.mukesh.countrypicker.listeners;

import com.mukesh.countrypicker.Country;

public interface OnCountryPickerListener {
    void onSelectCountry(Country country);
}
