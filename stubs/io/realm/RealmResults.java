// Stand-in for Realm Java's RealmResults (see Realm.java): a snapshot list of the objects a query
// matched.
package io.realm;

import java.util.ArrayList;
import java.util.List;

public class RealmResults<E> extends ArrayList<E> {

    RealmResults(List<E> items) {
        super(items);
    }
}
