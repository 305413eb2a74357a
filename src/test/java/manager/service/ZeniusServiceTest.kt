/*
 * Calls ZeniusService directly against freshly reset databases to check type and attribute
 * look-ups, CI numbering, query lookup and a save that must write all or nothing. It uses the
 * config of StandInDatabases, so it reaches the same connections that CmdbManager uses.
 */
package manager.service

import constants.Constants.ERROR

import manager.StandInDatabases

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows

import vo.cmdb.CmdbCIDataVO
import vo.cmdb.CmdbCIVO
import vo.cmdb.CmdbTypeVO

class ZeniusServiceTest {
    private val zeniusService = ZeniusService(StandInDatabases.config)

    @BeforeEach
    fun reset() = StandInDatabases.reset()

    @Test
    fun `a type is found by its alias and an unknown alias gives the empty type`() {
        assertEquals(CmdbTypeVO("TYPE_SERVER", "CLASS_SERVER", "SRV"), zeniusService.getCMDBType("SERVER"))
        // A type with no match gives the defaults of CmdbTypeVO rather than throwing.
        assertEquals(CmdbTypeVO(), zeniusService.getCMDBType("ROUTER"))
    }

    @Test
    fun `a class's attributes come with their group-list children in option order`() {
        val attributeList = zeniusService.getCMDBAttributeList("CLASS_SERVER")
        assertEquals(
            listOf("ATTR_HOST_NAME", "ATTR_LOCATION", "ATTR_NIC_LIST", "ATTR_OS"),
            attributeList.map { it.attributeId }
        )
        val childAttributeList = zeniusService.getCMDBChildAttributeList(attributeList)
        // Children follow the order of the parent's option array.
        assertEquals(
            listOf("ATTR_NIC_LIST" to "ATTR_NIC_IP", "ATTR_NIC_LIST" to "ATTR_NIC_NOTE"),
            childAttributeList.map { it.attributeId to it.cAttributeId }
        )
        // ATTR_NIC_NOTE has no mapping id, which is why runMapping keeps hand-entered rows for it.
        assertEquals(listOf("ip", null), childAttributeList.map { it.mappingId })
    }

    @Test
    fun `the next CI number starts at 000001 and follows the last stored one`() {
        assertEquals("SRV000001", zeniusService.getCINo("SRV"))
        // The next number follows the highest stored number, not the first row inserted: 41 + 1
        // gives SRV000042.
        StandInDatabases.execute(
            "ITSM",
            "INSERT INTO cmdb_ci (ci_id, ci_no, type_id) VALUES ('a', 'SRV000009', 'TYPE_SERVER'), ('b', 'SRV000041', 'TYPE_SERVER')"
        )
        assertEquals("SRV000042", zeniusService.getCINo("SRV"))
    }

    @Test
    fun `an unknown query id fails`() {
        val e = assertThrows<Exception> { ZeniusService.zeniusQuery.getQuery("noSuchQuery") }
        assertEquals(ERROR.NOT_FOUND_QUERY.msg, e.message)
    }

    @Test
    fun `a save that fails part way writes nothing and closes its connection`() {
        // The data row's unknown attribute id makes the save fail after the CI row is inserted.
        val cmdbCIVO = CmdbCIVO("ci1", "SRV000001", "web-01", null, null, "TYPE_SERVER", true, "EMS_1001")
        zeniusService.saveToCmdb(
            mutableListOf(cmdbCIVO),
            mutableListOf(CmdbCIDataVO("ci1", "NO_SUCH_ATTRIBUTE", "x")),
            mutableListOf(),
            mutableListOf(),
            mutableListOf(),
            mutableListOf()
        )
        // The CI insert was rolled back along with the failed data insert.
        assertEquals(0L, StandInDatabases.query("SELECT count(*) AS n FROM cmdb_ci").first()["n"])
        // The save's connection is closed even when the save fails.
        assertEquals(0L, StandInDatabases.otherSessions())
    }
}
