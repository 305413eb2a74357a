/*
 * Runs CmdbManager.main against the databases that StandInDatabases rebuilds before each test,
 * then checks the stored rows by querying the storage database. rowsOfWeb01 narrows each check to
 * the CI whose mapping id is EMS_1001 and joins each row's values into one string. Expected lists
 * must therefore follow the ORDER BY columns. Tests change data between main calls, so each later
 * run sees the rows the earlier run left.
 */
package manager

import constants.Constants.ERROR

import java.io.File
import java.io.FileNotFoundException

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows

import provider.DBConnection

class CmdbManagerTest {

    @BeforeEach
    fun reset() = StandInDatabases.reset()

    private fun rowsOfWeb01(table: String, columns: String) = StandInDatabases.query(
        "SELECT $columns FROM $table WHERE ci_id IN (SELECT ci_id FROM cmdb_ci WHERE mapping_id = 'EMS_1001') ORDER BY $columns"
    ).map { it.values.joinToString(" ") }

    @Test
    fun `the start creates a CI per collection id, then updates it with history and keeps hand-entered values`() {
        CmdbManager.main(arrayOf())
        // main must leave no session open on the storage database, so any connection kept past its
        // use would raise this count above zero.
        assertEquals(0L, StandInDatabases.otherSessions())
        // The three collection ids become three new CIs, numbered on from SRV000001.
        assertEquals(
            listOf("SRV000001 web-01", "SRV000002 db-01", "SRV000003 app-01"),
            StandInDatabases.query("SELECT ci_no, ci_name FROM cmdb_ci ORDER BY ci_no").map { it.values.joinToString(" ") }
        )
        // Only attributes with a query column get data rows, so ATTR_LOCATION has none after the
        // first run.
        assertEquals(listOf("ATTR_HOST_NAME web-01", "ATTR_OS Debian 12"), rowsOfWeb01("cmdb_ci_data", "attribute_id, value"))
        // web-01 has two collection rows, which become c_attribute_seq 1 and 2 of its one mapped
        // child.
        assertEquals(
            listOf("ATTR_NIC_IP 1 192.0.2.11", "ATTR_NIC_IP 2 198.51.100.11"),
            rowsOfWeb01("cmdb_ci_group_list_data", "c_attribute_id, c_attribute_seq, c_value")
        )

        // web-01 is now an existing id, so the next run takes the update path and picks up the new
        // name.
        StandInDatabases.execute("EMS", "UPDATE ems_server SET host_name = 'web-01b' WHERE server_id = 1001")
        // This value belongs to an attribute the mapping does not fill, and it must survive the
        // update, which replaces all of the CI's data rows.
        StandInDatabases.execute(
            "ITSM",
            "INSERT INTO cmdb_ci_data SELECT ci_id, 'ATTR_LOCATION', 'Rack 7' FROM cmdb_ci WHERE mapping_id = 'EMS_1001'"
        )
        CmdbManager.main(arrayOf("config.yml"))
        assertEquals(listOf("web-01b"), rowsOfWeb01("cmdb_ci", "ci_name"))
        // History keeps the CI as it stood before the update, under seq 1.
        assertEquals(listOf("1 web-01"), rowsOfWeb01("cmdb_ci_history", "seq, ci_name"))
        // Data history copies every prior row, including the hand-entered one.
        assertEquals(
            listOf("1 ATTR_HOST_NAME web-01", "1 ATTR_LOCATION Rack 7", "1 ATTR_OS Debian 12"),
            rowsOfWeb01("cmdb_ci_data_history", "seq, attribute_id, value")
        )
        // The mapped value is refreshed while the hand-entered one is carried over.
        assertEquals(
            listOf("ATTR_HOST_NAME web-01b", "ATTR_LOCATION Rack 7", "ATTR_OS Debian 12"),
            rowsOfWeb01("cmdb_ci_data", "attribute_id, value")
        )
    }

    @Test
    fun `each update keeps the prior group-list rows in history and a hand-entered child stays`() {
        CmdbManager.main(arrayOf())
        // ATTR_NIC_NOTE has no mapping id, so no run fills it.
        StandInDatabases.execute(
            "ITSM",
            "INSERT INTO cmdb_ci_group_list_data SELECT ci_id, 'ATTR_NIC_LIST', 'ATTR_NIC_NOTE', 1, 'uplink' " +
                "FROM cmdb_ci WHERE mapping_id = 'EMS_1001'"
        )
        // Two updates write history seq 1 and then seq 2.
        CmdbManager.main(arrayOf())
        CmdbManager.main(arrayOf())
        val rows = listOf("ATTR_NIC_IP 1 192.0.2.11", "ATTR_NIC_IP 2 198.51.100.11", "ATTR_NIC_NOTE 1 uplink")
        // Each update copies the whole prior group list, including the hand-entered child, under
        // its own seq.
        assertEquals(
            rows.map { "1 $it" } + rows.map { "2 $it" },
            rowsOfWeb01("cmdb_ci_group_list_data_history", "seq, c_attribute_id, c_attribute_seq, c_value")
        )
        assertEquals(rows, rowsOfWeb01("cmdb_ci_group_list_data", "c_attribute_id, c_attribute_seq, c_value"))
    }

    @Test
    fun `a mapping that fails does not stop the next one`() {
        val config = File.createTempFile("config", ".yml")
        // The inserted first mapping names a query id with no node, so it throws before the real
        // mapping runs.
        config.writeText(
            File("config.yml").readText().replace(
                "mappings:\n",
                "mappings:\n  - {query-id: noSuchQuery, ci-type: SERVER, ci-mapping-id: id, " +
                    "ci-mapping-id-prefix: X_, ci-name-column: name, query-columns: []}\n"
            )
        )
        CmdbManager.main(arrayOf(config.path))
        config.delete()
        // main caught the failure, so the real mapping still stored its three CIs.
        assertEquals(3L, StandInDatabases.query("SELECT count(*) AS n FROM cmdb_ci").first()["n"])
    }

    @Test
    fun `a missing config file ends with the config-not-found error`() {
        // Only the per-mapping loop catches, so a readConfig failure leaves main.
        val e = assertThrows<FileNotFoundException> { CmdbManager.main(arrayOf("no-such-config.yml")) }
        assertEquals(ERROR.CONFIG_FILE_NOT_FOUND.msg, e.message)
    }

    @Test
    fun `a password that is not ciphertext for the key is refused`() {
        // A plain password fails decryption, so getConnection returns null instead of connecting.
        assertNull(DBConnection().getConnection(StandInDatabases.connection("ITSM").copy(password = "postgres")))
    }
}
