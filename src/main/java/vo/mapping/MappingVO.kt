package vo.mapping

import com.fasterxml.jackson.annotation.JsonProperty

import java.io.Serializable

/**
 * One collection query and how its rows become CIs of a CMDB type. ciMappingId is the column that
 * holds the collection id, ciNameColumn the column that gives the CI name, and each query column
 * fills the attribute whose mapping id it names.
 */
data class MappingVO (
    @JsonProperty("query-id") val queryId: String,
    @JsonProperty("ci-type") val ciType: String,
    @JsonProperty("ci-mapping-id") val ciMappingId: String,
    @JsonProperty("ci-mapping-id-prefix") val ciMappingIdPrefix: String,
    @JsonProperty("ci-name-column") val ciNameColumn: String,
    @JsonProperty("query-columns") val queryColumns: List<QueryColumnVO>
) : Serializable
