/*
 * Holds two ints, ct and cid, and a list of TLV entries, and can travel through an Android Parcel.
 * writeToParcel and CREATOR share one layout: ct, cid, an entry count, then a tag int and a value
 * string for each entry. MsgUtil compares ct with 3 and cid with a vehicle ID.
 */
package com.jalvera.domain.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class TLVBody implements Parcelable {
    private int ct;
    private int cid;
    private List<TLV> listTLVS;// TLV列表

    public int getCt() {
        return ct;
    }

    public void setCt(int ct) {
        this.ct = ct;
    }

    public int getCid() {
        return cid;
    }

    public void setCid(int cid) {
        this.cid = cid;
    }

    public List<TLV> getListTLVS() {
        return listTLVS;
    }

    public void setListTLVS(List<TLV> listTLVS) {
        this.listTLVS = listTLVS;
    }

    public static final Parcelable.Creator<TLVBody> CREATOR = new Creator<TLVBody>() {
        @Override
        public TLVBody[] newArray(int size) {
            return new TLVBody[size];
        }

        @Override
        public TLVBody createFromParcel(Parcel source) {
            TLVBody body = new TLVBody();
            body.setCt(source.readInt());
            body.setCid(source.readInt());
            // A count of 0 or less leaves listTLVS null, so a body written with a null or empty
            // list comes back with a null list, and readers of getListTLVS must check for null.
            int size = source.readInt();
            if (size > 0) {
                List<TLV> ts = new ArrayList<TLV>();
                for (int i = 0; i < size; i++) {
                    ts.add(new TLV(source.readInt(), source.readString()));
                }
                body.setListTLVS(ts);
            }
            return body;
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(ct);
        dest.writeInt(cid);
        if (listTLVS != null) {
            dest.writeInt(listTLVS.size());
            for (TLV t : listTLVS) {
                dest.writeInt(t.getTag());
                dest.writeString(t.getValue());
            }
        } else {
            // A null list is written as count 0 so createFromParcel still finds a count where it
            // expects one.
            dest.writeInt(0);
        }
    }

    /**
     * 移除第一个匹配的TLV tag
     */
    public TLVBody removeTag(int tag) {
        // Removes only the first entry with a matching tag and stops, leaving later duplicates;
        // for tags [5, 7, 5], removeTag(5) leaves [7, 5]. A null list or no match changes nothing,
        // and returning this allows chained calls.
        if (listTLVS != null) {
            for (int index = 0; index < listTLVS.size(); index++) {
                if (listTLVS.get(index).getTag() == tag) {
                    listTLVS.remove(index);
                    break;
                }
            }
        }
        return this;
    }

}
