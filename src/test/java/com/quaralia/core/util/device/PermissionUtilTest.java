/*
 * Checks that hasPermission rejects a page type it does not handle by throwing
 * IllegalArgumentException.
 */
package com.quaralia.core.util.device;

import com.quaralia.core.application.AppContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PermissionUtilTest {

    @Test(expected = IllegalArgumentException.class)
    public void unknownPageTypeIsRejected() {
        // 99 is passed as the page type; the test passes only if this call throws.
        PermissionUtil.hasPermission(AppContext.getContext(), 99);
    }
}
