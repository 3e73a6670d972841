/*
 * Stand-in for CountryPicker (com.github.mukeshsolanki:country-picker-android), which Maven Central
 * does not serve: a dialog listing the countries of Locale.getISOCountries() by display name; a tap
 * hands the country to the listener.
 */
package com.mukesh.countrypicker;

import android.app.AlertDialog;
import android.content.Context;
import android.support.v4.app.FragmentManager;

import com.mukesh.countrypicker.listeners.OnCountryPickerListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CountryPicker {
    private final Context context;
    private final OnCountryPickerListener listener;
    private List<Country> countries = new ArrayList<>();

    private CountryPicker(Builder builder) {
        context = builder.context;
        listener = builder.listener;
        for (String code : Locale.getISOCountries()) {
            countries.add(new Country(code, new Locale("", code).getDisplayCountry()));
        }
    }

    public List<Country> getAllCountries() {
        return countries;
    }

    public void setCountries(List<Country> countries) {
        this.countries = countries;
    }

    /**
     * This stub ignores the FragmentManager and shows a plain AlertDialog from the builder's
     * context, unlike the library, which shows its own picker dialog fragment through that
     * manager.
     */
    public void showDialog(FragmentManager fragmentManager) {
        final List<Country> shown = countries;
        String[] names = new String[shown.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = shown.get(i).getName();
        }
        new AlertDialog.Builder(context)
                .setItems(names, (dialog, which) -> listener.onSelectCountry(shown.get(which)))
                .show();
    }

    public static class Builder {
        private Context context;
        private OnCountryPickerListener listener;

        public Builder with(Context context) {
            this.context = context;
            return this;
        }

        public Builder listener(OnCountryPickerListener listener) {
            this.listener = listener;
            return this;
        }

        public CountryPicker build() {
            return new CountryPicker(this);
        }
    }
}
