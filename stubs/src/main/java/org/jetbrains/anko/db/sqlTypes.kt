// Replacement for Anko's sqlite column types, written from this app's callers (Java sees SqlTypesKt).
package org.jetbrains.anko.db

interface SqlTypeModifier {
    val sql: String
}

interface SqlType {
    val sql: String

    operator fun plus(m: SqlTypeModifier): SqlType
}

private class SqlText(override val sql: String) : SqlType, SqlTypeModifier {
    override fun plus(m: SqlTypeModifier): SqlType = SqlText("$sql ${m.sql}")
}

val INTEGER: SqlType = SqlText("INTEGER")
val REAL: SqlType = SqlText("REAL")
val TEXT: SqlType = SqlText("TEXT")
val PRIMARY_KEY: SqlTypeModifier = SqlText("PRIMARY KEY")
val AUTOINCREMENT: SqlTypeModifier = SqlText("AUTOINCREMENT")
