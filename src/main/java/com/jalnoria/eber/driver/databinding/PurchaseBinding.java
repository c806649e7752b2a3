/*
 * Declares the view holder for a code-entry purchase form. It keeps the submit button, the code
 * field and two text views as public fields, while the concrete subclass wires them to a
 * PurchaseViewModel through setViewModel.
 */
package com.jalnoria.eber.driver.databinding;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.databinding.ViewDataBinding;

import com.jalnoria.eber.driver.components.MyFontButton;
import com.jalnoria.eber.driver.components.MyFontTextView;
import com.jalnoria.eber.driver.ui.purchase.PurchaseViewModel;

public abstract class PurchaseBinding extends ViewDataBinding {

  public final MyFontButton btnSubmit;

  public final EditText edtCode;

  public final MyFontTextView txtLabel;

  public final MyFontTextView txtHint;

  protected PurchaseViewModel viewModel;

  /**
   * The layout's other views are taken in mapping order but are not kept in fields.
   */
  protected PurchaseBinding(Object _bindingComponent, View _root, int _localFieldCount, MyFontButton btnSubmit,
      LinearLayout cardView, ImageView imageView5, MyFontTextView myFontTextView5, EditText edtCode,
      MyFontTextView txtLabel, View scretchCardView, MyFontTextView txtTitle,
      MyFontTextView txtHint) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnSubmit = btnSubmit;
    this.edtCode = edtCode;
    this.txtLabel = txtLabel;
    this.txtHint = txtHint;
  }

  /**
   * Setting the view model is what schedules the bindings that fill these fields' views.
   */
  public abstract void setViewModel(PurchaseViewModel viewModel);

  public abstract void setActivity(Activity activity);
}
