/*
 * Resolves data binding classes for two layouts, pay cash and purchase. A layout id maps to an
 * internal code, the root view's tag must match that layout's expected tag, and the matching
 * generated binding is then built. Tags map back to layout ids and BR ids to variable names, and
 * the library's base adapters mapper is listed as a dependency.
 */
package com.jalnoria.eber.driver;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.library.baseAdapters.DataBinderMapperImpl;

import com.jalnoria.eber.driver.databinding.PaycashBindingImpl;
import com.jalnoria.eber.driver.databinding.PurchaseBindingImpl;
import com.queencar.driver.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBindingMapper extends DataBinderMapper {
  /**
   * SparseIntArray returns 0 for an unknown id, so codes start at 1 and 0 means the layout is not
   * handled here.
   */
  private static final SparseIntArray layoutIdToCode = new SparseIntArray(2);

  static {
    layoutIdToCode.put(R.layout.activity_pay_cash, 1);
    layoutIdToCode.put(R.layout.activity_purchase, 2);
  }

  // The binding variables in the order of their BR ids: 2 is the viewModel both bindings notify.
  private static final SparseArray<String> brIdToName = new SparseArray<String>(3);

  static {
    brIdToName.put(0, "_all");
    brIdToName.put(1, "activity");
    brIdToName.put(2, "viewModel");
  }

  /**
   * Keys have the form layout/<name>_0, the tag each layout's root view is expected to carry.
   */
  private static final HashMap<String, Integer> tagToLayoutId = new HashMap<String, Integer>(2);

  static {
    tagToLayoutId.put("layout/activity_pay_cash_0", R.layout.activity_pay_cash);
    tagToLayoutId.put("layout/activity_purchase_0", R.layout.activity_purchase);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
    // Example: R.layout.activity_purchase yields code 2, and the root's tag must then equal
    // layout/activity_purchase_0, or an IllegalArgumentException reports the tag it got. Unknown
    // layouts return null.
    int code = layoutIdToCode.get(layoutId);
    if(code > 0) {
      final Object tag = view.getTag();
      // A missing tag on a known layout is an error rather than a null result.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(code) {
        case 1: {
          if ("layout/activity_pay_cash_0".equals(tag)) {
            return new PaycashBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_pay_cash is invalid. Received: " + tag);
        }
        case 2: {
          if ("layout/activity_purchase_0".equals(tag)) {
            return new PurchaseBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_purchase is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views,
      int layoutId) {
    // This multi-root overload returns null in every case; for a known layout it first requires
    // the first view to carry a tag.
    if(views == null || views.length == 0) {
      return null;
    }
    int code = layoutIdToCode.get(layoutId);
    if(code > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // 0 stands for a null or unknown tag.
    if (tag == null) {
      return 0;
    }
    Integer layoutId = tagToLayoutId.get(tag);
    return layoutId == null ? 0 : layoutId;
  }

  @Override
  public String convertBrIdToString(int brId) {
    // Returns null for any id other than 0, 1 or 2.
    return brIdToName.get(brId);
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    // Adds the base adapters mapper from the databinding library so that its ids resolve too.
    result.add(new DataBinderMapperImpl());
    return result;
  }
}
