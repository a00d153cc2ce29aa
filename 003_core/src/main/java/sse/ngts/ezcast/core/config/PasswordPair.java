/*
 * Holds one plaintext username and password and renders them as an encrypted line for the password
 * file.
 */
package sse.ngts.ezcast.core.config;

import sse.ngts.common.core.security.SecurityMan;

class PasswordPair {
	
	private String username = "";

	private String pwd = "";

	public PasswordPair(String username, String pwd) {
		this.username = username;
		this.pwd = pwd;
	}

	public String getUsername() {
	    return username;
	}

	public String getPwd() {
		return pwd;
	}

	/**
	 * If encryption fails the pair becomes an empty string, so save writes nothing for it.
	 */
	@Override
	public String toString() {
		String encryptedUsername = "";
		String encryptedPwd = "";
		try {
			encryptedUsername = (SecurityMan.getInstance().encrypt(username)).toString().trim();
			encryptedPwd = (SecurityMan.getInstance().encrypt(pwd)).toString().trim();
		} catch (Exception e) {
			return "";
		}
		String ls = System.getProperty("line.separator");
		return encryptedUsername + "," + encryptedPwd + ls;
	}
}
