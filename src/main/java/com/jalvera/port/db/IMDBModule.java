/*
 * Persists chat messages through the shared DbUtils database and pages them by adddate, ten at a
 * time, for CustomerAppData's current customer. queryNew returns messages added after a given time
 * and queryOld those added before one. Database errors are logged and turn into a null result.
 */
package com.jalvera.port.db;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.util.LogUtils;
import com.jalvera.domain.entity.system.IMMessage;
import com.jalvera.ui.core.JalveraApplication;
import com.jalvera.util.CustomerAppData;

import java.util.List;

public class IMDBModule {

	static DbUtils db = JalveraApplication.getInstance().getDB();

	public void save(IMMessage msg) {
		try {
			db.saveOrUpdate(msg);
		} catch (Exception e) {
			LogUtils.e(null, e);
		}

	}

	public void save(List<IMMessage> msgs) {

		// Each message is saved on its own, so one failure is logged and the rest still go
		// through.
		for (IMMessage msg : msgs) {

			save(msg);
		}
	}

	public List<IMMessage> queryNew(String firstTime) {
		try {
			// orderBy's flag means descending, so false sorts ascending and the limit keeps the
			// ten earliest messages after firstTime.
			return db.findAll(Selector
							.from(IMMessage.class)
							.where("customerID", "=",
									CustomerAppData.instance.getCustomerID())
							.and(WhereBuilder.b("adddate", ">", firstTime))
							
							.orderBy("adddate", false)
							.limit(10).offset(0));
		} catch (Exception e) {
			LogUtils.e(null, e);
		}

		return null;

	}
	public List<IMMessage> queryOld(String lastTime) {
		try {
			// Descending order makes the limit keep the ten latest messages before lastTime.
			return db.findAll(Selector
							.from(IMMessage.class)
							.where("customerID", "=",
									CustomerAppData.instance.getCustomerID())
							.and(WhereBuilder.b("adddate", "<", lastTime))
							
							.orderBy("adddate", true)
							.limit(10).offset(0));
		} catch (Exception e) {
			LogUtils.e(null, e);
		}

		return null;

	}
}
