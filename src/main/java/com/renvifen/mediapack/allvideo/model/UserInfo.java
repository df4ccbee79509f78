package com.renvifen.mediapack.allvideo.model;

/**
 * The stored user, as AppPrefs.getUserInfo reads it.
 */
public class UserInfo {
	public String id;
	public String weixin;
	public String nick;
	public String mobile;
	public String userpic;
	public String tokenid;
	/**
	 * Epoch seconds at which VIP ends; 0 for a freshly logged-in user.
	 */
	public long vipdate;
	public int days;
	public int level;
}
