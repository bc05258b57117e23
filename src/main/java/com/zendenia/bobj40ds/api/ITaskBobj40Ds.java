package com.zendenia.bobj40ds.api;

import java.util.Set;

/**
 * Task handed in by the scheduler: a batch job with its global variables and system configuration.
 */
public interface ITaskBobj40Ds {

	IObjConfigurationBobj40Ds getConfiguration();

	IExpandedValue getJobName();

	Set<? extends IObjGlobalVarBobj40Ds> getGlobalVars();

	IExpandedValue getSystemConfiguration();
}
