/*
 * Serializable bean holding an id and a name, both strings, with getters, setters and a toString
 * that prints both fields in brackets, for example BaoxianGongsiBenn [baoxiangongsiid=3,
 * baoxiangongsiname=x].
 */
package com.mellalix.didi.client.didi;

import java.io.Serializable;

public class BaoxianGongsiBenn implements Serializable{
	/**
	 * 保险公司id
	 */
	private String baoxiangongsiid;
	/**
	 * 保险公司名称
	 */
	private String baoxiangongsiname;
	
	public BaoxianGongsiBenn(){
		
	}
	/**
	 * A fixed serialVersionUID keeps previously serialized instances readable as long as the
	 * fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;
	@Override
	public String toString() {
		return "BaoxianGongsiBenn [baoxiangongsiid=" + baoxiangongsiid
				+ ", baoxiangongsiname=" + baoxiangongsiname + "]";
	}
	public String getBaoxiangongsiid() {
		return baoxiangongsiid;
	}
	public void setBaoxiangongsiid(String baoxiangongsiid) {
		this.baoxiangongsiid = baoxiangongsiid;
	}
	public String getBaoxiangongsiname() {
		return baoxiangongsiname;
	}
	public void setBaoxiangongsiname(String baoxiangongsiname) {
		this.baoxiangongsiname = baoxiangongsiname;
	}

	

}
