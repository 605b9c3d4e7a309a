/*
 * Checks how ProcessRecMessage.processAddEPGRec merges a fetched programme list into its static
 * programme list. An HttpServer on loopback port 80 serves a fixed list of four programmes, one of
 * them duplicated and all out of start order. Each fetch runs asynchronously, and the test learns
 * the outcome only from the class's log lines: "programList is===>N" gives the merged size and
 * "startTime is===>" lines give the order. The list is fetched twice, and the earliest room and
 * the openId are read back from the "program_openId" preferences.
 */
package com.obbetia.tvpie;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.obbetia.tvpie.order.AppointedLiveMonitor;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/**
 * The "addepg" job's merge: the programme list ProcessProgram fetches (from tvpai.example, here a
 * loopback server of this test's own) is merged into the shared list without duplicates and
 * sorted by start time; the earliest programme's room is stored.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ProcessAddEPGRecTest {

    /**
     * The four entries are ids 3, 1, 3 and 2. The two id 3 entries are identical, so a correct
     * merge holds three programmes, sorted 1, 2, 3 by start time.
     */
    private static final String LIST = "["
            + item("3", "2099-01-03 20:00", "r3") + ","
            + item("1", "2099-01-01 08:30", "r1") + ","
            + item("3", "2099-01-03 20:00", "r3") + ","
            + item("2", "2099-01-02 12:00", "r2") + "]";

    private HttpServer server;

    /**
     * Every item shares epgid "1" and openId "o1" and differs only in its id, start time and room.
     */
    private static String item(String id, String start, String room) {
        return "{\"id\":\"" + id + "\",\"epgid\":\"1\",\"tvname\":\"tv" + id + "\",\"pgname\":\"pg"
                + id + "\",\"starttime\":\"" + start + "\",\"url\":\"http://live.example/" + id
                + "\",\"type\":\"0\",\"room_id\":\"" + room + "\",\"openId\":\"o1\"}";
    }

    @Before
    public void serveList() throws Exception {
        // the merged list is static: start from an empty one whatever ran before in this sandbox
        ReflectionHelpers.<List<?>>getStaticField(ProcessRecMessage.class, "programList").clear();
        // Any request on the list path gets the same list with status 200, so both fetches in the
        // test see identical data.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        server.createContext("/tvpaiservice/rest/wx/getUserEpgList", ex -> {
            // The Content-Length is the UTF-8 byte count, not the character count.
            byte[] b = LIST.getBytes("UTF-8");
            ex.sendResponseHeaders(200, b.length);
            // Closing the response body ends the exchange, which the client needs to see the end
            // of the reply.
            try (OutputStream os = ex.getResponseBody()) {
                os.write(b);
            }
        });
        server.start();
    }

    @After
    public void stop() {
        // Stops the application's live monitor singleton so its work does not carry into the next
        // test.
        AppointedLiveMonitor.getInstance(RuntimeEnvironment.getApplication()).stopMonitor();
        server.stop(0);
    }

    /**
     * Returns the text after the prefix for each matching log line, in log order; after
     * ShadowLog.clear it holds only the second run's lines.
     */
    private static List<String> startTimesLogged() {
        List<String> starts = new ArrayList<String>();
        for (ShadowLog.LogItem l : ShadowLog.getLogsForTag("ProcessRecMessage")) {
            if (l.msg.startsWith("startTime is===>")) {
                starts.add(l.msg.substring("startTime is===>".length()));
            }
        }
        return starts;
    }

    /**
     * The main looper is idled on each pass, so work the fetch posts back to it can run and log.
     * The match is exact, and the method fails after 10 s.
     */
    private static void awaitPost(String what) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            for (ShadowLog.LogItem l : ShadowLog.getLogsForTag("ProcessRecMessage")) {
                if (l.msg.equals(what)) {
                    return;
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no " + what);
    }

    @Test
    public void fetchedProgrammesAreMergedWithoutDuplicatesInStartOrder() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ProcessRecMessage rec = new ProcessRecMessage(app);

        // First fetch: four items, one duplicate, so the merged size is 3.
        rec.processAddEPGRec("o1");
        awaitPost("programList is===>3");
        // Clearing the log makes the next wait and startTimesLogged see only the second run.
        ShadowLog.clear();
        // a second fetch of the same list merges into the shared list and adds nothing
        rec.processAddEPGRec("o1");
        // A size of 3 again shows the second merge added nothing to the static list.
        awaitPost("programList is===>3");

        List<String> expected = new ArrayList<String>();
        expected.add("2099-01-01 08:30");
        expected.add("2099-01-02 12:00");
        expected.add("2099-01-03 20:00");
        // Trace: ids 1, 2 and 3 start on 01-01, 01-02 and 01-03, so ascending order gives exactly
        // this list, with each programme logged once.
        assertEquals(expected, startTimesLogged());
        // r1 belongs to id 1, the earliest start. Context.MODE_PRIVATE is 0, so both reads use the
        // same preferences file.
        assertEquals("r1", app.getSharedPreferences("program_openId", Context.MODE_PRIVATE)
                .getString("roomId", null));
        assertEquals("o1", app.getSharedPreferences("program_openId", 0).getString("openId", null));
    }
}
