/*
 * Stand-in for org.pjsip.pjsua.pjsua_acc_config of pjsip's Java binding (see pjsua.java): the
 * account's own URI, its registrar and the credentials it registers with.
 */
package org.pjsip.pjsua;

public class pjsua_acc_config {
	String id = "";
	String reg_uri = "";
	String username = "";
	String password = "";
	int reg_timeout = 300;

	public void setId(pj_str_t id) {
		this.id = id.getPtr();
	}

	public void setReg_uri(pj_str_t reg_uri) {
		this.reg_uri = reg_uri.getPtr();
	}

	public void setUsername(pj_str_t username) {
		this.username = username.getPtr();
	}

	public void setPassword(pj_str_t password) {
		this.password = password.getPtr();
	}
}
