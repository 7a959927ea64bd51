package org.springframework.core.convert.support;

import org.springframework.core.convert.converter.Converter;

/**
 * Converts a trimmed string to the constant of that name of the given enum; a blank string gives
 * null.
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class StringToEnumConverter<T extends Enum> implements Converter<String, T> {

	private final Class<T> enumType;

	public StringToEnumConverter(Class<T> enumType) {
		this.enumType = enumType;
	}

	@Override
	public T convert(String source) {
		if (source.trim().isEmpty()) {
			return null;
		}
		return (T) Enum.valueOf(this.enumType, source.trim());
	}
}
