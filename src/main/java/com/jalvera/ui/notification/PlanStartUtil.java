/*
 * Shows the plan-start dialog for a vehicle. Once the dialog's callback fires, it sends a
 * StartEngine command for that vehicle. It serves both the foreground dispatch for mt 20 and
 * ActivityUtil, which passes an entity unpacked from a notification intent.
 */
package com.jalvera.ui.notification;

import android.content.Context;

import com.lidroid.xutils.util.LogUtils;
import com.jalvera.domain.IEntityCallBack;
import com.jalvera.domain.M;
import com.jalvera.domain.Result;
import com.jalvera.domain.entity.NotifacationMessage;
import com.jalvera.domain.event.ControlReqEvent;
import com.jalvera.domain.util.CommandUtil;
import com.jalvera.ui.fragment.CommandUIUtil;
import com.jalvera.ui.widget.SR_PlanStartDialog;
import com.jalvera.util.GlobalConfig;

/**
 * 计划消息处理
 */
public class PlanStartUtil implements ForegroundActivityMsgHandler {

	@Override
	public void handle(Context context, NotifacationMessage msg) {
		// The message must carry a PlanStartEntity, because ps.toString() below is called on it
		// directly.
		handle(context, msg.getPlanStartEntity());
	}

	public void handle(final Context context, final PlanStartEntity ps) {
		LogUtils.i(ps.toString());
		// CommandUtil.needInputPassword() sets the dialog's password option. The result string the
		// dialog returns is used only when the user is not logged in.
		SR_PlanStartDialog dia = new SR_PlanStartDialog(context, ps, CommandUtil.needInputPassword(),
				new IEntityCallBack<String>() {

					@Override
					public void callback(Result callResult, String result) throws Exception {
					 // When logged in, the command goes out with the current session alone.
					 // Otherwise the last logged-in name and the dialog's result are sent with it.
					 if (GlobalConfig.isLogin()) {
					 new CommandUIUtil(ps.getVid(), context).postCommand(ControlReqEvent.StartEngine);
					 } else {
					 new CommandUIUtil(ps.getVid(), context).postCommand(ControlReqEvent.StartEngine,M.login.getLastLoginedName(),result);
					 }
					}
				});
		dia.show();
	}
}
