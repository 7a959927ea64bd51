/*
 * Percent-encodes a path, keeping ASCII letters, digits and a fixed set of punctuation as they
 * are. The static block fills the UNENCODED table, which needsEncoding reads. The public encode
 * returns the input itself when no character needs encoding; otherwise it copies the untouched
 * prefix into a growable buffer and writes each later character either as is or as its UTF-8 bytes
 * in %XX form.
 */
package org.springframework.boot.loader.net.util;

import java.util.HexFormat;

/**
 * Utility to URL encode paths.
 *
 */
public final class UrlEncoder {

	/**
	 * encode(char, ...) writes at most three UTF-8 bytes, each as three chars.
	 */
	private static final int MAXIMUM_ENCODED_SIZE_FOR_CHAR = 3 * 3;

	private static final boolean[] UNENCODED = new boolean[128];

	static {
		markUnencoded('A', 'Z');
		markUnencoded('a', 'z');
		markUnencoded('0', '9');
		markUnencoded("-._~:@!$&'()*+,;=/".toCharArray());
	}

	private static void markUnencoded(char low, char high) {
		for (char ch = low; ch <= high; ch++) {
			UNENCODED[ch] = true;
		}
	}

	private static void markUnencoded(char[] chars) {
		for (char ch : chars) {
			UNENCODED[ch] = true;
		}
	}

	private UrlEncoder() {
	}

	/**
	 * Encode the given path using URL encoding.
	 * @param path the path to encode
	 * @return the encoded path
	 */
	public static String encode(String path) {
		for (int i = 0; i < path.length(); i++) {
			char ch = path.charAt(i);
			if (needsEncoding(ch)) {
				// Scanning resumes from the first character that needs encoding.
				return encode(path.toCharArray(), i);
			}
		}
		return path;
	}

	private static String encode(char[] path, int fromIndex) {
		char[] result = new char[(path.length * 2) + 32 - fromIndex];
		int size = fromIndex;
		System.arraycopy(path, 0, result, 0, fromIndex);
		for (int i = fromIndex; i < path.length; i++) {
			char ch = path[i];
			// Room for the worst case is ensured before each character is written.
			result = expandedIfNeeded(result, size, MAXIMUM_ENCODED_SIZE_FOR_CHAR);
			if (!needsEncoding(ch)) {
				result[size++] = ch;
			}
			else {
				size = encode(ch, result, size);
			}
		}
		return new String(result, 0, size);
	}

	private static int encode(char ch, char[] result, int size) {
		if (ch <= 0x7F) {
			size = encodeByteChar(result, ch, size);
			return size;
		}
		// For example, 'é' (0xE9) gives bytes 0xC3 and 0xA9, so it is written as "%C3%A9".
		if (ch <= 0x7FF) {
			size = encodeByteChar(result, (0xC0) | (ch >> 6) & 0x1F, size);
			size = encodeByteChar(result, (0x80) | (ch >> 0) & 0x3F, size);
			return size;
		}
		size = encodeByteChar(result, (0xE0) | (ch >> 12) & 0x0F, size);
		size = encodeByteChar(result, (0x80) | (ch >> 6) & 0x3F, size);
		size = encodeByteChar(result, (0x80) | (ch >> 0) & 0x3F, size);
		return size;
	}

	private static int encodeByteChar(char[] result, int ch, int size) {
		result[size++] = '%';
		result[size++] = HexFormat.of().toHighHexDigit(ch);
		result[size++] = HexFormat.of().toLowHexDigit(ch);
		return size;
	}

	private static char[] expandedIfNeeded(char[] original, int size, int required) {
		if ((size + required) < original.length) {
			return original;
		}
		int expandedLength = original.length * 2;
		// Doubling a very large length overflows to a negative value, so the length is capped
		// instead.
		expandedLength = (expandedLength < 0) ? Integer.MAX_VALUE : expandedLength;
		char[] expanded = new char[expandedLength];
		System.arraycopy(original, 0, expanded, 0, size);
		return expanded;
	}

	private static boolean needsEncoding(char ch) {
		// Characters outside the ASCII table are always encoded.
		return (ch < 0) || (ch >= UNENCODED.length) || !UNENCODED[ch];
	}

}
