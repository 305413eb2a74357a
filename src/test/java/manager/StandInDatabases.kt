package manager

import java.io.File

import provider.DBConnection
import provider.SqlExecutor

/**
 * The two stand-in databases that config.yml points at, for tests. reset() recreates their tables
 * from stubs/ and first ends other sessions, so that one left open cannot block the drop.
 */
object StandInDatabases {
    val config = CmdbManager.readConfig("config.yml")

    fun connection(id: String) = config.connections.first { it.id == id }

    fun reset() {
        for ((id, script) in mapOf("EMS" to "collection.sql", "ITSM" to "storage.sql")) {
            execute(
                id,
                "SELECT pg_terminate_backend(pid) FROM pg_stat_activity " +
                    "WHERE datname = current_database() AND pid <> pg_backend_pid();" +
                    File("stubs/$script").readText()
            )
        }
    }

    fun execute(id: String, sql: String) {
        DBConnection().getConnection(connection(id))!!.use { conn ->
            conn.createStatement().use { it.execute(sql) }
        }
    }

    /**
     * Rows of a query on the storage database.
     */
    fun query(sql: String) = SqlExecutor(config).executeQuery(connection("ITSM"), sql)

    /**
     * Sessions on the storage database other than the one that counts them.
     */
    fun otherSessions() = query(
        "SELECT count(*) AS n FROM pg_stat_activity WHERE datname = current_database() AND pid <> pg_backend_pid()"
    ).first()["n"]
}
