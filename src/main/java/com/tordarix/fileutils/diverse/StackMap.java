package com.tordarix.fileutils.diverse;

import java.util.LinkedHashMap;
import java.util.Map;

/** A map that keeps the latest capacity entries and frees the value of each one it drops */
public class StackMap<K, V> extends LinkedHashMap<K, V> {

	private static final long serialVersionUID = 1L;

	private final int capacity;

	public StackMap(int capacity) {
		this.capacity = capacity;
	}

	protected void freeValue(V value) {
	}

	@Override
	protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
		if (size() > capacity) {
			freeValue(eldest.getValue());
			return true;
		}
		return false;
	}
}
