/*
 * Checks that ${wrs:NAME} resolves through the string variable manager to the named environment
 * variable, and that the variable needs a name.
 */
package com.belretec.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.belretec.runtime.jni.Env;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.variables.IStringVariableManager;
import org.eclipse.core.variables.VariablesPlugin;
import org.junit.jupiter.api.Test;

/** Job 10: the variable ${wrs:NAME}. */
public class VariableTest {

	private final IStringVariableManager manager = VariablesPlugin.getDefault().getStringVariableManager();

	@Test
	public void resolvesANameFromTheEnvironment() throws CoreException {
		assertEquals(Launch.WIND_HOME + "/workbench-4.10/bin", manager.performStringSubstitution("${wrs:WIND_WB_HOME}/bin"));
		// A variable set through Env after start must show up in the next substitution.
		Env.setEnv("TESTS_VARIABLE", "set");
		assertEquals("set", manager.performStringSubstitution("${wrs:TESTS_VARIABLE}"));
	}

	@Test
	public void needsAName() {
		// Without an argument, substitution throws CoreException.
		assertThrows(CoreException.class, () -> manager.performStringSubstitution("${wrs}"));
	}
}
