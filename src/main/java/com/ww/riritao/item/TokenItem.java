package com.ww.riritao.item;

/**
 * The login token and member id returned by login or registration.
 */
public class TokenItem {
	private String token;
	private String member_id;


	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getMember_id() {
		return member_id;
	}

	public void setMember_id(String member_id) {
		this.member_id = member_id;
	}

}
