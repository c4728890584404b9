/*
 * Keeps a single ProgressDialog in a static field and shows it on the activity that AppManager
 * reports as current. A dialog that is still showing is reused and only its message changes, so
 * repeated calls don't stack dialogs. A dismissed or missing dialog is replaced with a new one.
 * Any exception while showing, checking or dismissing is printed and swallowed.
 */
package com.jalvera.ui.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.jalvera.ui.R;
import com.jalvera.ui.core.AppManager;
import com.jalvera.ui.core.BaseActivity;

public class ProgressDialogUtil {

    private static ProgressDialog _proDialog;

    public static void showProgressDialog(Context context) {
        try{
            // The dialog attaches to the current activity, not to the passed context, which serves
            // only to look up the loading string.
            Activity curActivity = AppManager.getAppManager().currentActivity();
            if (curActivity.getClass().isInstance(new BaseActivity())) {
                curActivity = (BaseActivity) curActivity;
            }
            // A dialog that was never created or has been dismissed gets rebuilt, and one still on
            // screen keeps its settings.
            if(_proDialog == null || !_proDialog.isShowing()){
                _proDialog = new ProgressDialog(curActivity);
                _proDialog.setCanceledOnTouchOutside(false);

                // The back key can cancel the dialog, but touches outside it cannot.
                _proDialog.setCancelable(true);
                _proDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {

                    }
                });
                _proDialog.setTitle(null);
            }
            _proDialog.setMessage(context.getResources().getString(R.string.loading));
            // Nothing is shown while the activity is finishing, because its window may already be
            // going away.
            if(!curActivity.isFinishing()) {
                _proDialog.show();
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

	/**
	 * Works like the one-argument version but uses the caller's text, and the context isn't read
	 * at all.
	 */
	public static void showProgressDialog(Context context, String message) {
		try {
            Activity curActivity = AppManager.getAppManager().currentActivity();
            if (curActivity.getClass().isInstance(new BaseActivity())) {
	            curActivity = (BaseActivity) curActivity;
            }

			if(_proDialog == null || !_proDialog.isShowing()) {
				_proDialog = new ProgressDialog(curActivity);
				_proDialog.setCanceledOnTouchOutside(false);
				_proDialog.setCancelable(true);
				_proDialog.setTitle(null);
				_proDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {

					}
				});
				_proDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

					@Override
					public void onDismiss(DialogInterface dialog) {

					}
				});
			}
			// The message is set even on a dialog that is already showing, so it replaces the text
			// on screen.
			_proDialog.setMessage(message);

            if(!curActivity.isFinishing()) {
	            _proDialog.show();
            }
		} catch (Exception ex) {
			ex.printStackTrace();
		}		
	}
	
	/**
	 * Returns false when no dialog has been created yet or the last one is no longer on screen.
	 */
	public static boolean isProgressDialogShowing()
	{
		try
		{
			if(_proDialog != null && _proDialog.isShowing())
			{
				return true;
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		return false;
	}
	
	public static void dismissProgressDialog()
	{
		try
		{
			// Does nothing when no dialog exists or it is already hidden, so callers can dismiss
			// without checking first.
			if(_proDialog != null && _proDialog.isShowing())
			{
				
				_proDialog.dismiss();
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}

}
