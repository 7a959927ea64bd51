/*
 * Registry of inventory-number formatters keyed by fully qualified class name, plus a per-thread
 * choice of the formatter in use. The static map is filled once, in insertion order, and holds one
 * shared instance of each pattern. The lookup methods translate between display names, class names
 * and these instances. They throw a RuntimeException for unknown keys, except
 * getFormatterByClassName, which returns null. On a given thread, getFormatter returns null until
 * setFormatter has run there.
 */
package de.ixnovo.Kai.formatter;

import de.ixnovo.DataItems.IFormatter;
import de.ixnovo.DataItems.IFormatterFactory;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class InvNumFormatterFactory implements IFormatterFactory {

	/**
	 * Each thread gets its own factory and so its own selected formatter, while all of them share
	 * the same static pattern instances.
	 */
	private final static ThreadLocal<InvNumFormatterFactory> localInstance=new ThreadLocal<InvNumFormatterFactory>();
	public static InvNumFormatterFactory getInstance() {
		if (localInstance.get()==null) {
			localInstance.set(new InvNumFormatterFactory());
		}

		return localInstance.get();
	}

	/**
	 * der eigentlich genutzte Formatter
	 */
	private IFormatter formatter;
	
	/**
	 * a global list of all allowed formatters
	 */
	private static Map<String,IFormatter> formatterList=new LinkedHashMap<String,IFormatter>(); 
	static {
		// The insertion order here fixes the order returned by getFormatterNames and
		// getFormatterClassNames.
		formatterList.put(StandardPattern.class.getName(), new StandardPattern());
		formatterList.put(NumericPattern06.class.getName(), new NumericPattern06());
		formatterList.put(NumericPattern07.class.getName(), new NumericPattern07());
		formatterList.put(NumericPattern08.class.getName(), new NumericPattern08());
		formatterList.put(NumericPattern09.class.getName(), new NumericPattern09());
		formatterList.put(NumericPattern10.class.getName(), new NumericPattern10());
		formatterList.put(AlphaNumericPattern08.class.getName(), new AlphaNumericPattern08());
		formatterList.put(AlphaNumericPattern09.class.getName(), new AlphaNumericPattern09());
		formatterList.put(AlphaNumericPattern10.class.getName(), new AlphaNumericPattern10());
		formatterList.put(GenericPattern10.class.getName(), new GenericPattern10());
	}
	
	private InvNumFormatterFactory() {
	}

	@Override
	public IFormatter getFormatter() {
		return this.formatter;
	}

	@Override
	public void setFormatter(String className) {
		formatter=formatterList.get(className);
		if (formatter==null) {
			throw new RuntimeException("Unbekannte Formatter-Klasse: "+className);
		}
	}
	
	public static IFormatter getFormatter(String formatterName) {
		
		// Resolves the display name to a class name first; if two patterns share a display name,
		// the one registered earliest wins.
		IFormatter result=formatterList.get(getFormatterClassName(formatterName));
		
		if (result!=null) {
			return result;
		} else {
			throw new RuntimeException("Unbekannter Formatierer: "+formatterName);
		}
	}
	
	public static String getFormatterClassName(String formatterName) {
		
		for(String className : formatterList.keySet()) {
			if (getFormatterName(className).equals(formatterName))
				return className;
		}
		
		throw new RuntimeException("Unbekannter Formatierer: "+formatterName);
	}

	public static String getFormatterName(String className) {
		
		// The cast holds for every registered entry, since each one extends AbstractPattern.
		IInvNumFormatter formatter=(IInvNumFormatter) formatterList.get(className);
		
		if (formatter!=null) {
			return formatter.getName();
		} else {
			throw new RuntimeException("Unbekannte Formatter-Klasse: "+className);
		}
	}

	/**
	 * Array order follows map insertion order, so index 0 holds the standard pattern's name.
	 */
	public static String[] getFormatterNames() {
		String[] result=new String[formatterList.size()];
		
		int i=0;
		for(String value : formatterList.keySet()) {
			result[i++]=getFormatterName(value);
		}
		
		return result;
	}

	/**
	 * list all implementation classes
	 * 
	 * @return
	 */
	public static List<String> getFormatterClassNames() {
		// Returns a new list, so changes to it do not reach the registry.
		return new ArrayList<String>(formatterList.keySet());
	}

	public static IInvNumFormatter getFormatterByClassName(String formatterClassName) {
		return (IInvNumFormatter) formatterList.get(formatterClassName);
	}
}
