/*
 * Dispatches calls to SystrayConfiguration by integer index instead of through reflection.
 * getIndex turns a method signature, or a name plus parameter types, into an index from 0 to 4.
 * invoke and newInstance then run the method or constructor at that index. Every method must use
 * the same index numbering.
 */
package fr.solmedex.agent.configuration;

import fr.solmedex.agent.system.DevBoxSystrayManager;

import java.lang.reflect.InvocationTargetException;

import org.springframework.beans.factory.BeanFactory;
import org.springframework.cglib.core.Signature;
import org.springframework.cglib.reflect.FastClass;

/**
 * <code>FastClass</code> for {@link SystrayConfiguration}.
 */
public class SystrayConfigurationSpringCGLIBFastClassClosure0 extends FastClass {
	public BeanFactory $$beanFactory;

	public SystrayConfigurationSpringCGLIBFastClassClosure0(Class type) {
		super(type);
	}

	@Override
	public int getIndex(Signature signature) {
		String signatureString = signature.toString();
		// Switching on the string's hash only narrows the candidates; the equals check confirms
		// each match, so an unknown signature that shares a hash still returns -1.
		switch (signatureString.hashCode()) {
			case 84848695:
				if (signatureString.equals("registerTrayIcon(Lfr/solmedex/agent/system/DevBoxSystrayManager;)Ljava/awt/TrayIcon;")) {
					return 0;
				}
				break;
			case 1198584475:
				if (signatureString.equals("systrayManager()Lfr/solmedex/agent/system/DevBoxSystrayManager;")) {
					return 1;
				}
				break;
			case 1826985398:
				if (signatureString.equals("equals(Ljava/lang/Object;)Z")) {
					return 2;
				}
				break;
			case 1913648695:
				if (signatureString.equals("toString()Ljava/lang/String;")) {
					return 3;
				}
				break;
			case 1984935277:
				if (signatureString.equals("hashCode()I")) {
					return 4;
				}
		}

		return -1;
	}

	@Override
	public int getIndex(String name, Class[] parameterTypes) {
		// Matches on the name's hash, then the parameter count, then the parameter type names. For
		// example, ("equals", [Object]) gives 2, while ("equals", [String]) breaks out and gives
		// -1.
		switch (name.hashCode()) {
			case -1776922004:
				if (name.equals("toString")) {
					switch (parameterTypes.length) {
						case 0:
							return 3;
					}
				}
				break;
			case -1295482945:
				if (name.equals("equals")) {
					switch (parameterTypes.length) {
						case 1:
							if (parameterTypes[0].getName().equals("java.lang.Object")) {
								return 2;
							}
							break;
					}
				}
				break;
			case -1005569366:
				if (name.equals("systrayManager")) {
					switch (parameterTypes.length) {
						case 0:
							return 1;
					}
				}
				break;
			case 147696667:
				if (name.equals("hashCode")) {
					switch (parameterTypes.length) {
						case 0:
							return 4;
					}
				}
				break;
			case 1058789522:
				if (name.equals("registerTrayIcon")) {
					switch (parameterTypes.length) {
						case 1:
							if (parameterTypes[0].getName().equals("fr.solmedex.agent.system.DevBoxSystrayManager")) {
								return 0;
							}
							break;
					}
				}
		}

		return -1;
	}

	@Override
	public int getIndex(Class[] parameterTypes) {
		// Only the no-argument constructor exists, so it is index 0 and newInstance builds it.
		switch (parameterTypes.length) {
			case 0:
				return 0;
			default:
				return -1;
		}
	}

	@Override
	public Object invoke(int index, Object obj, Object[] args) throws InvocationTargetException {
		// The cast sits outside the try, so a wrong target type surfaces as ClassCastException and
		// is not wrapped.
		SystrayConfiguration configuration = (SystrayConfiguration) obj;

		try {
			// Primitive results from equals and hashCode are boxed. Any Throwable from the target
			// is wrapped in InvocationTargetException, and an index outside 0 to 4 falls through
			// to IllegalArgumentException.
			switch (index) {
				case 0:
					return configuration.registerTrayIcon((DevBoxSystrayManager) args[0]);
				case 1:
					return configuration.systrayManager();
				case 2:
					return configuration.equals(args[0]);
				case 3:
					return configuration.toString();
				case 4:
					return configuration.hashCode();
			}
		} catch (Throwable e) {
			throw new InvocationTargetException(e);
		}

		throw new IllegalArgumentException("Cannot find matching method/constructor");
	}

	@Override
	public Object newInstance(int index, Object[] args) throws InvocationTargetException {
		try {
			switch (index) {
				case 0:
					return new SystrayConfiguration();
			}
		} catch (Throwable e) {
			throw new InvocationTargetException(e);
		}

		throw new IllegalArgumentException("Cannot find matching method/constructor");
	}

	@Override
	public int getMaxIndex() {
		// The highest index used by getIndex and invoke.
		return 4;
	}
}
