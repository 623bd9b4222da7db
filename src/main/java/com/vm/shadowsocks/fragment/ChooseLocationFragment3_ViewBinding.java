/*
 * Binds the single RecyclerView of ChooseLocationFragment3 by id and releases it again; unbind
 * nulls the field and throws if called a second time.
 */
package com.vm.shadowsocks.fragment;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.vm.shadowsocks.R;

public class ChooseLocationFragment3_ViewBinding implements Unbinder {
  private ChooseLocationFragment3 target;

  public ChooseLocationFragment3_ViewBinding(ChooseLocationFragment3 target, View source) {
    this.target = target;

    // Throws if the layout lacks recyclerView or that view is not a RecyclerView.
    target.rv_list = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'rv_list'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    ChooseLocationFragment3 target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rv_list = null;
  }
}
