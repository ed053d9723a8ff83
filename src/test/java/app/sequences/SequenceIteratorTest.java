/*
 * Tests that SequenceIterator walks a GeneratedSequence: initialValue gives the first item or null
 * for an empty sequence, and nextValue gives the item after the one passed in or null at the end.
 */
package app.sequences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;

import org.junit.Test;

public class SequenceIteratorTest {
    /** 1, 2, ... up to last; a last below 1 gives an empty sequence. */
    private static SequenceIterator<Integer> upTo(int last) {
        return new SequenceIterator<>(new GeneratedSequence<Integer>() {
            public Integer initialValue() {
                // A null here means the sequence has no items.
                return last >= 1 ? 1 : null;
            }

            public Integer nextValue(Integer item) {
                // Returning null after last ends the sequence.
                return item < last ? item + 1 : null;
            }
        });
    }

    @Test
    public void iteratesTheGeneratedItems() {
        List<Integer> items = new ArrayList<>();
        upTo(3).forEachRemaining(items::add);
        assertEquals(List.of(1, 2, 3), items);
    }

    @Test
    public void endAndRepeatedHasNext() {
        SequenceIterator<Integer> it = upTo(2);
        assertTrue(it.hasNext());
        // Calling hasNext twice in a row must not consume an item.
        assertTrue(it.hasNext());
        assertEquals(1, (int) it.next());
        assertEquals(2, (int) it.next());
        assertFalse(it.hasNext());
        assertFalse(it.hasNext());
        // Asking for an item past the end throws, as the Iterator contract requires.
        assertThrows(NoSuchElementException.class, it::next);
        assertFalse(upTo(0).hasNext());
    }
}
