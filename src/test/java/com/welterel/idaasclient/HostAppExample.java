/*
 * Runs a host app's sequence against SdkHarness's card and service: init is called directly, then
 * each query goes through the harness's run. Gson pretty-prints every response, and nothing is
 * asserted.
 */
package com.welterel.idaasclient;

import com.google.gson.GsonBuilder;

import org.junit.Test;

/**
 * Not a test (the test run leaves it out): a host app's part, on the stand-in card and service.
 * It calls init, getSettings, getBasic4info and checkRevocationSignCert, each query from a worker
 * thread, and prints every response. Run it with: mvn -B test -Dtest=HostAppExample
 */
public class HostAppExample extends SdkHarness {

    @Test
    public void run() throws Exception {
        System.out.println("card: name " + NAME + ", address " + ADDRESS + ", birthday " + BIRTHDAY
                + ", user PIN " + PIN + ", signature password " + SIGN_PASSWORD);
        // init runs on the test thread with an empty sub key; only the queries that wait on the
        // card go through run.
        print("init", client.init(TOKEN, KEY, "", null));
        print("getSettings", run(() -> client.getSettings()));
        print("getBasic4info", run(() -> client.getBasic4info(PIN)));
        print("checkRevocationSignCert", run(() -> client.checkRevocationSignCert(SIGN_PASSWORD)));
    }

    private static void print(String call, Object response) {
        System.out.println(call + ": " + new GsonBuilder().setPrettyPrinting().create().toJson(response));
    }
}
