package com.zendenia.bobj40ds.api;

/**
 * State that the scheduler keeps for one task between startTask and stopTask.
 */
public interface IBoxiContext {
}
