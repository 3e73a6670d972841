/*
 * Holds references to the views of the site details layout and the two bindable values, site and
 * editable, and leaves their setters abstract for the concrete binding. The constructor only
 * stores the views in the order given and binds nothing, so the views show their layout defaults
 * until the concrete binding's first pass. inflate builds the binding through DataBindingUtil with
 * the default component, no parent and no attachment, which leaves the caller to place the root.
 */
package ch.dorvovel.discharge.binding;

import android.databinding.Bindable;
import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import ch.dorvovel.discharge.R;
import ch.dorvovel.discharge.model.Site;

/**
 * The public final fields are the views that callers may reach directly; the private ones are held
 * for this class alone.
 */
public abstract class SiteDetailsBinding extends ViewDataBinding {
    /**
     * Written only through setSite and may be null. The concrete binding shows a null site as
     * empty texts, cleared checks and the fixed-profile layouts.
     */
    @Bindable
    protected Site site;
    /**
     * The concrete binding shows the bottom width layout only for trapezoidal profiles and the
     * free layout only for free profiles; the fixed layout is shown otherwise.
     */
    public final TextInputLayout layoutProfileBottomWidth;
    public final TextInputLayout layoutProfileFree;
    public final TextInputLayout layoutProfileFixed;
    public final TextInputLayout layoutProfileRoughness;
    /**
     * Shown only while not editable.
     */
    public final TextInputLayout layoutSiteInfo;
    private TextInputLayout layoutSiteMarkers;
    public final TextInputLayout layoutProfileTypes;
    private HorizontalScrollView scrollSiteMarkers;
    private ImageView iconProfileTypes;
    private ImageView iconSiteMarkers;
    private ImageView iconMarkersGeometry;
    private ImageView iconSiteMain;
    public final ImageView iconSiteDirection;
    private ImageView iconProfileFixed;
    private ImageView iconProfileFree;
    private ImageView iconProfileDepth;
    /**
     * Root of the layout, held in slot 0 of the mapped views.
     */
    public final LinearLayout layoutSiteMain;
    public final TextView textMarkersGeometry;
    public final TextInputEditText inputProfileBottomWidth;
    public final TextInputEditText inputProfileDepth;
    public final RadioButton radioProfileFree;
    /**
     * For a free profile, the status icon follows the editable state and the info icon follows the
     * read-only state; for any other profile, both icons are hidden.
     */
    public final ImageView iconProfileStatus;
    public final ImageView iconProfileInfo;
    public final TextInputEditText inputProfileFreeParams;
    public final RadioButton radioProfileParabolic;
    /**
     * Shown only while editable.
     */
    public final FrameLayout frameProfileParams;
    public final RadioButton radioProfileRectangular;
    public final TextInputEditText inputProfileRoughness;
    public final ImageView iconProfileRoughnessHelp;
    public final RadioButton radioProfileTrapezoidal;
    private RadioGroup groupProfileTypes;
    public final TextInputEditText inputProfileWidth;
    public final TextInputEditText inputProfileHeight;
    /**
     * Both type icons are shown only while not editable; the check boxes below carry the actual
     * type states.
     */
    public final ImageView iconSiteTypeSoil;
    public final ImageView iconSiteTypeWeather;
    public final TextInputEditText inputLocationDms;
    private CardView cardSiteMain;
    public final TextInputEditText inputSiteDirection;
    /**
     * The discharge, types and markers cards share one visibility. They are shown when the site
     * has the discharge type and are otherwise INVISIBLE, which keeps their space.
     */
    public final CardView cardSiteDischarge;
    public final TextInputEditText inputSiteName;
    public final CardView cardSiteTypes;
    public final CardView cardSiteMarkers;
    private TextView textProfileTypes;
    private TextView textSiteTypes;
    private TextView textMarkersHelp;
    public final CheckBox checkTypeDischarge;
    public final CheckBox checkTypeSoil;
    public final CheckBox checkTypeWeather;
    /**
     * Only its enabled state is bound; its entries are not set by these bindings.
     */
    public final Spinner spinnerSiteType;
    /**
     * Sets the enabled state of the bound inputs, radios, check boxes and spinner, and chooses
     * which of the read-only and editable layouts is shown.
     */
    @Bindable
    protected boolean editable;

    public abstract void setSite(Site value);

    public abstract void setEditable(boolean editable);

