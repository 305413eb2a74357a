package provider

import java.sql.Connection
import java.sql.SQLException

import org.slf4j.LoggerFactory

import vo.config.ConfigVO
import vo.config.ConnectionVO

/**
 * Runs the SQL of ZeniusQuery: look-ups on a connection of their own, saves on the caller's
 * connection so that they share its transaction.
 */
class SqlExecutor(private val config: ConfigVO) {
    private val logger = LoggerFactory.getLogger(javaClass)
    private val dbConnection = DBConnection()

    /**
     * Each row is a map of column label to value, in column order. A failed connection or query
     * throws.
     */
    fun executeQuery(connectionVO: ConnectionVO, sql: String): MutableList<Map<String, Any?>> {
        val conn = dbConnection.getConnection(connectionVO)
            ?: throw SQLException("[${connectionVO.id}] no connection")
        conn.use {
            conn.createStatement().use { statement ->
                val resultSet = statement.executeQuery(sql)
                val metaData = resultSet.metaData
                val rows = mutableListOf<Map<String, Any?>>()
                while (resultSet.next()) {
                    val row = linkedMapOf<String, Any?>()
                    for (i in 1..metaData.columnCount) {
                        row[metaData.getColumnLabel(i)] = resultSet.getObject(i)
                    }
                    rows.add(row)
                }
                return rows
            }
        }
    }

    /**
     * Binds each row's values, in order, to the statement's parameters and runs all rows as one
     * batch. An SQL error is logged and gives false.
     */
    fun executeBatch(conn: Connection, sql: String, valueList: List<List<Any?>>): Boolean {
        return try {
            conn.prepareStatement(sql).use { statement ->
                for (values in valueList) {
                    values.forEachIndexed { index, value -> statement.setObject(index + 1, value) }
                    statement.addBatch()
                }
                statement.executeBatch()
            }
            true
        } catch (e: SQLException) {
            logger.error("Batch failed: ${(e.nextException ?: e).message}")
            false
        }
    }

    /**
     * Runs one statement. An SQL error is logged and gives false.
     */
    fun executeUpdate(conn: Connection, sql: String): Boolean {
        return try {
            conn.createStatement().use { it.executeUpdate(sql) }
            true
        } catch (e: SQLException) {
            logger.error("Update failed: ${e.message}")
            false
        }
    }
}
