/*
 * Toggles a switch-like view through a caller-supplied handler. It reads the view's current
 * selected state and passes it to doSwitch. On success the callback shows the tip for the new
 * state and flips the view; on failure it shows the result message. Only the first variant wraps
 * the call in a progress dialog.
 */
package com.jalvera.ui.util;

import android.content.Context;
import android.view.View;

import com.jalvera.domain.IInvokeCallBack;
import com.jalvera.domain.Result;
import com.jalvera.ui.core.ToastUtil;

public class SwiftUtil {
	
	public static void SwitchSwift(Context c,final View view,SwitchHandler handler,final String openTip,final String closeTip) {
		// A selected value of 1 means currently open, so a successful switch from open shows
		// closeTip.
		final boolean openStatus = 1 == ViewUtil.getSelected(view);
		ProgressDialogUtil.showProgressDialog(c);
		handler.doSwitch(openStatus, new IInvokeCallBack() {
			@Override
			public void callback(Result result) throws Exception {
				ProgressDialogUtil.dismissProgressDialog();
				if (result.isSucc()) {
					ToastUtil.show(c, openStatus ? closeTip : openTip);
					ViewUtil.changeSwift(view);
				}else{
					ToastUtil.show(c,result.getResultMessage());
				}
			}
			
		});
	}

	/**
	 * type is not read, and no progress dialog is shown here.
	 */
	public static void SwitchSwift(final int type,Context c,final View view,SwitchHandler handler,final String openTip,final String closeTip) {
		final boolean openStatus = 1 == ViewUtil.getSelected(view);
		handler.doSwitch(openStatus, new IInvokeCallBack() {
			@Override
			public void callback(Result result) throws Exception {
				if (result.isSucc()) {
					ToastUtil.show(c, openStatus ? closeTip : openTip);
					ViewUtil.changeSwift(view);
				}else{
					ToastUtil.show(c,result.getResultMessage());
				}
			}
			
		});
	}

	public static interface SwitchHandler {
		/**
		 * The view changes only inside callBack, so an implementation that never calls it leaves
		 * the view unchanged, and in the first variant it also leaves the progress dialog open.
		 */
		public void doSwitch(boolean isOpen,IInvokeCallBack callBack);
	}


}
