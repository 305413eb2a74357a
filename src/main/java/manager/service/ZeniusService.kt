/*
 * Pulls rows from a collection database through named queries and matches them to configuration
 * items (CIs) stored in a second database by a prefixed mapping id. It splits the ids into new and
 * existing ones and numbers new CIs. It then writes creates, history snapshots, deletes and
 * updates in one transaction. The source query runs on the EMS connection and everything else on
 * the ITSM connection, both resolved from the config when the object is built. The read methods
 * take and return plain sets and lists so the result of one feeds the next: query rows, then
 * mapping ids, then stored CIs, then the new/existing split, then the rows for one id. saveToCmdb
 * writes everything at the end.
 */
package manager.service

import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.type.TypeFactory
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule
import com.fasterxml.jackson.module.kotlin.KotlinModule

import constants.Constants.AttributeType
import constants.Constants.ConnectionType
import constants.Constants.ERROR
import constants.Constants.QueryId
import constants.Constants.SaveType

import java.sql.Connection

import org.slf4j.LoggerFactory

import provider.DBConnection
import provider.SqlExecutor
import provider.UtilProvider
import provider.sql.ZeniusQuery

import vo.cmdb.CmdbAttributeGroupVO
import vo.cmdb.CmdbAttributeVO
import vo.cmdb.CmdbCIDataVO
import vo.cmdb.CmdbCIGroupListDataVO
import vo.cmdb.CmdbCIVO
import vo.cmdb.CmdbTypeVO
import vo.config.ConfigVO
import vo.config.ConnectionVO
import vo.mapping.MappingVO

/**
 * Construction fails with NoSuchElementException unless config.connections holds entries whose ids
 * equal both the EMS and ITSM connection type values, because both connection properties are
 * resolved while the object is built.
 */
class ZeniusService(private val config: ConfigVO) {
    private val logger = LoggerFactory.getLogger(javaClass)
    /**
     * The Kotlin module lets convertValue fill Kotlin classes from the row maps, and the JavaTime
     * module handles java.time values in them.
     */
    private val mapper: ObjectMapper = ObjectMapper().registerModules(KotlinModule(), JavaTimeModule())
    private var sqlExecutor = SqlExecutor(config)
    /**
     * Used only by getQueryResult. Every other read, and the transaction in saveToCmdb, goes
     * through storageConnection.
     */
    private var collectionConnection = getConnection(ConnectionType.EMS.value)
    private var storageConnection = getConnection(ConnectionType.ITSM.value)

    /**
     * Shared by every instance of the service, so all instances use the same connection provider
     * and query catalogue.
     */
    companion object {
        val dbConnection = DBConnection()
        val zeniusQuery = ZeniusQuery()
    }

    /**
     * Returns the first matching row as a CmdbTypeVO and ignores any further rows. When nothing
     * matches it returns a default-constructed CmdbTypeVO rather than null, so a caller cannot
     * tell "not found" from the object alone.
     */
    fun getCMDBType(ciType: String): CmdbTypeVO {
        var cmdbTypeVO = CmdbTypeVO()
        val results = sqlExecutor.executeQuery(
            storageConnection,
            zeniusQuery.getQuery("getCmdbTypeListInTypeAlias", setOf(ciType))
        )

        if (results.isNotEmpty()) {
            // Jackson turns each row map into a CmdbTypeVO by key, so the query's column labels
            // must match what CmdbTypeVO accepts.
            val cmdbTypeList: MutableList<CmdbTypeVO> = mapper.convertValue(results, TypeFactory.defaultInstance().constructCollectionType(MutableList::class.java, CmdbTypeVO::class.java))
            cmdbTypeVO = cmdbTypeList[0]
        }

        return cmdbTypeVO
    }


    /**
     * Loads all attributes of one class. No rows gives an empty list, not an error.
     */
    fun getCMDBAttributeList(classId: String): List<CmdbAttributeVO> {
        val results = sqlExecutor.executeQuery(
            storageConnection,
            zeniusQuery.getQuery("getCMDBAttributeListInClassIds", setOf(classId))
        )
        return mapper.convertValue(results, TypeFactory.defaultInstance().constructCollectionType(MutableList::class.java, CmdbAttributeVO::class.java))
    }

