package com.belretec.tests;

import com.belretec.core.installregistry.factories.WREnvProcessFactory;

/**
 * A process factory contributed to com.belretec.core.installregistry.processFactories.
 */
public class TestProcessFactory extends WREnvProcessFactory {
}
