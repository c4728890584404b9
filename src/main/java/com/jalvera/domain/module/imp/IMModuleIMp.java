/*
 * Implements instant messaging with a local database in front of an HTTP port. Sent messages are
 * saved locally once the server reports success. History queries answer from the database when it
 * holds at least ten messages, and otherwise fetch from the server and cache what comes back. Both
 * ports are static and shared by every instance.
 */
package com.jalvera.domain.module.imp;

import com.lidroid.xutils.util.LogUtils;
import com.jalvera.domain.IEntityCallBack;
import com.jalvera.domain.IListResultCallBack;
import com.jalvera.domain.Result;
import com.jalvera.domain.entity.system.IMMessage;
import com.jalvera.domain.module.IIMModule;
import com.jalvera.port.db.IMDBModule;
import com.jalvera.port.http.IMHttpModule;

import java.io.File;
import java.util.List;

public class IMModuleIMp implements IIMModule {

	static IMHttpModule httpModule = new IMHttpModule();
	static IMDBModule dbModule = new IMDBModule();

	@Override
	public void submit(final String content, final IEntityCallBack<IMMessage> callback) {
		httpModule.submit(content, new IEntityCallBack<IMMessage>() {
			@Override
			public void callback(Result r, IMMessage entity) throws Exception {
				if (r.isSucc()) {
					// The content is set before saving, so the stored record holds the text that
					// was sent. The image submit below saves the entity exactly as returned.
					entity.setContent(content);
					dbModule.save(entity);
				}
				callback.callback(r, entity);
			}
		});
	}

	@Override
	public void submit(File img, final IEntityCallBack<IMMessage> callback) {
		httpModule.submit(img, new IEntityCallBack<IMMessage>() {
			@Override
			public void callback(Result r, IMMessage entity) throws Exception {
				if (r.isSucc()) {
					dbModule.save(entity);
				}
				callback.callback(r, entity);
			}
		});
	}

	@Override
	public void queryNew(String date, final IListResultCallBack<IMMessage> callback) {
		List<IMMessage> dr = dbModule.queryNew(date);
		// Ten or more local messages count as a full answer. With nine, an empty list or null, the
		// server is asked instead. For example, 12 cached rows are returned without any request.
		if (dr != null && dr.size() >= 10) {
			try {
				callback.callback(Result.R_SUCC, dr);
			} catch (Exception e) {
				// Exceptions from the caller's callback stop here and are only logged. On the HTTP
				// path they are thrown out of the wrapper callback into the port.
				LogUtils.e(null, e);
			}
		} else {
			httpModule.queryNew(date, new IListResultCallBack<IMMessage>() {
				@Override
				public void callback(Result r, List<IMMessage> list) throws Exception {
					if (r.isSucc()) {
						dbModule.save(list);
					}
					callback.callback(r, list);
				}
			});
		}
	}

	@Override
	public void queryOld(String date, final IListResultCallBack<IMMessage> callback) {
		List<IMMessage> dr = dbModule.queryOld(date);
		if (dr != null && dr.size() >= 10) {
			try {
				callback.callback(Result.R_SUCC, dr);
			} catch (Exception e) {
				LogUtils.e(null, e);
			}
		} else {
			httpModule.queryOld(date, new IListResultCallBack<IMMessage>() {
				@Override
				public void callback(Result r, List<IMMessage> list) throws Exception {
					if (r.isSucc()) {
						dbModule.save(list);
					}
					callback.callback(r, list);
				}
			});
		}
	}

	@Override
	public void hasUnreadIM(IEntityCallBack<Boolean> callback) {
		httpModule.hasUnreadIM(callback);
	}
}