    /**
     * Only attributes of the GROUP_LIST type are expanded. Their attributeValue holds JSON whose
     * "option" array lists child attribute ids. All children are fetched in one query, then one
     * CmdbAttributeGroupVO is emitted per parent/child pair, carrying the parent's id. Example:
     * parent A with options [{"id":"x"},{"id":"y"}] yields two entries with parent A, in option
     * order. Child ids that the query does not return are dropped. A child listed under two
     * parents appears once for each parent. With no group-list attributes no query runs and the
     * result is empty.
     */
    fun getCMDBChildAttributeList(cmdbAttributeList: List<CmdbAttributeVO>): List<CmdbAttributeGroupVO> {
        val attributeMap = mutableMapOf<String, MutableSet<String>>()
        // Collects the child ids of every parent so that a single query covers them all.
        val cAttributeIds = mutableSetOf<String>()
        for (cmdbAttribute in cmdbAttributeList) {
            if (cmdbAttribute.attributeType == AttributeType.GROUP_LIST.value) {
                // The whole attributeValue string must be a JSON object; a parse failure throws
                // out of this method.
                val map = mapper.readValue(cmdbAttribute.attributeValue, LinkedHashMap::class.java)
                val options: List<LinkedHashMap<String, Any?>> = mapper.convertValue(map["option"], TypeFactory.defaultInstance().constructCollectionType(MutableList::class.java, LinkedHashMap::class.java))
                val ids = mutableSetOf<String>()
                for (option in options) {
                    // Ids are compared as strings, so a numeric id 5 in the JSON becomes "5" and
                    // must match the stored attributeId text exactly.
                    ids.add(option["id"].toString())
                    cAttributeIds.addAll(ids)
                }
                // Keyed by parent attributeId, so a parent that appears twice in the input keeps
                // only the last set of ids.
                attributeMap[cmdbAttribute.attributeId] = ids
            }
        }
        val cAttributeList = mutableListOf<CmdbAttributeGroupVO>()
        // Skips the query entirely when there are no child ids, which avoids building an IN-style
        // query from an empty set.
        if (cAttributeIds.isNotEmpty()) {
            val cResults = sqlExecutor.executeQuery(
                storageConnection,
                zeniusQuery.getQuery("getCMDBAttributeListInAttributeIds", cAttributeIds)
            )
            val cAttributeResults: List<CmdbAttributeVO> = mapper.convertValue(cResults, TypeFactory.defaultInstance().constructCollectionType(MutableList::class.java, CmdbAttributeVO::class.java))
            for (map in attributeMap) {
                val childAttributeList = mutableListOf<CmdbAttributeVO>()
                for (id in map.value) {
                    // Takes the first child row with this id. The lookup is a linear scan of the
                    // fetched children for each id.
                    val childAttributeVO = cAttributeResults.find { it.attributeId == id }
                    if (childAttributeVO != null) {
                        childAttributeList.add(childAttributeVO)
                    }
                }
                childAttributeList.forEach {
                    cAttributeList.add(
                        CmdbAttributeGroupVO(
                            it.mappingId,
                            map.key,
                            it.attributeId,
                            it.attributeName,
                            it.attributeDesc,
                            it.attributeType,
                            it.attributeText,
                            it.attributeValue
                        )
                    )
                }
            }
        }
        return cAttributeList
    }

    /**
     * Treats the first row returned for the prefix as the latest CI number. It reads that number's
     * last six characters as the sequence, adds one and zero-pads back to six digits. Example:
     * last "SRV000041" gives 41, then 42, so the result is prefix + "000042". With no rows the
     * result is prefix + "000001". Past 999999 the sequence grows to seven digits, because
     * padStart never truncates.
     */
    fun getCINo(ciNoPrefix: String): String {
        val ciNoList = sqlExecutor.executeQuery(storageConnection, zeniusQuery.getQuery(QueryId.GET_LAST_CI_NO_TO_SERVICE.value, ciNoPrefix))
        var newSequence = "1"
        if (!ciNoList.isNullOrEmpty()) {
            val ciNoMap = ciNoList.first()
            // A row whose ci_no is null throws NullPointerException here. A ci_no shorter than six
            // characters makes the substring below throw.
            val lastCiNo = ciNoMap["ci_no"]?.toString()!!
            val sequence = lastCiNo.substring(lastCiNo.length - 6).toLong()
            newSequence = (sequence + 1).toString()
        }
        return ciNoPrefix + newSequence.padStart(6, '0')
    }

