package constants

/**
 * Fixed values shared by the batch: config ids, query ids of zeniusQuery.xml, save steps, error
 * messages and the settings of the password encryptor.
 */
object Constants {

    /**
     * attribute_type values of CMDB attributes.
     */
    enum class AttributeType(val value: String) {
        GROUP_LIST("GROUP_LIST")
    }

    /**
     * Connection ids in the config: EMS is the collection database, ITSM the storage database.
     */
    enum class ConnectionType(val value: String) {
        EMS("EMS"),
        ITSM("ITSM")
    }

    enum class ERROR(val msg: String) {
        CONFIG_FILE_NOT_FOUND("Config file not found"),
        NOT_FOUND_QUERY("Query not found"),
        FAILED_CMDB_SAVE("Failed to save to CMDB")
    }

    /**
     * Each value is the id of a node in zeniusQuery.xml.
     */
    enum class QueryId(val value: String) {
        GET_LAST_CI_NO_TO_SERVICE("getLastCiNoToService"),
        GET_EXISTS_CMDB_CI_DATA_LIST("getExistsCmdbCIDataList"),
        GET_EXISTS_CMDB_CI_GROUP_LIST_DATA_LIST("getExistsCmdbCIGroupListDataList"),
        GET_CMDB_CI_HISTORY("getCmdbCIHistory"),
        GET_CMDB_CI_DATA_HISTORY("getCmdbCIDataHistory"),
        GET_CMDB_CI_GROUP_LIST_DATA_HISTORY("getCmdbCIGroupListDataHistory"),
        DELETE_CMDB_CI_DATA("deleteCmdbCIData"),
        DELETE_CMDB_CI_GROUP_LIST_DATA("deleteCmdbCIGroupListData"),
        INSERT_CI("insertCI"),
        UPDATE_CI("updateCI"),
        INSERT_CI_DATA("insertCIData"),
        INSERT_CI_GROUP_LIST_DATA("insertCIGroupListData"),
        INSERT_CI_HISTORY("insertCIHistory"),
        INSERT_CI_DATA_HISTORY("insertCIDataHistory"),
        INSERT_CI_GROUP_LIST_DATA_HISTORY("insertCIGroupListDataHistory")
    }

    /**
     * Save steps that ZeniusQuery.getSaveQuery turns into insert and update statements.
     */
    enum class SaveType(val value: String) {
        CI_CREATE("ciCreate"),
        CI_UPDATE("ciUpdate"),
        CI_DATA_CREATE("ciDataCreate"),
        CI_DATA_UPDATE("ciDataUpdate"),
        CI_GROUP_LIST_DATA_CREATE("ciGroupListDataCreate"),
        CI_GROUP_LIST_DATA_UPDATE("ciGroupListDataUpdate"),
        CI_HISTORY("ciHistory"),
        CI_DATA_HISTORY("ciDataHistory"),
        CI_GROUP_LIST_DATA_HISTORY("ciGroupListDataHistory")
    }

    /**
     * jasypt settings for the connection passwords in the config.
     */
    enum class Encryptor(val value: String) {
        ALGORITHM("PBEWithMD5AndDES"),
        KEY("cmdb-batch-config-key")
    }
}
