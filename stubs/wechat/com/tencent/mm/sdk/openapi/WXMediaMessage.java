/*
 * Stand-in for the old WeChat SDK's WXMediaMessage (com.tencent.mm.sdk.openapi), written for
 * this project; not the SDK's code. A plain holder of the shared message.
 */
package com.tencent.mm.sdk.openapi;

public class WXMediaMessage {

	/** Marks the objects a message can carry. */
	public interface IMediaObject {
	}

	public IMediaObject mediaObject;

	public String title;

	public String description;

	public byte[] thumbData;
}
