package com.ixledor.data

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import androidx.room.Room
import java.io.File

/**
 * Restores a database written by another platform into the current Room schema.
 * Tables and columns the schema doesn't know are kept in hy_portable_ shadow tables.
 */
object CrossPlatformDatabaseRestore {
    private const val PREFIX = "hy_portable_"
    /**
     * Bookkeeping tables that are neither copied nor kept as shadow tables.
     */
    private val ignored = setOf(
        "grdb_migrations",
        "room_master_table",
        "android_metadata",
        "sqlite_sequence",
    )

    /**
     * Wraps the name in double quotes and doubles any inner quote, so a"b becomes "a""b" and can
     * be used as a SQLite identifier.
     */
    private fun quoteIdentifier(name: String): String = "\"${name.replace("\"", "\"\"")}\""

    /** Creates the current Room schema at [destination], then fills it from [source]. */
    fun convert(context: Context, source: File, destination: File) {
        // The destination must not exist yet, so that Room creates it from scratch and it never
        // aliases the source.
        require(source.isFile && source.canonicalFile != destination.canonicalFile && !destination.exists())
        val room = Room.databaseBuilder(context, WhoopDatabase::class.java, destination.absolutePath).build()
        try {
            // Opening the writable database makes Room create the schema. Closing it releases the
            // file before it is reopened through plain SQLiteDatabase.
            room.openHelper.writableDatabase
        } finally {
            room.close()
        }
        convertIntoFresh(source, destination)
    }

    /** Copies the rows of [source] into the empty tables of the existing [destination] database. */
    internal fun convertIntoFresh(source: File, destination: File) {
        require(source.isFile && destination.isFile && source.canonicalFile != destination.canonicalFile)
        val db = SQLiteDatabase.openDatabase(destination.path, null, SQLiteDatabase.OPEN_READWRITE)
        db.use { target ->
            target.execSQL("ATTACH DATABASE ? AS incoming", arrayOf<Any?>(source.path))
            try {
                val sourceTables = target.tableNames("incoming")
                val targetTables = target.tableNames("main")
                // Source tables such as "sleep" and "hy_portable_strain" give the names {"sleep",
                // "strain"}, so a table that exists only as a shadow is still restored.
                val canonical = sourceTables
                    .filter { it !in ignored && !it.startsWith("sqlite_") && !it.startsWith(PREFIX) }
                    .toSet() +
                    sourceTables
                        .filter { it.startsWith(PREFIX) }
                        .map { it.removePrefix(PREFIX) }
                target.beginTransaction()
                try {
                    // The filter is applied again because names stripped from shadow tables may be
                    // ignored or sqlite_ names. Sorting fixes the processing order.
                    for (table in canonical.sorted().filter { it !in ignored && !it.startsWith("sqlite_") }) {
                        // When only the shadow copy exists, its rows become the source rows.
                        val actual = if (table in sourceTables) table else "$PREFIX$table"
                        val sourceCols = target.columns("incoming", actual).map { it.name }.toSet()
                        val preserve = "$PREFIX$table"
                        // Tables unknown to this schema are kept whole as shadow tables.
                        if (table !in targetTables) {
                            target.execSQL(
                                "CREATE TABLE ${quoteIdentifier(preserve)} AS SELECT * FROM incoming.${quoteIdentifier(actual)}"
                            )
                            continue
                        }
                        // The table is counted in main, the database Room just created.
                        val destinationEmpty = target.rawQuery(
                            "SELECT COUNT(*) FROM ${quoteIdentifier(table)}",
                            null,
                        ).use { it.moveToFirst(); it.getLong(0) == 0L }
                        // Any non-empty destination table throws. The exception rolls back every
                        // table copied so far.
                        check(destinationEmpty) { "Destination is not empty: $table" }
                        val destinationCols = target.columns("main", table)
                        val destinationNames = destinationCols.map { it.name }.toSet()
                        val shadowCols = if (preserve in sourceTables)
                            target.columns("incoming", preserve).map { it.name }.toSet()
                        else emptySet()
                        // The primary key columns, one or several, are used to pair a source row
                        // with its shadow row.
                        val keys = destinationCols.filter { it.pk > 0 }.map { it.name }
                        // Each destination column comes from the source row, a matching shadow row, its default, or NULL.
                        val values = destinationCols.map { column ->
                            when {
                                column.name in sourceCols -> "s.${quoteIdentifier(column.name)}"
                                // A shadow value is used only when every key column is present
                                // both in the source and in the shadow. IS also matches keys that
                                // are NULL on both sides.
                                column.name in shadowCols && keys.isNotEmpty() &&
                                    keys.all { it in sourceCols && it in shadowCols } ->
                                    "(SELECT p.${quoteIdentifier(column.name)} FROM incoming.${quoteIdentifier(preserve)} p " +
                                        "WHERE ${keys.joinToString(" AND ") { "p.${quoteIdentifier(it)} IS s.${quoteIdentifier(it)}" }} LIMIT 1)"
                                // The default is the SQL text from table_info and is inserted into
                                // the query as it stands.
                                column.default != null -> column.default
                                // A synced column with no default gets 0.
                                column.name == "synced" -> "0"
                                // A NOT NULL column with no source, shadow or default aborts the
                                // conversion.
                                column.required ->
                                    error("Unsupported required field: $table.${column.name}")
                                else -> "NULL"
                            }
                        }
                        target.execSQL(
                            "INSERT INTO ${quoteIdentifier(table)} (${
                                destinationCols.joinToString(",") { quoteIdentifier(it.name) }
                            }) SELECT ${values.joinToString(",")} FROM incoming.${quoteIdentifier(actual)} s",
                        )
                        // These are source columns the schema lacks. They are saved in a new
                        // shadow table next to the restored rows.
                        val unknownSourceFields = sourceCols - destinationNames
                        if (unknownSourceFields.isNotEmpty()) {
                            // Columns that existed only in the old shadow are added by a key
                            // lookup, so earlier unknown fields are not lost.
                            val unknownPriorFields = (shadowCols - sourceCols).sorted()
                            val canonicallyMapped = keys.isNotEmpty() &&
                                keys.all { it in sourceCols && it in shadowCols }
                            check(unknownPriorFields.isEmpty() || canonicallyMapped) {
                                "Cannot preserve unknown fields without a shared primary key: $table"
                            }
                            val priorExtras = unknownPriorFields.joinToString("") { field ->
                                ", (SELECT p.${quoteIdentifier(field)} FROM incoming.${quoteIdentifier(preserve)} p " +
                                    "WHERE ${keys.joinToString(" AND ") { "p.${quoteIdentifier(it)} IS s.${quoteIdentifier(it)}" }} LIMIT 1)" +
                                    " AS ${quoteIdentifier(field)}"
                            }
                            target.execSQL(
                                "CREATE TABLE ${quoteIdentifier(preserve)} AS SELECT s.*$priorExtras FROM incoming.${quoteIdentifier(actual)} s",
                            )
                        } else if (preserve in sourceTables && (shadowCols - destinationNames).isNotEmpty()) {
                            // With no new unknown columns, an old shadow table is copied as it
                            // stands if it still holds columns the schema lacks.
                            target.execSQL(
                                "CREATE TABLE ${quoteIdentifier(preserve)} AS SELECT * FROM incoming.${quoteIdentifier(preserve)}",
                            )
                        }
                    }
                    // Without this call, endTransaction rolls back all inserts and shadow tables.
                    target.setTransactionSuccessful()
                } finally {
                    target.endTransaction()
                }
                // The check runs after the commit, so a failure throws while the converted data
                // stays written.
                target.rawQuery("PRAGMA quick_check", null).use { cursor ->
                    cursor.moveToFirst()
                    check(cursor.getString(0) == "ok") { "Converted database failed integrity validation" }
                }
            } finally {
                // Detaching runs even after a failure, before db.use closes the database.
                target.execSQL("DETACH DATABASE incoming")
            }
        }
    }

    /**
     * Lists only real tables of the given attached schema, such as main or incoming. Views and
     * indexes are left out.
     */
    private fun SQLiteDatabase.tableNames(schema: String): Set<String> =
        rawQuery("SELECT name FROM $schema.sqlite_master WHERE type='table'", null).use { cursor ->
            buildSet { while (cursor.moveToNext()) add(cursor.getString(0)) }
        }

    private fun SQLiteDatabase.columns(schema: String, table: String): List<Col> =
        rawQuery("PRAGMA $schema.table_info(${quoteIdentifier(table)})", null).use { cursor ->
            buildList {
                // The table_info columns are read by index: 1 is the name, 3 is notnull, 4 is the
                // default text and 5 is the position in the primary key, where 0 means the column
                // is not part of the key.
                while (cursor.moveToNext()) add(Col(cursor.getString(1), cursor.getInt(3) != 0, if (cursor.isNull(4)) null else cursor.getString(4), cursor.getInt(5)))
            }
        }
    /**
     * A pk of 1 or more gives the column's place in a composite primary key.
     */
    private data class Col(val name: String, val required: Boolean, val default: String?, val pk: Int)
}
