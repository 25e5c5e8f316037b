/*
 * A plain Serializable shop record that is passed whole between activities in intent extras.
 */
package com.jaldevex.youxiangw.protocol.result;

import java.io.Serializable;

/** A shop as the service lists it; distance is in metres from the request's point. */
public class ShopItem implements Serializable {
	private static final long serialVersionUID = 1L;
	public String logoImageUrl;
	public String shopName;
	public String phone;
	public String address;
	public int distance;
	/**
	 * Both ints are 0 when the reply leaves them out.
	 */
	public int level;
}
