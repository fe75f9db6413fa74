// Stand-in for Realm Java's RealmQuery (see Realm.java): equality conditions on fields, read by
// reflection from the stored objects; the results are computed at once.
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class RealmQuery<E extends RealmObject> {

    private final Realm realm;
    private final Class<E> clazz;
    private final List<String> fields = new ArrayList<>();
    private final List<Object> values = new ArrayList<>();

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        fields.add(fieldName);
        values.add(value);
        return this;
    }

    /**
     * Unlike Realm, which throws when the instance is closed or used from another thread, this
     * runs anyway and returns a list that does not update when the data changes.
     */
    public RealmResults<E> findAll() {
        List<E> result = new ArrayList<>();
        synchronized (Realm.class) {
            for (RealmObject object : realm.objectsOf(clazz)) {
                if (matches(object)) {
                    result.add(clazz.cast(object));
                }
            }
        }
        return new RealmResults<>(result);
    }

    /** Computed at once in memory, so it holds the results as soon as it returns. */
    public RealmResults<E> findAllAsync() {
        return findAll();
    }

    public E findFirst() {
        RealmResults<E> all = findAll();
        return all.isEmpty() ? null : all.get(0);
    }

    private boolean matches(RealmObject object) {
        for (int i = 0; i < fields.size(); i++) {
            if (!Objects.equals(read(object, fields.get(i)), values.get(i))) {
                return false;
            }
        }
        return true;
    }

    private static Object read(Object object, String fieldName) {
        Class<?> type = object.getClass();
        while (type != null) {
            try {
                Field field = type.getDeclaredField(fieldName);
                field.setAccessible(true);
                return field.get(object);
            } catch (NoSuchFieldException e) {
                type = type.getSuperclass();
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new IllegalArgumentException("Invalid field name: '" + fieldName + "'");
    }
}
