/*
 * Checks that Register.validateRegCode returns false for an invented seven-group code.
 */
package com.zentetor.register;

import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class RegisterTest {

	@Test
	public void refusesMadeUpCode() {
		assertFalse(Register.validateRegCode("ZABCD-EFGHJ-KLMNP-QRSTU-VWXYZ-23456-789AB"));
	}
}
