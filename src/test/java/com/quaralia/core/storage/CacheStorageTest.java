package com.quaralia.core.storage;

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
}
