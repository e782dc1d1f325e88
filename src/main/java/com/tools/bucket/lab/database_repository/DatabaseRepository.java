/*
 * Keeps one process-wide SQLiteOpenHelper that maps registered classes to tables through Cupboard.
 * Reads, writes and deletes are exposed as RxJava Singles that run on the io scheduler and deliver
 * on the Android main thread. Every static method goes through the instance field, so init must
 * run first. registerType must then run at least once, because it creates rxDatabase and the
 * tables. Any registerFieldConverterFactory call has to come before that registerType, since
 * rxDatabase keeps the Cupboard it was built with.
 */
package com.tools.bucket.lab.database_repository;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import com.google.gson.Gson;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import nl.nl2312.rxcupboard2.RxCupboard;
import nl.nl2312.rxcupboard2.RxDatabase;
import nl.qbusict.cupboard.Cupboard;
import nl.qbusict.cupboard.CupboardBuilder;

public class DatabaseRepository extends SQLiteOpenHelper {

    private static DatabaseRepository instance;

    private static String DATABASE_NAME = "database.db";
    private static final int DATABASE_VERSION = 1;

    private Gson gson;
    private RxDatabase rxDatabase;
    private Cupboard cupboard;

    private DatabaseRepository(Context context) {
        // Holds the application context, so the long-lived singleton does not keep an Activity or
        // another shorter-lived context.
        super(context.getApplicationContext(), DATABASE_NAME, null, DATABASE_VERSION);
        gson = new Gson();
        GsonListFieldConverterFactory factory = new GsonListFieldConverterFactory(gson);
        // List fields of entities are stored as JSON text through the Gson-backed list converter.
        cupboard = new CupboardBuilder().useAnnotations().registerFieldConverterFactory(factory).build();
    }

    /**
     * Returns null until init has been called.
     */
    public static DatabaseRepository getInstance() {
        return instance;
    }

    public static void init(Context context) {
        instance = new DatabaseRepository(context);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs on the first open of the database file and creates tables for the types registered
        // with cupboard at that moment.
        cupboard.withDatabase(db).createTables();
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        cupboard.withDatabase(db).upgradeTables();
    }

    public static void registerTypes(List<Class> classList) {
        for (Class c : classList) {
            registerType(c);
        }
    }

    public static void registerType(Class c) {
        // Each call rebuilds rxDatabase over the current cupboard and runs upgradeTables, so a
        // type registered after the file already exists still gets its table and columns.
        instance.cupboard.register(c);
        instance.rxDatabase = RxCupboard.with(instance.cupboard, instance.getWritableDatabase());
        instance.cupboard.withDatabase(instance.getWritableDatabase()).upgradeTables();
    }

    public static void registerFieldConverterFactory(Class c) {
        // Builds a new Cupboard from the current one plus a Gson converter for c; rxDatabase picks
        // it up only on the next registerType.
        CupboardBuilder cupboardBuilder = new CupboardBuilder(instance.cupboard);
        cupboardBuilder.registerFieldConverterFactory(new GsonFieldConverterFactory(instance.gson, c));
        instance.cupboard = cupboardBuilder.build();
    }

    public static <T> Single<T> put(T entity) {
        return instance.rxDatabase.put(entity)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Each entity gets its own put, and zip waits for all of them. It returns the stored entities
     * in input order, or null from the catch block if building the list throws.
     */
    public static <T> Single<List<T>> putAll(List<T> entities) {
        List<Single<T>> singles = new ArrayList<>();
        for (T entity : entities) {
            singles.add(put(entity));
        }
        return Single.zip(singles, new Function<Object[], List<T>>() {
            @Override
            public List<T> apply(Object[] objects) throws Exception {
                try {
                    List<T> list = new ArrayList<>();
                    for (Object object : objects) {
                        list.add((T) object);
                    }
                    return list;
                } catch (Exception e) {
                    return null;
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public static <T> Single<T> delete(T entity) {
        return instance.rxDatabase.delete(entity)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public static <T> Single<Boolean> delete(Class<T> type, long id) {
        return instance.rxDatabase.delete(type, id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public static <T> Single<Long> delete(Class<T> type, String selection, String... args) {
        return instance.rxDatabase.delete(type, selection, args)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public static <T> Single<Long> deleteAll(Class<T> type) {
        return instance.rxDatabase.deleteAll(type)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public static <T> Single<List<T>> deleteAll(List<T> entities) {
        // Starting from an empty Observable, every delete is merged in, so deletes may finish in
        // any order and the list follows completion order; an empty input yields an empty list.
        Observable<T> currentTask = Observable.empty();
        for (T entity : entities) {
            currentTask = currentTask.mergeWith(delete(entity).toObservable());
        }
        return currentTask.toList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public static <T> Single<Long> getCount(Class<T> type) {
        // Counts by streaming every row of the type through a query.
        return instance.rxDatabase.query(instance.rxDatabase.buildQuery(type))
                .count()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public static <T> Single<List<T>> get(Class<T> type, long id) {
        // Matches the _id column, so the list holds the row with that id or is empty.
        return instance.rxDatabase.query(instance.rxDatabase.buildQuery(type).withSelection(BaseColumns._ID +" = ?", String.valueOf(id)))
                .toList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public static <T> Single<List<T>> get(Class<T> type, String selection, String... args) {
        return instance.rxDatabase.query(instance.rxDatabase.buildQuery(type).withSelection(selection, args))
                .toList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public static <T> Single<List<T>> getAll(Class<T> type) {
        return instance.rxDatabase.query(instance.rxDatabase.buildQuery(type))
                .toList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

}