    /**
     * Same increment as getCINo but without a database read. Feeding each result back in as
     * lastCiNo gives consecutive numbers, for example "SRV000042" then "SRV000043". The new prefix
     * always comes from ciNoPrefix, not from lastCiNo.
     */
    fun getRenewalCINo(ciNoPrefix: String, lastCiNo: String): String {
        val sequence = lastCiNo.substring(lastCiNo.length - 6).toLong()
        val sequenceNumber = (sequence + 1).toString().padStart(6, '0')
        return ciNoPrefix + sequenceNumber
    }

    /**
     * Runs the mapping's query with no parameters on the collection connection and returns its
     * rows unchanged. At debug level it also logs every row, which can be large for big result
     * sets.
     */
    fun getQueryResult(mappingVO: MappingVO): List<Map<String, Any?>> {
        val queryResult = sqlExecutor.executeQuery(
            collectionConnection,
            zeniusQuery.getQuery(mappingVO.queryId)
        )
        logger.info("Query result count: {}", queryResult.size)
        if (logger.isDebugEnabled) {
            queryResult.forEach {
                logger.debug(it.toString())
            }
        }
        return queryResult
    }

    /**
     * Reads the column named by ciMappingId from every row as a string and removes duplicates. A
     * row without that column contributes the string "null". The ids are returned without the
     * prefix, which is what the later methods expect.
     */
    fun getCiMappingIds(queryResult: List<Map<String, Any?>>, mappingVO: MappingVO): Set<String> {
        val ciMappingIds = mutableSetOf<String>()
        for (result in queryResult) {
            ciMappingIds.add(result[mappingVO.ciMappingId].toString())
        }
        logger.info("Query result find mapping-id (" + ciMappingIds.size + ')')
        if (logger.isDebugEnabled) {
            logger.debug("mapping-id:[" + mappingVO.ciMappingId + "] / values: " + ciMappingIds)
        }
        return ciMappingIds
    }

    /**
     * Stored CIs carry the prefixed form. With prefix "srv-", id "10" is looked up as "srv-10",
     * and the returned CIs keep that prefixed mappingId.
     */
    fun getCmdbCIListInMappingIds(mappingVO: MappingVO, ciMappingIds: Set<String>): List<CmdbCIVO> {
        val cmdbCIMappingIds = mutableSetOf<String>()
        ciMappingIds.forEach {
            cmdbCIMappingIds.add(mappingVO.ciMappingIdPrefix + it)
        }
        val results = sqlExecutor.executeQuery(
            storageConnection,
            zeniusQuery.getQuery("getCmdbCIListInMappingIds", cmdbCIMappingIds)
        )
        return mapper.convertValue(
            results,
            TypeFactory.defaultInstance().constructCollectionType(MutableList::class.java, CmdbCIVO::class.java)
        )
    }

    /**
     * Returns the unprefixed ids that have no CI whose mappingId equals prefix + id. Together with
     * getExistMappingIds it splits ciMappingIds into two disjoint sets, so both must get the same
     * mappingVO and CI list. Each id scans the whole CI list.
     */
    fun getNewMappingIds(mappingVO: MappingVO, ciMappingIds: Set<String>, cmdbCIVOList: List<CmdbCIVO>): Set<String> {
        val mappingIds = mutableSetOf<String>()
        for (mappingId in ciMappingIds) {
            val cnt = cmdbCIVOList.count { it.mappingId == (mappingVO.ciMappingIdPrefix + mappingId) }
            if (cnt == 0) {
                mappingIds.add(mappingId)
            }
        }
        if (logger.isDebugEnabled) {
            logger.debug("New mapping-id list : " + mappingIds)
        }
        return mappingIds
    }

