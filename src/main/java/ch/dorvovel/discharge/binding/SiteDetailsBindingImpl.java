/*
 * Binds a Site and an editable flag onto the site details form: texts, radio and check states, an
 * icon drawable, and the visibility of sections chosen by profile kind and by whether editing is
 * on. Setters store their value, OR a bit into mDirtyFlags under the lock and request a rebind.
 * executeBindings snapshots and clears those bits, derives every view value in one pass, then
 * writes only the groups whose masks match: 0x5 for site-driven views, 0x6 for editable-driven
 * views and 0x7 for the two profile icons that depend on both. Construction maps 51 view slots and
 * calls invalidateAll, so the first pass writes all three groups.
 */
package ch.dorvovel.discharge.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.CompoundButtonBindingAdapter;
import android.databinding.adapters.ImageViewBindingAdapter;
import android.databinding.adapters.TextViewBindingAdapter;
import android.graphics.drawable.Drawable;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.CardView;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import ch.dorvovel.discharge.R;
import ch.dorvovel.discharge.model.Site;

public final class SiteDetailsBindingImpl extends SiteDetailsBinding  {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps layout ids to slots 32 to 50, which are views found only by id; slots 0 to 31 are the
     * views whose tags the constructor clears. The count 51 given to mapBindings is the highest
     * slot plus one.
     */
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.site_main_card, 32);
        sViewsWithIds.put(R.id.imageView3, 33);
        sViewsWithIds.put(R.id.site_direction, 34);
        sViewsWithIds.put(R.id.imageView5, 35);
        sViewsWithIds.put(R.id.textView2, 36);
        sViewsWithIds.put(R.id.imageView9, 37);
        sViewsWithIds.put(R.id.textView5, 38);
        sViewsWithIds.put(R.id.profile_types, 39);
        sViewsWithIds.put(R.id.imageView10, 40);
        sViewsWithIds.put(R.id.profile_free_params, 41);
        sViewsWithIds.put(R.id.imageView6, 42);
        sViewsWithIds.put(R.id.cv_profile_roughness, 43);
        sViewsWithIds.put(R.id.profile_roughness_help, 44);
        sViewsWithIds.put(R.id.imageView11, 45);
        sViewsWithIds.put(R.id.cv_site_markers, 46);
        sViewsWithIds.put(R.id.horizontalScrollView2, 47);
        sViewsWithIds.put(R.id.markers_geometry, 48);
        sViewsWithIds.put(R.id.imageView12, 49);
        sViewsWithIds.put(R.id.textView6, 50);
    }
    // dirty bits: 0x1 site, 0x2 editable, 0x4 invalidate all
    private long mDirtyFlags = -1L;
    // views
    private final TextInputLayout editableInputLayout;
    /**
     * The editable input layout in slot 2 and this read-only layout in slot 6 are held only by the
     * concrete binding; any pass that touches 0x6 shows exactly one of them.
     */
    private final RelativeLayout readOnlyLayout;

    public SiteDetailsBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 51, sIncludes, sViewsWithIds));
    }
    /**
     * Arguments are cast by slot and passed in the superclass's parameter order. A slot holding a
     * different view type fails its cast at construction, while two swapped slots of the same type
     * would silently bind the wrong view.
     */
    private SiteDetailsBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (TextInputLayout) bindings[22]
            , (TextInputLayout) bindings[24]
            , (TextInputLayout) bindings[20]
            , (TextInputLayout) bindings[43]
            , (TextInputLayout) bindings[7]
            , (TextInputLayout) bindings[46]
            , (TextInputLayout) bindings[18]
            , (HorizontalScrollView) bindings[47]
            , (ImageView) bindings[40]
            , (ImageView) bindings[45]
            , (ImageView) bindings[49]
            , (ImageView) bindings[33]
            , (ImageView) bindings[5]
            , (ImageView) bindings[35]
            , (ImageView) bindings[42]
            , (ImageView) bindings[37]
            , (LinearLayout) bindings[0]
            , (TextView) bindings[48]
            , (TextInputEditText) bindings[23]
            , (TextInputEditText) bindings[21]
            , (RadioButton) bindings[17]
            , (ImageView) bindings[26]
            , (ImageView) bindings[25]
            , (TextInputEditText) bindings[41]
            , (RadioButton) bindings[16]
            , (FrameLayout) bindings[1]
            , (RadioButton) bindings[14]
            , (TextInputEditText) bindings[27]
            , (ImageView) bindings[44]
            , (RadioButton) bindings[15]
            , (RadioGroup) bindings[39]
            , (TextInputEditText) bindings[19]
            , (TextInputEditText) bindings[34]
            , (ImageView) bindings[8]
            , (ImageView) bindings[9]
            , (TextInputEditText) bindings[4]
            , (CardView) bindings[32]
            , (TextInputEditText) bindings[29]
            , (CardView) bindings[28]
            , (TextInputEditText) bindings[3]
            , (CardView) bindings[13]
            , (CardView) bindings[30]
            , (TextView) bindings[36]
            , (TextView) bindings[38]
            , (TextView) bindings[50]
            , (CheckBox) bindings[10]
            , (CheckBox) bindings[12]
            , (CheckBox) bindings[11]
            , (Spinner) bindings[31]
            );
        // Each view in slots 0 to 31 has its tag cleared here, after mapBindings has used the tag
        // to find it; slots 32 to 50, found by id, are left untouched.
        this.layoutProfileBottomWidth.setTag(null);
        this.layoutProfileFree.setTag(null);
        this.layoutProfileFixed.setTag(null);
        this.layoutSiteInfo.setTag(null);
        this.layoutProfileTypes.setTag(null);
        this.iconSiteDirection.setTag(null);
        this.layoutSiteMain.setTag(null);
        this.editableInputLayout = (TextInputLayout) bindings[2];
        this.editableInputLayout.setTag(null);
        this.readOnlyLayout = (RelativeLayout) bindings[6];
        this.readOnlyLayout.setTag(null);
        this.inputProfileBottomWidth.setTag(null);
        this.inputProfileDepth.setTag(null);
        this.radioProfileFree.setTag(null);
        this.iconProfileStatus.setTag(null);
        this.iconProfileInfo.setTag(null);
        this.radioProfileParabolic.setTag(null);
        this.frameProfileParams.setTag(null);
        this.radioProfileRectangular.setTag(null);
        this.inputProfileRoughness.setTag(null);
        this.radioProfileTrapezoidal.setTag(null);
        this.inputProfileWidth.setTag(null);
        this.iconSiteTypeSoil.setTag(null);
        this.iconSiteTypeWeather.setTag(null);
        this.inputLocationDms.setTag(null);
        this.inputSiteDirection.setTag(null);
        this.cardSiteDischarge.setTag(null);
        this.inputSiteName.setTag(null);
        this.cardSiteTypes.setTag(null);
        this.cardSiteMarkers.setTag(null);
        this.checkTypeDischarge.setTag(null);
        this.checkTypeSoil.setTag(null);
        this.checkTypeWeather.setTag(null);
        this.spinnerSiteType.setTag(null);
        setRootTag(root);
        // Leaves the flags at 0x4, which lies in the 0x5, 0x6 and 0x7 masks, so the first pass
        // writes every view group.
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Assigning rather than ORing loses no pending work, since 0x4 is part of every mask that
     * guards a view write.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
            mDirtyFlags = 4L;
        }
        requestRebind();
    }

    /**
     * Id 1 goes to setSite and id 2 to setEditable. A null passed for id 2 throws on unboxing, and
     * any other id changes nothing and returns false.
     */
    @Override
    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
        if (1 == variableId) {
            setSite((Site) variable);
        }
        else if (2 == variableId) {
            setEditable((boolean) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setSite(Site Value) {
        // The field is written outside the lock and the pass reads it when it runs, so the last
        // setSite before a pass wins.
        this.site = Value;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    public void setEditable(boolean Value) {
        this.editable = Value;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    /**
     * No observable fields are registered, so a change inside a Site reaches the views only after
     * another setSite or invalidateAll.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Copying and zeroing under one lock lets a setter called during this pass leave its
            // bit for the next pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        Site site = this.site;
        boolean editable = this.editable;
        java.lang.String profileBottomWidth = null;
        Drawable profileInfoDrawable;
        boolean profileFree;
        int trapezoidalVisibility;
        int profileFreeVisibility;
        boolean profileParabolic;
        boolean profileRectangular;
        boolean profileTrapezoidal;
        java.lang.String locationDms;
        boolean typeSoil;
        java.lang.String profileWidth;
        java.lang.String profileRoughness;
        java.lang.String siteName;
        boolean typeDischarge;
        boolean typeWeather;
        java.lang.String profileDepth;
        int profileFixedVisibility;
        int dischargeVisibility;

        // Entered on any dirty bit. Site values are read only under 0x5, but profileFree is read
        // on every pass that gets here, because the two profile icons also change with editable.
        if ((dirtyFlags & 0x7L) != 0) {
            long siteDirty = dirtyFlags & 0x5L;
            if (siteDirty != 0) {
                boolean profileFreeValid;
                if (site != null) {
                    profileParabolic = site.profileParabolic();
                    profileBottomWidth = site.profileBottomWidth();
                    profileRectangular = site.profileRectangular();
                    profileTrapezoidal = site.profileTrapezoidal();
                    locationDms = site.locationDMS();
                    typeSoil = site.typeSoil();
                    profileWidth = site.profileWidth();
                    profileRoughness = site.profileRoughness();
                    siteName = site.getName();
                    typeDischarge = site.typeDischarge();
                    typeWeather = site.typeWeather();
                    profileDepth = site.profileDepth();
                    profileFreeValid = site.isProfileFreeValid();
                } else {
                    // A null site yields empty texts, no checks and the warning drawable. Further
                    // down it also yields a fixed-profile layout without bottom width and with the
                    // three cards INVISIBLE; profileBottomWidth keeps its initial null.
                    locationDms = null;
                    profileWidth = null;
                    profileRoughness = null;
                    siteName = null;
                    profileDepth = null;
                    profileParabolic = false;
                    profileRectangular = false;
                    profileTrapezoidal = false;
                    typeSoil = false;
                    typeDischarge = false;
                    typeWeather = false;
                    profileFreeValid = false;
                }
                // These branch bits record which side of each choice was taken; they live only in
                // the local copy and are never stored back into mDirtyFlags.
                if (siteDirty != 0) {
                    dirtyFlags |= profileTrapezoidal ? 0x40000L : 0x20000L;
                }
                if ((dirtyFlags & 0x5L) != 0) {
                    dirtyFlags |= typeDischarge ? 0x400L : 0x200L;
                }
                if ((dirtyFlags & 0x5L) != 0) {
                    dirtyFlags |= profileFreeValid ? 0x40L : 0x20L;
                }
                // GONE removes the bottom width field from the layout for every profile that is
                // not trapezoidal.
                trapezoidalVisibility = profileTrapezoidal ? View.VISIBLE : View.GONE;
                // INVISIBLE rather than GONE, so the three cards keep their space when the
                // discharge type is off.
                dischargeVisibility = typeDischarge ? View.VISIBLE : View.INVISIBLE;
                // Looked up from the icon's resources on each site-driven pass. It is the info
                // drawable when the free profile is valid and the warning drawable otherwise,
                // including for a null site.
                profileInfoDrawable = getDrawableFromResource(this.iconProfileInfo, profileFreeValid ? R.drawable.ic_info_black_18dp : R.drawable.ic_warning_black_18dp);
            } else {
                // Only editable is dirty here. These site values are placeholders and are never
                // written, because every site-driven write below needs 0x5.
                profileInfoDrawable = null;
                locationDms = null;
                profileWidth = null;
                profileRoughness = null;
                siteName = null;
                profileDepth = null;
                trapezoidalVisibility = 0;
                dischargeVisibility = 0;
                profileParabolic = false;
                profileRectangular = false;
                profileTrapezoidal = false;
                typeSoil = false;
                typeDischarge = false;
                typeWeather = false;
            }
            if (site != null) {
                profileFree = site.profileFree();
            } else {
                profileFree = false;
            }
            if ((dirtyFlags & 0x5L) != 0) {
                if (profileFree) {
                    dirtyFlags |= 0x100L | 0x10000L;
                } else {
                    dirtyFlags |= 0x80L | 0x8000L;
                }
            }
            // Always true in this branch. For a free profile, 0x1000 and 0x4000 are set, which
            // makes the block after the editable one compute both visibilities for the two icons
            // even when editable is not dirty.
            if ((dirtyFlags & 0x7L) != 0) {
                if (profileFree) {
                    dirtyFlags |= 0x1000L | 0x4000L;
                } else {
                    dirtyFlags |= 0x800L | 0x2000L;
                }
            }
            if ((dirtyFlags & 0x5L) != 0) {
                // Exactly one of the free and fixed layouts is visible. The profile-type radio
                // group follows the fixed layout, so it hides for a free profile.
                profileFixedVisibility = profileFree ? View.GONE : View.VISIBLE;
                profileFreeVisibility = profileFree ? View.VISIBLE : View.GONE;
            } else {
                // 0 equals View.VISIBLE, yet no placeholder reaches a view: each write below is
                // guarded by the same mask that produced its value.
                profileFreeVisibility = 0;
                profileFixedVisibility = 0;
            }
        } else {
            // Reached only when no bit is dirty, in which case every write below is skipped.
            profileBottomWidth = null;
            locationDms = null;
            profileWidth = null;
            profileInfoDrawable = null;
            profileRoughness = null;
            siteName = null;
            profileDepth = null;
            profileFree = false;
            profileParabolic = false;
            profileRectangular = false;
            profileTrapezoidal = false;
            typeSoil = false;
            typeDischarge = false;
            profileFreeVisibility = 0;
            typeWeather = false;
            dischargeVisibility = 0;
            profileFixedVisibility = 0;
            trapezoidalVisibility = 0;
        }

        // views shown only while not editable, and only while editable
        int readOnlyVisibility;
        int editableVisibility;
        // Nonzero after setEditable or invalidateAll; both nested tests always pass here, since
        // each of their masks includes 0x6.
        if ((dirtyFlags & 0x6L) != 0) {
            if ((dirtyFlags & 0x4006L) != 0) {
                dirtyFlags |= editable ? 0x10L : 0x8L;
            }
            if ((dirtyFlags & 0x1006L) != 0) {
                dirtyFlags |= editable ? 0x100000L : 0x80000L;
            }
            editableVisibility = editable ? View.VISIBLE : View.GONE;
            readOnlyVisibility = editable ? View.GONE : View.VISIBLE;
        } else {
            editableVisibility = 0;
            readOnlyVisibility = 0;
        }
        // Example: after setSite alone, with a free profile and editable false, the flags are 0x1.
        // The first block adds 0x1000 and 0x4000, and the 0x6 block is skipped. This block then
        // sets editableVisibility to GONE and readOnlyVisibility to VISIBLE, so the status icon
        // hides and the info icon shows. With a fixed profile neither bit is set, both values stay
        // 0, and the icons go GONE anyway.
        if ((dirtyFlags & 0x5000L) != 0) {
            if ((dirtyFlags & 0x4006L) != 0) {
                dirtyFlags |= editable ? 0x10L : 0x8L;
            }
            if ((dirtyFlags & 0x1006L) != 0) {
                dirtyFlags |= editable ? 0x100000L : 0x80000L;
            }
            if ((dirtyFlags & 0x4000L) != 0) {
                editableVisibility = editable ? View.VISIBLE : View.GONE;
            }
            if ((dirtyFlags & 0x1000L) != 0) {
                readOnlyVisibility = editable ? View.GONE : View.VISIBLE;
            }
        }

        // Nonzero on any dirty bit, since the icons depend on both site and editable.
        long profileFreeDirty = dirtyFlags & 0x7L;
        int statusVisibility;
        int infoVisibility;
        if (profileFreeDirty != 0) {
            // Only free profiles show these icons: the status icon when editable, the info icon
            // when read-only.
            statusVisibility = profileFree ? editableVisibility : View.GONE;
            infoVisibility = profileFree ? readOnlyVisibility : View.GONE;
        } else {
            statusVisibility = 0;
            infoVisibility = 0;
        }

        // Site-driven writes. The text and check adapters skip a view whose value already matches,
        // so rewriting unchanged fields leaves those views alone.
        if ((dirtyFlags & 0x5L) != 0) {
            this.layoutProfileBottomWidth.setVisibility(trapezoidalVisibility);
            this.layoutProfileFree.setVisibility(profileFreeVisibility);
            this.layoutProfileFixed.setVisibility(profileFixedVisibility);
            this.layoutProfileTypes.setVisibility(profileFixedVisibility);
            TextViewBindingAdapter.setText(this.inputProfileBottomWidth, profileBottomWidth);
            TextViewBindingAdapter.setText(this.inputProfileDepth, profileDepth);
            CompoundButtonBindingAdapter.setChecked(this.radioProfileFree, profileFree);
            ImageViewBindingAdapter.setImageDrawable(this.iconProfileInfo, profileInfoDrawable);
            CompoundButtonBindingAdapter.setChecked(this.radioProfileParabolic, profileParabolic);
            CompoundButtonBindingAdapter.setChecked(this.radioProfileRectangular, profileRectangular);
            TextViewBindingAdapter.setText(this.inputProfileRoughness, profileRoughness);
            CompoundButtonBindingAdapter.setChecked(this.radioProfileTrapezoidal, profileTrapezoidal);
            TextViewBindingAdapter.setText(this.inputProfileWidth, profileWidth);
            TextViewBindingAdapter.setText(this.inputLocationDms, locationDms);
            // One visibility drives all three cards, so they always appear or vanish together.
            this.cardSiteDischarge.setVisibility(dischargeVisibility);
            TextViewBindingAdapter.setText(this.inputSiteName, siteName);
            this.cardSiteTypes.setVisibility(dischargeVisibility);
            this.cardSiteMarkers.setVisibility(dischargeVisibility);
            CompoundButtonBindingAdapter.setChecked(this.checkTypeDischarge, typeDischarge);
            CompoundButtonBindingAdapter.setChecked(this.checkTypeSoil, typeSoil);
            CompoundButtonBindingAdapter.setChecked(this.checkTypeWeather, typeWeather);
        }
        // Editable-driven writes. The read-only views and the editable layouts swap, and the
        // profile, location, name and direction inputs, all four radios, the three check boxes and
        // the spinner are enabled or disabled.
        if ((dirtyFlags & 0x6L) != 0) {
            this.layoutSiteInfo.setVisibility(readOnlyVisibility);
            this.iconSiteDirection.setVisibility(readOnlyVisibility);
            this.editableInputLayout.setVisibility(editableVisibility);
            this.readOnlyLayout.setVisibility(readOnlyVisibility);
            this.inputProfileBottomWidth.setEnabled(editable);
            this.inputProfileDepth.setEnabled(editable);
            this.radioProfileFree.setEnabled(editable);
            this.radioProfileParabolic.setEnabled(editable);
            this.frameProfileParams.setVisibility(editableVisibility);
            this.radioProfileRectangular.setEnabled(editable);
            this.inputProfileRoughness.setEnabled(editable);
            this.radioProfileTrapezoidal.setEnabled(editable);
            this.inputProfileWidth.setEnabled(editable);
            this.iconSiteTypeSoil.setVisibility(readOnlyVisibility);
            this.iconSiteTypeWeather.setVisibility(readOnlyVisibility);
            this.inputLocationDms.setEnabled(editable);
            this.inputSiteDirection.setEnabled(editable);
            this.inputSiteName.setEnabled(editable);
            this.checkTypeDischarge.setEnabled(editable);
            this.checkTypeSoil.setEnabled(editable);
            this.checkTypeWeather.setEnabled(editable);
            this.spinnerSiteType.setEnabled(editable);
        }
        // Written on any dirty bit, because these icons depend on both the site's profile kind and
        // editable.
        if (profileFreeDirty != 0) {
            this.iconProfileStatus.setVisibility(statusVisibility);
            this.iconProfileInfo.setVisibility(infoVisibility);
        }
    }
}
