/*
 * Declares the calls the scheduler makes: check a configuration, list job servers, and run or stop
 * a task. getContext supplies the per-task state that is passed to both startTask and stopTask.
 */
package com.zendenia.bobj40ds.api;

import com.zendenia.bobj40ds.api.exceptions.Bobj40DsException;
import com.zendenia.core.exceptions.AgileException;

import java.util.Set;

/**
 * Data Services operations that the scheduler calls on the plug-in.
 */
public interface IDsApi {

	void testConfiguration(IObjConfigurationBobj40Ds objConfiguration) throws Bobj40DsException;

	void startTask(ITaskBobj40Ds task, IBoxiContext boxiContext) throws AgileException;

	boolean stopTask(ITaskBobj40Ds task, IBoxiContext boxiContext) throws AgileException;

	Set<Object> getJobServers(IObjConfigurationBobj40Ds objConfiguration) throws Bobj40DsException, AgileException;

	IBoxiContext getContext();
}