    /**
     * Complement of getNewMappingIds: an id is kept as soon as at least one CI carries its
     * prefixed form, even if several do.
     */
    fun getExistMappingIds(mappingVO: MappingVO, ciMappingIds: Set<String>, cmdbCIVOList: List<CmdbCIVO>): Set<String> {
        val mappingIds = mutableSetOf<String>()
        for (mappingId in ciMappingIds) {
            val cnt = cmdbCIVOList.count { it.mappingId == (mappingVO.ciMappingIdPrefix + mappingId) }
            if (cnt > 0) {
                mappingIds.add(mappingId)
            }
        }
        if (logger.isDebugEnabled) {
            logger.debug("Exist mapping-id list : " + mappingIds)
        }
        return mappingIds
    }

    /**
     * Filters the source rows down to those whose mapping column, read as a string, equals the
     * unprefixed mappingId. One id can match several rows, so a list is returned.
     */
    fun getResultsInCIMappingId(
        mappingVO: MappingVO,
        mappingId: String,
        queryResult: List<Map<String, Any?>>
    ): MutableList<Map<String, Any?>> {
        val results = mutableListOf<Map<String, Any?>>()
        for (result in queryResult) {
            if (result[mappingVO.ciMappingId].toString() == mappingId) {
                results.add(result)
            }
        }

        if (logger.isDebugEnabled) {
            logger.debug("mapping-id : [" + mappingId + "] results")
            results.forEach {
                logger.debug(it.toString())
            }
        }

        return results
    }

    /**
     * Steps run in a fixed order: creates first, then history snapshots, then deletes, then
     * updates. History is written before the delete so that the prior values are stored before
     * they are removed. Each step runs only while the previous one returned true. A false result
     * stops the chain and rolls it back, an exception is rolled back and rethrown, and the
     * connection is closed in every case.
     */
    fun saveToCmdb(
        createCmdbCIVOList: MutableList<CmdbCIVO>,
        createCmdbCIDataVOList: MutableList<CmdbCIDataVO>,
        createCmdbCIGroupListDataVOList: MutableList<CmdbCIGroupListDataVO>,
        updateCmdbCIVOList: MutableList<CmdbCIVO>,
        updateCmdbCIDataVOList: MutableList<CmdbCIDataVO>,
        updateCmdbCIGroupListDataVOList: MutableList<CmdbCIGroupListDataVO>
    ) {

        // Only CIs being updated get history snapshots, keyed by their ciId and deduplicated.
        val ciIds = mutableSetOf<String>()
        updateCmdbCIVOList.forEach {
            ciIds.add(it.ciId)
        }

        val lastCmdbCIList = mutableListOf<Map<String, Any?>>()
        val lastCmdbCIDataList = mutableListOf<Map<String, Any?>>()
        val lastCmdbCIGroupListDataList = mutableListOf<Map<String, Any?>>()

        // The snapshots are read through sqlExecutor on the storage connection before the
        // transaction connection is opened, so they hold the committed values from before this
        // save.
        if (ciIds.isNotEmpty()) {
            lastCmdbCIList.addAll(getLastCmdbCI(ciIds))
            lastCmdbCIDataList.addAll(getLastCmdbCIData(ciIds))
            lastCmdbCIGroupListDataList.addAll(getLastCmdbCIGroupListData(ciIds))
        }

        // When the provider returns no connection, nothing is written and the method returns
        // without an exception or a log entry.
        val conn = dbConnection.getConnection(storageConnection)
        if (conn != null) {
            // Turning off auto-commit makes every batch and delete below part of one transaction
            // that is committed or rolled back as a whole.
            conn.autoCommit = false
            var isSuccess = false
            try {

                isSuccess = saveCmdbCI(conn, createCmdbCIVOList) // 新規CI保存

                if (isSuccess) {
                    isSuccess = saveCmdbCIData(conn, createCmdbCIDataVOList) //新規CIデータ保存
                }

                if (isSuccess) {
                    isSuccess = saveCmdbCIGroupListData(conn, createCmdbCIGroupListDataVOList) //新規CIグループリストデータ保存
                }

                if (isSuccess) {
                    isSuccess = saveCmdbCIHistory(conn, lastCmdbCIList) //CI履歴保存
                }

                if (isSuccess) {
                    isSuccess = saveCmdbCIDataHistory(conn, lastCmdbCIDataList) //CIデータ履歴保存
                }

                if (isSuccess) {
                    isSuccess = saveCmdbCIGroupListDataHistory(conn, lastCmdbCIGroupListDataList) //CIグループリスト履歴保存
                }

                if (isSuccess) {
                    // The update steps for data and group-list rows insert through the same
                    // statements as the create steps, so this delete has to come before them; an
                    // existing CI's rows are replaced wholesale rather than edited.
                    isSuccess = deleteCmdbCI(conn, updateCmdbCIDataVOList, updateCmdbCIGroupListDataVOList) //既存CIデータ＆グループリストCI削除
                }

                if (isSuccess) {
                    isSuccess = updateCmdbCI(conn, updateCmdbCIVOList) //既存CI更新
                }

                if (isSuccess) {
                    isSuccess = updateCmdbCIData(conn, updateCmdbCIDataVOList) //既存CIデータ更新
                }

                if (isSuccess) {
                    isSuccess = updateCmdbCIGroupListData(conn, updateCmdbCIGroupListDataVOList) //既存CIグループリスト更新
                }

                // The counts logged are the sizes of the input lists, not the number of rows the
                // database reports as affected.
                if (isSuccess) {
                    logger.info("CMDB save successful")
                    logger.info("New CI Saved. (count: ${createCmdbCIVOList.size})")
                    logger.info("Modify CI Saved. (count: ${updateCmdbCIVOList.size})")
                    conn.commit()
                } else {
                    conn.rollback()
                }
            } catch (e: Exception) {
                logger.error(ERROR.FAILED_CMDB_SAVE.msg)
                conn.rollback()
                throw e
            } finally {
                // Runs after commit, after rollback and after a rethrow alike, so the connection
                // is never left open.
                conn.close()
            }
        }
    }

