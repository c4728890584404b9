/*
 * A notification record whose outline is kept as a raw Gson JsonElement next to plain int IDs,
 * type codes and text. getPlanStartEntity turns the outline into a PlanStartEntity on demand.
 * toString renders the record as JSON, and the Parcelable methods let it pass between Android
 * components inside a Parcel.
 */
package com.jalvera.domain.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonElement;
import com.jalvera.ui.notification.PlanStartEntity;
import com.jalvera.util.json.JSONUtil;

public class NotifacationMessage implements Parcelable {
    private int mid;// 消息ID
    private int cid; // 客户ID
    private int vid; // 车辆ID
    private String m;// 消息Content
    private JsonElement o; // 消息Outline
    private int mt;// 消息子类型(MsgType)
    private int t;// 消息类型(Type)

    public int getMid() {
        return mid;
    }

    public void setMid(int mid) {
        this.mid = mid;
    }

    public int getCid() {
        return cid;
    }

    public void setCid(int cid) {
        this.cid = cid;
    }

    public int getVid() {
        return vid;
    }

    public void setVid(int vid) {
        this.vid = vid;
    }

    public String getM() {
        return m;
    }

    public void setM(String m) {
        this.m = m;
    }

    public JsonElement getO() {
        return o;
    }

    public void setO(JsonElement o) {
        this.o = o;
    }

    public int getMt() {
        return mt;
    }

    public void setMt(int mt) {
        this.mt = mt;
    }

    public int getT() {
        return t;
    }

    public void setT(int t) {
        this.t = t;
    }

    @Override
    public String toString() {
        // Uses JSONUtil.toJson, so logging or printing a message serializes its fields rather than
        // showing an object reference.
        return JSONUtil.toJson(this);
    }

    /**
     * Returns null when o is null; otherwise turns the JsonElement back into a JSON string and
     * hands that string to PlanStartEntity.build.
     */
    public PlanStartEntity getPlanStartEntity() {
        PlanStartEntity entity = null;
        if (o != null) {
            entity = PlanStartEntity.build(o.toString());
        }
        return entity;
    }

    public static final Creator<NotifacationMessage> CREATOR = new Creator<NotifacationMessage>() {

        @Override
        public NotifacationMessage createFromParcel(Parcel source) {
            // Reads cid, vid, t, mt and then m, the exact order writeToParcel writes them;
            // changing one side without the other shifts every later value.
            NotifacationMessage notifacationMessage = new NotifacationMessage();
            notifacationMessage.setCid(source.readInt());
            notifacationMessage.setVid(source.readInt());
            notifacationMessage.setT(source.readInt());
            notifacationMessage.setMt(source.readInt());
            notifacationMessage.setM(source.readString());
            return notifacationMessage;
        }

        @Override
        public NotifacationMessage[] newArray(int size) {
            return new NotifacationMessage[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(cid);
        dest.writeInt(vid);
        dest.writeInt(t);
        dest.writeInt(mt);
        dest.writeString(m);
    }
}
