/*
 * Wires four views of a ChooseLocationFragment1 from an inflated layout into its fields, and
 * clears them again. The constructor looks each view up by id in the source view and casts it to
 * the expected type. unbind drops the target and nulls the same four fields.
 */
package com.vm.shadowsocks.fragment;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.vm.shadowsocks.R;

public class ChooseLocationFragment1_ViewBinding implements Unbinder {
  private ChooseLocationFragment1 target;

  public ChooseLocationFragment1_ViewBinding(ChooseLocationFragment1 target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing or the view has another type; the quoted
    // field name appears in that error message.
    target.rv_list = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'rv_list'", RecyclerView.class);
    target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.refresh_layout, "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
    target.rv_list_cities = Utils.findRequiredViewAsType(source, R.id.recyclerView_2, "field 'rv_list_cities'", RecyclerView.class);
    target.rv_list_cities3 = Utils.findRequiredViewAsType(source, R.id.recyclerView_3, "field 'rv_list_cities3'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    ChooseLocationFragment1 target = this.target;
    // A second unbind finds target already null and throws, so each binding can be released only
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rv_list = null;
    target.mSwipeRefreshLayout = null;
    target.rv_list_cities = null;
    target.rv_list_cities3 = null;
  }
}
