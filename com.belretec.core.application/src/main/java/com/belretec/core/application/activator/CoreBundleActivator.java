package com.belretec.core.application.activator;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/**
 * Simple activator implementation for the core bundle. Does nothing on start or stop.
 * 
 */
public class CoreBundleActivator implements BundleActivator {

	/**
	 * The framework calls start and stop on lifecycle changes; nothing is registered or released.
	 */
	@Override
	public void start(BundleContext context) throws Exception {

		// this is just an empty class

	}

	@Override
	public void stop(BundleContext context) throws Exception {

	}
}
