package vo.config

import com.fasterxml.jackson.annotation.JsonProperty

import java.io.Serializable

import vo.mapping.MappingVO

/**
 * The batch config: the database connections and the mappings, run in the order given.
 */
data class ConfigVO (
    @JsonProperty("connections") val connections: List<ConnectionVO>,
    @JsonProperty("mappings") val mappings: List<MappingVO>
) : Serializable
