package vo.cmdb

import com.fasterxml.jackson.annotation.JsonProperty

import java.io.Serializable

/**
 * The value of one child attribute in row cAttributeSeq of a CI's group list attributeId.
 */
data class CmdbCIGroupListDataVO (
    @JsonProperty("ci_id") val ciId: String,
    @JsonProperty("attribute_id") val attributeId: String,
    @JsonProperty("c_attribute_id") val cAttributeId: String,
    @JsonProperty("c_attribute_seq") val cAttributeSeq: Int,
    @JsonProperty("c_value") val cValue: String?
) : Serializable
