/*
 * Tests the Ice struct codec in two ways. It writes structs to an IceOutputStream and reads them
 * back. It also hand-writes tagged fields to check how readFrom treats an absent optional tag and
 * an absent required one.
 */
package com.obbetia.ice.codec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

import tordelio.AccessServer;
import tordelio.BroadcastMsg;
import tordelio.ClientParam;
import tordelio.GetKeyResp;
import tordelio.GroupMsg;
import tordelio.UsrMsg;

public class IceCodecTest {

    /**
     * Returns the given empty target after it has read what the source wrote, so the equality
     * checks compare both sides.
     */
    private static <T extends IceStruct> T roundTrip(IceStruct in, T out) {
        IceOutputStream os = new IceOutputStream();
        in.writeTo(os);
        out.readFrom(new IceInputStream(os.toByteArray()));
        return out;
    }

    private static byte[] text(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    @Test
    public void structsSurviveWriteAndRead() {
        // The values cover a 64-bit id above the int range, a negative int, non-ASCII UTF-8 bytes
        // and a byte field.
        UsrMsg usr = new UsrMsg(1L << 40, 1700000000L, -3, text("{\"type\":\"wx\"} é"), "rid", (byte) 7);
        assertEquals(usr, roundTrip(usr, new UsrMsg()));
        GroupMsg group = new GroupMsg(2, 3, 4, text("group text"), "r", "family", (byte) -1);
        assertEquals(group, roundTrip(group, new GroupMsg()));
        BroadcastMsg all = new BroadcastMsg(5, 6, 7, text("to all"), "", (byte) 1);
        assertEquals(all, roundTrip(all, new BroadcastMsg()));

        GetKeyResp withParam = new GetKeyResp((byte) 0, new byte[] {1, 2, 3}, new AccessServer(), new ClientParam());
        GetKeyResp read = roundTrip(withParam, new GetKeyResp());
        assertEquals(withParam, read);
        assertNotNull(read.clientParam);
        // A null clientParam must read back as null rather than as an empty struct.
        GetKeyResp withoutParam = new GetKeyResp((byte) 9, new byte[0], new AccessServer(), null);
        read = roundTrip(withoutParam, new GetKeyResp());
        assertEquals(withoutParam, read);
        assertNull(read.clientParam);
    }

    @Test
    public void missingOptionalTagKeepsDefaultMissingRequiredFails() {
        IceOutputStream os = new IceOutputStream();
        os.write(1L, 0);
        os.write(2L, 1);
        os.write(3L, 2);
        os.write(text("hi"), 3);
        os.write("rid", 4);
        UsrMsg msg = new UsrMsg();
        // Preset so that, with tag 5 absent from the stream, the test can see readFrom leave the
        // field as it was.
        msg.cForward = 4;
        msg.readFrom(new IceInputStream(os.toByteArray()));
        assertEquals("hi", new String(msg.sContent, StandardCharsets.UTF_8));
        assertEquals(4, msg.cForward);

        os = new IceOutputStream();
        os.write(1L, 0);
        os.write(2L, 1);
        os.write(3L, 2);
        os.write(text("hi"), 3);
        // Tag 4 is skipped and tag 5 is written, so reading must fail because the required field
        // is missing.
        os.write((byte) 1, 5);
        try {
            new UsrMsg().readFrom(new IceInputStream(os.toByteArray()));
            fail("sRid (tag 4) is required");
        } catch (IllegalStateException expected) {
        }
    }
}
