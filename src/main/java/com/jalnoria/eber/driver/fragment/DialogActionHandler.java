package com.jalnoria.eber.driver.fragment;

import com.jalnoria.eber.driver.components.c.CancelTripDialog;

/**
 * Forwards cancel-dialog actions to the owning fragment, which must have set cancelTripDialog.
 */
class DialogActionHandler implements CancelTripDialog.CancelListener {
  final DialogHostFragment owner;

  DialogActionHandler(DialogHostFragment owner) {
    this.owner = owner;
  }

  /**
   * Dismisses the dialog.
   */
  @Override
  public void onCancelled() {
    owner.cancelTripDialog.dismiss();
  }

  /**
   * Passes the given reason to the owner, then dismisses the dialog.
   */
  @Override
  public void onConfirmed(String reason) {
    // The reason is handed on before dismissing, so the owner gets it while the dialog is still
    // open.
    owner.cancelTrip(reason);
    owner.cancelTripDialog.dismiss();
  }
}
