/*
 * Tests SortComparator and EntryComparator, each of which takes an integer kind in its
 * constructor. The kinds order plain values, files, documents, indexes and map entries. Each check
 * sorts a shuffled list with the sorted helper and compares the result with the expected order, so
 * every assertion pins the ordering of one kind.
 */
package app.async;

import static org.junit.Assert.assertEquals;

import com.google.firebase.firestore.core.FieldFilter;
import com.google.firebase.firestore.model.Document;
import com.google.firebase.firestore.model.DocumentKey;
import com.google.firebase.firestore.model.FieldPath;
import com.google.firebase.firestore.model.ResourcePath;

import java.io.File;
import java.util.AbstractMap.SimpleEntry;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SortComparatorTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Sorts a copy, so the varargs array keeps its order, and returns that copy. Raw types let
     * this one helper serve every kind.
     */
    private static List sorted(Comparator comparator, Object... items) {
        List list = new ArrayList(Arrays.asList(items));
        list.sort(comparator);
        return list;
    }

    private static DocumentKey key(String path) {
        return new DocumentKey(ResourcePath.fromString(path));
    }

    private static FieldPath field(String... segments) {
        return new FieldPath(Arrays.asList(segments));
    }

    @Test
    public void valueOrderings() {
        // Kind 0 sorts in ascending natural order, kind 7 sorts longs in descending order, and
        // kind 8 sorts ints in ascending order.
        assertEquals(Arrays.asList("a", "b", "c"), sorted(new SortComparator(0), "c", "a", "b"));
        assertEquals(Arrays.asList(3L, 2L, 1L), sorted(new SortComparator(7), 1L, 3L, 2L));
        assertEquals(Arrays.asList(1, 2, 3), sorted(new SortComparator(8), 3, 1, 2));
        // Kinds 2 and 10 order these wrapped values by the value each was built with, so x comes
        // before y and 1 comes before 2.
        a5.h0_2 x = new a5.h0_2("x");
        a5.h0_2 y = new a5.h0_2("y");
        assertEquals(Arrays.asList(x, y), sorted(new SortComparator(2), y, x));
        v5.h_2 one = new v5.h_2(1);
        v5.h_2 two = new v5.h_2(2);
        assertEquals(Arrays.asList(one, two), sorted(new SortComparator(10), two, one));
    }

    @Test
    public void fileOrderings() throws Exception {
        File old = folder.newFile("event0000000001");
        File recent = folder.newFile("event0000000002_");
        // Only the modification times set here separate the two files in age: recent is 2,000,000
        // ms and old is 1,000,000 ms.
        old.setLastModified(1_000_000L);
        recent.setLastModified(2_000_000L);
        // Kinds 1 and 3 both put the newer file first.
        assertEquals(Arrays.asList(recent, old), sorted(new SortComparator(1), old, recent));
        assertEquals(Arrays.asList(recent, old), sorted(new SortComparator(3), old, recent));
        // Under kind 4 a trailing underscore does not change the result, since these two names
        // compare equal, and sorting then follows the sequence number upward, so old comes before
        // recent.
        assertEquals(0, new SortComparator(4).compare(new File("event0000000001_"), new File("event0000000001")));
        assertEquals(Arrays.asList(old, recent), sorted(new SortComparator(4), recent, old));
    }

    @Test
    public void documentOrderings() {
        // In these two documents the key and the number run in opposite orders, so the
        // expectations below show that kinds 5 and 6 sort in opposite directions.
        t5.c_2 a1 = new t5.c_2(key("c/a"), 2);
        t5.c_2 b0 = new t5.c_2(key("c/b"), 1);
        assertEquals(Arrays.asList(a1, b0), sorted(new SortComparator(5), b0, a1));
        assertEquals(Arrays.asList(b0, a1), sorted(new SortComparator(6), a1, b0));
        assertEquals(Arrays.asList(key("c/a"), key("c/b")), sorted(new SortComparator(11), key("c/b"), key("c/a")));
        // Key order and number order disagree here, and kind 13 still puts early (number 1, key
        // c/z) first, so it orders by the number and not by the key.
        u5.h_2 early = new u5.h_2(key("c/z"), 1);
        u5.h_2 late = new u5.h_2(key("c/a"), 2);
        assertEquals(Arrays.asList(early, late), sorted(new SortComparator(13), late, early));
        // Kind 99 orders field filters by their field path, so a comes before b.
        FieldFilter fa = new FieldFilter(field("a"));
        FieldFilter fb = new FieldFilter(field("b"));
        assertEquals(Arrays.asList(fa, fb), sorted(new SortComparator(99), fb, fa));
    }

    @Test
    public void indexOrderings() {
        u5.d_2 ascA = new u5.d_2(field("a"), u5.d_2.Kind.ASCENDING);
        u5.d_2 descA = new u5.d_2(field("a"), u5.d_2.Kind.DESCENDING);
        // first has state 5 and one ascending segment, while second and longer both have state 1.
        u5.a_2 first = new u5.a_2("rooms", Arrays.asList(ascA), new u5.a_2.IndexState(5));
        u5.a_2 second = new u5.a_2("rooms", Arrays.asList(descA), new u5.a_2.IndexState(1));
        u5.a_2 longer = new u5.a_2("rooms", Arrays.asList(ascA, descA), new u5.a_2.IndexState(1));
        // Kind 9 puts both state-1 indexes ahead of the state-5 one, and kind 12 gives exactly the
        // reverse order.
        assertEquals(Arrays.asList(second, longer, first), sorted(new SortComparator(9), first, second, longer));
        assertEquals(Arrays.asList(first, longer, second), sorted(new SortComparator(12), second, longer, first));
    }

    @Test
    public void entryOrderings() {
        // Kind 0 provides the natural ordering that the entry comparators use.
        Comparator natural = new SortComparator(0);
        SimpleEntry e1 = new SimpleEntry("z", 1);
        SimpleEntry e2 = new SimpleEntry("a", 2);
        // Entry kind 0 puts z=1 before a=2, which matches ascending values and does not match
        // ascending keys.
        assertEquals(Arrays.asList(e1, e2), sorted(new EntryComparator(natural, 0), e2, e1));
        r5.e_2 added = new r5.e_2(r5.e_2.ADDED, "a");
        r5.e_2 removed = new r5.e_2(r5.e_2.REMOVED, "z");
        r5.e_2 modifiedB = new r5.e_2(r5.e_2.MODIFIED, "b");
        r5.e_2 metadataA = new r5.e_2(r5.e_2.METADATA, "a");
        // Under entry kind 1, removed (named z) comes before added (named a), so the change type
        // decides the order before the name does.
        assertEquals(Arrays.asList(removed, added, metadataA, modifiedB),
                sorted(new EntryComparator(natural, 1), modifiedB, added, metadataA, removed));
        Document d1 = () -> key("c/1");
        Document d2 = () -> key("c/2");
        // The comparator reports every pair as equal, yet entry kind 2 still puts c/1 before c/2,
        // which shows it orders by document key.
        Comparator same = (a, b) -> 0;
        assertEquals(Arrays.asList(d1, d2), sorted(new EntryComparator(same, 2), d2, d1));
    }
}
