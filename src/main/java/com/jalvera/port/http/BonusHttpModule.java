/*
 * Maps the daily sign-in and bonus-point history calls onto the entity and page helpers, passing
 * the caller's callbacks straight through.
 */
package com.jalvera.port.http;

import com.jalvera.domain.IEntityCallBack;
import com.jalvera.domain.IPageResultCallBack;
import com.jalvera.domain.entity.bonus.BonusItem;
import com.jalvera.domain.entity.bonus.SignDailyResult;
import com.jalvera.domain.module.IBonusModule;

public class BonusHttpModule implements IBonusModule {
	@Override
	public void signDaily(IEntityCallBack<SignDailyResult> callBack) {
		EntityHTTPUtils.postAndParse("/basic/customer/signDaily", null,
				callBack, SignDailyResult.class);
	}

	@Override
	public void bonusList(int page, IPageResultCallBack<BonusItem> callBack) {
		// Only pageIndex is sent, so the page size is left to the server.
		PageHTTPUtils.postAndParse("/basic/pointRecord/queryPointRecord",
				new String[] { "pageIndex", String.valueOf(page) }, callBack,
				BonusItem.class);
	}
}
