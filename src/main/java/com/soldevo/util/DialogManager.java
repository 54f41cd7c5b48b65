/*
 * Builds and shows Android alert dialogs through one lazily created shared instance. Each show
 * method makes a new AlertDialog.Builder, creates and shows the dialog, and stores it in
 * alertDialog, so dismissAlertDialog and checkDialog act on the most recently shown one. Any
 * exception while building or showing is logged under TAG, and the method returns null or nothing.
 * progressDialog and progressText are only read, dismissed or cleared in these methods.
 */
package com.soldevo.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

public class DialogManager {

    /**
     * Tag for every Log.e call in this class.
     */
    private static final String TAG = "Dialog Manager";

    /*
     * Private constructor
     */
    private DialogManager() {
    }

    /*
     * The only instance of the DialogManager class
     */

    private static DialogManager dialogMgr = null;

    /*
     * Get and set the instance of the class
     */
    public static DialogManager getInstance() {
        // Created on the first call; every later call returns that same object.
        if (dialogMgr == null) {
            dialogMgr = new DialogManager();
        }
        return dialogMgr;
    }

    /* Singleton Methods - end */

    /*
     * Custom Methods - start
     * 
     * Contains methods that can be used throughout the shredderApp module
     */

    private AlertDialog.Builder builder;
    /**
     * Written by updateProgressText only while progressDialog is also non-null.
     */
    private TextView progressText;
    /**
     * Overwritten by every show method, so an earlier dialog can no longer be closed through
     * dismissAlertDialog.
     */
    private AlertDialog alertDialog;
    private Dialog progressDialog;

    /*
     * Prompt the user with a Dialog (with one positive button) for information
     */
    public AlertDialog showInfoDialog(Context context, int iconId, String title, String message,
            String okButtonText, android.content.DialogInterface.OnClickListener onClickListenerOk) {
        // A failure in building or showing is logged, and the method then returns null instead of
        // a dialog.
        try {
            this.builder = new AlertDialog.Builder(context);
            // With setCancelable(false), the back key and outside touches do not close it, so the
            // user must press the button.
            builder.setIcon(iconId).setTitle(title).setMessage(message).setCancelable(false)
                    .setPositiveButton(okButtonText, onClickListenerOk);
            alertDialog = builder.create();
            alertDialog.show();
            return alertDialog;
        } catch (Exception ex) {
            Log.e(TAG, "Could not display dialog message. Due to: " + ex.getMessage());
        }
        return null;
    }

    /*
     * Prompt the user with a Dialog (with one positive button) for information
     */
    public AlertDialog showDialog(Context context, int iconId, String title, String message,
            String buttonText,
            android.content.DialogInterface.OnClickListener onClickListener) {
        // Passes null as the cancel text, so the dialog gets no negative button.
        return showDialog(context, iconId, title, message, buttonText, null, onClickListener, null);
    }

    /*
     * Prompt the user with a Dialog with a positive button and, if cancelButtonText is not null,
     * a negative button
     */
    public AlertDialog showDialog(Context context, int iconId, String title, String message,
            String okButtonText,
            String cancelButtonText,
            android.content.DialogInterface.OnClickListener onClickListenerOk,
            android.content.DialogInterface.OnClickListener onClickListenerCancel) {
        try {
            this.builder = new AlertDialog.Builder(context);
            builder.setIcon(iconId).setTitle(title).setMessage(message).setCancelable(false)
                    .setPositiveButton(okButtonText, onClickListenerOk);
            // A null cancel text leaves out the negative button, and onClickListenerCancel is then
            // unused.
            if (cancelButtonText != null) {
                builder.setNegativeButton(cancelButtonText, onClickListenerCancel);
            }
            alertDialog = builder.create();
            alertDialog.show();
            // Returned so the caller can dismiss this exact dialog even after another show call
            // replaces alertDialog.
            return alertDialog;
        } catch (Exception ex) {
            Log.e(TAG, "Could not display dialog message. Due to: " + ex.getMessage());
        }
        return null;
    }

    /*
     * Prompt the user with a Dialog (with both positive and - negative choices)
     * confirmation (Yes/No)
     */
    public void showConfirmationDialog(Context context, int iconId, String title, String message,
            String positiveButtonText,
            android.content.DialogInterface.OnClickListener positiveOnClickListener,
            String negativeButtonText,
            android.content.DialogInterface.OnClickListener negativeOnClickListener) {
        try {
            this.builder = new AlertDialog.Builder(context);
            // Both buttons are always added, and the dialog is not cancelable, so one of them must
            // be pressed.
            builder.setIcon(iconId).setTitle(title).setMessage(message).setCancelable(false)
                    .setPositiveButton(positiveButtonText, positiveOnClickListener)
                    .setNegativeButton(negativeButtonText, negativeOnClickListener);
            alertDialog = builder.create();
            alertDialog.show();
        } catch (Exception ex) {
            Log.e(TAG, "Could not display confirmation dialog. Due to: " + ex.getMessage());
        }
    }

