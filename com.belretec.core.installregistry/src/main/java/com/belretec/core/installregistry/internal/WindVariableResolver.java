/*
 * Plugs this bundle into the inherited dynamic variable resolution by naming its bundle id and
 * reading environment variables through Env.getEnv.
 */
package com.belretec.core.installregistry.internal;

import com.belretec.runtime.jni.Env;
import com.belretec.runtime.variables.AbstractDynamicVariableResolver;

public class WindVariableResolver extends AbstractDynamicVariableResolver {
    public WindVariableResolver() {
    }

    @Override
    protected String getBundleId() {
        return "com.belretec.core.installregistry";
    }

    @Override
    protected String getEnv(String envvar) {
        return Env.getEnv(envvar);
    }
}
