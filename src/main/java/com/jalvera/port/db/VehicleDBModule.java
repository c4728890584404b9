/*
 * Keeps a local table of per-vehicle tag/value readings and turns the GPS readings among them into
 * points. The shared instance registers on the default EventBus, so each posted TLVBody reaches
 * onEvent. onEvent saves every reading under the body's cid, runs tag-specific side effects, and
 * posts a GPSPoint when time, latitude and longitude all arrived. The detail, status, mileage and
 * online methods read back whatever onEvent last stored.
 */
package com.jalvera.port.db;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.util.LogUtils;
import com.jalvera.domain.M;
import com.jalvera.domain.constant.TagConstants;
import com.jalvera.domain.entity.TLV;
import com.jalvera.domain.entity.TLVBody;
import com.jalvera.domain.entity.Vehicle;
import com.jalvera.domain.entity.location.GPSPoint;
import com.jalvera.ui.core.JalveraApplication;
import com.jalvera.ui.widget.SoundPlayer;
import com.jalvera.util.GlobalConfig;
import com.jalvera.util.StringUtils;
import com.jalvera.util.eventbus.EventBusUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class VehicleDBModule {
	/**
	 * Static fields initialize in text order, so this instance is built before db is assigned; the
	 * constructor only registers on the event bus and never touches db.
	 */
	public static final VehicleDBModule instance = new VehicleDBModule();

	public Vehicle getCurrentVehciel() {
		return BasicDBModule.instance.getVehicle(GlobalConfig.currentVehicleID);
	}

	static DbUtils db = JalveraApplication.getInstance().getDB();

	public VehicleDBModule() {
		EventBus.getDefault().register(this);
	}

	public void initial() {
	}

	/**
	 * Each reading has its own try, so a failed save is logged and the loop moves to the next tag.
	 * A tag's side effect runs before its save, so it still happens when the save fails. Only the
	 * last time, latitude and longitude in the body feed the point.
	 */
	public void onEvent(TLVBody t) {
		TLV gT = null;
		TLV gLat = null;
		TLV gLng = null;
		for (TLV tlv : t.getListTLVS()) {
			try {
				if (tlv.getTag() == TagConstants.SGPS_TIME) {
					gT = tlv;
				} else if (tlv.getTag() == TagConstants.SGPS_LAT) {
					gLat = tlv;
				} else if (tlv.getTag() == TagConstants.SGPS_LNG) {
					gLng = tlv;
				} else if (TagConstants.EENGINE_START == tlv.getTag()) {
					SoundPlayer.playEngineStart();
				} else if (TagConstants.MUTIL_BIND == tlv.getTag()) {
					M.basic.refreshCustomer();
				} else if (TagConstants.MODIFY_SYNC_OBD == tlv.getTag()
						|| TagConstants.MODIFY_SYNC_OBD_SUCCESS == tlv.getTag()
						|| TagConstants.MUTIL_HIDETRIP == tlv.getTag()
						|| TagConstants.MUTIL_CANCELHIDETRIP == tlv.getTag()) {
					M.basic.refreshVehicles();
				}
				db.saveOrUpdate(new VehicleTLV(t.getCid(), tlv.getTag(), tlv
						.getValue()));
			} catch (DbException e) {
				LogUtils.e(null, e);
			}
		}
		GPSPoint point = buildGPSPotin(gT, gLat, gLng);
		if (point != null) {
			EventBusUtil.post(point);
		}
	}

	public GPSPoint detail(int vehicleID) {
		LogUtils.d("查询车辆坐标:" + vehicleID);
		VehicleTLV time = detail(vehicleID, TagConstants.SGPS_TIME);
		VehicleTLV lat = detail(vehicleID, TagConstants.SGPS_LAT);
		VehicleTLV lng = detail(vehicleID, TagConstants.SGPS_LNG);
		return buildGPSPotin(time, lat, lng);
	}

	/**
	 * Returns null unless all three readings exist and the time text is non-empty; latitude and
	 * longitude must parse as doubles, e.g. "31.23" becomes 31.23.
	 */
	private GPSPoint buildGPSPotin(TLV time, TLV lat, TLV lng) {
		GPSPoint point = null;
		if (null != time && lat != null && lng != null) {
			point = new GPSPoint();
			point.setLat(Double.parseDouble(lat.getValue()));
			point.setLng(Double.parseDouble(lng.getValue()));
			if (!StringUtils.isEmpty(time.getValue())) {
				point.setuTCTime(StringUtils.toDate(time.getValue()));
			} else {
				point = null;
			}
		}
		return point;
	}

	private GPSPoint buildGPSPotin(VehicleTLV time, VehicleTLV lat,
			VehicleTLV lng) {
		GPSPoint point = null;
		if (null != time && lat != null && lng != null) {
			point = new GPSPoint();
			point.setLat(Double.parseDouble(lat.getValue()));
			point.setLng(Double.parseDouble(lng.getValue()));
			if (!StringUtils.isEmpty(time.getValue())) {
				point.setuTCTime(new Date(StringUtils.toDate(time.getValue())
						.getTime()));
				LogUtils.d("获取车辆坐标:" + point);
			} else {
				point = null;
			}
		}
		return point;
	}

	/**
	 * Looks up the row whose id is the vehicle ID and the tag joined by an underscore, e.g.
	 * vehicle 12 and tag 3 give "12_3". A database error is swallowed and yields null, like a
	 * missing row.
	 */
	public VehicleTLV detail(int vehicleID, int tag) {
		VehicleTLV tlv = null;
		try {
			tlv = db.findById(VehicleTLV.class, vehicleID + "_" + tag);
		} catch (DbException e) {
		}
		return tlv;
	}

	/**
	 * Rebuilds a TLVBody from every stored row of the vehicle; if the query fails, the error is
	 * logged and the body returns whatever readings were collected, possibly none.
	 */
	public TLVBody getVehcielStatus(int vehicleID) {
		TLVBody t = new TLVBody();
		t.setCid(vehicleID);
		List<TLV> list = new ArrayList<TLV>();
		try {
			for (VehicleTLV vt : db.findAll(Selector.from(VehicleTLV.class)
					.where("vehicleID", "=", vehicleID))) {
				list.add(new TLV(vt.getTag(), vt.getValue()));
			}
		} catch (Exception e) {
			LogUtils.e(null, e);
		}
		t.setListTLVS(list);
		return t;
	}

	public int getCurrentVehicleMileage() {
		VehicleTLV tlv = detail(GlobalConfig.currentVehicleID, TagConstants.SMILEAGE);
		if (tlv != null) {
			// The stored text is parsed as a double and truncated toward zero, so "1234.9" yields
			// 1234; no stored reading yields 0.
			return (int) Double.parseDouble(tlv.getValue());
		}
		return 0;
	}

	public boolean isCurrentVehicleOnline() {
		VehicleTLV tlv = detail(GlobalConfig.currentVehicleID, TagConstants.SISONLINE);
		if (tlv != null) {
			// Only the exact text "1" means online; any other value, or no reading, means offline.
			return "1".equals(tlv.getValue());
		}
		return false;
	}
}
