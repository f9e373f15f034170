/*
 * Shows a caller-supplied Dialog through the support fragment manager: the factory a stores the
 * dialog and an optional cancel listener on a new fragment, onCreateDialog hands that same dialog
 * back when the fragment is shown, and onCancel forwards cancellation to the listener.
 */
package com.google.android.gms.common;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;

import com.google.android.gms.common.internal.Preconditions;

public class f extends DialogFragment
{
  private DialogInterface.OnCancelListener cancelListener = null;
  private Dialog dialog = null;

  public static f a(Dialog dialog, DialogInterface.OnCancelListener cancelListener)
  {
    f fragment = new f();
    Dialog checkedDialog = Preconditions.checkNotNull(dialog, "Cannot display null dialog");
    // The dialog's own cancel and dismiss listeners are cleared so those events go through the
    // fragment, which passes cancellation on in onCancel.
    checkedDialog.setOnCancelListener(null);
    checkedDialog.setOnDismissListener(null);
    fragment.dialog = checkedDialog;
    if (cancelListener != null)
      fragment.cancelListener = cancelListener;
    return fragment;
  }

  @Override
  public void onCancel(DialogInterface dialogInterface)
  {
    if (this.cancelListener != null)
      this.cancelListener.onCancel(dialogInterface);
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState)
  {
    if (this.dialog == null)
      setShowsDialog(false);
    return this.dialog;
  }

  @Override
  public void show(FragmentManager manager, String tag)
  {
    super.show(manager, tag);
  }
}
