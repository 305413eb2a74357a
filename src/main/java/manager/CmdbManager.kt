package manager

import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper

import manager.service.ZeniusService

import org.slf4j.LoggerFactory

import provider.UtilProvider

import vo.cmdb.CmdbAttributeGroupVO
import vo.cmdb.CmdbAttributeVO
import vo.cmdb.CmdbCIDataVO
import vo.cmdb.CmdbCIGroupListDataVO
import vo.cmdb.CmdbCIVO
import vo.config.ConfigVO
import vo.mapping.MappingVO

/**
 * The batch start: runs each mapping of the config from the collection database into the CMDB.
 */
object CmdbManager {
    private val logger = LoggerFactory.getLogger(javaClass)
    private val utilProvider = UtilProvider()

    /**
     * The first argument names the config file, config.yml in the working directory by default. A
     * mapping that throws is logged and the next one runs.
     */
    @JvmStatic
    fun main(args: Array<String>) {
        val config = readConfig(args.firstOrNull() ?: "config.yml")
        val zeniusService = ZeniusService(config)
        for (mappingVO in config.mappings) {
            try {
                runMapping(zeniusService, mappingVO)
            } catch (e: Exception) {
                logger.error(utilProvider.printStackTraceToString(e))
            }
        }
    }

    fun readConfig(fileName: String): ConfigVO {
        val configMap = utilProvider.getYmlFileToMap(utilProvider.getReadFile(fileName))
        return jacksonObjectMapper().convertValue(configMap, ConfigVO::class.java)
    }

