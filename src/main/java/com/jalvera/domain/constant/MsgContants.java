/*
 * Integer message-type codes, plus three lists that sort some of those codes into groups for
 * isMsgType to check by membership. The static block fills the lists once when the class loads, so
 * they are ready before any isMsgType call.
 */
package com.jalvera.domain.constant;

import java.util.ArrayList;
import java.util.List;

public class MsgContants {
    /**告警消息*/
    public static final int 告警 = 1;
    /**
     * Several codes share a value: 告警 and 告警消息 are both 1, 提醒 and 报警 are both 2, 功能提醒 and 点火启动 are
     * both 3, and IM客户聊天 and 车辆故障 are both 4, so the number alone cannot tell these names apart.
     */
    public static final int 告警消息 = 1;
    /**提醒消息*/
    public static final int 提醒 = 2;
    public static final int 报警 = 2;
    public static final int 功能提醒 = 3;
    public static final int 个人消息 = 12; // 个人消息
    public static final int IM=21;
    public static final int  IM客户聊天 = 4;

    public static final int 碰撞告警 = 13;
    public static final int 设备被拆 = 14;
    public static final int 未关门窗 = 15;
    public static final int 大灯未关 = 16;
    public static final int 服务费到期 = 17;

    public static final int 修改密码 = 18;
    public static final int 预约启动推荐 = 19;
    public static final int 预约启动 = 20;
    public static final int 保养预约 = 23;
    public static final int 保养预约时间到点提醒 = 24;

    public static final int 客户被删除 = 22;
    public static final int 车辆超速 = 5;

    public static final int 车辆故障 = 4;

    public static final int 低电压 = 6;

    public static final int 入侵告警 = 25;

    public static final int 断电 = 7;
    public static final int 保养 = 8;
    public static final int 年审到期 = 9;
    public static final int 保险到期 = 10;
    public static final int 市场活动 = 11;
    public static final int 点火启动 = 3;

    public static final int 围栏告警 = 31;


    /**
     * As filled below, the three lists have no code in common, and codes such as 2, 8 to 12, 21,
     * 22 and 31 are in none of them.
     */
    public static List<Integer> alarms = null;
    public static List<Integer> reminds = null;
    public static List<Integer> recommends = null;

    static {
        alarms = new ArrayList<Integer>() {
            {
                add(1);
                add(4);
                add(5);
                add(6);
                add(7);
                add(13);
                add(14);
                add(15);
                add(16);
                add(25);
            }
        };

        reminds = new ArrayList<Integer>() {
            {
                add(3);
                add(17);
                add(18);
                add(20);
                add(23);
                add(24);
            }
        };

        recommends = new ArrayList<Integer>() {
            {
                add(19);
            }
        };
    }

    /**
     * Gives true if the code is in any group; for example, 19 fails groups 1 and 2 and passes
     * group 3, while 31 is in no list and gives false.
     */
    public static boolean isMsgType(int msgType) {
        return isMsgType(msgType, 1) || isMsgType(msgType, 2) || isMsgType(msgType, 3);
    }

    /**
     * type picks the list (1 for alarms, 2 for reminds, 3 for recommends), and any other type
     * returns false without looking at msgTyp.
     */
    public static boolean isMsgType(int msgTyp, int type) {
        if(1 == type) return alarms.contains(msgTyp);
        else if(2 == type) return reminds.contains(msgTyp);
        else if(3 == type) return recommends.contains(msgTyp);
        return false;
    }

}
