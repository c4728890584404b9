/*
 * Generic message payload holding an entity ID, a client type and a list of TLV parameters.
 */
package com.jalvera.port.tcp.message;

import com.jalvera.domain.entity.TLV;

import java.util.ArrayList;
import java.util.List;

public class Body 
{
	
	private int entityID ;
	private int clientType ;
	private List<TLV> parameters ;
	
	public int getEntityID() {
		return entityID;
	}
	public void setEntityID(int entityID) {
		this.entityID = entityID;
	}
	public int getClientType() {
		return clientType;
	}
	public void setClientType(int clientType) {
		this.clientType = clientType;
	}
	public List<TLV> getParameters() {
		return parameters;
	}
	public void setParameters(List<TLV> parameters) {
		this.parameters = parameters;
	}
	
	/**
	 * Creates the list on first use, so a Body that never had a parameter added returns null from
	 * getParameters; returns this so calls can be chained.
	 */
	public Body add(TLV tlv){
		if (parameters == null) {
			parameters = new ArrayList<TLV>() ;
		}
		parameters.add(tlv) ;
		return this ;
	}
}