    /**
     * New collection ids become new CIs, numbered on from the type's last CI number; existing ones
     * update their CI. Attributes that the mapping does not fill keep their stored values, since
     * saveToCmdb replaces all data and group-list rows of an updated CI.
     */
    private fun runMapping(zeniusService: ZeniusService, mappingVO: MappingVO) {
        logger.info("Mapping [${mappingVO.queryId}] start")
        val cmdbTypeVO = zeniusService.getCMDBType(mappingVO.ciType)
        val attributeList = zeniusService.getCMDBAttributeList(cmdbTypeVO.classId)
        val childAttributeList = zeniusService.getCMDBChildAttributeList(attributeList)
        val queryResult = zeniusService.getQueryResult(mappingVO)
        val ciMappingIds = zeniusService.getCiMappingIds(queryResult, mappingVO)
        val cmdbCIVOList = zeniusService.getCmdbCIListInMappingIds(mappingVO, ciMappingIds)
        val newMappingIds = zeniusService.getNewMappingIds(mappingVO, ciMappingIds, cmdbCIVOList)
        val existMappingIds = zeniusService.getExistMappingIds(mappingVO, ciMappingIds, cmdbCIVOList)

        // attribute mapping id to query column
        val queryColumns = mappingVO.queryColumns.associate { it.mappingId to it.queryColumn }
        val dataAttributeList = attributeList.filter { it.mappingId in queryColumns }
        val groupAttributeList = childAttributeList.filter { it.mappingId in queryColumns }

        val createCmdbCIVOList = mutableListOf<CmdbCIVO>()
        val createCmdbCIDataVOList = mutableListOf<CmdbCIDataVO>()
        val createCmdbCIGroupListDataVOList = mutableListOf<CmdbCIGroupListDataVO>()
        val updateCmdbCIVOList = mutableListOf<CmdbCIVO>()
        val updateCmdbCIDataVOList = mutableListOf<CmdbCIDataVO>()
        val updateCmdbCIGroupListDataVOList = mutableListOf<CmdbCIGroupListDataVO>()

        var lastCiNo = ""
        for (mappingId in newMappingIds) {
            val results = zeniusService.getResultsInCIMappingId(mappingVO, mappingId, queryResult)
            lastCiNo = if (lastCiNo.isEmpty()) {
                zeniusService.getCINo(cmdbTypeVO.ciNoPrefix)
            } else {
                zeniusService.getRenewalCINo(cmdbTypeVO.ciNoPrefix, lastCiNo)
            }
            val cmdbCIVO = CmdbCIVO(
                utilProvider.getUUID(),
                lastCiNo,
                results.first()[mappingVO.ciNameColumn]?.toString(),
                null,
                null,
                cmdbTypeVO.typeId,
                true,
                mappingVO.ciMappingIdPrefix + mappingId
            )
            createCmdbCIVOList.add(cmdbCIVO)
            createCmdbCIDataVOList.addAll(getCIDataList(cmdbCIVO.ciId, results, dataAttributeList, queryColumns))
            createCmdbCIGroupListDataVOList.addAll(
                getCIGroupListDataList(cmdbCIVO.ciId, results, groupAttributeList, queryColumns)
            )
        }

        for (mappingId in existMappingIds) {
            val results = zeniusService.getResultsInCIMappingId(mappingVO, mappingId, queryResult)
            val cmdbCIVO = cmdbCIVOList.first { it.mappingId == mappingVO.ciMappingIdPrefix + mappingId }
                .copy(ciName = results.first()[mappingVO.ciNameColumn]?.toString())
            updateCmdbCIVOList.add(cmdbCIVO)
            updateCmdbCIDataVOList.addAll(getCIDataList(cmdbCIVO.ciId, results, dataAttributeList, queryColumns))
            updateCmdbCIGroupListDataVOList.addAll(
                getCIGroupListDataList(cmdbCIVO.ciId, results, groupAttributeList, queryColumns)
            )
        }

        // Stored rows of attributes and group children that the mapping does not fill go back unchanged.
        val updateCiIds = updateCmdbCIVOList.map { it.ciId }.toSet()
        val filledAttributeIds = dataAttributeList.map { it.attributeId }.toSet()
        val filledGroupChildren = groupAttributeList.map { it.attributeId to it.cAttributeId }.toSet()
        updateCmdbCIDataVOList.addAll(
            zeniusService.getCmdbCIDataList(updateCiIds).filter { it.attributeId !in filledAttributeIds }
        )
        updateCmdbCIGroupListDataVOList.addAll(
            zeniusService.getCmdbCIGroupListDataList(updateCiIds)
                .filter { (it.attributeId to it.cAttributeId) !in filledGroupChildren }
        )

        zeniusService.saveToCmdb(
            createCmdbCIVOList,
            createCmdbCIDataVOList,
            createCmdbCIGroupListDataVOList,
            updateCmdbCIVOList,
            updateCmdbCIDataVOList,
            updateCmdbCIGroupListDataVOList
        )
    }

    /**
     * One data row per mapped attribute, with the column's value in the CI's first row.
     */
    private fun getCIDataList(
        ciId: String,
        results: List<Map<String, Any?>>,
        dataAttributeList: List<CmdbAttributeVO>,
        queryColumns: Map<String, String>
    ): List<CmdbCIDataVO> {
        return dataAttributeList.map {
            CmdbCIDataVO(ciId, it.attributeId, results.first()[queryColumns[it.mappingId]]?.toString())
        }
    }

    /**
     * One group-list row per mapped child and CI row, numbered 1, 2, ... in row order.
     */
    private fun getCIGroupListDataList(
        ciId: String,
        results: List<Map<String, Any?>>,
        groupAttributeList: List<CmdbAttributeGroupVO>,
        queryColumns: Map<String, String>
    ): List<CmdbCIGroupListDataVO> {
        return groupAttributeList.flatMap { groupAttribute ->
            results.mapIndexed { index, row ->
                CmdbCIGroupListDataVO(
                    ciId,
                    groupAttribute.attributeId,
                    groupAttribute.cAttributeId,
                    index + 1,
                    row[queryColumns[groupAttribute.mappingId]]?.toString()
                )
            }
        }
    }
}
