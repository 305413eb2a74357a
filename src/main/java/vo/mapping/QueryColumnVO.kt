/*
 * Pairs a mapping id with a query column for JSON binding.
 */
package vo.mapping

import com.fasterxml.jackson.annotation.JsonProperty

import java.io.Serializable

/**
 * Jackson uses the hyphenated JSON key named in each annotation.
 */
data class QueryColumnVO (
    @JsonProperty("mapping-id") val mappingId: String,
    @JsonProperty("query-column") val queryColumn: String
) : Serializable
