package provider

import java.sql.Connection
import java.sql.DriverManager

import org.slf4j.LoggerFactory

import vo.config.ConnectionVO

/**
 * Opens JDBC connections for the connections of the config.
 */
class DBConnection {
    private val logger = LoggerFactory.getLogger(javaClass)

    /**
     * The config password is decrypted first, so a password that is not ciphertext for the key is
     * refused like a failed connection: the error is logged and null is returned.
     */
    fun getConnection(connectionVO: ConnectionVO): Connection? {
        return try {
            val password = UtilProvider().decrypt(connectionVO.password)
            DriverManager.getConnection(connectionVO.url, connectionVO.user, password)
        } catch (e: Exception) {
            logger.error("[${connectionVO.id}] connection failed: $e")
            null
        }
    }
}
