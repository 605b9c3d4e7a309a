/*
 * Runs RegisterTV2Server's registerDEService against StubHttpServer, which is started before and
 * stopped after each test: two registers succeed while it runs, and one fails after it is stopped.
 */
package com.obbetia.tvpie.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.obbetia.stub.http.StubHttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RegisterTV2ServerTest {

    @Before
    public void startServers() throws Exception {
        StubHttpServer.start();
    }

    @After
    public void stopServers() {
        StubHttpServer.stop();
    }

    @Test
    public void registersOnceThenAgainAndFailsWithoutServer() {
        RegisterTV2Server register = new RegisterTV2Server(RuntimeEnvironment.getApplication(), 123456L);
        // the first register answers "1", each later one "2": both count as registered
        assertTrue(register.registerDEService());
        assertTrue(register.registerDEService());
        // getWanIP is compared after trim, so whitespace around the address it gives does not fail
        // the check.
        assertEquals("127.0.0.1", RegisterTV2Server.getWanIP().trim());

        StubHttpServer.stop();
        // Nothing answers now, so registerDEService returns false; the @After stop then runs on a
        // server that is already stopped.
        assertFalse(register.registerDEService());
    }
}
