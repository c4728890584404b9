/*
 * Bundles one DepVO with a list of DepVOs and records when the bundle was built.
 */
package com.jalvera.domain.entity.mainten;

import java.util.Date;
import java.util.List;

public class MaintenDepVO {
	private DepVO dep;
	private List<DepVO> depVOs;
	/**
	 * Set once to the construction time in epoch milliseconds; it has no getter or setter.
	 */
	private long cacheTime=new Date().getTime();
	
	public DepVO getDep() {
		return dep;
	}
	public void setDep(DepVO dep) {
		this.dep = dep;
	}
	public List<DepVO> getDepVOs() {
		return depVOs;
	}
	public void setDepVOs(List<DepVO> depVOs) {
		this.depVOs = depVOs;
	}

}
