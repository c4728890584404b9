/*
 * Declares the bonus point features: a daily sign-in that yields a SignDailyResult, and a list of
 * BonusItem entries fetched page by page. Both report through callbacks.
 */
package com.jalvera.domain.module;

import com.jalvera.domain.IEntityCallBack;
import com.jalvera.domain.IPageResultCallBack;
import com.jalvera.domain.entity.bonus.BonusItem;
import com.jalvera.domain.entity.bonus.SignDailyResult;

public interface IBonusModule {

	/**
	 * 签到
	 *
	 * @param callBack
	 */
	public void signDaily(IEntityCallBack<SignDailyResult> callBack);

	/**
	 * 积分列表
	 *
	 * @param page
	 * @param callBack
	 */
	public void bonusList(int page, IPageResultCallBack<BonusItem> callBack);

}
