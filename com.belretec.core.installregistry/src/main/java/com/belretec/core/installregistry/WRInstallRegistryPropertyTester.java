package com.belretec.core.installregistry;

import com.belretec.core.installregistry.IWRInstallRegistry.IWRPackage;
import com.belretec.core.installregistry.IWRInstallRegistry.IWRPackageKey;
import com.belretec.core.installregistry.IWRInstallRegistry.IWRPlatform;
import com.belretec.core.installregistry.internal.WRInstallRegistry;

import java.util.regex.Pattern;

import org.eclipse.core.expressions.PropertyTester;

/**
 * A property tester for Wind River installation package.
 * <P><strong>Supported properties</strong></P>
 * <ul>
 * <li>wrPlatform: installed platforms (array of packages IWRPlatform).
 *      The test takes the attribute name in args[0] and compares it with expectedValue,
 *      where available attributes for platform objects are:
 *      <ul>
 *      <li>name</li>
 *      <li>version</li>
 *      <li>type</li>
 *      <li>subtype</li>
 *      <li>label</li>
 *      </ul>
 *      <p>The expected value is a Java regular expression 
 *         (see {@link java.util.regex.Pattern}), except for version, which is
 *         compared as a package version.</p>
 * </li>
 * </ul>
 */
public class WRInstallRegistryPropertyTester extends PropertyTester {

    private static final String PROPERTY_WR_PLATFORM = "wrPlatform"; //$NON-NLS-1$

    /**
     * Registry key that selects packages of the platform type when the installed packages are
     * queried.
     */
    private static final IWRPackageKey PACKAGE_KEY_PLATFORM_TYPE = 
        new WRInstallRegistry.WRPackageKey(IWRPlatform.TYPE_PLATFORM, null);

    /**
     * The receiver is never looked at, so the result describes the installation rather than the
     * selected object. The answer is true as soon as any installed platform matches, and any
     * property other than wrPlatform gives false.
     */
    public boolean test(Object receiver, String property, Object[] args, Object expectedValue) {
        if (PROPERTY_WR_PLATFORM.equals(property)) {
            for (IWRPackage pkg : WRInstallRegistry.getInstance().getPackages(PACKAGE_KEY_PLATFORM_TYPE, true)) {
                // Only IWRPlatform instances have the attributes being tested, so other packages
                // returned for the key are skipped.
                if (pkg instanceof IWRPlatform) {
                    IWRPlatform curPlatform = (IWRPlatform)pkg;
                    if (doTestWRPlatform(curPlatform, args, expectedValue))  {
                        return true;
                    }
                }
            }
            return false;
        }
        
        return false;
    }

    /**
     * Tests a single platform instance for the attribute named in args[0].
     * 
     * @param curPlatform the platform to test
     * @param args test arguments, args[0] being the attribute name
     * @param expectedValue the expected attribute value
     * @return true if the platform's attribute matches the expected value
     */
    protected boolean doTestWRPlatform(IWRPlatform curPlatform, Object[] args, Object expectedValue) {
        // A null platform, missing args, a non-String attribute name or a non-String expected
        // value all yield false instead of an exception.
        if (curPlatform != null && expectedValue instanceof String &&
            args.length > 0 && args[0] instanceof String) 
        {
            String name = (String)args[0];
            String value = null;
            if ("name".equals(name)) {
                value = curPlatform.getName();
            } else if ("version".equals(name)) {
                value = curPlatform.getVersion();
            } else if ("type".equals(name)) {
                value = curPlatform.getType();
            } else if ("subtype".equals(name)) {
                value = curPlatform.getSubType();
            } else if ("label".equals(name)) {
                value = curPlatform.getLabel();
            } 
            
            // An unknown attribute name, or an attribute the platform leaves null, leaves value
            // null and so gives false.
            if (value != null) {
                if (!"version".equals(name)) {
                    // Pattern.matches must match the whole value: "vx.*" matches "vxworks" but
                    // "vx" does not. A malformed expression throws PatternSyntaxException.
                    return Pattern.matches((String)expectedValue, value);
                } else {
                    WRInstallRegistry.WRPackageVersion pkgVersion = new WRInstallRegistry.WRPackageVersion(value);
                    WRInstallRegistry.WRPackageVersion checkVersion = new WRInstallRegistry.WRPackageVersion((String)expectedValue);
                    // The expected string is parsed as a package version and asked whether it
                    // contains the platform's version, so the two operands are not
                    // interchangeable.
                    return checkVersion.contains(pkgVersion);
                }
            }
        }
        
        return false;
    }

}
