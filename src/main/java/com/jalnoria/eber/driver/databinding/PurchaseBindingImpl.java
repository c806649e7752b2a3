/*
 * Connects a code-entry form to a PurchaseViewModel in both directions. Six LiveData values from
 * the view model feed the code field's text and cursor, the label's text and color, the hint text,
 * and the submit button's enabled state. Each value sits in its own observer slot, 0 to 5, and its
 * changes set one bit of mDirtyFlags. executeBindings takes and clears the bits under the lock and
 * redoes only the blocks whose masks they hit. User events flow back through three handler objects
 * into the _internalCallback methods, which call the view model.
 */
package com.jalnoria.eber.driver.databinding;

import android.app.Activity;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.lifecycle.LiveData;

import com.jalnoria.eber.driver.binding.callback.ClickHandler;
import com.jalnoria.eber.driver.binding.callback.TextChangeHandler;
import com.jalnoria.eber.driver.binding.callback.ValueChangeHandler;
import com.jalnoria.eber.driver.components.MyFontButton;
import com.jalnoria.eber.driver.components.MyFontTextView;
import com.jalnoria.eber.driver.helpers.BindingAdapters;
import com.jalnoria.eber.driver.helpers.LiveEvent;
import com.jalnoria.eber.driver.helpers.OnValueChangedListener;
import com.jalnoria.eber.driver.ui.purchase.PurchaseViewModel;
import com.queencar.driver.R;

public class PurchaseBindingImpl extends PurchaseBinding implements ClickHandler.Listener, TextChangeHandler.Listener, ValueChangeHandler.Listener {

  private static final ViewDataBinding.IncludedLayouts sIncludes = null;
  private static final SparseIntArray sViewsWithIds = new SparseIntArray();
  static {
    // Indices 5 to 9 are views found by id. Indices 0 to 4 (the root, txtHint, txtLabel, edtCode
    // and btnSubmit) come from binding tags, which the constructor clears.
    sViewsWithIds.put(R.id.card_view, 5);
    sViewsWithIds.put(R.id.txtTitle, 6);
    sViewsWithIds.put(R.id.scretch_card_view, 7);
    sViewsWithIds.put(R.id.imageView5, 8);
    sViewsWithIds.put(R.id.myFontTextView5, 9);
  }
  // views
  private final ConstraintLayout mboundView0;
  // listeners
  private final android.view.View.OnClickListener mCallback;
  /**
   * These three handlers forward to the _internalCallback methods below. The ids given to them (3,
   * 1 and 2) arrive as sourceId, which those methods do not read.
   */
  private final TextViewBindingAdapter.OnTextChanged mCallback2;
  private final OnValueChangedListener mCallback3;

  public PurchaseBindingImpl(DataBindingComponent bindingComponent, View root) {
      this(bindingComponent, root, PurchaseBindingImpl.mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
  }
  private PurchaseBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
      // The 6 is the number of LiveData observer slots, one for each value the view model exposes
      // here.
      super(bindingComponent, root, 6
          , (MyFontButton) bindings[4]
          , (LinearLayout) bindings[5]
          , (ImageView) bindings[8]
          , (MyFontTextView) bindings[9]
          , (EditText) bindings[3]
          , (MyFontTextView) bindings[2]
          , (View) bindings[7]
          , (MyFontTextView) bindings[6]
          , (MyFontTextView) bindings[1]
      );
      this.btnSubmit.setTag(null);
      this.mboundView0 = (ConstraintLayout) bindings[0];
      this.mboundView0.setTag(null);
      this.edtCode.setTag(null);
      this.txtLabel.setTag(null);
      this.txtHint.setTag(null);
      setRootTag(root);
      // listeners
      mCallback = new ClickHandler(this, 3);
      mCallback2 = new TextChangeHandler(this, 1);
      mCallback3 = new ValueChangeHandler(this, 2);
      // Only bit 0x100 is set, and it falls inside every mask in executeBindings, so the first
      // pass reads all six values and attaches the listeners. The all-ones initial value is
      // replaced before any pass runs.
      invalidateAll();
  }

