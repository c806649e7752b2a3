/*
 * Gives each fragment a tag equal to its class's simple name and, from onCreate on, its host as a
 * MainDrawerActivity; the default onClick does nothing.
 */
package com.jalnoria.eber.driver.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.jalnoria.eber.driver.ui.main.MainDrawerActivity;

public abstract class BaseFragment extends Fragment implements View.OnClickListener {
  public String tag;
  protected MainDrawerActivity activity;

  public BaseFragment() {
    tag = getClass().getSimpleName();
  }


  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The cast throws ClassCastException if the host is any other activity.
    activity = (MainDrawerActivity) getActivity();
  }
  @Override
  public void onClick(View v) {

  }

}
