package com.belretec.runtime.variables;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.variables.IDynamicVariable;
import org.eclipse.core.variables.IDynamicVariableResolver;

/**
 * Resolves a dynamic variable <code>${name:ARGUMENT}</code> to the value of
 * the environment variable ARGUMENT.
 */
public abstract class AbstractDynamicVariableResolver implements IDynamicVariableResolver {

	/**
	 * @return the id of the bundle that contributes the variable
	 */
	protected abstract String getBundleId();

	/**
	 * @param envvar the variable name
	 * @return the variable's value, or null
	 */
	protected abstract String getEnv(String envvar);

	@Override
	public String resolveValue(IDynamicVariable variable, String argument) throws CoreException {
		// ${name} with no argument is an error reported under getBundleId(), not an empty value.
		if (argument == null) {
			throw new CoreException(new Status(IStatus.ERROR, getBundleId(), "The variable " + variable.getName() + " needs the name of an environment variable as its argument")); //$NON-NLS-1$ //$NON-NLS-2$
		}
		// An unset environment variable gives back whatever getEnv gives, possibly null, without
		// an error.
		return getEnv(argument);
	}
}
