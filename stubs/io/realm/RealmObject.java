// Stand-in for Realm Java's RealmObject (see Realm.java): a model class extends it; an object is
// managed once copyToRealm has stored it.
package io.realm;

public abstract class RealmObject {

    transient Realm realm;

    public void deleteFromRealm() {
        if (realm == null) {
            throw new IllegalStateException("Object is not managed by Realm");
        }
        realm.remove(this);
    }
}