    /**
     * An empty id set returns an empty list without running a query.
     */
    fun getCmdbCIDataList(ciIds: Set<String>): List<CmdbCIDataVO> {
        val cmdbCIDataVOList = mutableListOf<CmdbCIDataVO>()
        if (ciIds.isNotEmpty()) {
            val query = zeniusQuery.getExistsCmdbCIDataList(ciIds)
            val results = sqlExecutor.executeQuery(storageConnection, query)
            if (!results.isNullOrEmpty()) {
                cmdbCIDataVOList.addAll(
                    mapper.convertValue<List<CmdbCIDataVO>>(
                        results,
                        TypeFactory.defaultInstance().constructCollectionType(MutableList::class.java, CmdbCIDataVO::class.java)
                    )
                )
            }
        }
        return cmdbCIDataVOList
    }

    /**
     * Mirrors getCmdbCIDataList for group-list rows: no query for an empty set, and an empty list
     * when no rows come back.
     */
    fun getCmdbCIGroupListDataList(ciIds: Set<String>): List<CmdbCIGroupListDataVO> {
        val cmdbCIGroupListDataVOList = mutableListOf<CmdbCIGroupListDataVO>()
        if (ciIds.isNotEmpty()) {
            val query = zeniusQuery.getExistsCmdbCIGroupListDataList(ciIds)
            val results = sqlExecutor.executeQuery(storageConnection, query)
            if (!results.isNullOrEmpty()) {
                cmdbCIGroupListDataVOList.addAll(
                    mapper.convertValue<List<CmdbCIGroupListDataVO>>(
                        results,
                        TypeFactory.defaultInstance().constructCollectionType(MutableList::class.java, CmdbCIGroupListDataVO::class.java)
                    )
                )
            }
        }
        return cmdbCIGroupListDataVOList
    }

