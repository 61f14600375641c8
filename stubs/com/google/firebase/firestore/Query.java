// Stand-in for Firestore's Query (Firestore is not served here): filters, order, cursors and limit
// evaluated over the in-process store. As in Firestore, orderBy drops documents without the field,
// range filters match only values of the filter's type, an inequality field is ordered first, and
// ties are broken by document id.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.firebase.internal.Main;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Query {

    public enum Direction {
        ASCENDING,
        DESCENDING
    }

    final FirebaseFirestore firestore;
    final String collectionPath;
    private List<Object[]> filters = new ArrayList<>(); // {field, operator, value}
    private List<Object[]> orders = new ArrayList<>(); // {field, Direction}
    private long limit = -1;
    private List<Object> start;
    private boolean startInclusive;
    private List<Object> end;

    Query(FirebaseFirestore firestore, String collectionPath) {
        this.firestore = firestore;
        this.collectionPath = collectionPath;
    }

    private Query copy() {
        Query query = new Query(firestore, collectionPath);
        query.filters = new ArrayList<>(filters);
        query.orders = new ArrayList<>(orders);
        query.limit = limit;
        query.start = start;
        query.startInclusive = startInclusive;
        query.end = end;
        return query;
    }

    private Query where(String field, String operator, Object value) {
        Query query = copy();
        query.filters.add(new Object[]{field, operator, CustomClassMapper.serialize(value)});
        return query;
    }

    public Query whereEqualTo(String field, Object value) {
        return where(field, "==", value);
    }

    public Query whereArrayContains(String field, Object value) {
        return where(field, "array-contains", value);
    }

    public Query whereGreaterThan(String field, Object value) {
        return where(field, ">", value);
    }

    public Query whereGreaterThanOrEqualTo(String field, Object value) {
        return where(field, ">=", value);
    }

    public Query orderBy(String field) {
        return orderBy(field, Direction.ASCENDING);
    }

    public Query orderBy(String field, Direction direction) {
        Query query = copy();
        query.orders.add(new Object[]{field, direction});
        return query;
    }

    public Query limit(long limit) {
        Query query = copy();
        // Any limit is accepted in this stub: zero gives an empty result and a negative value
        // means no limit, whereas Firestore's limit() throws IllegalArgumentException unless the
        // limit is positive.
        query.limit = limit;
        return query;
    }

    public Query startAt(Object... fieldValues) {
        return start(fieldValues, true);
    }

    public Query startAfter(Object... fieldValues) {
        return start(fieldValues, false);
    }

    private Query start(Object[] fieldValues, boolean inclusive) {
        Query query = copy();
        query.start = cursor(fieldValues);
        query.startInclusive = inclusive;
        return query;
    }

    public Query endAt(Object... fieldValues) {
        Query query = copy();
        query.end = cursor(fieldValues);
        return query;
    }

    /**
     * Extra cursor values beyond the orderBy clauses are ignored later by compareToCursor, while
     * Firestore throws when a cursor has more values than the query has orderBy clauses.
     */
    private static List<Object> cursor(Object[] fieldValues) {
        List<Object> values = new ArrayList<>();
        for (Object value : fieldValues) {
            values.add(CustomClassMapper.serialize(value));
        }
        return values;
    }

    public Task<QuerySnapshot> get() {
        List<QueryDocumentSnapshot> documents = run();
        return Main.result(new QuerySnapshot(documents, DocumentChange.between(null, documents)));
    }

    public ListenerRegistration addSnapshotListener(EventListener<QuerySnapshot> listener) {
        return firestore.watch(this, listener);
    }

    List<QueryDocumentSnapshot> run() {
        List<QueryDocumentSnapshot> result = new ArrayList<>();
        for (QueryDocumentSnapshot document : firestore.collectionDocuments(collectionPath)) {
            if (matches(document)) {
                result.add(document);
            }
        }
        List<Object[]> order = new ArrayList<>(orders);
        for (Object[] filter : filters) {
            if ((filter[1].equals(">") || filter[1].equals(">=")) && order.isEmpty()) {
                order.add(new Object[]{filter[0], Direction.ASCENDING});
            }
        }
        for (Object[] o : order) {
            result.removeIf(document -> Values.field(document.fields, (String) o[0]) == Values.ABSENT);
        }
        boolean lastDescending = !order.isEmpty() && order.get(order.size() - 1)[1] == Direction.DESCENDING;
        Collections.sort(result, (a, b) -> {
            int c = compareToCursor(a, order, orderValues(b, order));
            if (c != 0) return c;
            c = a.getId().compareTo(b.getId());
            return lastDescending ? -c : c;
        });
        if (start != null) {
            result.removeIf(document -> {
                int c = compareToCursor(document, order, start);
                return startInclusive ? c < 0 : c <= 0;
            });
        }
        if (end != null) {
            result.removeIf(document -> compareToCursor(document, order, end) > 0);
        }
        if (limit >= 0 && result.size() > limit) {
            result = new ArrayList<>(result.subList(0, (int) limit));
        }
        return result;
    }

    private boolean matches(DocumentSnapshot document) {
        for (Object[] filter : filters) {
            Object value = Values.field(document.fields, (String) filter[0]);
            if (value == Values.ABSENT) {
                return false;
            }
            boolean match;
            switch ((String) filter[1]) {
                case "==":
                    match = Values.same(value, filter[2]);
                    break;
                case "array-contains":
                    match = false;
                    if (value instanceof List) {
                        for (Object element : (List<?>) value) {
                            match |= Values.same(element, filter[2]);
                        }
                    }
                    break;
                default:
                    int c = Values.compare(value, filter[2]);
                    match = Values.typeOrder(value) == Values.typeOrder(filter[2]) && (filter[1].equals(">") ? c > 0 : c >= 0);
            }
            if (!match) {
                return false;
            }
        }
        return true;
    }

    private static List<Object> orderValues(DocumentSnapshot document, List<Object[]> order) {
        List<Object> values = new ArrayList<>();
        for (Object[] o : order) {
            values.add(Values.field(document.fields, (String) o[0]));
        }
        return values;
    }

    /** Compares a document's order-by values with the first values.size() of them given. */
    private static int compareToCursor(DocumentSnapshot document, List<Object[]> order, List<Object> values) {
        for (int i = 0; i < values.size() && i < order.size(); i++) {
            int c = Values.compare(Values.field(document.fields, (String) order.get(i)[0]), values.get(i));
            if (c != 0) {
                return order.get(i)[1] == Direction.DESCENDING ? -c : c;
            }
        }
        return 0;
    }
}
