/*
 * Sends vehicle-related requests to the server over HTTP and returns the parsed replies through
 * callbacks. Each method pairs a server path with a flat array of alternating parameter names and
 * values. It hands both to the helper that matches the expected reply: a plain result, a single
 * entity, a page or a list. A few replies get extra handling: successful trip-hide and OBD changes
 * are also posted as events, and the vehicle status reply is turned into a TLV body that goes to
 * both the caller and the event bus. The single shared instance registers with the default
 * EventBus when built, so control requests posted as events arrive in onEvent and their outcome
 * comes back as a control result event.
 */
package com.jalvera.port.http;

import com.lidroid.xutils.util.LogUtils;
import com.jalvera.domain.IEntityCallBack;
import com.jalvera.domain.IInvokeCallBack;
import com.jalvera.domain.IListResultCallBack;
import com.jalvera.domain.IPageResultCallBack;
import com.jalvera.domain.PageResult;
import com.jalvera.domain.Result;
import com.jalvera.domain.constant.TagConstants;
import com.jalvera.domain.entity.CheckIMEIResult;
import com.jalvera.domain.entity.CommandTemp;
import com.jalvera.domain.entity.DTCEntity;
import com.jalvera.domain.entity.TLV;
import com.jalvera.domain.entity.TLVBody;
import com.jalvera.domain.entity.Vehicle;
import com.jalvera.domain.entity.VehicleStatus;
import com.jalvera.domain.entity.start.StartClock;
import com.jalvera.domain.event.ControlReqEvent;
import com.jalvera.domain.event.ControlResEvent;
import com.jalvera.domain.event.OBDCloseEvent;
import com.jalvera.domain.event.TripHideEvent;
import com.jalvera.domain.module.IVehicleModule;
import com.jalvera.port.db.BasicDBModule;
import com.jalvera.util.CustomerAppData;
import com.jalvera.util.GlobalConfig;
import com.jalvera.util.GlobalConstants;
import com.jalvera.util.StringUtils;
import com.jalvera.util.code.RSAUtil;
import com.jalvera.util.eventbus.EventBusUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class VehicleHTTPModule implements IVehicleModule {
    /**
     * Built eagerly when the class loads, so its EventBus registration, and with it the handling
     * of control request events, starts as soon as the class is first used.
     */
    public final static VehicleHTTPModule instance = new VehicleHTTPModule();

    /**
     * Kept private so only one instance exists; each extra instance would register another
     * subscriber and send every control request once more.
     */
    private VehicleHTTPModule() {
        EventBus.getDefault().register(this);
    }

    @Override
    public void hideTrip(final int vehicleID, final boolean hide, final IInvokeCallBack callback) {
        // The array alternates name and value; the hide flag is sent as "1" or "0", and the phone
        // ID from GlobalConstants goes as conditionCode.
        InvokeHTTPUtils.postAndParse("/basic/car/hideTrip", new String[]{"vehicleID", String.valueOf(vehicleID), "isHidden", hide ? "1" : "0", "conditionCode", GlobalConstants.SYS_PHONEID}, new IInvokeCallBack() {

            @Override
            public void callback(Result r) throws Exception {
                // The trip-hide event is posted only when the server reports success, and it is
                // posted before the caller's callback runs; the caller's callback runs whether or
                // not the call succeeded.
                if (r.isSucc()) {
                    EventBusUtil.post(new TripHideEvent(vehicleID, hide));
                }
                callback.callback(r);
            }
        });
    }

    @Override
    public void hideTrip(boolean hide, IInvokeCallBack callback) {
        // This overload sends only the hide flag, with no vehicle or phone ID, and posts no event.
        InvokeHTTPUtils.postAndParse("/basic/car/hideTrip", new String[]{"isHidden", hide ? "1" : "0"}, callback);
    }

    @Override
    public void closeOBD(final int vehicleID, final boolean close, final IInvokeCallBack callback) {
        // The close flag goes out as the openObd parameter, so true is sent as "1" and false as
        // "0"; on success an OBD close event carrying the same vehicle ID and flag is posted
        // before the caller is called back.
        InvokeHTTPUtils.postAndParse("/basic/car/updateSyncObd",
                new String[]{"vehicleID", String.valueOf(vehicleID), "openObd", close ? "1" : "0"}, new IInvokeCallBack() {

                    @Override
                    public void callback(Result r) throws Exception {
                        if (r.isSucc()) {
                            EventBusUtil.post(new OBDCloseEvent(vehicleID, close));
                        }
                        callback.callback(r);
                    }
                });
    }

    /**
     * Called by EventBus for each ControlReqEvent posted on the default bus. The request goes to
     * the server only when the vehicle has an OTU and Bluetooth is not connected; in every other
     * case this handler does nothing.
     */
    public void onEvent(final ControlReqEvent event) {
        if (event.getHasOTU() && !event.isBluetoothConnected()) {
            try {
                // Each credential field is RSA-encoded on its own. input1 joins vehicle ID,
                // command ID and user name with underscores, for example vehicle 12 and command 3
                // give "12_3_" followed by the user name. The app field is sent unencoded. If
                // encoding or sending throws, the exception is only logged and no ControlResEvent
                // is posted.
                InvokeHTTPUtils.postAndParse(GlobalConfig.CONTROL_HTTP, new String[]{
                        "input1", RSAUtil.encode(event.getVehicleID() + "_" + event.getCommandID() + "_"
                        + CustomerAppData.instance.getUserName()),
                        "input2", RSAUtil.encode(CustomerAppData.instance.getPassword()),
                        "input3", RSAUtil.encode(String.valueOf(GlobalConstants.SYS_PHONEID)),
                        "input4", RSAUtil.encode(String.valueOf(event.getControlSerialNumber())), "app", "miz"},
                        new IInvokeCallBack() {

                            @Override
                            public void callback(Result r) throws Exception {
                                // The result event copies the request's serial number so listeners
                                // can match it to their request; it is posted for both success and
                                // failure, carrying the server's result code and message.
                                ControlResEvent res = new ControlResEvent();
                                res.setControlSerialNumber(event.getControlSerialNumber());
                                res.setResultCode(r.getResultCode());
                                res.setMessage(r.getResultMessage());
                                EventBusUtil.post(res);
                            }
                        });
            } catch (Exception e) {
                LogUtils.e(null, e);
            }
        }
    }

    @Override
    public List<Vehicle> listVehicles() {
        return null;
    }

    // Merges the states of a left/right pair into a single TLV: "1" if either side is 1, otherwise "0".
    private void cal(List<TLV> listTLVS, short tag, int v1, int v2) {
        // For example, doors LF=0 and RF=1 give "1"; LF=0 and RF=0 give "0"; any pair with no 1 on
        // either side, such as 2 and 0, also gives "0".
        if (1 == v1 || 1 == v2) {
            listTLVS.add(new TLV(tag, String.valueOf("1")));
        } else if (1 == v1 || 1 == v2) {
            listTLVS.add(new TLV(tag, String.valueOf("2")));
        } else {
            listTLVS.add(new TLV(tag, String.valueOf("0")));
        }
    }

    @Override
    public void getVehicleStatus(final int vehicleID, final IEntityCallBack<TLVBody> c) {
        EntityHTTPUtils.postAndParse("/basic/car/status_OTU", new String[]{"vehicleID", String.valueOf(vehicleID)}, new IEntityCallBack<VehicleStatus>() {

            @Override
            public void callback(Result r, VehicleStatus entity) throws Exception {
                // On success the status fields are copied one by one into TLVs under tag
                // constants, with the vehicle ID as the body's cid.
                if (r.isSucc()) {
                    TLVBody rs = new TLVBody();
                    rs.setCid(vehicleID);
                    List<TLV> t = new ArrayList<TLV>();
                    t.add(new TLV(TagConstants.SISONLINE, String.valueOf(entity.getIsOnline())));
                    t.add(new TLV(TagConstants.SENGINE, String.valueOf(entity.getEngineStatus())));
                    t.add(new TLV(TagConstants.SLOCK, String.valueOf(entity.getDoorLock())));
                    t.add(new TLV(TagConstants.STEMPERATURE, String.valueOf(entity.getTempStatus())));
                    // The temperature value TLV is added only when the temperature status is 1;
                    // for any other status the tag is absent from the list.
                    if (entity.getTempStatus() == 1) {
                        t.add(new TLV(TagConstants.STEMPERATURE_VALUE, String.valueOf(entity.getTemp())));
                    }
                    t.add(new TLV(TagConstants.SBATTERY, String.valueOf(entity.getElectricityStatus())));
                    // The merged front/back door and window tags come before the eight per-corner
                    // tags, which carry the raw values that cal combined.
                    cal(t, TagConstants.SDOOR_F, entity.getDoorLF(), entity.getDoorRF());
                    cal(t, TagConstants.SDOOR_B, entity.getDoorLB(), entity.getDoorRB());
                    cal(t, TagConstants.SWINDOW_F, entity.getWindowLF(), entity.getWindowRF());
                    cal(t, TagConstants.SWINDOW_B, entity.getWindowLB(), entity.getWindowRB());
                    t.add(new TLV(TagConstants.SDOOR_LF, String.valueOf(entity.getDoorLF())));
                    t.add(new TLV(TagConstants.SDOOR_LB, String.valueOf(entity.getDoorLB())));
                    t.add(new TLV(TagConstants.SDOOR_RF, String.valueOf(entity.getDoorRF())));
                    t.add(new TLV(TagConstants.SDOOR_RB, String.valueOf(entity.getDoorRB())));
                    t.add(new TLV(TagConstants.SWINDOW_LF, String.valueOf(entity.getWindowLF())));
                    t.add(new TLV(TagConstants.SWINDOW_LB, String.valueOf(entity.getWindowLB())));
                    t.add(new TLV(TagConstants.SWINDOW_RF, String.valueOf(entity.getWindowRF())));
                    t.add(new TLV(TagConstants.SWINDOW_RB, String.valueOf(entity.getWindowRB())));
                    t.add(new TLV(TagConstants.SWINDOW_SKY, String.valueOf(entity.getWindowSky())));
                    t.add(new TLV(TagConstants.SDOOR_TRUNCK, String.valueOf(entity.getTrunkDoor())));
                    // The GPS time is passed through as returned, while the numeric fields are
                    // turned into strings.
                    t.add(new TLV(TagConstants.SGPS_TIME, entity.getGpsTime()));
                    t.add(new TLV(TagConstants.SGPS_LAT, String.valueOf(entity.getLat())));
                    t.add(new TLV(TagConstants.SGPS_LNG, String.valueOf(entity.getLng())));
                    t.add(new TLV(TagConstants.SMILEAGE, String.valueOf(entity.getMileAge())));
                    rs.setListTLVS(t);
                    // The caller receives the body first, then the same body is posted on the
                    // event bus. On failure the entity is not read, the caller gets null and
                    // nothing is posted.
                    c.callback(r, rs);
                    EventBusUtil.post(rs);
                } else {
                    c.callback(r, null);
                }
            }
        }, VehicleStatus.class);
    }

    @Override
    public void command(int vehicleID, int comamndID, IInvokeCallBack callback) {
    }

    @Override
    public void getDTC(int vehicleID, IPageResultCallBack<DTCEntity> callback) {
        // The caller's callback is passed straight to the page helper, which parses each row into
        // a DTCEntity.
        PageHTTPUtils.postAndParse("/basic/car/dtcInfo", new String[]{"vehicleID", String.valueOf(vehicleID)}, callback, DTCEntity.class);
    }

    @Override
    public void listStartClock(int vehicleID, final IListResultCallBack<StartClock> callback) {
        // Requests a single page of up to 100 clocks. On success the page is unwrapped into its
        // entity list; on failure the caller gets null instead of a page.
        PageHTTPUtils.postAndParse("/basic/startClock/query", new String[]{"pageSize", "100"}, new IPageResultCallBack<StartClock>() {

            @Override
            public void callback(Result r, PageResult<StartClock> page) throws Exception {
                if (r.isSucc()) {
                    callback.callback(r, page.getEntityList());
                } else {
                    callback.callback(r, null);
                }
            }
        }, StartClock.class);
    }

    @Override
    public void addStartClock(StartClock clock, IInvokeCallBack callback) {
        // Add and update build the same parameter set with entity2params and differ only in the
        // path.
        InvokeHTTPUtils.postAndParse("/basic/startClock/add", entity2params(clock), callback);
    }

    @Override
    public void updateStartClock(StartClock clock, IInvokeCallBack callback) {
        InvokeHTTPUtils.postAndParse("/basic/startClock/update", entity2params(clock), callback);

    }

    @Override
    public void deleteStartClock(int startClockID, IInvokeCallBack callback) {
        InvokeHTTPUtils.postAndParse("/basic/startClock/delete", new String[]{"startClockID", String.valueOf(startClockID)}, callback);
    }

    /**
     * Booleans become "1" or "0", the start time is formatted by StringUtils.toString, and the
     * repeat type is passed through as it is.
     */
    String[] entity2params(StartClock c) {
        return new String[]{"startClockID", String.valueOf(c.getStartClockID()),
                "type", String.valueOf(c.getType()),
                "vehicleID", String.valueOf(c.getVehicleID()),
                "startTime", StringUtils.toString(c.getStartTime()),
                "isRepeat", String.valueOf(c.getIsRepeat() ? "1" : "0"),
                "startTimeLength", String.valueOf(c.getStartTimeLength()),
                "repeatType", c.getRepeatType(),
                "isOpen", c.getIsOpen() ? "1" : "0"};
    }

    @Override
    public void updatePlateNumber(int vehicleID, String plateNumber, IInvokeCallBack callback) {
        // Reads the stored vehicle from BasicDBModule and sends all of its fields back with only
        // the plate number replaced.
        InvokeHTTPUtils.postAndParse("/basic/car/updateByPhone",
                entity2params(BasicDBModule.instance.getVehicle(vehicleID), plateNumber), callback);
    }

    /**
     * entityID and vehicleID both carry the vehicle's ID; the other fields are copied from the
     * stored vehicle unchanged.
     */
    String[] entity2params(Vehicle carTemp, String plateNString) {
        return new String[]{"entityID", String.valueOf(carTemp.getVehicleID()),
                "vehicleID", String.valueOf(carTemp.getVehicleID()),
                "vehicleModelID", String.valueOf(carTemp.getVehicleModelID()),
                "plateNumber", plateNString,
                "color", carTemp.getColor(),
                "vin", carTemp.getVin(),
                "saleDate", carTemp.getSaleDateStr(),
                "serialNumber", carTemp.getSerialNumber(),
                "msisdn", carTemp.getMsisdn(),
                "barcode", carTemp.getBarcode()
        };
    }

    @Override
    public void bindTerminal2Vehicle(String imei, int vehicleModelID, IInvokeCallBack callBack) {
        // Binds a terminal by its IMEI together with a vehicle model ID; the reply is passed to
        // the caller unchanged.
        InvokeHTTPUtils.postAndParse("/basic/customer/bindTerminal", new String[]{
                "imei", imei,
                "vehicleModelID", String.valueOf(vehicleModelID)
        }, callBack);
    }

    @Override
    public void listSMSTemplate(int vehicleID, IListResultCallBack<CommandTemp> callback) {
        // The list helper parses the reply rows into CommandTemp objects for the given vehicle.
        ListHTTPUtils.postAndParse("/basic/customer/querySmsCommandTemp", new String[]{
                "vehicleID", String.valueOf(vehicleID)
        }, callback, CommandTemp.class);
    }

    @Override
    public Vehicle currentVehicle() {
        return null;
    }

    @Override
    public void modifyMileage(int vehicleID, int mileage, IInvokeCallBack callback) {
        // Sends the current mileage for maintenance under the mileAge parameter.
        InvokeHTTPUtils.postAndParse("/basic/car/updateMeliage4Mainten", new String[]{
                "vehicleID", String.valueOf(vehicleID),
                "mileAge", String.valueOf(mileage)
        }, callback);
    }

    @Override
    public void modifyNextMaintenMilage(int vehicleID, int mileage, IInvokeCallBack callback) {
        // Same shape as modifyMileage but sets the next maintenance mileage, under
        // nextMaintenMileage and a separate path.
        InvokeHTTPUtils.postAndParse("/basic/car/updateNextMeliage4Mainten", new String[]{
                "vehicleID", String.valueOf(vehicleID),
                "nextMaintenMileage", String.valueOf(mileage)
        }, callback);
    }

    @Override
    public void updateBtInfo(int vehicleID, String macAddress, String moduleName, String softVersion, String hardVersion, IInvokeCallBack callback) {
        // The Bluetooth module's MAC address, name and software and hardware versions are sent as
        // given.
        InvokeHTTPUtils.postAndParse("/basic/car/updateBtInfo", new String[]{
                "vehicleID", String.valueOf(vehicleID),
                "macAddress", macAddress,
                "moduleName", moduleName,
                "softVersion", softVersion,
                "hardVersion", hardVersion
        }, callback);
    }

    @Override
    public void finishBtSync(int vehicleID, String bluetoothID, IInvokeCallBack callback) {
        // Reports the end of a Bluetooth sync for the vehicle with the given Bluetooth ID.
        InvokeHTTPUtils.postAndParse("/basic/car/finishBtSync", new String[]{
                "vehicleID", String.valueOf(vehicleID),
                "bluetoothID", bluetoothID
        }, callback);
    }

    @Override
    public void syncLocDeviceInfo(int vehicleID, String locID, String deviceInfo,
                                  IInvokeCallBack callback) {
        // Sends the location ID and device info string for the vehicle as they are.
        InvokeHTTPUtils.postAndParse("/basic/attachDevice/getDeviceInfo", new String[]{
                "vehicleID", String.valueOf(vehicleID),
                "locID", locID,
                "deviceInfo", deviceInfo
        }, callback);
    }

    @Override
    public void changeDevice(int vehicleID, String imei, IInvokeCallBack callback) {
        // Sends the new IMEI for the vehicle; the reply goes to the caller unchanged.
        InvokeHTTPUtils.postAndParse("/basic/car/changeDevice", new String[]{
                "vehicleID", String.valueOf(vehicleID),
                "imei", imei
        }, callback);
    }

    @Override
    public void checkDeviceIMEI(String imei, IEntityCallBack<CheckIMEIResult> callback) {
        // The entity helper parses the reply into a CheckIMEIResult for the caller.
        EntityHTTPUtils.postAndParse("/basic/terminal/validateIMEI", new String[]{
                "imei", imei
        }, callback, CheckIMEIResult.class);
    }

}
