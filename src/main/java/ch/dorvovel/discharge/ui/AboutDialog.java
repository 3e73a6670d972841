/*
 * Inflates the about layout, binds its four link clicks through ButterKnife, and opens the tapped
 * link's URL with whatever app handles ACTION_VIEW.
 */
package ch.dorvovel.discharge.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import ch.dorvovel.discharge.R;

/**
 * Credits with links to the web pages of the app and its makers.
 */
public class AboutDialog extends DialogFragment {

    private Unbinder unbinder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_about, container, false);
        // Kept so onDestroyView can drop the listeners, since the fragment can outlive its view.
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // unbind throws when called twice, so each onCreateView must be matched by exactly one
        // onDestroyView.
        unbinder.unbind();
    }

    private void openPage(int urlId) {
        // startActivity throws ActivityNotFoundException when no installed app can handle the URL.
        startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse(getString(urlId))));
    }

    @OnClick(R.id.about_discharge_link)
    void openDischargePage() {
        openPage(R.string.about_discharge_page);
    }

    @OnClick(R.id.about_dorvovel_link)
    void openDorvovelPage() {
        openPage(R.string.about_dorvovel_page);
    }

    @OnClick(R.id.about_encode_link)
    void openEncodePage() {
        openPage(R.string.about_encode_page);
    }

    @OnClick(R.id.about_hydrosolutions_link)
    void openHydrosolutionsPage() {
        openPage(R.string.about_hydrosolutions_page);
    }
}
