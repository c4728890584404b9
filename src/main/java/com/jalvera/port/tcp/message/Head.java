/*
 * Header of a decoded or outgoing message: direction, function ID, serial number and an optional
 * call result, all copied field by field by TCPCoder when it serializes.
 */
package com.jalvera.port.tcp.message;

import java.io.Serializable;

/**
 * 移动端 tcp协议 head部分
 * 
 *
 */
public  class  Head implements Serializable
{
		private static final long serialVersionUID = 1L;
		private int  direction = 0 ;
		private int  functionID = 0 ;
		/**
		 * A short, so values run from -32768 to 32767.
		 */
		private short serialNumber = 0  ;
		private InvokeResult invokeResult = null ;
		
		public InvokeResult getInvokeResult() {
			return invokeResult;
		}
		public void setInvokeResult(InvokeResult invokeResult) {
			this.invokeResult = invokeResult;
		}
		public short getSerialNumber() {
			return serialNumber;
		}
		public void setSerialNumber(short serialNumber) {
			this.serialNumber = serialNumber;
		}
		public int getDirection() {
			return direction;
		}
		public void setDirection(int direction) {
			this.direction = direction;
		}
		public int getFunctionID() {
			return functionID;
		}
		public void setFunctionID(int functionID) {
			this.functionID = functionID;
		}
		
		/**
		 * A missing result counts as success; only a present result whose code is not zero fails.
		 */
		public boolean isInvokeSucc(){
			if(invokeResult != null){
				if(invokeResult.getResultCode() != 0){
					return false;
				}
			}
			return true;
		}
		
}
