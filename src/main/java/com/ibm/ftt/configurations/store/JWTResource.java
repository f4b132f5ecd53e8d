package com.ibm.ftt.configurations.store;

import java.util.Date;

/**
 * A JSON web token issued by the host, with its expiration (null when the host gave none).
 */
public class JWTResource {

	private String jwt;
	private Date expiration;

	public JWTResource(String jwt, Date expiration) {
		this.jwt = jwt;
		this.expiration = expiration;
	}

	public String getJWT() {
		return jwt;
	}

	public Date getExpiration() {
		return expiration;
	}
}
