package com.beltevik.sdk.modle;

/**
 * The data of an /V201601/Order/game answer: the server's trade number of the new order.
 */
public class OrderNumber {
	private String out_trade_no;

	public String getOut_trade_no() {
		return out_trade_no;
	}

	public void setOut_trade_no(String out_trade_no) {
		this.out_trade_no = out_trade_no;
	}
}
