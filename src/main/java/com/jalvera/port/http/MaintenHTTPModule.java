/*
 * Sends a vehicle's maintenance records and reservations to the server. entity2params flattens a
 * record into name/value pairs, joining custom items with commas and encoding uncommon items
 * through buildUncommonMaintenItems. Paged history goes through PageHTTPUtils, single objects
 * through EntityHTTPUtils, and writes through InvokeHTTPUtils.
 */
package com.jalvera.port.http;

import com.jalvera.domain.IEntityCallBack;
import com.jalvera.domain.IInvokeCallBack;
import com.jalvera.domain.IPageResultCallBack;
import com.jalvera.domain.entity.mainten.MaintenDepVO;
import com.jalvera.domain.entity.mainten.MaintenHis;
import com.jalvera.domain.entity.mainten.MaintenReservation;
import com.jalvera.domain.entity.mainten.QueryReserveVO;
import com.jalvera.domain.entity.mainten.UncommonMaintenItemVO;
import com.jalvera.domain.module.IMaintenModule;
import com.jalvera.util.GlobalConfig;
import com.jalvera.util.StringUtils;

public class MaintenHTTPModule implements IMaintenModule {

	@Override
	public void queryMaintenDep(int vehicleID, IEntityCallBack<MaintenDepVO> callback) {
		// The request carries no parameters, and vehicleID is not sent.
		EntityHTTPUtils.postAndParse("/workorder/maintenReservation/queryDep", null, callback, MaintenDepVO.class);
	}

	@Override
	public void addMaintenRecord(MaintenHis sav, IInvokeCallBack callBakc) {
		InvokeHTTPUtils.postAndParse("/workorder/mainten/save", entity2params(sav), callBakc);
	}

	@Override
	public void UpdateMaintenRecord(MaintenHis sav, IInvokeCallBack callBakc) {
		// A record whose maintenReservationID is 0 takes the save path, the same one
		// addMaintenRecord uses; any other ID is sent to update.
		if (sav.getMaintenReservationID() == 0) {
			InvokeHTTPUtils.postAndParse("/workorder/mainten/save", entity2params(sav), callBakc);
		} else {
			InvokeHTTPUtils.postAndParse("/workorder/mainten/update", entity2params(sav), callBakc);
		}
	}

	private String[] entity2params(MaintenHis save) {
		// vehicleID is taken from GlobalConfig.currentVehicleID, not from the record, so that
		// global must be set before saving. isIgnore is sent as 1 when true and 0 when false.
		return new String[] { "maintenReservationID", String.valueOf(save.getMaintenReservationID()), "vehicleID",
				String.valueOf(GlobalConfig.currentVehicleID), 
				
							"depID", String.valueOf(save.getDepID()), "depName", save.getDepName(), "startTime",
				save.getStartTimeStr(), "currentMileage", String.valueOf(save.getCurrentMileage()), "fee",
				String.valueOf(save.getFee()), "isIgnore", String.valueOf((save.isIgnore() ? 1 : 0)),

				"type", String.valueOf(save.getType()), "defineMaintenItems", StringUtils.join(save.getDefineMaintenItems(), ","),

				"uncommonMaintenItems", buildUncommonMaintenItems(save) };
	}

	/**
	 * Encodes each uncommon item as name_lastMileage_flag, separated by commas. The flag is 0 when
	 * the item is ignored and 1 otherwise, the reverse of isIgnore in entity2params. Example: A at
	 * 5000 kept and B at 12000 ignored gives "A_5000_1,B_12000_0". A null list gives null and an
	 * empty list gives an empty string.
	 */
	private String buildUncommonMaintenItems(MaintenHis save) {
		if (save.getUncommonMaintenItems() != null) {
			StringBuilder sb = new StringBuilder();

			for (int i = 0; i < save.getUncommonMaintenItems().size(); i++) {
				if (i != 0) {
					sb.append(",");
				}
				UncommonMaintenItemVO un = save.getUncommonMaintenItems().get(i);
				sb.append(un.getName()).append("_").append(un.getLastMileage()).append("_").append(un.isIgnore() ? 0 : 1);
			}

			return sb.toString();
		}
		return null;
	}

	@Override
	public void queryMaintenRecord(int vehicleID, int pageNo, IPageResultCallBack<MaintenHis> callBakc) {
		PageHTTPUtils.postAndParse("/workorder/maintenHis/queryHis",
				new String[] { "vehicleID", vehicleID + "", "pageIndex", String.valueOf(pageNo) }, callBakc, MaintenHis.class);
	}

	@Override
	public void queryMaintenReseve(int vehicleID, IEntityCallBack<QueryReserveVO> callback) {
		EntityHTTPUtils.postAndParse("/workorder/maintenReservation/queryReserve",
				new String[] { "vehicleID", String.valueOf(vehicleID) }, callback, QueryReserveVO.class);
	}

	@Override
	public void AddMaintenReseve(MaintenReservation save, IInvokeCallBack callback) {
		// Start and end times are formatted with StringUtils.toString before they are sent.
		InvokeHTTPUtils.postAndParse("/workorder/maintenReservation/reserve",
				new String[] { "vehicleID", String.valueOf(save.getVehicleID()), "depID", String.valueOf(save.getDepID()), "depName",
						save.getDepName(), "type", String.valueOf(save.getType()), "startTime", StringUtils.toString(save.getStartTime()),
						"endTime", StringUtils.toString(save.getEndTime()) }, callback);
	}

	@Override
	public void cancelMaintenReseve(int vehicleID, IInvokeCallBack callback) {

		// Cancels by posting to the mainten/cancel path, keyed only by vehicle ID.
		InvokeHTTPUtils.postAndParse("/workorder/mainten/cancel", new String[] { "vehicleID", String.valueOf(vehicleID) }, callback);
	}

	@Override
	public void deleteMainteRcord(int maintenReservationID, IInvokeCallBack call) {
		InvokeHTTPUtils.postAndParse("/workorder/maintenHis/deleteByCustomer",
				new String[] { "maintenReservationID", String.valueOf(maintenReservationID) }, call);
	}
}
