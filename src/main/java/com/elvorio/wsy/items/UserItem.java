/*
 * Plain holder for the signed-in account with no validation of its own. MyUtil.loadUserInfo builds
 * a fresh instance from preferences and replaces MyGlobal.user with it, and screens read it
 * through the getters. The two long ids are 0 when the stored text is missing or not numeric.
 */
package com.elvorio.wsy.items;

public class UserItem {
	private long userIdx;
	private String userToken;
	private String userPhone;
	private String userName;
	private String userPassword;
	private long third_userIdx;
	private String third_weixin_openid;

	public long getUserIdx() {
		return userIdx;
	}

	public void setUserIdx(long userIdx) {
		this.userIdx = userIdx;
	}

	public String getUserToken() {
		return userToken;
	}

	public void setUserToken(String userToken) {
		this.userToken = userToken;
	}

	public String getUserPhone() {
		return userPhone;
	}

	public void setUserPhone(String userPhone) {
		this.userPhone = userPhone;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserPassword() {
		return userPassword;
	}

	public void setUserPassword(String userPassword) {
		this.userPassword = userPassword;
	}

	public long getThird_userIdx() {
		return third_userIdx;
	}

	public void setThird_userIdx(long third_userIdx) {
		this.third_userIdx = third_userIdx;
	}

	public String getThird_weixin_openid() {
		return third_weixin_openid;
	}

	public void setThird_weixin_openid(String third_weixin_openid) {
		this.third_weixin_openid = third_weixin_openid;
	}
}
