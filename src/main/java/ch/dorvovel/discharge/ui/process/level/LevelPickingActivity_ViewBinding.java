/*
 * Connects LevelPickingActivity's views, click handlers and dimensions to a root view, and undoes
 * this on unbind. The constructor looks up each view by id and fails with the quoted field
 * description if one is missing. It keeps the three clickable views so that unbind can detach
 * their listeners. Unbind clears every view field, and a second call throws.
 */
package ch.dorvovel.discharge.ui.process.level;

import android.content.res.Resources;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ch.dorvovel.discharge.R;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;

public class LevelPickingActivity_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind, which marks the bindings as cleared.
     */
    private LevelPickingActivity target;
    private View fabDeleteView;
    private View fabProcessView;
    private View fabUploadView;

    public LevelPickingActivity_ViewBinding(LevelPickingActivity target, View source) {
        this.target = target;
        target.mainLayout = Utils.findRequiredViewAsType(source, R.id.layout_main, "field 'mainLayout'", FrameLayout.class);
        target.fam = Utils.findRequiredViewAsType(source, R.id.fab_menu, "field 'fam'", FloatingActionMenu.class);
        View view = Utils.findRequiredView(source, R.id.fab_delete, "field 'fabDelete' and method 'deleteMeasurement'");
        target.fabDelete = Utils.castView(view, R.id.fab_delete, "field 'fabDelete'", FloatingActionButton.class);
        this.fabDeleteView = view;
        // Each button's listener gets both this binding and the target activity, and forwards the
        // click to the method named in its lookup description.
        view.setOnClickListener(new DeleteMeasurementClickListener(this, target));
        View view2 = Utils.findRequiredView(source, R.id.fab_process, "field 'fabProcess' and method 'processVideo'");
        target.fabProcess = Utils.castView(view2, R.id.fab_process, "field 'fabProcess'", FloatingActionButton.class);
        this.fabProcessView = view2;
        view2.setOnClickListener(new ProcessVideoClickListener(this, target));
        View view3 = Utils.findRequiredView(source, R.id.fab_upload, "field 'fabUpload' and method 'uploadMeasurement'");
        target.fabUpload = Utils.castView(view3, R.id.fab_upload, "field 'fabUpload'", FloatingActionButton.class);
        this.fabUploadView = view3;
        view3.setOnClickListener(new UploadMeasurementClickListener(this, target));
        target.loading = Utils.findRequiredViewAsType(source, R.id.loading, "field 'loading'", TextView.class);
        // Dimensions come from the source view's context, the same values that @BindDimen declares
        // on the activity.
        Resources resources = source.getContext().getResources();
        target.fabElevation = resources.getDimension(R.dimen.fab_elevation);
        target.bottomPanelTitleHeight = resources.getDimension(R.dimen.bottom_panel_title_height);
    }

    @Override
    public void unbind() {
        LevelPickingActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Cleared before the fields, so a later unbind fails the null check instead of repeating
        // the work.
        this.target = null;
        target.mainLayout = null;
        target.fam = null;
        target.fabDelete = null;
        target.fabProcess = null;
        target.fabUpload = null;
        target.loading = null;
        // Listeners are detached from the stored views, because the activity's button fields are
        // already null at this point.
        this.fabDeleteView.setOnClickListener(null);
        this.fabDeleteView = null;
        this.fabProcessView.setOnClickListener(null);
        this.fabProcessView = null;
        this.fabUploadView.setOnClickListener(null);
        this.fabUploadView = null;
    }
}