    /**
     * Writes one history row per snapshot row with a fresh UUID and the snapshot's seq plus one;
     * for example seq 3 is stored as 4. A null seq or c_attribute_seq becomes the text "null" and
     * fails number parsing, which aborts the save. Other null columns are stored as the text
     * "null". An empty list writes nothing and counts as success.
     */
    private fun saveCmdbCIGroupListDataHistory(
        conn: Connection,
        lastCmdbCIGroupListDataList: MutableList<Map<String, Any?>>
    ): Boolean {
        var isSuccess = true
        if (lastCmdbCIGroupListDataList.isNotEmpty()) {
            val qSql = zeniusQuery.getSaveQuery(SaveType.CI_GROUP_LIST_DATA_HISTORY.value)
            val valueArrayList = arrayListOf<List<Any>>()
            for (cmdbCIGroupListData in lastCmdbCIGroupListDataList) {
                val valueArray = arrayListOf<Any>(
                    UtilProvider().getUUID(),
                    cmdbCIGroupListData["ci_id"].toString(),
                    cmdbCIGroupListData["seq"].toString().toLong().plus(1),
                    cmdbCIGroupListData["attribute_id"].toString(),
                    cmdbCIGroupListData["c_attribute_id"].toString(),
                    cmdbCIGroupListData["c_attribute_seq"].toString().toInt(),
                    cmdbCIGroupListData["c_value"].toString()
                )
                valueArrayList.add(valueArray)
            }
            isSuccess = sqlExecutor.executeBatch(conn, qSql, valueArrayList)
        }
        return isSuccess
    }

    /**
     * Same scheme as the group-list history: new UUID, seq plus one, and every other column
     * stringified. The ten values must follow the placeholder order of the CI_DATA_HISTORY
     * statement.
     */
    private fun saveCmdbCIDataHistory(conn: Connection, lastCmdbCIDataList: MutableList<Map<String, Any?>>): Boolean {
        var isSuccess = true
        if (lastCmdbCIDataList.isNotEmpty()) {
            val sql = zeniusQuery.getSaveQuery(SaveType.CI_DATA_HISTORY.value)
            val valueArrayList = arrayListOf<List<Any>>()
            for (cmdbCIData in lastCmdbCIDataList) {
                val valueArray = arrayListOf<Any>(
                    UtilProvider().getUUID(),
                    cmdbCIData["ci_id"].toString(),
                    cmdbCIData["seq"].toString().toLong().plus(1),
                    cmdbCIData["attribute_id"].toString(),
                    cmdbCIData["attribute_name"].toString(),
                    cmdbCIData["attribute_desc"].toString(),
                    cmdbCIData["attribute_type"].toString(),
                    cmdbCIData["attribute_text"].toString(),
                    cmdbCIData["attribute_value"].toString(),
                    cmdbCIData["value"].toString()
                )
                valueArrayList.add(valueArray)
            }
            isSuccess = sqlExecutor.executeBatch(conn, sql, valueArrayList)
        }
        return isSuccess
    }

    /**
     * Same UUID and seq plus one scheme for the CI row itself, ending with the constant true. The
     * eleven values must follow the CI_HISTORY statement's placeholder order.
     */
    private fun saveCmdbCIHistory(conn: Connection, lastCmdbCIList: MutableList<Map<String, Any?>>): Boolean {
        var isSuccess = true
        if (lastCmdbCIList.isNotEmpty()) {
            val sql = zeniusQuery.getSaveQuery(SaveType.CI_HISTORY.value)
            val valueArrayList = arrayListOf<List<Any>>()
            for (cmdbCI in lastCmdbCIList) {
                val valueArray = arrayListOf<Any>(
                    UtilProvider().getUUID(),
                    cmdbCI["ci_id"].toString(),
                    cmdbCI["seq"].toString().toLong().plus(1),
                    cmdbCI["ci_no"].toString(),
                    cmdbCI["ci_name"].toString(),
                    cmdbCI["ci_status"].toString(),
                    cmdbCI["type_id"].toString(),
                    cmdbCI["class_id"].toString(),
                    cmdbCI["ci_icon"].toString(),
                    cmdbCI["ci_desc"].toString(),
                    true
                )
                valueArrayList.add(valueArray)
            }
            isSuccess = sqlExecutor.executeBatch(conn, sql, valueArrayList)
        }
        return isSuccess
    }

