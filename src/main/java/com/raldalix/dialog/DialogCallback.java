/*
 * Single-method callback that receives the Dialog an action belongs to.
 */
package com.raldalix.dialog;

import android.app.Dialog;

@SuppressWarnings("unused")
public interface DialogCallback {

    void onDialog(Dialog dialog);

}
