/*
 * Profile of a user. ResponseParser.toUserInfo fills every field except psw from the data object,
 * using "" for missing keys. All values stay strings as sent, including the codes and goldSum, so
 * this class does no conversion or checking.
 */
package com.norvonor.model;

/**
 * 登录用户或他人的资料（PreferenceHelper 保存当前用户）
 */
public class UserInfo {

	private String uid;
	/**
	 * toUserInfo never sets this, so a parsed user has psw null while every other field is at
	 * least "".
	 */
	private String psw;
	private String mobile;
	private String name;
	// "1" 女, "2" 男
	private String gender;
	// 显示用的 "省 市" 或 "市"
	private String city;
	/**
	 * These codes are parsed separately from the display string in city; nothing here keeps the
	 * two in step.
	 */
	private String provinceCode;
	private String cityCode;
	private String signature;
	private String occupation;
	private String college;
	private String email;
	private String avatar;
	/**
	 * Kept as a string, so no arithmetic is done on it here.
	 */
	private String goldSum;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getPsw() {
		return psw;
	}

	public void setPsw(String psw) {
		this.psw = psw;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getProvinceCode() {
		return provinceCode;
	}

	public void setProvinceCode(String provinceCode) {
		this.provinceCode = provinceCode;
	}

	public String getCityCode() {
		return cityCode;
	}

	public void setCityCode(String cityCode) {
		this.cityCode = cityCode;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public String getOccupation() {
		return occupation;
	}

	public void setOccupation(String occupation) {
		this.occupation = occupation;
	}

	public String getCollege() {
		return college;
	}

	public void setCollege(String college) {
		this.college = college;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getGoldSum() {
		return goldSum;
	}

	public void setGoldSum(String goldSum) {
		this.goldSum = goldSum;
	}
}
