package vo.cmdb

import com.fasterxml.jackson.annotation.JsonProperty

import java.io.Serializable

/**
 * A child attribute of a GROUP_LIST attribute: attributeId is the parent, the c-fields describe
 * the child, and mappingId is the child's.
 */
data class CmdbAttributeGroupVO (
    @JsonProperty("mapping_id") val mappingId: String?,
    @JsonProperty("attribute_id") val attributeId: String,
    @JsonProperty("c_attribute_id") val cAttributeId: String,
    @JsonProperty("c_attribute_name") val cAttributeName: String?,
    @JsonProperty("c_attribute_desc") val cAttributeDesc: String?,
    @JsonProperty("c_attribute_type") val cAttributeType: String?,
    @JsonProperty("c_attribute_text") val cAttributeText: String?,
    @JsonProperty("c_attribute_value") val cAttributeValue: String?
) : Serializable
