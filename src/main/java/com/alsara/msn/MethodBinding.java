package com.alsara.msn;

import java.lang.reflect.InvocationTargetException;

/**
 * Pairs a class with a method name for dispatch; subclasses decide how invoke resolves and calls
 * it.
 */
public abstract class MethodBinding {

	private final Class type;
	
	private final String name;

	protected MethodBinding(Class type, String name) {
		this.type = type;
		this.name = name;
	}


	public final Class getType() {
		return this.type;
	}

	public final String getName() {
		return this.name;
	}

	public abstract Object invoke(Object context, Object[] args)
			throws IllegalAccessException,
					NoSuchMethodException,
					InvocationTargetException;
}