    /**
     * Runs through sqlExecutor on storageConnection, not on the transaction connection, so it
     * cannot see writes made inside saveToCmdb.
     */
    private fun getLastCmdbCI(ciIds: Set<String>): MutableList<Map<String, Any?>> {
        val sql = zeniusQuery.getCmdbCIHistory(ciIds)
        return sqlExecutor.executeQuery(storageConnection, sql)
    }

    private fun getLastCmdbCIData(ciIds: Set<String>): MutableList<Map<String, Any?>> {
        val sql = zeniusQuery.getCmdbCIDataHistory(ciIds)
        return sqlExecutor.executeQuery(storageConnection, sql)
    }

    private fun getLastCmdbCIGroupListData(ciIds: Set<String>): MutableList<Map<String, Any?>> {
        val sql = zeniusQuery.getCmdbCIGroupListDataHistory(ciIds)
        return sqlExecutor.executeQuery(storageConnection, sql)
    }


    /**
     * There is no separate update statement for group-list rows; this inserts through the create
     * statement and relies on deleteCmdbCI having cleared the old rows first.
     */
    private fun updateCmdbCIGroupListData(
        conn: Connection,
        updateCmdbCIGroupListDataVOList: MutableList<CmdbCIGroupListDataVO>
    ): Boolean {
        return saveCmdbCIGroupListData(conn, updateCmdbCIGroupListDataVOList)
    }

    /**
     * Likewise an insert through the create statement, valid only after deleteCmdbCI has removed
     * the CI's old data rows.
     */
    private fun updateCmdbCIData(conn: Connection, updateCmdbCIDataVOList: MutableList<CmdbCIDataVO>): Boolean {
        return saveCmdbCIData(conn, updateCmdbCIDataVOList)
    }

    /**
     * Binds eight values per CI. The order must match the CI_UPDATE statement, and unlike
     * saveCmdbCI, ciId comes near the end instead of first. An empty list returns true without
     * touching the database.
     */
    private fun updateCmdbCI(conn: Connection, updateCmdbCIVOList: MutableList<CmdbCIVO>): Boolean {
        var isSuccess = true
        if (updateCmdbCIVOList.isNotEmpty()) {
            val sql = zeniusQuery.getSaveQuery(SaveType.CI_UPDATE.value)
            val valueArrayList = arrayListOf<List<Any?>>()
            for (cmdbCIVO in updateCmdbCIVOList) {
                val valueArray = arrayListOf<Any?>(
                    cmdbCIVO.ciNo,
                    cmdbCIVO.ciName,
                    cmdbCIVO.ciDesc,
                    cmdbCIVO.ciStatus,
                    cmdbCIVO.typeId,
                    cmdbCIVO.interlink,
                    cmdbCIVO.ciId,
                    cmdbCIVO.mappingId
                )
                valueArrayList.add(valueArray)
            }
            isSuccess = sqlExecutor.executeBatch(conn, sql, valueArrayList)
        }
        return isSuccess
    }

    /**
     * CI ids are taken from the incoming data and group-list rows, not from the updated CI list. A
     * CI updated without any data rows therefore keeps its old data rows. The group-list delete
     * runs only when the data delete succeeded. Each id set is deduplicated before the delete
     * query is built.
     */
    private fun deleteCmdbCI(
        conn: Connection,
        updateCmdbCIDataVOList: MutableList<CmdbCIDataVO>,
        updateCmdbCIGroupListDataVOList: MutableList<CmdbCIGroupListDataVO>
    ): Boolean {
        var isSuccess = true
        if (updateCmdbCIDataVOList.isNotEmpty()) {
            val ciDataIds = mutableSetOf<String>()
            for (cmdbCIDataVO in updateCmdbCIDataVOList) {
                ciDataIds.add(cmdbCIDataVO.ciId)
            }
            if (ciDataIds.isNotEmpty()) {
                val sql = zeniusQuery.deleteCmdbCIData(ciDataIds)
                isSuccess = sqlExecutor.executeUpdate(conn, sql)
            }
        }

        if (isSuccess) {
            if (updateCmdbCIGroupListDataVOList.isNotEmpty()) {
                val groupCIIds = mutableSetOf<String>()
                for (cmdbCIGroupListDataVO in updateCmdbCIGroupListDataVOList) {
                    groupCIIds.add(cmdbCIGroupListDataVO.ciId)
                }
                if (groupCIIds.isNotEmpty()) {
                    val sql = zeniusQuery.deleteCmdbCIGroupListData(groupCIIds)
                    isSuccess = sqlExecutor.executeUpdate(conn, sql)
                }
            }
        }

        return isSuccess
    }

