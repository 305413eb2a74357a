package vo.cmdb

import com.fasterxml.jackson.annotation.JsonProperty

import java.io.Serializable

/**
 * A CMDB attribute. mappingId links it to a query column of a mapping. For a GROUP_LIST attribute,
 * attributeValue is JSON whose "option" array lists the child attribute ids.
 */
data class CmdbAttributeVO (
    @JsonProperty("attribute_id") val attributeId: String,
    @JsonProperty("mapping_id") val mappingId: String?,
    @JsonProperty("attribute_name") val attributeName: String?,
    @JsonProperty("attribute_desc") val attributeDesc: String?,
    @JsonProperty("attribute_type") val attributeType: String?,
    @JsonProperty("attribute_text") val attributeText: String?,
    @JsonProperty("attribute_value") val attributeValue: String?
) : Serializable