  public void invalidateAll() {
    synchronized(this) {
        mDirtyFlags = 0x100L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    // Any set bit counts as pending, including one left by a change that arrived after the last
    // pass took the flags.
    synchronized(this) {
        if (mDirtyFlags != 0) {
            return true;
        }
    }
    return false;
  }

  // Variable ids as DataBindingMapper names them: 1 activity, 2 viewModel.
  @Override
  public boolean setVariable(int variableId, Object variable) {
    // Ids other than 1 and 2 return false, telling the caller this layout has no such variable.
    boolean variableSet = true;
    if (2 == variableId) {
      setViewModel((PurchaseViewModel) variable);
    }
    else if (1 == variableId) {
      setActivity((Activity) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public void setViewModel(PurchaseViewModel viewModel) {
    this.viewModel = viewModel;
    synchronized(this) {
      // Bit 0x80 is inside all six read masks (each is 0x180 plus its own bit), so a new view
      // model re-reads and re-registers every LiveData. The listeners stay attached because 0x100
      // is not set.
      mDirtyFlags |= 0x80L;
    }
    notifyPropertyChanged(2);
    super.requestRebind();
  }
  @Override
  public void setActivity(Activity Activity) {
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    switch (localFieldId) {
      case 0 :
        // The slot numbers here match updateLiveDataRegistration: 0 code, 1 cursor, 2 status text,
        // 3 balance, 4 submit enabled, 5 status color.
        return onChangeViewModelFormattedCode((LiveEvent<java.lang.String>) object, fieldId);
      case 1 :
        return onChangeViewModelCursorPosition((LiveEvent<java.lang.Integer>) object, fieldId);
      case 2 :
        return onChangeViewModelStatusText((androidx.lifecycle.MediatorLiveData<java.lang.String>) object, fieldId);
      case 3 :
        return onChangeViewModelBalance((LiveEvent<java.lang.String>) object, fieldId);
      case 4 :
        return onChangeViewModelSubmitEnabled((LiveEvent<java.lang.Boolean>) object, fieldId);
      case 5 :
        return onChangeViewModelStatusColor((androidx.lifecycle.MediatorLiveData<java.lang.Integer>) object, fieldId);
    }
    return false;
  }
  /**
   * Each of these six methods acts only on fieldId 0: it sets the bit of its slot (0x1 to 0x20)
   * and returns true so a rebind is requested. Any other id returns false and leaves the flags
   * unchanged.
   */
  private boolean onChangeViewModelFormattedCode(LiveEvent<java.lang.String> ViewModelFormattedCode, int fieldId) {
    if (fieldId == 0) {
      synchronized(this) {
          mDirtyFlags |= 0x1L;
      }
      return true;
    }
    return false;
  }
  private boolean onChangeViewModelCursorPosition(LiveEvent<java.lang.Integer> ViewModelCursorPosition, int fieldId) {
    if (fieldId == 0) {
      synchronized(this) {
          mDirtyFlags |= 0x2L;
      }
      return true;
    }
    return false;
  }
  private boolean onChangeViewModelStatusText(androidx.lifecycle.MediatorLiveData<java.lang.String> ViewModelStatusText, int fieldId) {
    if (fieldId == 0) {
      synchronized(this) {
          mDirtyFlags |= 0x4L;
      }
      return true;
    }
    return false;
  }
  private boolean onChangeViewModelBalance(LiveEvent<java.lang.String> ViewModelBalance, int fieldId) {
    if (fieldId == 0) {
      synchronized(this) {
          mDirtyFlags |= 0x8L;
      }
      return true;
    }
    return false;
  }
  private boolean onChangeViewModelSubmitEnabled(LiveEvent<java.lang.Boolean> ViewModelSubmitEnabled, int fieldId) {
    if (fieldId == 0) {
      synchronized(this) {
          mDirtyFlags |= 0x10L;
      }
      return true;
    }
    return false;
  }
  private boolean onChangeViewModelStatusColor(androidx.lifecycle.MediatorLiveData<java.lang.Integer> ViewModelStatusColor, int fieldId) {
    if (fieldId == 0) {
      synchronized(this) {
          mDirtyFlags |= 0x20L;
      }
      return true;
    }
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
      // Flags are copied and cleared in one locked step, so a change that arrives during this pass
      // sets fresh bits and causes another pass.
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    // Each local keeps its default (null, false or 0) when its read block is skipped, and the
    // write that uses it sits under the same mask, so that write is skipped too.
    java.lang.String viewModelFormattedCodeGetValue = null;
    LiveData<java.lang.Integer> viewModelStatusColor = null;
    boolean viewModelSubmitEnabledSafeUnbox = false;
    java.lang.Integer viewModelCursorPositionGetValue = null;
    int viewModelCursorPositionSafeUnbox = 0;
    LiveData<java.lang.String> viewModelFormattedCode = null;
    PurchaseViewModel viewModel = this.viewModel;
    java.lang.String viewModelStatusTextGetValue = null;
    java.lang.String viewModelBalanceGetValue = null;
    LiveData<java.lang.String> viewModelBalance = null;
    java.lang.Boolean viewModelSubmitEnabledGetValue = null;
    java.lang.Integer viewModelStatusColorGetValue = null;
    LiveData<java.lang.Boolean> viewModelSubmitEnabled = null;
    LiveData<java.lang.String> viewModelStatusText = null;
    LiveData<java.lang.Integer> viewModelCursorPosition = null;

    // 0x1bf is bits 0 to 5, 7 and 8, which are all the bits this class sets, so any pending change
    // enters the read phase.
    if ((dirtyFlags & 0x1bfL) != 0) {


        // For example, after statusText alone emits, dirtyFlags is 0x4, so only the 0x184 block
        // runs and the other five LiveData are neither read nor re-registered.
        if ((dirtyFlags & 0x181L) != 0) {

                if (viewModel != null) {
                    // read viewModel.formattedCode
                    viewModelFormattedCode = viewModel.getFormattedCode();
                }
                // Registering null when there is no view model removes the observer from slot 0,
                // so an old view model's values stop triggering rebinds.
                updateLiveDataRegistration(0, viewModelFormattedCode);


                if (viewModelFormattedCode != null) {
                    // read viewModel.formattedCode.getValue()
                    viewModelFormattedCodeGetValue = viewModelFormattedCode.getValue();
                }
        }
        // safeUnbox turns a null cursor value into 0, so setSelection receives 0 when the LiveData
        // is empty or missing.
        if ((dirtyFlags & 0x182L) != 0) {

                if (viewModel != null) {
                    // read viewModel.cursorPosition
                    viewModelCursorPosition = viewModel.getCursorPosition();
                }
                updateLiveDataRegistration(1, viewModelCursorPosition);


                if (viewModelCursorPosition != null) {
                    // read viewModel.cursorPosition.getValue()
                    viewModelCursorPositionGetValue = viewModelCursorPosition.getValue();
                }


                // read safeUnbox(viewModel.cursorPosition.getValue())
                viewModelCursorPositionSafeUnbox = ViewDataBinding.safeUnbox(viewModelCursorPositionGetValue);
        }
        if ((dirtyFlags & 0x184L) != 0) {

                if (viewModel != null) {
                    // read viewModel.statusText
                    viewModelStatusText = viewModel.getStatusText();
                }
                updateLiveDataRegistration(2, viewModelStatusText);


                if (viewModelStatusText != null) {
                    // read viewModel.statusText.getValue()
                    viewModelStatusTextGetValue = viewModelStatusText.getValue();
                }
        }
        if ((dirtyFlags & 0x188L) != 0) {

                if (viewModel != null) {
                    // read viewModel.balance
                    viewModelBalance = viewModel.getBalance();
                }
                updateLiveDataRegistration(3, viewModelBalance);


                if (viewModelBalance != null) {
                    // read viewModel.balance.getValue()
                    viewModelBalanceGetValue = viewModelBalance.getValue();
                }
        }
        // A null submitEnabled value unboxes to false, so the button stays disabled until the view
        // model posts true.
        if ((dirtyFlags & 0x190L) != 0) {

                if (viewModel != null) {
                    // read viewModel.submitEnabled
                    viewModelSubmitEnabled = viewModel.getSubmitEnabled();
                }
                updateLiveDataRegistration(4, viewModelSubmitEnabled);


                if (viewModelSubmitEnabled != null) {
                    // read viewModel.submitEnabled.getValue()
                    viewModelSubmitEnabledGetValue = viewModelSubmitEnabled.getValue();
                }


                // read safeUnbox(viewModel.submitEnabled.getValue())
                viewModelSubmitEnabledSafeUnbox = ViewDataBinding.safeUnbox(viewModelSubmitEnabledGetValue);
        }
        if ((dirtyFlags & 0x1a0L) != 0) {

                if (viewModel != null) {
                    // read viewModel.statusColor
                    viewModelStatusColor = viewModel.getStatusColor();
                }
                updateLiveDataRegistration(5, viewModelStatusColor);


                if (viewModelStatusColor != null) {
                    // read viewModel.statusColor.getValue()
                    viewModelStatusColorGetValue = viewModelStatusColor.getValue();
                }
        }
    }
    if ((dirtyFlags & 0x190L) != 0) {

        // With no view model, submitEnabled is never read and the button is set disabled.
        this.btnSubmit.setEnabled(viewModelSubmitEnabledSafeUnbox);
    }
    // Listeners are attached only when bit 0x100 is set, and only invalidateAll sets it, so they
    // are installed on the first pass and not again on view model changes.
    if ((dirtyFlags & 0x100L) != 0) {

        this.btnSubmit.setOnClickListener(mCallback);
        BindingAdapters.amountWatcher(this.edtCode, mCallback3);
        TextViewBindingAdapter.setTextWatcher(this.edtCode, null, mCallback2, null, null);
    }
    // The text is set before the selection, so the cursor position from the view model applies to
    // the new text rather than the old one.
    if ((dirtyFlags & 0x181L) != 0) {

        TextViewBindingAdapter.setText(this.edtCode, viewModelFormattedCodeGetValue);
    }
    if ((dirtyFlags & 0x182L) != 0) {

        BindingAdapters.setSelection(this.edtCode, viewModelCursorPositionSafeUnbox);
    }
    if ((dirtyFlags & 0x184L) != 0) {

        TextViewBindingAdapter.setText(this.txtLabel, viewModelStatusTextGetValue);
    }
    if ((dirtyFlags & 0x1a0L) != 0) {

        // A null color unboxes to 0 and is passed to setTextColor as is.
        this.txtLabel.setTextColor(androidx.databinding.ViewDataBinding.safeUnbox(viewModelStatusColorGetValue));
    }
    if ((dirtyFlags & 0x188L) != 0) {

        TextViewBindingAdapter.setText(this.txtHint, viewModelBalanceGetValue);
    }
  }
  // callback impls
  @Override
  public final void _internalCallbackOnValueChanged(int sourceId , int currentValue) {
    // viewModel
    PurchaseViewModel viewModel = this.viewModel;
    // viewModel != null
    boolean viewModelJavaLangObjectNull = false;



    // Reached through mCallback3, which amountWatcher receives for edtCode. When a view model is
    // set, it calls redeemCard, the same action as the submit click.
    viewModelJavaLangObjectNull = (viewModel) != (null);
    if (viewModelJavaLangObjectNull) {




        viewModel.redeemCard();
    }
  }
  @Override
  public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
    // viewModel != null
    boolean viewModelJavaLangObjectNull = false;
    // viewModel
    PurchaseViewModel viewModel = this.viewModel;



    // Clicks on btnSubmit made before any view model is set are dropped by this check.
    viewModelJavaLangObjectNull = (viewModel) != (null);
    if (viewModelJavaLangObjectNull) {




        viewModel.redeemCard();
    }
  }
  @Override
  public final void _internalCallbackOnTextChanged(int sourceId , java.lang.CharSequence s, int start, int before, int count) {
    // viewModel != null
    boolean viewModelJavaLangObjectNull = false;
    // viewModel
    PurchaseViewModel viewModel = this.viewModel;



    // Text changes from the watcher on edtCode go to onCardCodeChanged with their start, before
    // and count arguments; with no view model they are ignored.
    viewModelJavaLangObjectNull = (viewModel) != (null);
    if (viewModelJavaLangObjectNull) {




        viewModel.onCardCodeChanged(s, start, before, count);
    }
  }
  // dirty flag
  private  long mDirtyFlags = 0xffffffffffffffffL;
  /* flag mapping
      flag 0 (0x1L): viewModel.formattedCode
      flag 1 (0x2L): viewModel.cursorPosition
      flag 2 (0x4L): viewModel.statusText
      flag 3 (0x8L): viewModel.balance
      flag 4 (0x10L): viewModel.submitEnabled
      flag 5 (0x20L): viewModel.statusColor
      flag 7 (0x80L): viewModel
      flag 8 (0x100L): null
  flag mapping end*/
}
