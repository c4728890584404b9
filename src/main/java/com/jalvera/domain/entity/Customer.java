/*
 * Holds one customer's profile as a mutable bean. The annotated fields are mapped by the xUtils
 * database layer to columns of the Customer table, keyed by customerID. The remaining fields hold
 * cash, renewal, sign-in, point, real-name and head image values with no column annotation. Every
 * accessor is a plain get or set with no checks, so values are kept exactly as given. Unset
 * numbers read as 0, booleans as false and strings as null.
 */
package com.jalvera.domain.entity;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

/**
 * The name strings in these annotations are the stored table and column names. Renaming a Java
 * field leaves its column alone, but editing a name string points the field at a different column.
 */
@Table(name = "Customer")
public class Customer {

    @Column(column = "hashCode")
    private String hashCode;

    @Column(column = "customerUserName")
    private String customerUserName;

    @Column(column = "name")
    private String name;// 姓名

    @Column(column = "customerSex")
    private int customerSex;// 性别

    @Column(column = "customerBirthday")
    private String customerBirthday;// 生日

    @Column(column = "customerPhone")
    private String customerPhone;// 联系电话

    @Column(column = "customerEmail")
    private String customerEmail;// 电子邮件

    @Column(column = "customerAddress")
    private String customerAddress;// 居住地址

    @Column(column = "depID")
    private int depID;// 所在的4S店编号

    @Column(column = "levelCode")
    private String levelCode;// 会员等级编号

    @Column(column = "depName")
    private String depName;// 所在的4S店名称

    @Column(column = "customerIDNumber")
    private String customerIDNumber;

    @Id(column = "customerID")
    private int customerID;// 客户编号

    @Column(column = "bindingStatus")
    private int bindingStatus;

    @Column(column = "customerType")
    private int customerType;// 客户类型

    /**
     * This is the only field with a non-zero initial value: a new Customer reports 5 until
     * setExhibitionExperienceTime overwrites it.
     */
    @Column(column = "exhibitionExperienceTime")
    private int exhibitionExperienceTime = 5;

    private double accountCash; // 账户余额
    private boolean hasCarNeedRenew;// 爱车列表中是否有车辆即将到期
    private boolean hasTodaySign;// 今日是否签到
    private int continuousSignDay;// 连续签到天数
    private int point;// 积分数量
    /**
     * Held as an int rather than a boolean, so its meaning comes from the integer codes callers
     * assign; the default is 0.
     */
    private int realNameAuthentication;

    public int getRealNameAuthentication() {
        return realNameAuthentication;
    }

    public void setRealNameAuthentication(int realNameAuthentication) {
        this.realNameAuthentication = realNameAuthentication;
    }

    public int getCustomerID() {
        return customerID;
    }

    public void setCustomerID(int customerID) {
        this.customerID = customerID;
    }

    public String getHashCode() {
        return hashCode;
    }

    public void setHashCode(String hashCode) {
        this.hashCode = hashCode;
    }

    public String getCustomerIDNumber() {
        return customerIDNumber;
    }

    public void setCustomerIDNumber(String customerIDNumber) {
        this.customerIDNumber = customerIDNumber;
    }

    public String getCustomerUserName() {
        return customerUserName;
    }

    public void setCustomerUserName(String customerUserName) {
        this.customerUserName = customerUserName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getCustomerSex() {
        return customerSex;
    }

    public void setCustomerSex(int customerSex) {
        this.customerSex = customerSex;
    }

    public String getCustomerBirthday() {
        return customerBirthday;
    }

    public void setCustomerBirthday(String customerBirthday) {
        this.customerBirthday = customerBirthday;
    }

    public String getCustomerPhone() {
        return customerPhone;
    }

    public void setCustomerPhone(String customerPhone) {
        this.customerPhone = customerPhone;
    }

    public String getCustomerEmail() {
        return customerEmail;
    }

    public void setCustomerEmail(String customerEmail) {
        this.customerEmail = customerEmail;
    }

    public String getCustomerAddress() {
        return customerAddress;
    }

    public void setCustomerAddress(String customerAddress) {
        this.customerAddress = customerAddress;
    }

    public int getDepID() {
        return depID;
    }

    public void setDepID(int depID) {
        this.depID = depID;
    }

    public String getLevelCode() {
        return levelCode;
    }

    public void setLevelCode(String levelCode) {
        this.levelCode = levelCode;
    }

    public String getDepName() {
        return depName;
    }

    public void setDepName(String depName) {
        this.depName = depName;
    }

    public int getBindingStatus() {
        return bindingStatus;
    }

    public void setBindingStatus(int bindingStatus) {
        this.bindingStatus = bindingStatus;
    }

    public int getCustomerType() {
        return customerType;
    }

    public void setCustomerType(int customerType) {
        this.customerType = customerType;
    }

    public int getExhibitionExperienceTime() {
        return exhibitionExperienceTime;
    }

    public void setExhibitionExperienceTime(int exhibitionExperienceTime) {
        this.exhibitionExperienceTime = exhibitionExperienceTime;
    }

    public double getAccountCash() {
        return accountCash;
    }

    public void setAccountCash(double accountCash) {
        this.accountCash = accountCash;
    }

    /**
     * Boolean getters keep the whole field name after the is prefix, so the pairs are
     * isHasCarNeedRenew/setHasCarNeedRenew and isHasTodaySign/setHasTodaySign.
     */
    public boolean isHasCarNeedRenew() {
        return hasCarNeedRenew;
    }

    public void setHasCarNeedRenew(boolean hasCarNeedRenew) {
        this.hasCarNeedRenew = hasCarNeedRenew;
    }

    public boolean isHasTodaySign() {
        return hasTodaySign;
    }

    public void setHasTodaySign(boolean hasTodaySign) {
        this.hasTodaySign = hasTodaySign;
    }

    public int getContinuousSignDay() {
        return continuousSignDay;
    }

    public void setContinuousSignDay(int continuousSignDay) {
        this.continuousSignDay = continuousSignDay;
    }

    public int getPoint() {
        return point;
    }

    public void setPoint(int point) {
        this.point = point;
    }

    private String headImg;

    public String getHeadImg() {
        return headImg;
    }

    public void setHeadImg(String headImg) {
        this.headImg = headImg;
    }
}
