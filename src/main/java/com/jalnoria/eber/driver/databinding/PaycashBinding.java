/*
 * Declares the view holder for a bank-list payment layout. The constructor receives every mapped
 * view but keeps only the two buttons and the RecyclerView as public fields. The concrete subclass
 * stores the view model through setViewModel, which also schedules the rebind that feeds that
 * RecyclerView.
 */
package com.jalnoria.eber.driver.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnoria.eber.driver.components.MyAppTitleFontTextView;
import com.jalnoria.eber.driver.components.MyFontButton;
import com.jalnoria.eber.driver.ui.paycash.BankListViewModel;

public abstract class PaycashBinding extends ViewDataBinding {

  public final MyFontButton att;

  public final MyFontButton btnWhats;

  public final RecyclerView recyclerView;

  protected BankListViewModel viewModel;

  /**
   * The image and text views are accepted to match the layout's mapping order, but no field keeps
   * them.
   */
  protected PaycashBinding(Object _bindingComponent, View _root, int _localFieldCount, MyFontButton att,
      MyFontButton btnWhats, ImageView imageView4, RecyclerView recyclerView,
      MyAppTitleFontTextView textView, TextView textView5, TextView textView6, TextView textView7,
      TextView textView8, TextView textView81) {
    super(_bindingComponent, _root, _localFieldCount);
    this.att = att;
    this.btnWhats = btnWhats;
    this.recyclerView = recyclerView;
  }

  public abstract void setViewModel(BankListViewModel viewModel);
}
