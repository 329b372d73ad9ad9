/*
 * Compares two objects in one of three ways chosen by kind. Kind 0 compares map entries by their
 * values using the delegate. Kind 1 ranks objects first by the integer from r5.c0_2.b and then by
 * the delegate on their b fields. Any other kind orders Documents by the delegate.
 */
package app.async;

import com.google.firebase.firestore.model.Document;

import java.util.Comparator;
import java.util.Map;

public final class EntryComparator implements Comparator {
    public final int kind;
    public final Comparator delegate;

    public EntryComparator(Comparator delegate, int kind) {
        this.kind = kind;
        this.delegate = delegate;
    }

    @Override
    public final int compare(Object obj, Object obj2) {
        switch (this.kind) {
            case 0:
                Object value = ((Map.Entry) obj).getValue();
                Object value2 = ((Map.Entry) obj2).getValue();
                return this.delegate.compare(value, value2);
            case 1:
                r5.e_2 first = (r5.e_2) obj;
                r5.e_2 second = (r5.e_2) obj2;
                // The integer ordering takes priority, and the delegate only decides when both
                // integers are equal.
                int compare = Integer.compare(r5.c0_2.b(first), r5.c0_2.b(second));
                return compare == 0 ? this.delegate.compare(first.b, second.b) : compare;
            default:
                Document document = (Document) obj;
                Document document2 = (Document) obj2;
                int compare2 = this.delegate.compare(document, document2);
                // The key comparison runs only when the delegate returns 0, so documents the
                // delegate ties are ordered by key instead of comparing equal.
                return compare2 != 0 ? compare2 : document.getKey().a(document2.getKey());
        }
    }
}
