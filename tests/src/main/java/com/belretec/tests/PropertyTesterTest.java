/*
 * Checks the wrPlatform property tester by evaluating test elements as plug-in expressions do.
 * Attributes match as whole regular expressions, versions match as ranges, and an attribute that
 * no platform has gives false.
 */
package com.belretec.tests;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.expressions.EvaluationContext;
import org.eclipse.core.expressions.EvaluationResult;
import org.eclipse.core.expressions.ExpressionConverter;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;

/** Job 6: the property tester wrPlatform, as an expression in a plug-in uses it. */
public class PropertyTesterTest {

	private static boolean test(String attribute, String value) throws Exception {
		Element element = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument().createElement("test");
		element.setAttribute("property", "com.belretec.core.installregistry.wrPlatform");
		element.setAttribute("args", attribute);
		element.setAttribute("value", value);
		// The element is turned into an expression and evaluated in a context whose default
		// variable is a bare Object. Only EvaluationResult.TRUE counts, so FALSE and NOT_LOADED
		// both give false.
		return ExpressionConverter.getDefault().perform(element).evaluate(new EvaluationContext(null, new Object())) == EvaluationResult.TRUE;
	}

	@Test
	public void findsAnInstalledPlatform() throws Exception {
		assertTrue(test("subtype", "vxworks7"));
		assertFalse(test("subtype", "vxworks653"));
	}

	@Test
	public void matchesAttributesAsRegularExpressions() throws Exception {
		assertTrue(test("name", "wrlinux-.*"));
		assertTrue(test("label", "VxWorks \\d"));
		assertTrue(test("type", "platform"));
		assertFalse(test("subtype", "vx"));
		assertFalse(test("subtype", "vxworks"));
		assertFalse(test("type", "compiler"));
		assertFalse(test("color", ".*"));
	}

	@Test
	public void matchesVersionsAsRanges() throws Exception {
		assertTrue(test("version", "7.x"));
		assertTrue(test("version", "10.19.x"));
		assertTrue(test("version", "7.0.3"));
		assertFalse(test("version", "8.x"));
		assertFalse(test("version", "7"));
	}
}
