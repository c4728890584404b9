/*
 * Carries a plan-start push as a Parcelable so it can travel in intent extras: vehicle id,
 * start/stop value, plan name, start time and temperature. build parses it from a delimited
 * string. writeToParcel and CREATOR must keep the same field order. cn is not part of the parcel.
 */
package com.jalvera.ui.notification;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalvera.util.json.JSONUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 启停车消息包实体
 */
public class PlanStartEntity implements Parcelable {

	public static final Creator<PlanStartEntity> CREATOR = new Creator<PlanStartEntity>() {

		@Override
		public PlanStartEntity[] newArray(int size) {
			return new PlanStartEntity[size];
		}

		@Override
		public PlanStartEntity createFromParcel(Parcel source) {
			// Reads in exactly the order writeToParcel writes: int, string, string, int, double.
			// Reordering either side mixes up the fields.
			PlanStartEntity r = new PlanStartEntity();
			r.setVid(source.readInt());
			r.setSt(source.readString());
			r.setPn(source.readString());
			r.setStl(source.readInt());
			r.setTemp(source.readDouble());
			return r;
		}
	};

	private String cn;

	public String getCn() {
		return cn;
	}

	public void setCn(String cn) {
		this.cn = cn;
	}

	/**
	 * VehiclePK
	 */
	private int vid;
	/**
	 * 启停车
	 */
	private String st;
	/**
	 * 计划名称
	 */
	private String pn;
	/**
	 * 温度
	 */
	private double temp;
	/**
	 * 启动时间
	 */
	private int stl;

	public int getVid() {
		return vid;
	}

	public void setVid(int vid) {
		this.vid = vid;
	}

	public String getPn() {
		return pn;
	}

	public void setPn(String pn) {
		this.pn = pn;
	}

	public String getSt() {
		return st;
	}

	public void setSt(String st) {
		this.st = st;
	}

	public int getStl() {
		return stl;
	}

	public void setStl(int stl) {
		this.stl = stl;
	}

	public double getTemp() {
		return temp;
	}

	public void setTemp(double temp) {
		this.temp = temp;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeInt(vid);
		parcel.writeString(st);
		parcel.writeString(pn);
		parcel.writeInt(stl);
		parcel.writeDouble(temp);
	}

	@Override
	public String toString() {
		return JSONUtil.toJson(this);
	}

	public static PlanStartEntity build(String s) {
		PlanStartEntity r = new PlanStartEntity();
		// 去掉首尾括号后按 "," 分组，每组以 "ξ" 分隔键和值
		Map<String, String> map = new HashMap<String, String>();
		// Drops the first and last characters whatever they are, so input shorter than two
		// characters throws. A comma inside a value splits it as well.
		String[] m = s.substring(1, s.length() - 1).split(",");
		for (String kv : m) {
			// A pair without ξ, or with nothing after it, throws ArrayIndexOutOfBoundsException.
			// If a key repeats, its last value wins.
			map.put(kv.split("ξ")[0], kv.split("ξ")[1]);
		}

		r.setSt(map.get("st"));
		r.setPn(map.get("pn"));
		// stl, vID and temp must be present and numeric, or parsing throws; st and pn may be null.
		// For example, {stξ1,pnξa,stlξ30,vIDξ7,tempξ22.5} gives vid 7, stl 30 and temp 22.5.
		r.setStl(Integer.parseInt(map.get("stl")));
		r.setVid(Integer.parseInt(map.get("vID")));
		r.setTemp(Double.parseDouble(map.get("temp")));
		return r;
	}
}
