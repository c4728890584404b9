/*
 * Keeps the logged-in customer's data cached in memory and writes changes through KVEntityStore
 * under the customer ID. The cache holds the customer record, vehicle list, permission flags, SMS
 * command templates and customer property. The singleton registers itself on the default EventBus
 * when constructed, so its onEvent methods update the cache and the store as profile, vehicle and
 * logout events arrive. Customer and vehicle list load lazily from the store on first read, and
 * logout clears them so the next read reloads for the current customer ID. Several write paths
 * read the customer field directly, so a customer must already be cached before they run.
 */
package com.jalvera.port.db;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.util.LogUtils;
import com.jalvera.domain.IEntityCallBack;
import com.jalvera.domain.M;
import com.jalvera.domain.Result;
import com.jalvera.domain.entity.CommandTemp;
import com.jalvera.domain.entity.Customer;
import com.jalvera.domain.entity.CustomerProperty;
import com.jalvera.domain.entity.SmsCommand;
import com.jalvera.domain.entity.Vehicle;
import com.jalvera.domain.entity.VehicleListWraper;
import com.jalvera.domain.entity.system.CustomerPemVO;
import com.jalvera.domain.event.LogoutEvent;
import com.jalvera.domain.event.OBDCloseEvent;
import com.jalvera.domain.event.PhoneBindEvent;
import com.jalvera.domain.event.PlateNumberChangeEvent;
import com.jalvera.domain.event.RealNameAuthSubmitEvent;
import com.jalvera.domain.event.TripHideEvent;
import com.jalvera.domain.event.UserNameChangeEvent;
import com.jalvera.ui.core.JalveraApplication;
import com.jalvera.util.CustomerAppData;
import com.jalvera.util.GlobalConfig;
import com.jalvera.util.eventbus.EventBusUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BasicDBModule {

	static DbUtils db = JalveraApplication.getInstance().getDB();
	public static final BasicDBModule instance = new BasicDBModule();

	private BasicDBModule() {
		EventBus.getDefault().register(BasicDBModule.this);
	}

	/**
	 * Clears customer, vehicle list and permissions; SMS templates and customerProperty stay, the
	 * latter being reloaded once the customer ID differs.
	 */
	public void onEvent(LogoutEvent event) {
		customer = null;
		vw = null;
		permission = new HashMap<String, Boolean>();
	}


	private Map<String, Boolean> permission = new HashMap<String, Boolean>();
	/**
	 * SMS templates keyed by vehicle ID, one per vehicle.
	 */
	private Map<Integer,CommandTemp> smsTemplate=new HashMap<>();

	public void setSMSTempaltes(List<CommandTemp> ts) {
		// Clearing first drops templates of vehicles missing from the new list; for a duplicate
		// vehicle ID the later template wins.
		smsTemplate.clear();
		for (CommandTemp t : ts) {
			smsTemplate.put(t.getVehicleID(), t);
		}
	}

	/**
	 * Returns the value of the first SMS command whose tag equals cid, or null when the vehicle
	 * has no template or nothing matches; CommandUtil passes command IDs here.
	 */
	public String getSMSContent(int vid, int cid) {
		CommandTemp t = smsTemplate.get(vid);
		if (t != null) {
			if (t.getSmsCommandVos() != null) {
				for (SmsCommand s : t.getSmsCommandVos()) {
					if (s.getTag() == cid) {
						return s.getValue();
					}
				}
			}
		}
		return null;
	}

	public void setPermission(List<CustomerPemVO> ps) {
		// A null list leaves current permissions untouched; names are trimmed and lowercased, so "
		// U_Phone " is stored as u_phone.
		if (ps != null) {
			permission.clear();
			for (CustomerPemVO p : ps) {
				permission.put(p.getName().trim().toLowerCase(), p.isValue());
			}
		}

	}

	public boolean canChangeUandP() {
		// Requires an explicit true; a missing key denies.
		return Boolean.TRUE.equals(permission.get("u_namepassword"));
	}

	public boolean canChangePhone() {
		return Boolean.TRUE.equals(permission.get("u_phone"));
	}

	public boolean hasPermission(String key) {
		// The opposite default: a missing key grants and only an explicit false denies; the key is
		// not normalized, so callers must pass the trimmed lowercase name.
		return !Boolean.FALSE.equals(permission.get(key));
	}

	
	private CustomerProperty customerProperty = null;
	private Customer customer = null;
	private VehicleListWraper vw = null;

	public void setVw(VehicleListWraper vw) {
		// Saves the list under the customer's L-prefixed Vehicle key, so the customer field must
		// already be set.
		this.vw = vw;
		KVEntityStore.saveOrUpdate(vw.getVehicles(), Vehicle.class,
				customer.getCustomerID());
	}

	public void doChangePlateNumber(PlateNumberChangeEvent event) {
		// getVehicle returns the instance held in the cached list, so saving that list persists
		// the new plate; an unknown ID yields a detached Vehicle and the change is lost. The event
		// is reposted after saving, and since this is not an onEvent handler callers invoke it
		// directly.
		Vehicle v = getVehicle(event.getVehicleID());
		v.setPlateNumber(event.getPlateNumber());
		KVEntityStore.saveOrUpdate(vw.getVehicles(), Vehicle.class,
				customer.getCustomerID());
		EventBusUtil.post(event);
	}

	public void onEvent(RealNameAuthSubmitEvent event) {
		// Loads the customer if needed, marks real-name status as 2 and saves the record.
		detailCustomer().setRealNameAuthentication(2);
		KVEntityStore.saveOrUpdate(customer, customer.getCustomerID());
	}

	public void onEvent(TripHideEvent event) {
		Vehicle v = getVehicle(event.getVehicleID());
		// The hide state is kept in isHide as well as on the vehicle.
		isHide = event.isHide();
		// Hidden is stored as 1, the isHidden value VehicleHTTPModule.hideTrip sends for hide.
		v.setTripHidden(event.isHide() ? 1 : 0);
		KVEntityStore.saveOrUpdate(vw.getVehicles(), Vehicle.class,
				customer.getCustomerID());
	}

	public void onEvent(OBDCloseEvent event) {
		Vehicle v = getVehicle(event.getVehicleID());
		// Closed is stored as 1, anything else as 2.
		v.setOpenObd(event.isClosed() ? 1 : 2);
		KVEntityStore.saveOrUpdate(vw.getVehicles(), Vehicle.class,
				customer.getCustomerID());
	}

	public void onEvent(PhoneBindEvent event) {
		detailCustomer().setBindingStatus(event.getBindStatus());
		KVEntityStore.saveOrUpdate(customer, customer.getCustomerID());
	}

	public void onEvent(UserNameChangeEvent event) {
		CustomerAppData.instance.setUserName(event.getUserName());
		detailCustomer().setCustomerUserName(event.getUserName());
		KVEntityStore.saveOrUpdate(customer, customer.getCustomerID());
	}

	public void onEvent(Customer cust) {

		try {
			if (cust != null) {
				// A null customer is ignored; otherwise it replaces the cache and is saved under
				// its own ID.
				this.customer = cust;
				KVEntityStore.saveOrUpdate(customer, customer.getCustomerID());
			}
		} catch (Exception e) {
			LogUtils.e("", e);
		}
	}

	public Customer detailCustomer() {

		try {
			// Loads lazily under CustomerAppData's customer ID; the result stays null when nothing
			// is stored or loading fails.
			if (this.customer == null) {
				this.customer = KVEntityStore.detail(Customer.class,
						CustomerAppData.instance.getCustomerID());
			}
			return this.customer;
		} catch (Exception e) {
			LogUtils.e("", e);
		}
		return null;

	}

	public List<Vehicle> listVehicles() {
		try {
			if (vw == null) {
				vw = new VehicleListWraper(KVEntityStore.list(Vehicle.class,
						CustomerAppData.instance.getCustomerID()));
			}
		} catch (Exception e) {
			LogUtils.e("", e);
		}
		// An empty or missing stored list is replaced by one blank Vehicle, so callers always get
		// at least one element.
		if (vw.getVehicles() == null || vw.getVehicles().size() == 0) {
			vw.setVehicles(new ArrayList<Vehicle>());
			vw.getVehicles().add(new Vehicle());
		}
		return vw.getVehicles();
	}

	public Vehicle getVehicle(int vehicleID) {
		List<Vehicle> local = listVehicles();
		if (local != null && local.size() != 0) {
			// Linear search by vehicle ID; with no match a new Vehicle outside the cached list is
			// returned, so edits to it are never saved.
			for (Vehicle v : local) {
				if (v.getVehicleID() == vehicleID) {
					return v;
				}
			}
		}

		return new Vehicle();
	}

	/**
	 * Last trip-hide state received through TripHideEvent.
	 */
	public boolean isHide;

	public void initial() {

	}

	public CustomerProperty detailCustProperty() {
		Customer cust = detailCustomer();
		// With no cached customer the ID falls back to 0.
		int custID = cust == null ? 0 : cust.getCustomerID();

		// Reloads when nothing is cached or the cache belongs to another customer; for example, a
		// property cached for customer 5 is reloaded from customer 7's entry once 7 is logged in.
		if (customerProperty == null || customerProperty.getCustID() != custID) {
			customerProperty = KVEntityStore.detail(CustomerProperty.class,
					custID);
		}
		if (customerProperty == null) {

			// With no stored entry a fresh property is created for this ID; it is persisted only
			// when a setter below saves it.
			customerProperty = new CustomerProperty();
			customerProperty.setCustID(custID);
		}
		return customerProperty;
	}

	public void setHasUnreadMsg(boolean has) {
		// detailCustProperty returns the same cached object while the customer is unchanged, so
		// the flag set here is what gets saved and posted.
		detailCustProperty().setHasUnReadMsg(has);
		KVEntityStore.saveOrUpdate(detailCustProperty(), detailCustProperty()
				.getCustID());
		EventBusUtil.post(detailCustProperty());
	}

	public void setHasUnreadIM(boolean has) {
		detailCustProperty().setHasUnReadIM(has);
		KVEntityStore.saveOrUpdate(detailCustProperty(), detailCustProperty()
				.getCustID());
		EventBusUtil.post(detailCustProperty());
	}

	public void refreshUmreadMsg() {
		// Two independent async checks; each callback sets its own flag and posts the property
		// separately.
		M.im.hasUnreadIM(new IEntityCallBack<Boolean>() {

			@Override
			public void callback(Result r, Boolean entity) throws Exception {
				setHasUnreadIM(entity);
			}

		});

		// Alarms are checked for the vehicle currently selected in GlobalConfig.
		M.msg.hasAlarm(GlobalConfig.currentVehicleID,
				new IEntityCallBack<Boolean>() {

					@Override
					public void callback(Result r, Boolean entity)
							throws Exception {
						setHasUnreadMsg(entity);
					}

				});
	}
}
