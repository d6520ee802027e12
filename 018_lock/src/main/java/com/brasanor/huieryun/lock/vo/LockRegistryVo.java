/*
 * Holds the settings for a lock registry: the provider, the endpoints to connect to, a password, a
 * work model, and connection-pool and timing values. Fields are filled through setters and read
 * through getters. Only getEndpoints transforms data, adding a scheme prefix to each endpoint when
 * the provider is redis.
 */
package com.brasanor.huieryun.lock.vo;

import com.brasanor.huieryun.lock.enums.WorkModel;
import com.brasanor.vo.BaseVo;

import java.util.Arrays;

public class LockRegistryVo extends BaseVo{
	
	private static final long serialVersionUID = 1619947282475904353L;
	private String provider;
	//redis://127.0.0.1:6379  redis://127.0.0.1:6378 
	private String[] endpoints;
	private String passwd;
	/**
	 * Defaults to the name of WorkModel.SINGLE, so a registry configured without a work model
	 * reads back that value.
	 */
	private String workModel = WorkModel.SINGLE.getName();
	private int masterConnectionMinimumIdleSize=1;
	private int slaveConnectionMinimumIdleSize=1;
	private String masterName;
	private int waitTimeout=0;
	private int leaseTime = 5;
    private int pingConnectionInterval = 3000;

	public String getProvider() {
		return provider;
	}
	public void setProvider(String provider) {
		this.provider = provider;
	}
	
	public String[] getEndpoints() {
		if("redis".equalsIgnoreCase(provider) && null != endpoints){
			for (int i = 0; i < endpoints.length; i++) {
				if(!endpoints[i].startsWith("redis://")){
					endpoints[i]="redis://"+endpoints[i];
				}
			}
		}
		return endpoints;
	}
	/**
	 * The array reference is kept as given, so prefixing done later by getEndpoints also changes
	 * the caller's array.
	 */
	public void setEndpoints(String[] endpoints) {
		this.endpoints = endpoints;
	}
	public String getPasswd() {
		return passwd;
	}
	public void setPasswd(String passwd) {
		this.passwd = passwd;
	}
	public String getWorkModel() {
		return workModel;
	}
	public void setWorkModel(String workModel) {
		this.workModel = workModel;
	}
	public int getMasterConnectionMinimumIdleSize() {
		return masterConnectionMinimumIdleSize;
	}
	public void setMasterConnectionMinimumIdleSize(int masterConnectionMinimumIdleSize) {
		this.masterConnectionMinimumIdleSize = masterConnectionMinimumIdleSize;
	}
	public int getSlaveConnectionMinimumIdleSize() {
		return slaveConnectionMinimumIdleSize;
	}
	public void setSlaveConnectionMinimumIdleSize(int slaveConnectionMinimumIdleSize) {
		this.slaveConnectionMinimumIdleSize = slaveConnectionMinimumIdleSize;
	}
	public int getWaitTimeout() {
		return waitTimeout;
	}
	public void setWaitTimeout(int waitTimeout) {
		this.waitTimeout = waitTimeout;
	}
	public int getLeaseTime() {
		return leaseTime;
	}
	public void setLeaseTime(int leaseTime) {
		this.leaseTime = leaseTime;
	}
	public String getMasterName() {
		return masterName;
	}
	public void setMasterName(String masterName) {
		this.masterName = masterName;
	}
	public int getPingConnectionInterval() {
		return pingConnectionInterval;
	}
	public void setPingConnectionInterval(int pingConnectionInterval) {
		this.pingConnectionInterval = pingConnectionInterval;
	}
	/**
	 * Prints endpoints as currently stored, which lack the prefix if getEndpoints has not yet been
	 * called.
	 */
	@Override
	public String toString() {
		return "LockRegistryVo{provider='" + provider + '\'' + ", endpoints=" + Arrays.toString(endpoints) + ", passwd='"
				+ passwd + '\'' + ", workModel='" + workModel + '\'' + ", masterConnectionMinimumIdleSize="
				+ masterConnectionMinimumIdleSize + ", slaveConnectionMinimumIdleSize=" + slaveConnectionMinimumIdleSize
				+ ", waitTimeout=" + waitTimeout + ", leaseTime=" + leaseTime + ", masterName='" + masterName + '\'' + '}';
	}
	
	
}
