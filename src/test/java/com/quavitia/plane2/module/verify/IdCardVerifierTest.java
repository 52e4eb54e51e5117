/*
 * Plain JUnit test of the card-number verifier for type "0". Empty, non-alphanumeric and
 * wrong-length numbers each fail with a distinct message, read back through getMessage.
 */
package com.quavitia.plane2.module.verify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class IdCardVerifierTest {

    /** An ID card (type "0") needs 18 letters or digits; each failure leaves its own message. */
    @Test
    public void idCardBranches() {
        IdCardVerifier verifier = new IdCardVerifier();
        assertFalse(verifier.validate("0", ""));
        assertEquals("乘机人证件号码不能为空", verifier.getMessage());

        // The hyphen makes this fail the letters-and-digits rule before any length rule applies.
        assertFalse(verifier.validate("0", "11010519491231-02"));
        assertEquals("乘机人证件号码只能是字母和数字", verifier.getMessage());

        // Sixteen characters, all digits, passes the character rule but fails the length check.
        assertFalse(verifier.validate("0", "1101051949123100"));
        assertEquals("乘机人证件号码有误，请重新输入", verifier.getMessage());

        assertTrue(verifier.validate("0", "11010519491231002X"));
    }
}
