/*
 * Exposes an SQLiteStatement as a DatabaseStatement, forwarding each call unchanged.
 */
package talnolor

import android.database.sqlite.SQLiteStatement

internal class SQLiteStatementWrapper internal constructor(private val delegate: SQLiteStatement) :
    SQLiteProgramWrapper(delegate), DatabaseStatement {
    override fun executeUpdateDelete(): Int {
        return delegate.executeUpdateDelete()
    }

    override fun executeInsert(): Long {
        // Gives the inserted row ID, or -1 if the insert failed.
        return delegate.executeInsert()
    }
}
