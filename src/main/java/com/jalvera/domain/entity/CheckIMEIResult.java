/*
 * Holds three strings (bname, sname, vmname) and three ints (bid, sid, vmid) behind plain getters
 * and setters, with no checks and no derived values.
 */
package com.jalvera.domain.entity;

public class CheckIMEIResult {

    /**
     * Unset strings read as null and unset ints as 0, so a caller cannot tell an ID of 0 from one
     * that was never set.
     */
    private String bname;
    private String vmname;
    private int sid;
    private int vmid;
    private String sname;
    private int bid;

    public String getBname() {
        return bname;
    }

    public void setBname(String bname) {
        this.bname = bname;
    }

    public String getVmname() {
        return vmname;
    }

    public void setVmname(String vmname) {
        this.vmname = vmname;
    }

    public int getSid() {
        return sid;
    }

    public void setSid(int sid) {
        this.sid = sid;
    }

    public int getVmid() {
        return vmid;
    }

    public void setVmid(int vmid) {
        this.vmid = vmid;
    }

    public String getSname() {
        return sname;
    }

    public void setSname(String sname) {
        this.sname = sname;
    }

    public int getBid() {
        return bid;
    }

    public void setBid(int bid) {
        this.bid = bid;
    }
}
