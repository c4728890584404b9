/*
 * Static predicates that classify protocol messages by the function ID and direction in the
 * message head and by the type of the body. Callers use them to pick out sync pushes, terminal bus
 * replies, command results and login results, and bodies whose client type is at most 3.
 */
package com.jalvera.domain.entity;

import com.jalvera.port.tcp.code.MessageConstants;
import com.jalvera.port.tcp.message.Body;
import com.jalvera.port.tcp.message.JalveRaMessage;

public class MsgUtil {

    /**
     * 是否是指定车辆的车辆状态
     */
    public static boolean isVehicleStatus(int vehicleID, TLVBody body) {
        // The body check runs first so a null body stops the expression before getCid is called; a
        // body with ct 2 and cid 7 matches vehicleID 7 but not 8.
        return isVehicleStatus(body) && body.getCid() == vehicleID;
    }

    /**
     * 是否是车辆状态
     */
    public static boolean isVehicleStatus(Body body) {
        // Client types 0 through 3, and any negative value, pass; 4 and above do not.
        return body != null && body.getClientType() <= 3;
    }

    public static boolean isVehicleStatus(TLVBody body) {
        return body != null && body.getCt() <= 3;
    }

    /**
     * 是否是车辆状态
     */
    public static boolean isVehicleStatus(JalveRaMessage msg) {
        return MessageConstants.FUNCTION_SYNC == msg.getHead().getFunctionID() && msg.getBody() instanceof Body
                && isVehicleStatus((Body) msg.getBody());
    }

    /**
     * 是否是推送TLV
     */
    public static boolean isPushTLV(JalveRaMessage msg) {
        return MessageConstants.FUNCTION_SYNC == msg.getHead().getFunctionID() && msg.getBody() instanceof Body && msg.getBody() != null;
    }

    /**
     * 是否是蓝牙调试TLV 返回
     */
    public static boolean isBleDebuggingTLV(JalveRaMessage msg) {
        return MessageConstants.F_TERMINAL_BUS == msg.getHead().getFunctionID() && msg.getBody() instanceof Body && msg.getBody() != null;
    }

    public static boolean isCommandResult(JalveRaMessage msg) {
        // Both checks need a response-direction head, so a request carrying the same function ID
        // returns false.
        return msg != null && MessageConstants.DIRECTION_RESPONSE == msg.getHead().getDirection()
                && MessageConstants.FUNCTION_INVOKE == msg.getHead().getFunctionID();
    }

    public static boolean isLoginResult(JalveRaMessage msg) {
        return msg != null && MessageConstants.DIRECTION_RESPONSE == msg.getHead().getDirection()
                && MessageConstants.FUNCTION_LOGIN == msg.getHead().getFunctionID();
    }

}
