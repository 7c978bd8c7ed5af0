package com.selronix.hunting.start;

import android.media.MediaDrm;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.charset.StandardCharsets;

/**
 * The device's part: the DRM id that Common.setInfo reads (Robolectric's MediaDrm answers null).
 */
@Implements(MediaDrm.class)
public class ShadowMediaDrm {
    @Implementation
    protected byte[] getPropertyByteArray(String propertyName) {
        // The same non-null bytes for every property name, so the device id is identical on every
        // run.
        return "robolectric-widevine-device-id".getBytes(StandardCharsets.UTF_8);
    }
}
