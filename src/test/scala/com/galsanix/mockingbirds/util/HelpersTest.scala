/*
 * Checks the Helpers functions: random and UUID ids, the serial counter, simpleCRC, reflective
 * instantiation, nonEmpty, and aligned buffer sizing.
 */
package com.galsanix.mockingbirds.util

import java.util.UUID

import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test

class HelpersTest {

  @Test
  def helpers(): Unit = {
    val id = Helpers.genRandId
    assertTrue(id.matches("[0-9A-F]{32}"), id)
    assertNotEquals(id, Helpers.genRandId)
    assertEquals(36, UUID.fromString(Helpers.genUUID()).toString.length)
    val serial = Helpers.genSerialId()
    assertEquals(serial + 1, Helpers.genSerialId())
    assertEquals((0x46, 510), (Helpers.simpleCRC(0x1234), Helpers.simpleCRC(0xffff)))
    assertEquals((1, "a"), Helpers.instantiate[(Int, String)]("scala.Tuple2")(1, "a"))
    // A blank string and null count as empty, while a non-string such as 0 counts as non-empty.
    assertEquals(Seq(true, false, false, true), Seq("a", "  ", null, 0).map(Helpers.nonEmpty(_)))
  }

  @Test
  def alignedBufferRoundsUpToTheAlignment(): Unit = {
    // The first element of dataModel is the alignment, so a request one byte over it gets twice
    // its capacity.
    val align = Helpers.dataModel._1
    assertEquals(align, Helpers.getAlignedByteBuff(align).capacity)
    assertEquals(2 * align, Helpers.getAlignedByteBuff(align + 1).capacity)
  }
}
