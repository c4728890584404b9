/*
 * Reacts to boot and shutdown broadcasts: after boot it restores the saved login and, if that
 * succeeds, starts the TCP service with the stored customer ID, user name and password; shutdown
 * is only logged.
 */
package com.jalvera.ui.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lidroid.xutils.util.LogUtils;
import com.jalvera.domain.event.LoginEvent;
import com.jalvera.port.tcp.service.TCPService;
import com.jalvera.util.CustomerAppData;
import com.jalvera.util.GlobalConfig;

/*
 *监听系统开机广播
 */
public class SystemBroadcastReceiver extends BroadcastReceiver {
 @Override
 public void onReceive(Context context, Intent intent) {
	//开机后获取登录用户信息
	 if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
         LogUtils.e(">>>>>>>>>>>>>>>>>>>>>>>>>>>ACTION_BOOT_COMPLETED");
		 // Restores the saved login first, because isLogin below depends on it.
		 GlobalConfig.loginFomrService();
			if(GlobalConfig.isLogin()){
				//开机自启动TCP
				TCPService.startService(new LoginEvent(CustomerAppData.instance.getCustomerID(), CustomerAppData.instance.getUserName(), CustomerAppData.instance.getPassword()));
			   }
     }
	 // Compared as a raw action string; nothing is done besides logging.
	 if ("android.intent.action.ACTION_SHUTDOWN".equals(intent.getAction())) {
      //关机 或 重启提示
         LogUtils.e("<<<<<<<<<<<<<<<<<<<<<<<<<<<<ACTION_SHUTDOWN");
	 }
 }
}
