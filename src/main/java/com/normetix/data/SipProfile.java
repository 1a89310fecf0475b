package com.normetix.data;

/**
 * A SIP account: user name and password on a server (host and port). Its id is user@host.
 */
public class SipProfile {
	private String username;
	private String password;
	private String domain;
	private String port;

	public SipProfile(String username, String password, String domain, String port) {
		this.username = username == null ? "" : username;
		this.password = password == null ? "" : password;
		this.domain = domain;
		this.port = port;
	}

	public String getAccId() {
		return username + "@" + domain;
	}

	public String getUsername() {
		return username;
	}

	public String getPassword() {
		return password;
	}

	/** The account's own address, sip:user@host. */
	public String getUri() {
		return getDefaultUriScheme() + ":" + username + "@" + domain;
	}

	/** The registrar, sip:host:port. */
	public String getRegUri() {
		return getDefaultUriScheme() + ":" + domain + ":" + port;
	}

	/** Numbers dialled without a host go to the account's server. */
	public String getDefaultDomain() {
		return domain;
	}

	public String getDefaultUriScheme() {
		return "sip";
	}
}
