/*
 * isAssetAvailable must be true for an asset packaged with the tests, here sample.txt, and false
 * for a name that has no asset behind it.
 */
package com.lanrato.riversdk.common.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AssetUtilsTest {

    @Test
    public void onlyAnAssetThatIsThereIsAvailable() {
        assertTrue(AssetUtils.isAssetAvailable(RuntimeEnvironment.getApplication(), "sample.txt"));
        assertFalse(AssetUtils.isAssetAvailable(RuntimeEnvironment.getApplication(), "missing.txt"));
    }
}
