package vo.cmdb

import com.fasterxml.jackson.annotation.JsonProperty

import java.io.Serializable

/**
 * The value of one attribute of a CI.
 */
data class CmdbCIDataVO (
    @JsonProperty("ci_id") val ciId: String,
    @JsonProperty("attribute_id") val attributeId: String,
    @JsonProperty("value") val value: String?
) : Serializable
