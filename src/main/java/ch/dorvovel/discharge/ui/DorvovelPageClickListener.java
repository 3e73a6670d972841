package ch.dorvovel.discharge.ui;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

/**
 * Opens the Dorvovel page from the about dialog. Debouncing drops rapid repeat taps.
 */
final class DorvovelPageClickListener extends DebouncingOnClickListener {
    private AboutDialog_ViewBinding binding;
    private AboutDialog dialog;

    DorvovelPageClickListener(AboutDialog_ViewBinding binding, AboutDialog dialog) {
        this.binding = binding;
        this.dialog = dialog;
    }

    @Override
    public void doClick(View view) {
        dialog.openDorvovelPage();
    }
}
