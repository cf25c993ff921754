/*
 * Checks that GsonProvider hands out one shared Gson instance and that it writes a map as compact
 * JSON.
 */
package com.lanrato.riversdk.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

import java.util.Collections;

public class GsonProviderTest {

    @Test
    public void oneSharedGsonSerializes() {
        assertSame(GsonProvider.getGson(), GsonProvider.getGson());
        assertEquals("{\"level\":3}", GsonProvider.getGson().toJson(Collections.singletonMap("level", 3)));
    }
}
