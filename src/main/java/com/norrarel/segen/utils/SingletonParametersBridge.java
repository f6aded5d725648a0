/*
 * Lazily created single instance that holds a name-to-object map. Each map accessor is
 * synchronized on the instance, so values put by one thread are seen by others. Callers must cast
 * what getParameter returns.
 */
package com.norrarel.segen.utils;

import java.util.HashMap;

/**
 * Process-wide named objects shared between calls, such as the HTTP client json reuses.
 */
public class SingletonParametersBridge {

	private static SingletonParametersBridge instance;

	private final HashMap<String, Object> parameters = new HashMap<String, Object>();

	private SingletonParametersBridge() {
	}

	public static synchronized SingletonParametersBridge getInstance() {
		if (instance == null)
			instance = new SingletonParametersBridge();
		return instance;
	}

	/**
	 * Returns true even when the value stored under the name is null, unlike a null check on
	 * getParameter.
	 */
	public synchronized boolean findParameter(String name) {
		return parameters.containsKey(name);
	}

	public synchronized void addParameter(String name, Object value) {
		parameters.put(name, value);
	}

	public synchronized Object getParameter(String name) {
		return parameters.get(name);
	}

	public synchronized void removeParameter(String name) {
		parameters.remove(name);
	}
}
