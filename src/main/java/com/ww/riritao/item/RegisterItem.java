/*
 * Carries the entered values unchanged: nothing here trims, validates or transforms them, and
 * captcha stays null in any flow that never sets it.
 */
package com.ww.riritao.item;

/**
 * Phone, password and verification code entered for login or registration.
 */
public class RegisterItem {
	private String mobile;
	private String password;
	private String captcha;


	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getCaptcha() {
		return captcha;
	}

	public void setCaptcha(String captcha) {
		this.captcha = captcha;
	}

}
