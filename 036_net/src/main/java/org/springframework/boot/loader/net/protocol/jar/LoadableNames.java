package org.springframework.boot.loader.net.protocol.jar;

/**
 * This class provides the ability to determine if a string is a valid class name. This
 * does not perform any verification of package or class names and is only capable of
 * performing a strictly lexical analysis.
 *
 */
final class LoadableNames {

	private static final char ESCAPE = '\\';

	private LoadableNames() {
	}

	/**
	 * Checks whether a string is a valid class name.
	 * @param name the name to check
	 * @return whether the string is a valid class name
	 */
	static boolean isValidClassName(String name) {
		if ((name == null) || name.isEmpty()) {
			return false;
		}
		boolean escape = false;
		boolean validPackagePart = true;
		for (int i = 0; i < name.length(); i++) {
			char ch = name.charAt(i);
			// These characters reject the name wherever they appear, even inside an escape.
			if (isRestrictedNameCharacter(ch)) {
				return false;
			}
			if (isPartSeparator(ch)) {
				// A separator may not start or end the name, follow another separator, end an
				// escape, or close a part already marked invalid.
				if (!validPackagePart || escape || i == 0 || i == name.length() - 1
						|| isPartSeparator(name.charAt(i + 1))) {
					return false;
				}
				validPackagePart = true;
				continue;
			}
			// An invalid package part does not reject the name by itself; it only makes the next
			// separator fail, so a bad final part still passes.
			validPackagePart = validPackagePart && !isInRestrictedPackageCharacterRange(ch);
			if (escape) {
				// After a backslash only another backslash, ':' or '@' keeps the part valid.
				validPackagePart = validPackagePart
						&& ((ch == ESCAPE) || isPackageCharacterThatShouldBeEscaped(ch));
				escape = false;
			}
			else if (ch == ESCAPE) {
				escape = true;
			}
			else {
				validPackagePart = validPackagePart && !isPackageCharacterThatShouldBeEscaped(ch);
			}
		}
		return true;
	}

	private static boolean isRestrictedNameCharacter(char ch) {
		return ((ch == ';') || (ch == '[') || (ch == '<') || (ch == '>'));
	}

	private static boolean isInRestrictedPackageCharacterRange(char ch) {
		return (ch >= 0x00) && (ch <= 0x1F);
	}

	private static boolean isPackageCharacterThatShouldBeEscaped(char ch) {
		return (ch == ':') || (ch == '@');
	}

	private static boolean isPartSeparator(char ch) {
		return (ch == '.') || (ch == '/');
	}

}
