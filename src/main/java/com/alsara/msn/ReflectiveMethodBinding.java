/*
 * Binds a method name on a class and calls it reflectively. The target must be a public method
 * taking one ParsedCommand.
 */
package com.alsara.msn;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class ReflectiveMethodBinding extends MethodBinding {
	
	private static final Class[] PARAM_TYPES = { ParsedCommand.class };
	
	public ReflectiveMethodBinding(Class type, String methodName) {
		super(type, methodName);
	}

	@Override
	public final Object invoke(Object bean, Object[] args)
			throws IllegalAccessException,
			NoSuchMethodException,
			InvocationTargetException {
		final Class beanClass = getType();
		// The method is looked up again on each call, so a missing one surfaces as
		// NoSuchMethodException only at call time.
		Method method = beanClass.getMethod(getName(), PARAM_TYPES);
		return method.invoke(bean, args);
	}
}
