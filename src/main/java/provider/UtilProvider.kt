/*
 * Supplies small standalone helpers: a compact random UUID, a stack trace rendered as text, an
 * existence-checked file lookup, YAML parsing into a map, and jasypt PBE decryption using the
 * algorithm and key from Encryptor constants. The methods share only the logger, and none depends
 * on another's prior call. getReadFile returns the File that getYmlFileToMap takes, so a config is
 * read by calling them in that order.
 */
package provider

import com.fasterxml.jackson.core.type.TypeReference
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.SerializationFeature
import com.fasterxml.jackson.dataformat.yaml.YAMLFactory
import constants.Constants.ERROR
import constants.Constants.Encryptor
import java.io.File
import java.io.FileNotFoundException
import java.util.UUID
import org.jasypt.encryption.pbe.StandardPBEStringEncryptor
import org.slf4j.LoggerFactory

open class UtilProvider() {
    private val logger = LoggerFactory.getLogger(this::class.java)

    /**
     * Drops the four dashes from the 36-character UUID text, leaving 32 hex digits.
     */
    fun getUUID(): String {
        return UUID.randomUUID().toString().replace("-", "")
    }

    /**
     * Mirrors printStackTrace output: the throwable's toString line, then one tab-indented "at"
     * line per stack frame. Causes and suppressed exceptions are not included. If building the
     * text throws, only toString is returned, so the result is never actually null.
     */
    fun printStackTraceToString(throwable: Throwable): String? {
        val sb = StringBuffer()
        return try {
            sb.append(throwable.toString())
            sb.append("\n")
            val element = throwable.stackTrace
            for (e in element) {
                sb.append("\tat ")
                sb.append(e.toString())
                sb.append("\n")
            }
            sb.toString()
        }
        catch (ex: Exception) {
            throwable.toString()
        }
    }

    fun getReadFile(fileName: String): File {
        logger.debug("Read [" + fileName + "] file")
        val file = File(fileName)
        // A missing path is logged and then thrown as FileNotFoundException with the same message,
        // so callers never receive a File that does not exist.
        if (!file.exists()) {
            logger.error(ERROR.CONFIG_FILE_NOT_FOUND.msg)
            throw FileNotFoundException(ERROR.CONFIG_FILE_NOT_FOUND.msg)
        }

        return file
    }

    fun getYmlFileToMap(configFile: File): LinkedHashMap<String, Any> {
        logger.debug("Converter [${configFile.name}] file to Map")
        var ymlMapper = ObjectMapper(YAMLFactory())
        ymlMapper.disable(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS)
        // The anonymous TypeReference keeps the generic type, and LinkedHashMap keeps the
        // top-level keys in file order.
        return ymlMapper.readValue(configFile, object : TypeReference<LinkedHashMap<String, Any>>() {})
    }


    /**
     * The input must be ciphertext made with the same algorithm and key, and the result is the
     * plaintext. A mismatch makes decrypt throw.
     */
    fun decrypt(encryptStr: String): String {

        //암호화 설정
        var encryptor = StandardPBEStringEncryptor()
        //ALGORITHM 설정
        encryptor.setAlgorithm(Encryptor.ALGORITHM.value)
        //key 설정
        encryptor.setPassword(Encryptor.KEY.value)

        //복호화
        return encryptor.decrypt(encryptStr)
    }

}
