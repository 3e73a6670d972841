/*
 * Maps layout ids and view tags to the generated binding classes for the account details and site
 * details fragment layouts. getDataBinder translates a layout id into a local constant through
 * INTERNAL_LAYOUT_ID_LOOKUP, checks the root view's tag against the expected "layout/..._0" value,
 * and builds AccountDetailsBindingImpl or SiteDetailsBindingImpl, returning null for layouts it
 * does not know. getLayoutId goes the other way, from tag to layout id, and convertBrIdToString
 * names bindable property ids. collectDependencies adds the base adapters mapper so its layouts
 * are looked up as well.
 */
package ch.dorvovel.discharge;

import android.databinding.DataBinderMapper;
import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import ch.dorvovel.discharge.binding.AccountDetailsBindingImpl;
import ch.dorvovel.discharge.binding.SiteDetailsBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local ids start at 1 because SparseIntArray.get returns 0 for a missing key, and getDataBinder
   * treats 0 as a layout it does not handle.
   */
  private static final int LAYOUT_FRAGMENTACCOUNTDETAILS = 1;

  private static final int LAYOUT_FRAGMENTSITEDETAILS = 2;

  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(2);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_account_details, LAYOUT_FRAGMENTACCOUNTDETAILS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_site_details, LAYOUT_FRAGMENTSITEDETAILS);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_FRAGMENTACCOUNTDETAILS: {
          // Only the "_0" tag is accepted, so a view of this layout carrying any other tag throws
          // instead of returning null.
          if("layout/fragment_account_details_0".equals(tag)) {
            return new AccountDetailsBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_account_details is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTSITEDETAILS: {
          if("layout/fragment_site_details_0".equals(tag)) {
            return new SiteDetailsBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_site_details is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      // A null tag gives 0, the same result as a tag that is not in the table.
      return 0;
    }
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new com.android.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  static final class InnerBrLookup {
    /**
     * The capacity of 5 is only an initial size; four ids are registered.
     */
    static final SparseArray<String> sKeys = new SparseArray<String>(5);

    static {
      sKeys.put(0, "_all");
      sKeys.put(1, "site");
      sKeys.put(2, "editable");
      sKeys.put(3, "user");
    }
  }

  static final class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(2);

    static {
      sKeys.put("layout/fragment_account_details_0", R.layout.fragment_account_details);
      sKeys.put("layout/fragment_site_details_0", R.layout.fragment_site_details);
    }
  }
}
