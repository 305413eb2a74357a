package vo.cmdb

import com.fasterxml.jackson.annotation.JsonProperty

import java.io.Serializable

/**
 * A CMDB CI type. The defaults make the empty type returned when no type matches.
 */
data class CmdbTypeVO (
    @JsonProperty("type_id") val typeId: String = "",
    @JsonProperty("class_id") val classId: String = "",
    @JsonProperty("ci_no_prefix") val ciNoPrefix: String = ""
) : Serializable
