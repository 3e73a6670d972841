/*
 * Binds DischargeProcessingActivity's fields. The constructor finds layout_main, fab and app_bar
 * in the source view, attaches a FabClickListener that calls onFabClick, and reads the three fab
 * dimensions in pixels. unbind() clears the view fields and the click listener, while the
 * dimension fields keep their values.
 */
package ch.dorvovel.discharge.ui.process;

import android.content.res.Resources;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.FloatingActionButton;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ch.dorvovel.discharge.R;

public class DischargeProcessingActivity_ViewBinding implements Unbinder {
    private DischargeProcessingActivity target;

    private View fabView;

    public DischargeProcessingActivity_ViewBinding(final DischargeProcessingActivity target, View source) {
        this.target = target;

        View view;
        target.mainLayout = Utils.findRequiredViewAsType(source, R.id.layout_main, "field 'mainLayout'", ViewGroup.class);
        // Throws when the id is missing, using the description string in its message.
        view = Utils.findRequiredView(source, R.id.fab, "field 'fab' and method 'onFabClick'");
        target.fab = Utils.castView(view, R.id.fab, "field 'fab'", FloatingActionButton.class);
        // Kept so unbind can detach the listener after target.fab has been set to null.
        fabView = view;
        view.setOnClickListener(new FabClickListener(this, target));
        target.appBar = Utils.findRequiredViewAsType(source, R.id.app_bar, "field 'appBar'", AppBarLayout.class);

        Resources res = source.getContext().getResources();
        target.fabSizeNormal = res.getDimension(R.dimen.fab_size_normal);
        target.fabElevation = res.getDimension(R.dimen.fab_elevation);
        target.fabMargin = res.getDimension(R.dimen.fab_margin);
    }

    @Override
    public void unbind() {
        DischargeProcessingActivity target = this.target;
        // A second unbind call finds target null and throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mainLayout = null;
        target.fab = null;
        target.appBar = null;

        fabView.setOnClickListener(null);
        fabView = null;

    }
}