    /**
     * Serves both new CIs and the re-insert of updated ones. Five values per row in the
     * CI_GROUP_LIST_DATA_CREATE placeholder order, and an empty list returns true.
     */
    private fun saveCmdbCIGroupListData(
        conn: Connection,
        createCmdbCIGroupListDataVOList: MutableList<CmdbCIGroupListDataVO>
    ): Boolean {
        var isSuccess = true
        if (createCmdbCIGroupListDataVOList.isNotEmpty()) {
            val sql = zeniusQuery.getSaveQuery(SaveType.CI_GROUP_LIST_DATA_CREATE.value)
            val valueArrayList = arrayListOf<List<Any?>>()
            for (cmdbCIGroupListDataVO in createCmdbCIGroupListDataVOList) {
                val valueArray = arrayListOf<Any?>(
                    cmdbCIGroupListDataVO.ciId,
                    cmdbCIGroupListDataVO.attributeId,
                    cmdbCIGroupListDataVO.cAttributeId,
                    cmdbCIGroupListDataVO.cAttributeSeq,
                    cmdbCIGroupListDataVO.cValue
                )
                valueArrayList.add(valueArray)
            }
            isSuccess = sqlExecutor.executeBatch(conn, sql, valueArrayList)
        }
        return isSuccess
    }

    /**
     * Serves both creates and the re-insert during updates, binding ciId, attributeId and value in
     * that order. An empty list returns true.
     */
    private fun saveCmdbCIData(conn: Connection, createCmdbCIDataVOList: MutableList<CmdbCIDataVO>): Boolean {
        var isSuccess = true
        if (createCmdbCIDataVOList.isNotEmpty()) {
            val sql = zeniusQuery.getSaveQuery(SaveType.CI_DATA_CREATE.value)
            val valueArrayList = arrayListOf<List<Any?>>()
            for (cmdbCIDataVO in createCmdbCIDataVOList) {
                val valueArray = arrayListOf<Any?>(
                    cmdbCIDataVO.ciId,
                    cmdbCIDataVO.attributeId,
                    cmdbCIDataVO.value
                )
                valueArrayList.add(valueArray)
            }
            isSuccess = sqlExecutor.executeBatch(conn, sql, valueArrayList)
        }
        return isSuccess
    }

    /**
     * Uses the caller's connection and neither commits nor closes it, so the caller owns the
     * transaction. The ciId comes first in the eight bound values, matching the CI_CREATE
     * placeholder order.
     */
    fun saveCmdbCI(conn: Connection, createCmdbCIVOList: MutableList<CmdbCIVO>): Boolean {
        var isSuccess = true
        if (createCmdbCIVOList.isNotEmpty()) {
            val sql = zeniusQuery.getSaveQuery(SaveType.CI_CREATE.value)
            val valueArrayList = arrayListOf<List<Any?>>()
            for (cmdbCIVO in createCmdbCIVOList) {
                val valueArray = arrayListOf<Any?>(
                    cmdbCIVO.ciId,
                    cmdbCIVO.ciNo,
                    cmdbCIVO.ciName,
                    cmdbCIVO.ciDesc,
                    cmdbCIVO.ciStatus,
                    cmdbCIVO.typeId,
                    cmdbCIVO.interlink,
                    cmdbCIVO.mappingId
                )
                valueArrayList.add(valueArray)
            }
            isSuccess = sqlExecutor.executeBatch(conn, sql, valueArrayList)
        }
        return isSuccess
    }

    /**
     * Called while the object is built. It picks the first connection with a matching id and
     * throws NoSuchElementException when none matches.
     */
    private fun getConnection(type: String): ConnectionVO {
        return config.connections.first { it.id == type }
    }

}
