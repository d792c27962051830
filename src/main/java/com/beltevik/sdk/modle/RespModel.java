/*
 * Serializable response holder with a code, an error number, error text and a data string, all
 * plain fields with getters and setters; serialVersionUID is fixed at 1.
 */
package com.beltevik.sdk.modle;

import java.io.Serializable;

public class RespModel implements Serializable {
	private static final long serialVersionUID = 1L;
	private int code;
	private int errno;
	private String errinfo;
	private String data;

	public int getCode() {
		return code;
	}

	public String getData() {
		return data;
	}

	public String getErrinfo() {
		return errinfo;
	}

	public int getErrno() {
		return errno;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public void setData(String data) {
		this.data = data;
	}

	public void setErrinfo(String errinfo) {
		this.errinfo = errinfo;
	}

	public void setErrno(int errno) {
		this.errno = errno;
	}

}
