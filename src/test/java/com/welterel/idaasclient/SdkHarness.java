/*
 * Sets up each Robolectric test with a local HTTPS IdentityService, a VirtualCard in the field, a
 * MainActivity with the NFC feature on and an IDaaSClientJpki on it, and stops them afterwards.
 * Queries run on a single worker thread because the test thread has to keep idling the main looper
 * for dialogs and reader-mode callbacks. finish polls the future while idling and dispatches an
 * IsoDep tag once each time reader mode comes on, unless cardHeld is false.
 */
package com.welterel.idaasclient;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.os.Looper;

import app.card.sign.IdaasBridge;
import com.example.test.myapplication.MainActivity;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import stubs.CardIsoDep;
import stubs.IdentityService;
import stubs.VirtualCard;

/**
 * A host app's side: the service and card stand-ins, an activity, and a client on it. Queries run
 * on a worker thread while the test thread drives the main looper and puts the card on the
 * reader once reader mode is on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CardIsoDep.class)
public abstract class SdkHarness {
    static final String TOKEN = "access-token-1";
    static final String KEY = "service-api-key-1";
    static final String PIN = "1234";
    static final String SIGN_PASSWORD = "ABC123";
    static final String NAME = "山田太郎";
    static final String ADDRESS = "東京都千代田区千代田1-1";
    static final String BIRTHDAY = "19900115";
    static final String NUMBER = "123456789018";
    /**
     * 6 + 4 + 4 = 14 characters: the birthday's yyMMdd, the expiry year and the security code
     * given to the card in startStandIns.
     */
    static final String FACE_PIN = "900115" + "2030" + "4321";

    /**
     * Static, so the card and its two RSA key pairs are built only once; its retry counters,
     * apduCount and apdusBeforeRemoval then carry over between tests.
     */
    static VirtualCard sharedCard;

    IdentityService service;
    VirtualCard card;
    MainActivity activity;
    IDaaSClientJpki client;
    /** Whether the card is held to the reader when reader mode comes on. */
    boolean cardHeld = true;
    /** The card's APDU count when the test began. */
    int apdusBefore;
    private final ExecutorService worker = Executors.newSingleThreadExecutor();

    @Before
    public void startStandIns() throws Exception {
        service = new IdentityService(TOKEN, KEY);
        if (sharedCard == null) {
            sharedCard = new VirtualCard(NAME, ADDRESS, BIRTHDAY, "1", NUMBER, "20301231", "4321", PIN, SIGN_PASSWORD);
        }
        card = sharedCard;
        // A previous test may have set a removal count on the shared card.
        card.apdusBeforeRemoval = -1;
        apdusBefore = card.apduCount;
        VirtualCard.inField = card;
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        client = new IDaaSClientJpki(activity);
    }

    @After
    public void stopStandIns() {
        worker.shutdownNow();
        service.close();
        // With no card in the field, a later transceive gets TagLostException from CardIsoDep.
        VirtualCard.inField = null;
    }

    /** A client after a successful init. */
    IDaaSClientJpki initialized() {
        client.init(TOKEN, KEY, "", null);
        return client;
    }

    <T> Future<T> start(Callable<T> call) {
        return worker.submit(call);
    }

    /** Drives the main looper until the call is done, putting the card on the reader when asked. */
    <T> T finish(Future<T> future) throws Exception {
        NfcAdapter adapter = nfcAdapter();
        boolean dispatched = false;
        long deadline = System.currentTimeMillis() + 60_000;
        while (!future.isDone()) {
            idle();
            boolean readerMode = adapter != null && shadowOf(adapter).isInReaderMode();
            // One dispatch per reader-mode period: dispatched goes back to false when reader mode
            // goes off, so a second read in the same call gets a new tag.
            if (readerMode && !dispatched && cardHeld) {
                shadowOf(adapter).dispatchTagDiscovered(isoDepTag());
                dispatched = true;
            } else if (!readerMode) {
                dispatched = false;
            }
            Thread.sleep(5);
            if (System.currentTimeMillis() > deadline) {
                fail("the call did not end");
            }
        }
        // Runs tasks posted as the call ended, such as closing its dialog; get then rethrows a
        // worker exception wrapped in ExecutionException.
        idle();
        return future.get();
    }

    <T> T run(Callable<T> call) throws Exception {
        return finish(start(call));
    }

    NfcAdapter nfcAdapter() {
        // Throws ClassCastException if client.session is not an IdaasBridge.
        return ((IdaasBridge) client.session).cardReader.tagReader.nfcAdapter;
    }

    /** Waits until the newest dialog shows with this title. */
    static AlertDialog awaitDialog(String title) throws Exception {
        long deadline = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < deadline) {
            idle();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            if (dialog != null && dialog.isShowing() && title.equals(shadowOf(dialog).getTitle().toString())) {
                return dialog;
            }
            Thread.sleep(5);
        }
        AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
        throw new AssertionError("no dialog " + title + " latest " + (latest == null ? null : shadowOf(latest).getTitle() + " " + latest.isShowing()));
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Tag isoDepTag() {
        // createMockTag is not public, so it is reached through reflection; the Bundle array gives
        // one empty extras bundle for the one listed technology.
        return ReflectionHelpers.callStaticMethod(Tag.class, "createMockTag",
                ClassParameter.from(byte[].class, new byte[] {1, 2, 3, 4}),
                ClassParameter.from(int[].class, new int[] {3}),
                ClassParameter.from(Bundle[].class, new Bundle[] {new Bundle()}),
                ClassParameter.from(long.class, 0L));
    }
}
