/*
 * Stand-in for rxcupboard2's RxDatabase (not served by any registry here): each call wraps the
 * matching cupboard DatabaseCompartment call, which runs when the result is subscribed to.
 */
package nl.nl2312.rxcupboard2;

import java.util.concurrent.Callable;

import io.reactivex.Flowable;
import io.reactivex.Single;
import nl.qbusict.cupboard.DatabaseCompartment;

public class RxDatabase {

    private final DatabaseCompartment compartment;

    RxDatabase(DatabaseCompartment compartment) {
        this.compartment = compartment;
    }

    /** Inserts or replaces the entity; cupboard sets its id, and the entity is emitted. */
    public <T> Single<T> put(final T entity) {
        return Single.fromCallable(new Callable<T>() {
            @Override
            public T call() {
                compartment.put(entity);
                return entity;
            }
        });
    }

    /** Deletes the row of the entity's id and emits the entity. */
    public <T> Single<T> delete(final T entity) {
        return Single.fromCallable(new Callable<T>() {
            @Override
            public T call() {
                compartment.delete(entity);
                return entity;
            }
        });
    }

    /** Emits whether a row with this id was deleted. */
    public <T> Single<Boolean> delete(final Class<T> type, final long id) {
        return Single.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return compartment.delete(type, id);
            }
        });
    }

    /** Emits the number of rows that matched the selection and were deleted. */
    public <T> Single<Long> delete(final Class<T> type, final String selection, final String... args) {
        return Single.fromCallable(new Callable<Long>() {
            @Override
            public Long call() {
                return (long) compartment.delete(type, selection, args);
            }
        });
    }

    public <T> Single<Long> deleteAll(Class<T> type) {
        return delete(type, null);
    }

    public <T> DatabaseCompartment.QueryBuilder<T> buildQuery(Class<T> type) {
        return compartment.query(type);
    }

    /** Emits each row of the query, read when subscribed. */
    public <T> Flowable<T> query(final DatabaseCompartment.QueryBuilder<T> queryBuilder) {
        return Flowable.defer(new Callable<Flowable<T>>() {
            @Override
            public Flowable<T> call() {
                return Flowable.fromIterable(queryBuilder.list());
            }
        });
    }
}
