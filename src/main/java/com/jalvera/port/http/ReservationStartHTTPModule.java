/*
 * Adds, updates, deletes and queries a vehicle's start clocks. Writes go through InvokeHTTPUtils
 * as flat name/value arrays in which each boolean becomes "1" or "0". The query goes through
 * PageHTTPUtils and passes on only the page's entity list.
 */
package com.jalvera.port.http;

import com.jalvera.domain.IInvokeCallBack;
import com.jalvera.domain.IListResultCallBack;
import com.jalvera.domain.IPageResultCallBack;
import com.jalvera.domain.PageResult;
import com.jalvera.domain.Result;
import com.jalvera.domain.entity.ReservationStartEntity;
import com.jalvera.domain.module.IReservationStartModule;

public class ReservationStartHTTPModule implements IReservationStartModule {

    @Override
    public void add(ReservationStartEntity entity, IInvokeCallBack callback) {
        // startTime and repeatType are sent as the entity already holds them, as strings with no
        // conversion.
        InvokeHTTPUtils.postAndParse(
                "/basic/startClock/add",
                new String[]{"vehicleID", String.valueOf(entity.getVehicleID()), "type",
                        String.valueOf(entity.getType()), "startTime", entity.getStartTime(), "isRepeat",
                        (entity.isRepeat() ? "1" : "0"), "repeatType", entity.getRepeatType(), "isOpen",
                        (entity.isOpen() ? "1" : "0")}, callback);
    }

    @Override
    public void update(ReservationStartEntity entity, IInvokeCallBack callback) {
        // Sends the same fields as add, plus startClockID, which picks the clock to change.
        InvokeHTTPUtils.postAndParse(
                "/basic/startClock/update",
                new String[]{"startClockID", String.valueOf(entity.getStartClockID()), "vehicleID",
                        String.valueOf(entity.getVehicleID()), "type", String.valueOf(entity.getType()), "startTime",
                        entity.getStartTime(), "isRepeat", (entity.isRepeat() ? "1" : "0"), "repeatType",
                        entity.getRepeatType(), "isOpen", (entity.isOpen() ? "1" : "0")}, callback);
    }

    @Override
    public void delete(int id, IInvokeCallBack callback) {
        // Only the ID is sent, under the name startClockID.
        InvokeHTTPUtils.postAndParse("/basic/startClock/delete", new String[]{"startClockID", String.valueOf(id)},
                callback);
    }

    @Override
    public void query(int vehicleID, final IListResultCallBack<ReservationStartEntity> callback) {
        PageHTTPUtils.postAndParse("/basic/startClock/query", new String[]{"vehicleID", String.valueOf(vehicleID)},
                new IPageResultCallBack<ReservationStartEntity>() {

                    @Override
                    public void callback(Result r, PageResult<ReservationStartEntity> page) throws Exception {
                        // r is passed through without an isSucc check. A null page, which is what
                        // a failed request delivers, becomes a null list, so callers must check r
                        // before using the list.
                        callback.callback(r, page != null ? page.getEntityList() : null);
                    }
                }, ReservationStartEntity.class);
    }

}
