package unnamed;

import java.net.URLDecoder;

/**
 * URL decoding that never throws.
 */
public final class UrlDecoder {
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
}
