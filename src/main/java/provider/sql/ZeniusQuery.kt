/*
 * Reads zeniusQuery.xml once, at construction, into a map from each node's id to its SQL text. All
 * later calls only look up that map and never reread the file. The id-based lookups throw when an
 * id is absent or maps to empty text. The set-taking ones replace "?" with a list of quoted
 * literals built by setToStr. getSaveQuery picks a statement by save type and returns it without
 * substitution.
 */
package provider.sql

import constants.Constants.ERROR
import constants.Constants.QueryId
import constants.Constants.SaveType
import javax.xml.parsers.DocumentBuilderFactory
import org.slf4j.LoggerFactory
import org.w3c.dom.Element

class ZeniusQuery() {

    private val logger = LoggerFactory.getLogger(this.javaClass)

    /**
     * Filled only in init and read by every lookup; when two nodes share an id, the later node's
     * text wins.
     */
    private val queryMap: MutableMap<String, String> = mutableMapOf()



    init {
        logger.info("[zeniusQuery.xml] initialize")

        try {
            var documentBuilderFactory = DocumentBuilderFactory.newInstance()
            documentBuilderFactory.isIgnoringElementContentWhitespace = true
            // do not resolve external entities or DTDs
            documentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false)
            documentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false)
            documentBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false)
            documentBuilderFactory.isExpandEntityReferences = false
            var documentBuilder = documentBuilderFactory.newDocumentBuilder()

            var xml = documentBuilder.parse("zeniusQuery.xml")
            var root = xml.documentElement

            // getElementsByTagName matches "node" elements at any depth below the root, in
            // document order.
            var nodeList = root.getElementsByTagName("node")

            // With no matching elements the range 0..-1 is empty and the map stays empty.
            for (i in 0 .. nodeList.length - 1) {
                var element  = nodeList.item(i) as Element

                var id = element.getAttribute("id")
                var value = element.textContent

                // textContent joins all descendant text, and trim strips the indentation and
                // newlines left by the XML layout.
                queryMap.put(id, value.trim())

            }
        } catch (e: Exception) {
            // Any failure here (missing file, parse error, failed cast) is only logged, so
            // construction still succeeds and lookups for ids not yet loaded throw
            // NOT_FOUND_QUERY.
            logger.error("Error converting [zeniusQuery.xml]")
            e.printStackTrace()
        }
    }

    /**
     * Returns the stored text as is, placeholders included.
     */
    fun getQuery(queryId: String): String {
        var queryStr = queryMap[queryId]

        if (queryStr.isNullOrEmpty()) {
            logger.error("[$queryId] ${ERROR.NOT_FOUND_QUERY.msg}")

            throw Exception(ERROR.NOT_FOUND_QUERY.msg)
        }

        return queryStr
    }
    /**
     * An empty set leaves the text untouched. Otherwise every "?", not only the first, receives
     * the same list, so {"a","b"} turns "IN (?)" into "IN ('a', 'b')".
     */
    fun getQuery(queryId: String, parameters: Set<String>): String {
        var queryStr = queryMap[queryId]

        if (queryStr.isNullOrEmpty()) {
            logger.error("[$queryId] ${ERROR.NOT_FOUND_QUERY.msg}")

            throw Exception(ERROR.NOT_FOUND_QUERY.msg)
        }

        if (parameters.isNotEmpty()) {
            queryStr = queryStr.replace("?", setToStr(parameters))
        }

        return queryStr
    }
    /**
     * The value is wrapped in a one-element set, so x becomes 'x'. An empty string skips
     * substitution.
     */
    fun getQuery(queryId: String, parameter: String): String {
        var queryStr = queryMap[queryId]

        if (queryStr.isNullOrEmpty()) {
            logger.error("[$queryId] ${ERROR.NOT_FOUND_QUERY.msg}")

            throw Exception(ERROR.NOT_FOUND_QUERY.msg)
        }

        if (parameter.isNotEmpty()) {
            queryStr = queryStr.replace("?", setToStr(setOf(parameter)))
        }

        return queryStr
    }

    /**
     * Unlike getQuery with a set, this substitutes even for an empty set, turning "IN (?)" into
     * "IN ()".
     */
    fun getExistsCmdbCIDataList(ciIds: Set<String>): String {
        var queryStr = queryMap[QueryId.GET_EXISTS_CMDB_CI_DATA_LIST.value]

        if (queryStr.isNullOrEmpty()) {
            logger.error("[${QueryId.GET_EXISTS_CMDB_CI_DATA_LIST.value}] ${ERROR.NOT_FOUND_QUERY.msg}")

            throw Exception(ERROR.NOT_FOUND_QUERY.msg)
        }

        return queryStr.replace("?", setToStr(ciIds))
    }

    /**
     * Same lookup-and-substitute steps as getExistsCmdbCIDataList, keyed by
     * GET_EXISTS_CMDB_CI_GROUP_LIST_DATA_LIST.
     */
    fun getExistsCmdbCIGroupListDataList(ciIds: Set<String>): String {
        var queryStr = queryMap[QueryId.GET_EXISTS_CMDB_CI_GROUP_LIST_DATA_LIST.value]

        if (queryStr.isNullOrEmpty()) {
            logger.error("[${QueryId.GET_EXISTS_CMDB_CI_GROUP_LIST_DATA_LIST.value}] ${ERROR.NOT_FOUND_QUERY.msg}")

            throw Exception(ERROR.NOT_FOUND_QUERY.msg)
        }

        return queryStr.replace("?", setToStr(ciIds))
    }

    /**
     * Same steps, keyed by GET_CMDB_CI_HISTORY.
     */
    fun getCmdbCIHistory(ciIds: Set<String>): String {
        var queryStr = queryMap[QueryId.GET_CMDB_CI_HISTORY.value]

        if (queryStr.isNullOrEmpty()) {
            logger.error("[${QueryId.GET_CMDB_CI_HISTORY.value}] ${ERROR.NOT_FOUND_QUERY.msg}")

            throw Exception(ERROR.NOT_FOUND_QUERY.msg)
        }

        return queryStr.replace("?", setToStr(ciIds))
    }

    /**
     * Same steps, keyed by GET_CMDB_CI_DATA_HISTORY.
     */
    fun getCmdbCIDataHistory(ciIds: Set<String>): String {
        var queryStr = queryMap[QueryId.GET_CMDB_CI_DATA_HISTORY.value]

        if (queryStr.isNullOrEmpty()) {
            logger.error("[${QueryId.GET_CMDB_CI_DATA_HISTORY.value}] ${ERROR.NOT_FOUND_QUERY.msg}")

            throw Exception(ERROR.NOT_FOUND_QUERY.msg)
        }

        return queryStr.replace("?", setToStr(ciIds))
    }

    /**
     * Same steps, keyed by GET_CMDB_CI_GROUP_LIST_DATA_HISTORY.
     */
    fun getCmdbCIGroupListDataHistory(ciIds: Set<String>): String {
        var queryStr = queryMap[QueryId.GET_CMDB_CI_GROUP_LIST_DATA_HISTORY.value]

        if (queryStr.isNullOrEmpty()) {
            logger.error("[${QueryId.GET_CMDB_CI_GROUP_LIST_DATA_HISTORY.value}] ${ERROR.NOT_FOUND_QUERY.msg}")

            throw Exception(ERROR.NOT_FOUND_QUERY.msg)
        }

        return queryStr.replace("?", setToStr(ciIds))
    }

    /**
     * Same steps, keyed by DELETE_CMDB_CI_DATA; every "?" in the statement receives the full id
     * list.
     */
    fun deleteCmdbCIData(ciIds: Set<String>): String {
        var queryStr = queryMap[QueryId.DELETE_CMDB_CI_DATA.value]

        if (queryStr.isNullOrEmpty()) {
            logger.error("[${QueryId.DELETE_CMDB_CI_DATA.value}] ${ERROR.NOT_FOUND_QUERY.msg}")

            throw Exception(ERROR.NOT_FOUND_QUERY.msg)
        }

        return queryStr.replace("?", setToStr(ciIds))
    }
    /**
     * Same steps, keyed by DELETE_CMDB_CI_GROUP_LIST_DATA.
     */
    fun deleteCmdbCIGroupListData(ciIds: Set<String>): String {
        var queryStr = queryMap[QueryId.DELETE_CMDB_CI_GROUP_LIST_DATA.value]

        if (queryStr.isNullOrEmpty()) {
            logger.error("[${QueryId.DELETE_CMDB_CI_GROUP_LIST_DATA.value}] ${ERROR.NOT_FOUND_QUERY.msg}")

            throw Exception(ERROR.NOT_FOUND_QUERY.msg)
        }

        return queryStr.replace("?", setToStr(ciIds))
    }

    /**
     * Maps one save type to one stored statement and checks it like the lookups above. A saveType
     * matching no branch returns the empty string instead of throwing, so callers receive "" for
     * unknown types.
     */
    fun getSaveQuery(saveType: String): String {
        var query = ""

        if (saveType == SaveType.CI_CREATE.value) {
            var queryStr = queryMap[QueryId.INSERT_CI.value]

            if (queryStr.isNullOrEmpty()) {
                logger.error("[${QueryId.INSERT_CI.value}] ${ERROR.NOT_FOUND_QUERY.msg}")

                throw Exception(ERROR.NOT_FOUND_QUERY.msg)
            }

            query = queryStr
        }
        else if (saveType == SaveType.CI_UPDATE.value) {
            var queryStr = queryMap[QueryId.UPDATE_CI.value]

            if (queryStr.isNullOrEmpty()) {
                logger.error("[${QueryId.UPDATE_CI.value}] ${ERROR.NOT_FOUND_QUERY.msg}")

                throw Exception(ERROR.NOT_FOUND_QUERY.msg)
            }

            query = queryStr
        }
        else if (saveType == SaveType.CI_DATA_CREATE.value || saveType == SaveType.CI_DATA_UPDATE.value) {
            var queryStr = queryMap[QueryId.INSERT_CI_DATA.value]

            if (queryStr.isNullOrEmpty()) {
                logger.error("[${QueryId.INSERT_CI_DATA.value}] ${ERROR.NOT_FOUND_QUERY.msg}")

                throw Exception(ERROR.NOT_FOUND_QUERY.msg)
            }

            query = queryStr
        }
        else if (saveType == SaveType.CI_GROUP_LIST_DATA_CREATE.value || saveType == SaveType.CI_GROUP_LIST_DATA_UPDATE.value) {
            var queryStr = queryMap[QueryId.INSERT_CI_GROUP_LIST_DATA.value]

            if (queryStr.isNullOrEmpty()) {
                logger.error("[${QueryId.INSERT_CI_GROUP_LIST_DATA.value}] ${ERROR.NOT_FOUND_QUERY.msg}")

                throw Exception(ERROR.NOT_FOUND_QUERY.msg)
            }

            query = queryStr
        }
        else if (saveType == SaveType.CI_HISTORY.value) {
            var queryStr = queryMap[QueryId.INSERT_CI_HISTORY.value]

            if (queryStr.isNullOrEmpty()) {
                logger.error("[${QueryId.INSERT_CI_HISTORY.value}] ${ERROR.NOT_FOUND_QUERY.msg}")

                throw Exception(ERROR.NOT_FOUND_QUERY.msg)
            }

            query = queryStr
        }
        else if (saveType == SaveType.CI_DATA_HISTORY.value) {
            var queryStr = queryMap[QueryId.INSERT_CI_DATA_HISTORY.value]

            if (queryStr.isNullOrEmpty()) {
                logger.error("[${QueryId.INSERT_CI_DATA_HISTORY.value}] ${ERROR.NOT_FOUND_QUERY.msg}")

                throw Exception(ERROR.NOT_FOUND_QUERY.msg)
            }

            query = queryStr
        }
        else if (saveType == SaveType.CI_GROUP_LIST_DATA_HISTORY.value) {
            var queryStr = queryMap[QueryId.INSERT_CI_GROUP_LIST_DATA_HISTORY.value]

            if (queryStr.isNullOrEmpty()) {
                logger.error("[${QueryId.INSERT_CI_GROUP_LIST_DATA_HISTORY.value}] ${ERROR.NOT_FOUND_QUERY.msg}")

                throw Exception(ERROR.NOT_FOUND_QUERY.msg)
            }

            query = queryStr
        }

        return query
    }

    /**
     * Joins values in the set's iteration order as single-quoted literals separated by ", ". For
     * example, {"a", "b'c"} gives 'a', 'b''c', and an empty set gives "".
     */
    private fun setToStr(set: Set<String>): String {
        var str = ""

        set.forEachIndexed { index, value ->
            if (index > 0) {
                // A separator goes before every value except the first, so the list has no
                // trailing comma.
                str += ", "
            }

            // quote each value as an SQL literal, doubling embedded quotes
            str += "'${value.replace("'", "''")}'"
        }

        return str
    }
}
