package com.zendenia.bobj40ds.api;

/**
 * A global variable of a task with its value.
 */
public interface IObjGlobalVarBobj40Ds {

	String getName();

	IExpandedValue getExpandedValue();
}
