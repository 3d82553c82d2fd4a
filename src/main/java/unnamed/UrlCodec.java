package unnamed;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * URL decoding that never throws, and URL encoding.
 */
public final class UrlCodec {
	/**
	 * URL-decodes the content, returning it unchanged if decoding fails.
	 */
	public static String decode(final String content, final String encodeMode) {
		try {
			return URLDecoder.decode(content, encodeMode);
		} catch (Exception e) {
			return content;
		}
	}

	/**
	 * URL-encodes the content.
	 */
	public static String encode(final String content, final String encodeMode) throws UnsupportedEncodingException {
		// Unlike decode, an unknown charset name throws. Spaces are encoded as "+".
		return URLEncoder.encode(content, encodeMode);
	}
}
