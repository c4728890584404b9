/*
 * Static entry point that holds one object for each business module interface, so callers write
 * M.login or M.vehicle. All fields are set when the class is first initialized, and that step
 * touches every implementation class. basic, vehicle and security come from the implementations'
 * static instance fields, and login comes from getIntance(). msg, mainten, im, location and bonus
 * are new objects created here.
 */
package com.jalvera.domain;

import com.jalvera.domain.module.IAlertMessageModule;
import com.jalvera.domain.module.IBasicModule;
import com.jalvera.domain.module.IBonusModule;
import com.jalvera.domain.module.IIMModule;
import com.jalvera.domain.module.ILocationModule;
import com.jalvera.domain.module.ILoginModule;
import com.jalvera.domain.module.IMaintenModule;
import com.jalvera.domain.module.ISecurityModule;
import com.jalvera.domain.module.IVehicleModule;
import com.jalvera.domain.module.imp.AlertMessageModule;
import com.jalvera.domain.module.imp.BasicModuleImp;
import com.jalvera.domain.module.imp.BonusModuleImp;
import com.jalvera.domain.module.imp.IMModuleIMp;
import com.jalvera.domain.module.imp.LocationModuleImp;
import com.jalvera.domain.module.imp.LoginModuleImp;
import com.jalvera.domain.module.imp.MaintenModuleImp;
import com.jalvera.domain.module.imp.SecurityModuleImp;
import com.jalvera.domain.module.imp.VehicleModuleImp;

/**
 * 业务模块入口. 第一次访问须在主线程且在 Application.onCreate 之后.
 */
public final class M {
	public static IBasicModule basic = BasicModuleImp.instance;
	public static IVehicleModule vehicle = VehicleModuleImp.instance;
	public static ILoginModule login = LoginModuleImp.getIntance();
	public static ISecurityModule security = SecurityModuleImp.instance;
	public static IAlertMessageModule msg = new AlertMessageModule();
	public static IMaintenModule mainten = new MaintenModuleImp();
	public static IIMModule im = new IMModuleIMp();
	public static ILocationModule location = new LocationModuleImp();
	public static IBonusModule bonus = new BonusModuleImp();

	/**
	 * Private constructor, because M only holds static fields.
	 */
	private M() {
	}
}
