package vo.config

import com.fasterxml.jackson.annotation.JsonProperty

import java.io.Serializable

/**
 * A JDBC connection. The password is jasypt ciphertext, decrypted when connecting.
 */
data class ConnectionVO (
    @JsonProperty("id") val id: String,
    @JsonProperty("url") val url: String,
    @JsonProperty("user") val user: String,
    @JsonProperty("password") val password: String
) : Serializable
