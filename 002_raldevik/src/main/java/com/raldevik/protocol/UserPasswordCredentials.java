package com.raldevik.protocol;

/**
 * A user name and password, sent as HTTP Basic credentials.
 */
public class UserPasswordCredentials {

	private final String userName;

	private final String password;

	public UserPasswordCredentials(String userName, String password) {
		this.userName = userName;
		this.password = password;
	}

	public String getUserName() {
		return userName;
	}

	public String getPassword() {
		return password;
	}
}
