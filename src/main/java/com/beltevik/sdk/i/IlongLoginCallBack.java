/*
 * Receives login outcomes; success and account switch pass a string, failure passes a message, and
 * logout passes a LogoutType value.
 */
package com.beltevik.sdk.i;

import com.beltevik.sdk.enums.LogoutType;

public interface IlongLoginCallBack {
	/*登录成功*/
	public void onSuccess(String loginInfo);
	
	/*登录失败*/
	public void onFailed(String msg);
	
	/*取消登录*/
	public void onCancel();
	
	/*退出登录*/
	public void onLogout(LogoutType logoutType);

	/*切换账号*/
	public void onSwitchAccount(String msg);
}
