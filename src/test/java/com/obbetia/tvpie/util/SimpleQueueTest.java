/*
 * Checks that two SimpleQueue instances keep separate items, that pop returns them first in, first
 * out, and that pop on an empty queue gives the empty string.
 */
package com.obbetia.tvpie.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SimpleQueueTest {

    @Test
    public void eachQueueKeepsItsOwnItems() {
        SimpleQueue first = new SimpleQueue();
        first.add("a");
        first.add("b");
        SimpleQueue second = new SimpleQueue();
        second.add("c");

        assertEquals(2, first.size());
        assertEquals("a", first.pop());
        assertEquals("b", first.pop());
        assertEquals("c", second.pop());
        assertEquals("", second.pop());
    }
}
