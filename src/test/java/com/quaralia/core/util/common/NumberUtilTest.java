/*
 * Checks NumberUtil.parseInt on several inputs: plain strings, decimal strings, doubles and Gson
 * primitives all become ints. Unparsable text and null both return the caller's default.
 */
package com.quaralia.core.util.common;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonPrimitive;

import org.junit.Test;

public class NumberUtilTest {

    @Test
    public void readsTextAndGsonNumbers() {
        assertEquals(3, NumberUtil.parseInt("3", 0));
        // "1.0" is accepted and truncated to 1 instead of being rejected as non-integer text.
        assertEquals(1, NumberUtil.parseInt("1.0", 0));
        assertEquals(1, NumberUtil.parseInt(1.0d, 0));
        assertEquals(2, NumberUtil.parseInt(new JsonPrimitive("2"), 0));
    }

    @Test
    public void anythingElseGivesTheDefault() {
        assertEquals(-1, NumberUtil.parseInt("abc", -1));
        // null gives the default 5, not an exception.
        assertEquals(5, NumberUtil.parseInt(null, 5));
    }
}
