/*
 * Runs as an application: it loads every class in this bundle whose file ends in Test.class and
 * runs them with the Jupiter engine. It prints one status line for each test as it finishes, then
 * the failures and the counts, and returns an exit status.
 */
package com.belretec.tests;

import java.io.PrintWriter;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.junit.jupiter.engine.JupiterTestEngine;
import org.junit.platform.engine.DiscoverySelector;
import org.junit.platform.engine.TestExecutionResult;
import org.junit.platform.engine.discovery.DiscoverySelectors;
import org.junit.platform.launcher.Launcher;
import org.junit.platform.launcher.TestExecutionListener;
import org.junit.platform.launcher.TestIdentifier;
import org.junit.platform.launcher.core.LauncherConfig;
import org.junit.platform.launcher.core.LauncherDiscoveryRequestBuilder;
import org.junit.platform.launcher.core.LauncherFactory;
import org.junit.platform.launcher.listeners.SummaryGeneratingListener;
import org.junit.platform.launcher.listeners.TestExecutionSummary;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

/**
 * Runs the JUnit 5 tests of this bundle inside the running platform and
 * prints "N passed, N failed".
 */
public class TestRunner implements IApplication {

	@Override
	public Object start(IApplicationContext context) throws Exception {
		Bundle bundle = FrameworkUtil.getBundle(getClass());
		List<DiscoverySelector> selectors = new ArrayList<>();
		// Searches the bundle recursively. findEntries gives null when nothing matches, hence the
		// null check.
		Enumeration<URL> entries = bundle.findEntries("/", "*Test.class", true);
		while (entries != null && entries.hasMoreElements()) {
			String path = entries.nextElement().getPath();
			// A path such as /com/belretec/tests/PathsTest.class loses its leading slash and the
			// six characters of .class, and its slashes become dots: com.belretec.tests.PathsTest.
			selectors.add(DiscoverySelectors.selectClass(bundle.loadClass(path.substring(1, path.length() - 6).replace('/', '.'))));
		}
		// Engine discovery through service loading is off, so the Jupiter engine added by hand is
		// the only engine.
		Launcher launcher = LauncherFactory.create(LauncherConfig.builder().enableTestEngineAutoRegistration(false)
				.addTestEngines(new JupiterTestEngine()).build());
		SummaryGeneratingListener summary = new SummaryGeneratingListener();
		TestExecutionListener progress = new TestExecutionListener() {
			@Override
			public void executionFinished(TestIdentifier test, TestExecutionResult result) {
				if (test.isTest()) {
					// A unique id such as
					// [engine:junit-jupiter]/[class:com.belretec.tests.PathsTest]/[method:logsAPathWithoutId()]
					// prints as SUCCESSFUL PathsTest.logsAPathWithoutId().
					System.out.println(result.getStatus() + " " + test.getUniqueId().replaceAll(".*\\[class:[\\w.]*\\.(\\w+)\\]/\\[method:([^\\]]*)\\]", "$1.$2"));
				}
			}
		};
		launcher.execute(LauncherDiscoveryRequestBuilder.request().selectors(selectors).build(), summary, progress);
		TestExecutionSummary result = summary.getSummary();
		// Prints each failure with up to 30 stack trace lines.
		result.printFailuresTo(new PrintWriter(System.out), 30);
		long failed = result.getTotalFailureCount();
		System.out.println(result.getTestsSucceededCount() + " passed, " + failed + " failed");
		// Returns 1 if any test failed or none passed, so a run that found no tests also fails;
		// otherwise it returns EXIT_OK.
		return failed > 0 || result.getTestsSucceededCount() == 0 ? Integer.valueOf(1) : EXIT_OK;
	}

	@Override
	public void stop() {
	}
}
