/*
 * Packs many unrelated orderings into one Comparator and picks one by the kind passed to the
 * constructor. Every kind not listed, meaning kind 14 and above, falls through to the FieldFilter
 * ordering. Some kinds sort in descending order by swapping the two operands. Composite kinds
 * compare a primary field and break ties with a secondary one.
 */
package app.async;

import a5.h0_2;

import com.google.firebase.firestore.core.FieldFilter;
import com.google.firebase.firestore.model.DocumentKey;

import java.io.File;
import java.util.Comparator;
import java.util.Iterator;

public final class SortComparator implements Comparator {
    public final int kind;

    public SortComparator(int kind) {
        this.kind = kind;
    }

    @Override
    public final int compare(Object a, Object b) {
        switch (kind) {
            case 0:
                return ((Comparable) a).compareTo((Comparable) b);
            case 1:
                // The operands are swapped, so the newest file sorts first: a file with
                // lastModified 200 comes before one with 100.
                return Long.compare(((File) b).lastModified(), ((File) a).lastModified());
            case 2: {
                h0_2 first = (h0_2) a;
                h0_2 second = (h0_2) b;
                return first.a.compareTo(second.a);
            }
            case 3:
                // The swapped operands give reverse name order, so b.txt sorts before a.txt.
                return ((File) b).getName().compareTo(((File) a).getName());
            case 4: {
                // Only the first d5.b_2.f characters of each name are compared. A name shorter
                // than that makes substring throw StringIndexOutOfBoundsException.
                int prefixLength = d5.b_2.f;
                String substring1 = ((File) a).getName().substring(0, prefixLength);
                String substring2 = ((File) b).getName().substring(0, prefixLength);
                return substring1.compareTo(substring2);
            }
            case 5: {
                t5.c_2 first = (t5.c_2) a;
                t5.c_2 second = (t5.c_2) b;
                int compareTo = first.a.a(second.a);
                // Kinds 5 and 6 use the same two fields with opposite priority: kind 5 orders by a
                // and then b, and kind 6 orders by b and then a.
                return compareTo == 0 ? Integer.compare(first.b, second.b) : compareTo;
            }
            case 6: {
                t5.c_2 first = (t5.c_2) a;
                t5.c_2 second = (t5.c_2) b;
                int compare = Integer.compare(first.b, second.b);
                return compare == 0 ? first.a.a(second.a) : compare;
            }
            case 7:
                // The order is descending, so 5L sorts before 3L.
                return ((Long) b).compareTo((Long) a);
            case 8:
                return ((Integer) a).compareTo((Integer) b);
            case 9: {
                u5.a_2 first = (u5.a_2) a;
                u5.a_2 second = (u5.a_2) b;
                int compare2 = Long.compare(first.d.a, second.d.a);
                return compare2 == 0 ? first.b.compareTo(second.b) : compare2;
            }
            case 10:
                return Integer.compare(((v5.h_2) a).a, ((v5.h_2) b).a);
            case 11:
                return ((DocumentKey) a).a((DocumentKey) b);
            case 12: {
                u5.a_2 first = (u5.a_2) a;
                u5.a_2 second = (u5.a_2) b;
                int compareTo2 = first.b.compareTo(second.b);
                if (compareTo2 != 0) {
                    return compareTo2;
                }
                Iterator it = first.c.iterator();
                Iterator it2 = second.c.iterator();
                // Field orders are compared in pairs, first by field a and then by field b, and
                // the first difference decides the result.
                while (it.hasNext() && it2.hasNext()) {
                    u5.d_2 fieldOrder = (u5.d_2) it.next();
                    u5.d_2 fieldOrder2 = (u5.d_2) it2.next();
                    compareTo2 = fieldOrder.a.d(fieldOrder2.a);
                    if (compareTo2 == 0) {
                        compareTo2 = u.h_2.a(fieldOrder.b, fieldOrder2.b);
                    }
                    if (compareTo2 != 0) {
                        return compareTo2;
                    }
                }
                // When one list is a prefix of the other, the shorter one sorts first. For
                // example, Boolean.compare(false, true) is negative, so a list of one entry comes
                // before a list of two.
                return Boolean.compare(it.hasNext(), it2.hasNext());
            }
            case 13: {
                u5.h_2 first = (u5.h_2) a;
                u5.h_2 second = (u5.h_2) b;
                return u5.b_2.b(first).a(u5.b_2.b(second));
            }
            default:
                return ((FieldFilter) a).c.d(((FieldFilter) b).c);
        }
    }
}
