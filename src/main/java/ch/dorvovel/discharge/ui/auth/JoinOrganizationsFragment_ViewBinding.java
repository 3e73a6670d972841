/*
 * Binds JoinOrganizationsFragment's views from an inflated layout and attaches click,
 * editor-action and text-change handlers, then reverses both in unbind. Each view that gets a
 * handler is kept, along with the text watcher, so unbind can detach exactly what was added. A
 * second unbind call throws.
 */
package ch.dorvovel.discharge.ui.auth;

import android.support.v7.widget.RecyclerView;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ch.dorvovel.discharge.R;

public class JoinOrganizationsFragment_ViewBinding implements Unbinder {
  private JoinOrganizationsFragment target;

  private View viewBtnJoin;

  private View viewTxtSearch;

  /**
   * Kept because removeTextChangedListener needs the same instance: text watchers are added to a
   * list and cannot be cleared by setting null.
   */
  private TextWatcher viewTxtSearchTextWatcher;

  private View viewImgSelectAll;

  private View viewBtnCreateNew;

  private View viewImgFind;

  public JoinOrganizationsFragment_ViewBinding(final JoinOrganizationsFragment target, View source) {
    this.target = target;

    View view;
    // Views without a handler are found and cast in one step.
    target.layoutMain = Utils.findRequiredViewAsType(source, R.id.layout_main, "field 'layoutMain'", ViewGroup.class);
    target.txtInfo = Utils.findRequiredViewAsType(source, R.id.txt_info, "field 'txtInfo'", TextView.class);
    target.imgDivider = Utils.findRequiredViewAsType(source, R.id.img_divider, "field 'imgDivider'", ImageView.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.btn_join, "field 'btnJoin' and method 'join'");
    target.btnJoin = Utils.castView(view, R.id.btn_join, "field 'btnJoin'", Button.class);
    viewBtnJoin = view;
    view.setOnClickListener(new JoinClickListener(this, target));
    // The search field gets two handlers: an editor-action listener and a text watcher.
    view = Utils.findRequiredView(source, R.id.txt_search, "field 'txtSearch', method 'closeSearch', and method 'filter'");
    target.txtSearch = Utils.castView(view, R.id.txt_search, "field 'txtSearch'", EditText.class);
    viewTxtSearch = view;
    ((TextView) view).setOnEditorActionListener(new CloseSearchEditorListener(this, target));
    viewTxtSearchTextWatcher = new FilterTextWatcher(this, target);
    ((TextView) view).addTextChangedListener(viewTxtSearchTextWatcher);
    view = Utils.findRequiredView(source, R.id.img_select_all, "field 'imgSelectAll' and method 'selectAll'");
    target.imgSelectAll = Utils.castView(view, R.id.img_select_all, "field 'imgSelectAll'", ImageView.class);
    viewImgSelectAll = view;
    view.setOnClickListener(new SelectAllClickListener(this, target));
    // The create and find views have no field in the fragment, so they are only looked up, never
    // cast.
    view = Utils.findRequiredView(source, R.id.btn_create_new, "method 'createOrganization'");
    viewBtnCreateNew = view;
    view.setOnClickListener(new CreateNewOrganizationClickListener(this, target));
    view = Utils.findRequiredView(source, R.id.img_find, "method 'toggleSearch'");
    viewImgFind = view;
    view.setOnClickListener(new ToggleSearchClickListener(this, target));
  }

  @Override
  public void unbind() {
    JoinOrganizationsFragment target = this.target;
    // target is cleared first, so a second unbind fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // From here any fragment code that reaches one of these views gets null.
    target.layoutMain = null;
    target.txtInfo = null;
    target.imgDivider = null;
    target.recyclerView = null;
    target.btnJoin = null;
    target.txtSearch = null;
    target.imgSelectAll = null;

    viewBtnJoin.setOnClickListener(null);
    viewBtnJoin = null;
    ((TextView) viewTxtSearch).setOnEditorActionListener(null);
    ((TextView) viewTxtSearch).removeTextChangedListener(viewTxtSearchTextWatcher);
    viewTxtSearchTextWatcher = null;
    viewTxtSearch = null;
    viewImgSelectAll.setOnClickListener(null);
    viewImgSelectAll = null;
    viewBtnCreateNew.setOnClickListener(null);
    viewBtnCreateNew = null;
    viewImgFind.setOnClickListener(null);
    viewImgFind = null;
  }
}
