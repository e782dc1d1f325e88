/*
 * Lets Cupboard store fields of one chosen class as a JSON string. Cupboard calls create with each
 * field type. Only for that class is a converter returned, and it writes the value through the
 * shared Gson and parses the column text back on read.
 */
package com.tools.bucket.lab.database_repository;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.Gson;

import java.lang.reflect.Type;

import nl.qbusict.cupboard.Cupboard;
import nl.qbusict.cupboard.convert.EntityConverter;
import nl.qbusict.cupboard.convert.FieldConverter;
import nl.qbusict.cupboard.convert.FieldConverterFactory;

/**
 * Stores fields of the given class as JSON in a TEXT column.
 */
public class GsonFieldConverterFactory implements FieldConverterFactory {

    private final Gson mGson;
    private final Class mType;

    public GsonFieldConverterFactory(Gson gson, Class type) {
        mGson = gson;
        mType = type;
    }

    /**
     * Types are compared by reference, so a subclass or a parameterized type such as a List of
     * that class gets no converter here.
     */
    @Override
    public FieldConverter<?> create(Cupboard cupboard, final Type type) {
        // Returning null leaves fields of any other type to other converters.
        if (type != mType) {
            return null;
        }

        return new FieldConverter<Object>() {
            @Override
            public Object fromCursorValue(Cursor cursor, int columnIndex) {
                // A null column gives Gson a null string, for which fromJson returns null.
                return mGson.fromJson(cursor.getString(columnIndex), type);
            }

            @Override
            public void toContentValue(Object value, String key, ContentValues values) {
                // The whole object becomes one JSON string under the field's column key.
                values.put(key, mGson.toJson(value));
            }

            @Override
            public EntityConverter.ColumnType getColumnType() {
                return EntityConverter.ColumnType.TEXT;
            }
        };
    }
}
