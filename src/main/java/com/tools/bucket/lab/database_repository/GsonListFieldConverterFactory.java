/*
 * Lets Cupboard store List fields as one JSON text column, encoding with Gson on write and
 * decoding with the field's full generic type on read.
 */
package com.tools.bucket.lab.database_repository;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.Gson;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;

import nl.qbusict.cupboard.Cupboard;
import nl.qbusict.cupboard.convert.EntityConverter;
import nl.qbusict.cupboard.convert.FieldConverter;
import nl.qbusict.cupboard.convert.FieldConverterFactory;

public class GsonListFieldConverterFactory implements FieldConverterFactory {

    private final Gson mGson;

    public GsonListFieldConverterFactory(Gson gson) {
        mGson = gson;
    }

    @Override
    public FieldConverter<?> create(Cupboard cupboard, Type type) {
        // Accepts the raw List type, or a parameterized type whose raw class is List or a
        // supertype of it; for anything else it returns null, which leaves the field to other
        // converters.
        if (type != List.class && (!(type instanceof ParameterizedType) || !((Class) ((ParameterizedType) type).getRawType()).isAssignableFrom(List.class))) {
            return null;
        }

        return new FieldConverter<List<?>>() {
            @Override
            public List<?> fromCursorValue(Cursor cursor, int columnIndex) {
                String json = cursor.getString(columnIndex);
                // Decoding with the captured generic type restores the element types; a null
                // column gives a null string and so a null list.
                return mGson.fromJson(json, type);
            }

            @Override
            public void toContentValue(List<?> value, String key, ContentValues values) {
                values.put(key, mGson.toJson(value));
            }

            @Override
            public EntityConverter.ColumnType getColumnType() {
                return EntityConverter.ColumnType.TEXT;
            }
        };
    }
}
