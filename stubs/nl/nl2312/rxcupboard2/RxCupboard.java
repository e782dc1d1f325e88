/*
 * Stand-in for the rxcupboard2 library (nl.2312:rxcupboard2), which no registry here serves:
 * only the members DatabaseRepository calls, written from those calls, on top of cupboard.
 */
package nl.nl2312.rxcupboard2;

import android.database.sqlite.SQLiteDatabase;

import nl.qbusict.cupboard.Cupboard;

public final class RxCupboard {

    private RxCupboard() {
    }

    public static RxDatabase with(Cupboard cupboard, SQLiteDatabase database) {
        return new RxDatabase(cupboard.withDatabase(database));
    }
}
