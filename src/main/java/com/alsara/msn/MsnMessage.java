package com.alsara.msn;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Properties;
import java.util.StringTokenizer;

import unnamed.Log;
import unnamed.UrlCodec;

/**
 * MsnMessage represents an instant message which can be sent to a Switchboard
 * session.
 * 
 */
public final class MsnMessage {

	/**
	 * Constant indicating a text/plain message.
	 */
	static final int TYPE_MESSAGE = 0;
	/**
	 * Constant indicating a typing notification message.
	 */
	static final int TYPE_TYPING_USER = 1;

	private static final int TYPE_PROFILE = 2;

	private static final int TYPE_INVITE = 3;

	private static final int TYPE_UNREAD_EMAIL = 4;

	static final int TYPE_P2P = 5;

	static final int TYPE_NUDGE = 6;

	/**
	 * Default font settings; parseHeaders overwrites them with the CO, FN and EF values that the
	 * format header holds.
	 */
	private String color = "8000";

	private String fontName = "Microsoft Sans Serif";

	private String effects = "";

	private int type;

	private Properties headers;

	private String body;

	public MsnMessage() {
	}

	/**
	 * Constructs an MsnMessage with a plaintext body only. Default font
	 * properties are used.
	 * 
	 * @param body
	 *            Character data to send as the message body.
	 */
	public MsnMessage(String body) {
		this.body = body;
	}

	/**
	 * Returns the type of this message.
	 * 
	 * @return the message type code.
	 */
	public final int getType() {
		return this.type;
	}

	/**
	 * Returns the string body data. This is a text field, regardless of the
	 * message type, where appropriate.
	 * 
	 * @return Returns body.
	 */
	public final String getBody() {
		return this.body;
	}

	/**
	 * Returns the MIME header value.
	 * 
	 * @param name
	 *            Name of the MIME header (e.g. "Content-Type")
	 * @return MIME header value
	 */
	public final String getHeader(String name) {
		return this.headers.getProperty(name);
	}

	public final void parseHeaders(String data) {
		// Headers end at the first blank line; with no CRLFCRLF, index is -1 and substring throws.
		int index = data.indexOf("\r\n\r\n");
		String headerString = data.substring(0, index);
		this.headers = new Properties();

		// Properties.load reads "Name: value" lines, since ':' is accepted as a separator.
		ByteArrayInputStream bais = new ByteArrayInputStream(headerString
				.getBytes());
		try {
			this.headers.load(bais);
		} catch (IOException e) {
			Log.warn(e);
		}

		String contentType = this.headers.getProperty("Content-Type");

		// A missing Content-Type header makes this call throw NullPointerException.
		if (contentType.startsWith("text/x-msmsgscontrol")) {
			this.type = TYPE_TYPING_USER;
			return;
		}
		if (contentType.startsWith("text/x-msmsgsprofile")) {
			this.type = TYPE_PROFILE;
			return;
		}
		if (contentType.startsWith("text/x-msmsgsinitialemailnotification")) {
			this.type = TYPE_UNREAD_EMAIL;
			return;
		}
		if (contentType.startsWith("text/x-msmsgsinvite")) {
			this.type = TYPE_INVITE;
			return;
		}
		if (contentType.startsWith("text/plain")) {
			this.type = TYPE_MESSAGE;
			String xHeader = this.headers.getProperty("X-MMS-IM-Format");

			// "FN=x; EF=y" is split into one key=value line per token so Properties can parse it; a
			// message without the header keeps the defaults.
			StringTokenizer tokenizer = new StringTokenizer(xHeader == null ? "" : xHeader, "; ");
			Properties p = new Properties();

			StringBuffer xHeaderTmp = new StringBuffer();
			while (tokenizer.hasMoreTokens()) {
				xHeaderTmp.append(tokenizer.nextToken());
				xHeaderTmp.append("\r\n");
			}

			bais = new ByteArrayInputStream(xHeaderTmp.toString().getBytes());
			try {
				p.load(bais);
			} catch (IOException e) {
				Log.warn(e);
			}

			this.color = p.getProperty("CO", this.color);
			// The font name comes URL-encoded; it is kept decoded, since buildTextPlain encodes it.
			this.fontName = UrlCodec.decode(p.getProperty("FN", this.fontName), "UTF-8");
			this.effects = p.getProperty("EF", this.effects);

			this.body = data.substring(index + 4);
			return;
		}
		if (contentType.startsWith("application/x-msnmsgrp2p")) {
			this.type = TYPE_P2P;
			return;
		}
		if (contentType.startsWith("text/x-msnmsgr-datacast")) {
			this.body = data.substring(index + 4);
			Properties p = new Properties();
			bais = new ByteArrayInputStream(this.body.getBytes());
			try {
				p.load(bais);
			} catch (IOException e) {
				Log.warn(e);
			}
			// Only datacast ID 1 is recognised, as a nudge; any other ID sets type -1.
			int datacastId = Integer.parseInt(p.getProperty("ID"));
			if (datacastId == 1) {
				this.type = TYPE_NUDGE;
				return;
			}
			this.type = -1;
			return;
		}

		// Unknown content types keep the whole raw data as the body.
		this.type = -1;
		this.body = data;
	}

	private byte[] buildTextPlain() throws UnsupportedEncodingException {

		StringBuffer sb = new StringBuffer();
		sb.append("MIME-Version: 1.0\r\n"
				+ "Content-Type: text/plain; charset=UTF-8\r\n"
				+ "X-MMS-IM-Format: FN=");

		try {
			// The font name is URL-encoded; effects and color are written as they are.
			sb.append(URLEncoder.encode(this.fontName, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			Log.warn(e);
		}

		sb.append("; EF=");
		sb.append(this.effects);
		sb.append("; CO=");
		sb.append(this.color);
		// The blank line ends the headers, and the body follows it.
		sb.append("; CS=0; PF=22\r\n\r\n");

		sb.append(this.body);

		return sb.toString().getBytes("UTF-8");
	}

	/**
	 * Returns a UTF-8 byte array representation of this message, ready to be
	 * sent to a Switchboard. This includes headers and payload.
	 * 
	 * @return Byte array ready to be sent to a SB
	 */
	public final byte[] toBytes() {
		// Only plain-text and typing messages can be serialised; every other type returns null.
		try {
			switch (this.type) {
			case TYPE_MESSAGE:
				return buildTextPlain();
			case TYPE_TYPING_USER:
				StringBuffer buffer = new StringBuffer();
				buffer.append("MIME-Version: 1.0\r\n");

				buffer.append("Content-Type: text/x-msmsgscontrol\r\n");
				buffer.append("TypingUser: ");
				buffer.append(this.body);
				buffer.append("\r\n\r\n");

				return buffer.toString().getBytes("UTF-8");
			default:
				return null;
			}
		} catch (UnsupportedEncodingException e) {
			Log.warn(e.getMessage());
			return null;
		}
	}

}
