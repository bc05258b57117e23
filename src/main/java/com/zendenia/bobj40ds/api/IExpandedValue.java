package com.zendenia.bobj40ds.api;

/**
 * A task value after the scheduler has expanded it.
 */
public interface IExpandedValue {

	String getExpand();
}
