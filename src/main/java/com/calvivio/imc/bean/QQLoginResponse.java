/*
 * Names the fields of a QQ login reply and declares no constructor or accessors.
 */
package com.calvivio.imc.bean;

public class QQLoginResponse {
	private int ret;
	String pay_tokenString;

	String pf;

	int query_authority_cost;
	int authority_cost;
	String openid;
	int expires_in;
	String pfkey;
	String msg;
	String access_token;
	int login_cost;
}
