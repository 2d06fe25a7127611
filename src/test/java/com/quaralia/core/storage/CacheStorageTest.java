/*
 * Checks what CacheStorage returns for absent keys. A key that was never written reads back as the
 * very same "" literal object, and clear() removes stored keys so their reads fall back to that
 * empty value.
 */
package com.quaralia.core.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CacheStorageTest {

    @Test
    public void missingKeyReadsAsTheEmptyLiteral() {
        // CardListPresenter compares the result with "" by reference
        assertSame("", CacheStorage.get("never-written"));
    }

    @Test
    public void clearDropsEveryKey() {
        CacheStorage.put("a", "1");
        CacheStorage.put("b", "2");
        // Two keys are written first, so one clear() call is shown to remove more than a single
        // entry.
        CacheStorage.clear();
        assertEquals("", CacheStorage.get("a"));
        assertEquals("", CacheStorage.get("b"));
    }
}
