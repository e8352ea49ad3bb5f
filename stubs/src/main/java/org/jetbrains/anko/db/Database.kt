// Replacement for Anko's sqlite DSL, written from this app's callers (Java sees DatabaseKt). Values
// are always bound as parameters; in where clauses "{name}" stands for the value of the pair "name".
package org.jetbrains.anko.db

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/** use() opens the writable database; the last of the overlapping users closes it. */
abstract class ManagedSQLiteOpenHelper(
    ctx: Context,
    name: String?,
    factory: SQLiteDatabase.CursorFactory? = null,
    version: Int = 1,
) : SQLiteOpenHelper(ctx, name, factory, version) {
    private var users = 0

    fun <T> use(f: SQLiteDatabase.() -> T): T {
        val db = synchronized(this) { writableDatabase.also { users++ } }
        try {
            return db.f()
        } finally {
            synchronized(this) { if (--users == 0) close() }
        }
    }
}

private val placeholder = Regex("\\{(\\w+)\\}")

/** Turns each "{name}" into "?" and returns the clause with the values to bind, in order. */
private fun bind(clause: String, args: Array<out Pair<String, Any>>): Pair<String, Array<String>> {
    val values = args.toMap()
    val bound = ArrayList<String>()
    val sql = placeholder.replace(clause) {
        bound += (values[it.groupValues[1]] ?: throw IllegalArgumentException("No value for ${it.value}")).toString()
        "?"
    }
    return sql to bound.toTypedArray()
}

/**
 * Unlike Anko, which stores Boolean, Byte, Short and Float as those types, stores a ByteArray as a
 * blob and throws on any other type, this stores every value that is not null, Int, Long or Double
 * as its toString().
 */
private fun contentValues(values: Array<out Pair<String, Any?>>) = ContentValues().apply {
    for ((column, value) in values) when (value) {
        null -> putNull(column)
        is Int -> put(column, value)
        is Long -> put(column, value)
        is Double -> put(column, value)
        else -> put(column, value.toString())
    }
}

fun SQLiteDatabase.createTable(tableName: String, ifNotExists: Boolean = false, vararg columns: Pair<String, SqlType>) {
    val ifNot = if (ifNotExists) "IF NOT EXISTS " else ""
    execSQL("CREATE TABLE $ifNot`$tableName`(${columns.joinToString { "`${it.first}` ${it.second.sql}" }})")
}

fun SQLiteDatabase.dropTable(tableName: String, ifExists: Boolean = false) {
    execSQL("DROP TABLE ${if (ifExists) "IF EXISTS " else ""}`$tableName`")
}

fun SQLiteDatabase.insert(tableName: String, vararg values: Pair<String, Any?>): Long =
    insert(tableName, null, contentValues(values))

/** An empty whereClause deletes every row. */
fun SQLiteDatabase.delete(tableName: String, whereClause: String = "", vararg args: Pair<String, Any>): Int {
    val (sql, bound) = bind(whereClause, args)
    return delete(tableName, sql, bound)
}

fun SQLiteDatabase.select(tableName: String, vararg columns: String) = SelectQueryBuilder(this, tableName, columns)

/** A select of one row per table row: the cursor's count is the table's row count. */
fun SQLiteDatabase.count(tableName: String) = select(tableName, "1")

fun SQLiteDatabase.update(tableName: String, vararg values: Pair<String, Any?>) =
    UpdateQueryBuilder(this, tableName, contentValues(values))

class SelectQueryBuilder(
    private val db: SQLiteDatabase,
    private val tableName: String,
    private val columns: Array<out String>,
) {
    private var selection: String? = null
    private var selectionArgs: Array<String>? = null

    fun where(whereClause: String, vararg args: Pair<String, Any>): SelectQueryBuilder {
        bind(whereClause, args).let { selection = it.first; selectionArgs = it.second }
        return this
    }

    /** Runs the query, hands the cursor to f and closes it. */
    fun <T> exec(f: Cursor.() -> T): T =
        db.query(tableName, columns.takeIf { it.isNotEmpty() }, selection, selectionArgs, null, null, null).use(f)
}

class UpdateQueryBuilder(
    private val db: SQLiteDatabase,
    private val tableName: String,
    private val values: ContentValues,
) {
    private var whereClause: String? = null
    private var whereArgs: Array<out String>? = null

    /** whereClause takes "?" placeholders, bound to args in order. */
    fun where(whereClause: String, vararg args: String): UpdateQueryBuilder {
        this.whereClause = whereClause
        whereArgs = args
        return this
    }

    fun execute(): Int = db.update(tableName, values, whereClause, whereArgs)
}
