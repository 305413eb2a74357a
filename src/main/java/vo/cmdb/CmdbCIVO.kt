package vo.cmdb

import com.fasterxml.jackson.annotation.JsonProperty

import java.io.Serializable

/**
 * A CI. mappingId is the mapping's prefix followed by the collection id.
 */
data class CmdbCIVO (
    @JsonProperty("ci_id") val ciId: String,
    @JsonProperty("ci_no") val ciNo: String,
    @JsonProperty("ci_name") val ciName: String?,
    @JsonProperty("ci_desc") val ciDesc: String?,
    @JsonProperty("ci_status") val ciStatus: String?,
    @JsonProperty("type_id") val typeId: String,
    @JsonProperty("interlink") val interlink: Boolean,
    @JsonProperty("mapping_id") val mappingId: String
) : Serializable
