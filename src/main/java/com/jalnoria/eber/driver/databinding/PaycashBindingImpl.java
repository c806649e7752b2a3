/*
 * Binds a bank-list layout to a BankListViewModel by turning the view model's bank-list LiveData
 * into a RecyclerView adapter. setViewModel and LiveData emissions set bits in mDirtyFlags and
 * request a rebind. executeBindings then takes and clears those bits under the lock, re-registers
 * the LiveData in observer slot 0, reads its current list and sets the adapter built from it.
 * Dirty bits are 0x1 when the list changed, 0x2 when the view model was replaced, and 0x4 for a
 * full invalidation.
 */
package com.jalnoria.eber.driver.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnoria.eber.driver.components.MyAppTitleFontTextView;
import com.jalnoria.eber.driver.components.MyFontButton;
import com.jalnoria.eber.driver.helpers.LiveEvent;
import com.jalnoria.eber.driver.models.BankModel;
import com.jalnoria.eber.driver.ui.adapter.BankAdapter;
import com.jalnoria.eber.driver.ui.paycash.BankListViewModel;
import com.queencar.driver.R;

import java.util.List;

public class PaycashBindingImpl extends PaycashBinding {

  private static final ViewDataBinding.IncludedLayouts sIncludes = null;
  /**
   * Maps layout ids to their index in the array returned by mapBindings. Indices 0 and 1, the root
   * LinearLayout and the RecyclerView, are absent here because they come from binding tags, which
   * the constructor clears.
   */
  private static final SparseIntArray sViewsWithIds = new SparseIntArray();
  static {
    sViewsWithIds.put(R.id.imageView4, 2);
    sViewsWithIds.put(R.id.textView, 3);
    sViewsWithIds.put(R.id.att, 4);
    sViewsWithIds.put(R.id.textView6, 5);
    sViewsWithIds.put(R.id.textView7, 6);
    sViewsWithIds.put(R.id.textView8, 7);
    sViewsWithIds.put(R.id.textView81, 8);
    sViewsWithIds.put(R.id.textView5, 9);
    sViewsWithIds.put(R.id.btnWhats, 10);
  }
  // views
  private final LinearLayout mboundView0;

  public PaycashBindingImpl(DataBindingComponent bindingComponent, View root) {
      // Eleven slots cover indices 0 to 10.
      this(bindingComponent, root, PaycashBindingImpl.mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
  }
  private PaycashBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
      // The 1 is the number of observed LiveData slots, matching the single slot 0 used by
      // updateLiveDataRegistration.
      super(bindingComponent, root, 1
          , (MyFontButton) bindings[4]
          , (MyFontButton) bindings[10]
          , (ImageView) bindings[2]
          , (RecyclerView) bindings[1]
          , (MyAppTitleFontTextView) bindings[3]
          , (TextView) bindings[9]
          , (TextView) bindings[5]
          , (TextView) bindings[6]
          , (TextView) bindings[7]
          , (TextView) bindings[8]
      );
      this.mboundView0 = (LinearLayout) bindings[0];
      this.mboundView0.setTag(null);
      this.recyclerView.setTag(null);
      setRootTag(root);
      // Replaces the all-ones initial flags with 0x4 so that the first pass reads the list and
      // sets the adapter.
      invalidateAll();
  }

  public void invalidateAll() {
    synchronized(this) {
        mDirtyFlags = 0x4L;
    }
    requestRebind();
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

  // Variable id 2 is viewModel, as DataBindingMapper names it.
  @Override
  public boolean setVariable(int variableId, Object variable) {
    boolean variableSet = true;
    if (2 == variableId) {
      setViewModel((BankListViewModel) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public void setViewModel(BankListViewModel viewModel) {
    this.viewModel = viewModel;
    synchronized(this) {
      mDirtyFlags |= 0x2L;
    }
    notifyPropertyChanged(2);
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    switch (localFieldId) {
      case 0 :
        return onChangeBankList((LiveEvent<List<BankModel>>) object, fieldId);
    }
    return false;
  }
  /**
   * Only fieldId 0 marks bit 0x1 and returns true, so a rebind follows; any other id changes
   * nothing and returns false.
   */
  private boolean onChangeBankList(LiveEvent<List<BankModel>> BankList, int fieldId) {
    if (fieldId == 0) {
      synchronized(this) {
          mDirtyFlags |= 0x1L;
      }
      return true;
    }
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
      // Copying and clearing in one locked step means a list change that arrives mid-pass sets a
      // fresh bit and leads to another pass instead of being lost.
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    LiveData<List<BankModel>> viewModelBankList = null;
    BankAdapter viewModelCreateBankListAdapterViewModelBankListPojoGetValue = null;
    List<BankModel> viewModelBankListPojoGetValue = null;
    BankListViewModel viewModel = this.viewModel;

    // Every bit this class sets lies in 0x7, so any change re-reads the list and calls
    // createBankListAdapter again. For example, when the list emits, dirtyFlags is 0x1, the
    // LiveData is re-registered in slot 0 and its new value goes to createBankListAdapter. With no
    // view model, null is registered, which drops the earlier observation, and the RecyclerView
    // gets a null adapter.
    if ((dirtyFlags & 0x7L) != 0) {
        if (viewModel != null) {
            // read viewModel.BankList
            viewModelBankList = viewModel.getBankList();
        }
        updateLiveDataRegistration(0, viewModelBankList);


        if (viewModelBankList != null) {
            // read viewModel.BankList.getValue()
            viewModelBankListPojoGetValue = viewModelBankList.getValue();
        }
        // The list value may be null here, either before the LiveData holds a value or when there
        // is no LiveData, and it is passed on as is.
        if (viewModel != null) {
            // read viewModel.createBankListAdapter(viewModel.BankList.getValue())
            viewModelCreateBankListAdapterViewModelBankListPojoGetValue = viewModel.createBankListAdapter(viewModelBankListPojoGetValue);
        }
    }
    if ((dirtyFlags & 0x7L) != 0) {

        this.recyclerView.setAdapter(viewModelCreateBankListAdapterViewModelBankListPojoGetValue);
    }
  }
  // dirty flag
  private  long mDirtyFlags = 0xffffffffffffffffL;
  /* flag mapping
      flag 0 (0x1L): viewModel.BankList
      flag 1 (0x2L): viewModel
      flag 2 (0x4L): null
  flag mapping end*/
}