    public void dismissAlertDialog() {
        // Does nothing if no alert has been shown yet.
        if (this.alertDialog != null) {
            this.alertDialog.dismiss();
        }
    }

    public void dismissProgressDialog() {
        try {
            if (this.progressDialog != null) {
                this.progressDialog.dismiss();
            }
        } catch (Exception ex) {
            // After a failed dismiss the reference is dropped, so later progress calls skip it.
            this.progressDialog = null;
            Log.e(TAG, "Could not dismiss progress dialog. Due to: " + ex.getMessage());
        }
    }

    /**
     * i is the index of the preselected item, and Android treats -1 as no item checked.
     */
    public void showSingleChoiceItems(Context context, int layoutMessage, String title,
            CharSequence[] mChannelList, int i,
            android.content.DialogInterface.OnClickListener onClickListener,
            String negativeButton,
            android.content.DialogInterface.OnClickListener negativeOnClickListener) {
        try {
            this.builder = new AlertDialog.Builder(context);
            // layoutMessage is passed to setIcon, so it must be a drawable resource id.
            builder.setIcon(layoutMessage).setTitle(title)
                    .setSingleChoiceItems(mChannelList, i, onClickListener)
                    .setNegativeButton(negativeButton, negativeOnClickListener);
            alertDialog = builder.create();
            alertDialog.show();
        } catch (Exception ex) {
            // A failure here also clears progressDialog, so updateProgressText and
            // dismissProgressDialog then do nothing.
            this.progressDialog = null;
            Log.e(TAG, "Could not display single choice dialog. Due to: " + ex.getMessage());
        }
    }

    /**
     * Same dialog as the array version, but the rows come from the given ListAdapter.
     */
    public void showSingleChoiceItems(Context context, int layoutMessage, String title,
            ListAdapter adapter, int i,
            android.content.DialogInterface.OnClickListener onClickListener, String negativeButton,
            android.content.DialogInterface.OnClickListener negativeOnClickListener) {
        try {
            this.builder = new AlertDialog.Builder(context);
            builder.setIcon(layoutMessage).setTitle(title)
                    .setSingleChoiceItems(adapter, i, onClickListener)
                    .setNegativeButton(negativeButton, negativeOnClickListener);
            alertDialog = builder.create();
            alertDialog.show();
        } catch (Exception ex) {
            this.progressDialog = null;
            Log.e(TAG, "Could not display single choice dialog. Due to: " + ex.getMessage());
        }
    }

    public void showViewDialog(Context context, int iconId, String title, View view, boolean cancel,
            String positiveButtonText,
            android.content.DialogInterface.OnClickListener positiveOnClickListener,
            String negativeButtonText,
            android.content.DialogInterface.OnClickListener negativeOnClickListener) {
        try {
            this.builder = new AlertDialog.Builder(context);
            // An iconId of zero or less, or a null title, leaves that part out, so the dialog can
            // show only the view and buttons.
            if (iconId > 0) {
                builder.setIcon(iconId);
            }
            if (title != null) {
                builder.setTitle(title);
            }
            builder.setView(view);
            // Unlike the other show methods, the caller decides whether back or an outside touch
            // may dismiss it.
            builder.setCancelable(cancel);
            builder.setPositiveButton(positiveButtonText, positiveOnClickListener);
            builder.setNegativeButton(negativeButtonText, negativeOnClickListener);
            alertDialog = builder.create();
            alertDialog.show();
        } catch (Exception ex) {
            this.progressDialog = null;
            Log.e(TAG, "Could not display view dialog. Due to: " + ex.getMessage());
        }
    }

    public void updateProgressText(String string) {
        try {
            // Both references must be set, otherwise the text is silently not updated.
            if (this.progressDialog != null && progressText != null) {
                progressText.setText(string);
            }
        } catch (Exception ex) {
            this.progressDialog = null;
            Log.e(TAG, "Could not update progress dialog text. Due to: " + ex.getMessage());
        }

    }

    /**
     * Hides and re-shows each dialog that is currently visible, keeping the same instances;
     * dialogs that are not showing are left alone.
     */
    public void checkDialog() {
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.hide();
            alertDialog.show();
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.hide();
            progressDialog.show();
        }
    }

    /* Custom Methods - end */

}
