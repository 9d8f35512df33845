package com.belretec.runtime.extensions;

import org.eclipse.core.runtime.PlatformObject;

/**
 * Base class of the classes contributed to an extension point.
 */
public abstract class WRExecutableExtension extends PlatformObject {
}
