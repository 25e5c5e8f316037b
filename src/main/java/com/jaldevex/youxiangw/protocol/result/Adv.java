/*
 * One banner ad. Its image bytes survive serialization but its drawable, being transient, does
 * not, so decode must run again after the ad is read back.
 */
package com.jaldevex.youxiangw.protocol.result;

import android.graphics.drawable.Drawable;

import java.io.ByteArrayInputStream;
import java.io.Serializable;

/** An ad: the page it opens, its title and its image. */
public class Adv implements Serializable {
	private static final long serialVersionUID = 1L;
	public String url;
	public String title;
	/** The image's source: the bytes that bitmap is decoded from. */
	public byte[] image;
	public transient Drawable bitmap;

	/** Makes bitmap from image; it stays null without one. */
	public void decode() {
		// url is passed only as the drawable's source name.
		bitmap = image == null ? null : Drawable.createFromStream(new ByteArrayInputStream(image), url);
	}
}
