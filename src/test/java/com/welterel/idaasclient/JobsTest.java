package com.welterel.idaasclient;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** One test a job of the SDK, through IDaaSClientJpki as a host app calls it. */
public class JobsTest extends SdkHarness {

    @Test
    public void getBasic4infoReadsTheHoldersFourItems() throws Exception {
        initialized();
        ResponseBasic4info info = run(() -> client.getBasic4info(PIN));
        assertEquals("", info.errorCode);
        assertEquals(NAME, info.name);
        assertEquals(ADDRESS, info.address);
        assertEquals(BIRTHDAY, info.birthday);
        assertEquals("1", info.gender);
    }
}
