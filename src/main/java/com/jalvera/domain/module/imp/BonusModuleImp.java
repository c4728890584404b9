/*
 * Implements the bonus features by forwarding sign-in and paged list calls unchanged to a
 * BonusHttpModule.
 */
package com.jalvera.domain.module.imp;

import com.jalvera.domain.IEntityCallBack;
import com.jalvera.domain.IPageResultCallBack;
import com.jalvera.domain.entity.bonus.BonusItem;
import com.jalvera.domain.entity.bonus.SignDailyResult;
import com.jalvera.domain.module.IBonusModule;
import com.jalvera.port.http.BonusHttpModule;

public class BonusModuleImp implements IBonusModule {

	/**
	 * Static, so every BonusModuleImp shares one HTTP port, typed as the interface it implements.
	 */
	static IBonusModule httpModule = new BonusHttpModule();

	@Override
	public void signDaily(IEntityCallBack<SignDailyResult> callBack) {
		httpModule.signDaily(callBack);
	}

	@Override
	public void bonusList(int page, IPageResultCallBack<BonusItem> callBack) {
		httpModule.bonusList(page, callBack);
	}
}