    /**
     * The concrete binding passes views positionally in this order. Swapping two parameters of the
     * same type would still compile but bind the wrong view, so any change here must be mirrored
     * there.
     */
    protected SiteDetailsBinding(DataBindingComponent bindingComponent, View root, int localFieldCount, TextInputLayout layoutProfileBottomWidth, TextInputLayout layoutProfileFree, TextInputLayout layoutProfileFixed, TextInputLayout layoutProfileRoughness, TextInputLayout layoutSiteInfo, TextInputLayout layoutSiteMarkers, TextInputLayout layoutProfileTypes, HorizontalScrollView scrollSiteMarkers, ImageView iconProfileTypes, ImageView iconSiteMarkers, ImageView iconMarkersGeometry, ImageView iconSiteMain, ImageView iconSiteDirection, ImageView iconProfileFixed, ImageView iconProfileFree, ImageView iconProfileDepth, LinearLayout layoutSiteMain, TextView textMarkersGeometry, TextInputEditText inputProfileBottomWidth, TextInputEditText inputProfileDepth, RadioButton radioProfileFree, ImageView iconProfileStatus, ImageView iconProfileInfo, TextInputEditText inputProfileFreeParams, RadioButton radioProfileParabolic, FrameLayout frameProfileParams, RadioButton radioProfileRectangular, TextInputEditText inputProfileRoughness, ImageView iconProfileRoughnessHelp, RadioButton radioProfileTrapezoidal, RadioGroup groupProfileTypes, TextInputEditText inputProfileWidth, TextInputEditText inputProfileHeight, ImageView iconSiteTypeSoil, ImageView iconSiteTypeWeather, TextInputEditText inputLocationDms, CardView cardSiteMain, TextInputEditText inputSiteDirection, CardView cardSiteDischarge, TextInputEditText inputSiteName, CardView cardSiteTypes, CardView cardSiteMarkers, TextView textProfileTypes, TextView textSiteTypes, TextView textMarkersHelp, CheckBox checkTypeDischarge, CheckBox checkTypeSoil, CheckBox checkTypeWeather, Spinner spinnerSiteType) {
        // 0 local fields are passed whatever localFieldCount holds, so no observable field is
        // tracked.
        super(bindingComponent, root, 0);
        this.layoutProfileBottomWidth = layoutProfileBottomWidth;
        this.layoutProfileFree = layoutProfileFree;
        this.layoutProfileFixed = layoutProfileFixed;
        this.layoutProfileRoughness = layoutProfileRoughness;
        this.layoutSiteInfo = layoutSiteInfo;
        this.layoutSiteMarkers = layoutSiteMarkers;
        this.layoutProfileTypes = layoutProfileTypes;
        this.scrollSiteMarkers = scrollSiteMarkers;
        this.iconProfileTypes = iconProfileTypes;
        this.iconSiteMarkers = iconSiteMarkers;
        this.iconMarkersGeometry = iconMarkersGeometry;
        this.iconSiteMain = iconSiteMain;
        this.iconSiteDirection = iconSiteDirection;
        this.iconProfileFixed = iconProfileFixed;
        this.iconProfileFree = iconProfileFree;
        this.iconProfileDepth = iconProfileDepth;
        this.layoutSiteMain = layoutSiteMain;
        this.textMarkersGeometry = textMarkersGeometry;
        this.inputProfileBottomWidth = inputProfileBottomWidth;
        this.inputProfileDepth = inputProfileDepth;
        this.radioProfileFree = radioProfileFree;
        this.iconProfileStatus = iconProfileStatus;
        this.iconProfileInfo = iconProfileInfo;
        this.inputProfileFreeParams = inputProfileFreeParams;
        this.radioProfileParabolic = radioProfileParabolic;
        this.frameProfileParams = frameProfileParams;
        this.radioProfileRectangular = radioProfileRectangular;
        this.inputProfileRoughness = inputProfileRoughness;
        this.iconProfileRoughnessHelp = iconProfileRoughnessHelp;
        this.radioProfileTrapezoidal = radioProfileTrapezoidal;
        this.groupProfileTypes = groupProfileTypes;
        this.inputProfileWidth = inputProfileWidth;
        this.inputProfileHeight = inputProfileHeight;
        this.iconSiteTypeSoil = iconSiteTypeSoil;
        this.iconSiteTypeWeather = iconSiteTypeWeather;
        this.inputLocationDms = inputLocationDms;
        this.cardSiteMain = cardSiteMain;
        this.inputSiteDirection = inputSiteDirection;
        this.cardSiteDischarge = cardSiteDischarge;
        this.inputSiteName = inputSiteName;
        this.cardSiteTypes = cardSiteTypes;
        this.cardSiteMarkers = cardSiteMarkers;
        this.textProfileTypes = textProfileTypes;
        this.textSiteTypes = textSiteTypes;
        this.textMarkersHelp = textMarkersHelp;
        this.checkTypeDischarge = checkTypeDischarge;
        this.checkTypeSoil = checkTypeSoil;
        this.checkTypeWeather = checkTypeWeather;
        this.spinnerSiteType = spinnerSiteType;
    }

    /**
     * Returns an unattached binding whose views are filled only when its first scheduled pass
     * runs, or when executePendingBindings is called.
     */
    public static SiteDetailsBinding inflate(LayoutInflater inflater) {
        return DataBindingUtil.<SiteDetailsBinding>inflate(inflater, R.layout.fragment_site_details, null, false, DataBindingUtil.getDefaultComponent());
    }
}
