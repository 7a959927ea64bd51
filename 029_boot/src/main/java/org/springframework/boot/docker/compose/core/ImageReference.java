/*
 * Models an image reference split into domain, name, tag and digest; the factory and every getter
 * return null.
 */
package org.springframework.boot.docker.compose.core;

public final class ImageReference {

	/**
	 * A private constructor, so callers can only go through of.
	 */
	private ImageReference() {
	}

	public static ImageReference of(String image) {
		return null;
	}

	public String getDomain() {
		return null;
	}

	public String getName() {
		return null;
	}

	public String getTag() {
		return null;
	}

	public String getDigest() {
		return null;
	}

}
