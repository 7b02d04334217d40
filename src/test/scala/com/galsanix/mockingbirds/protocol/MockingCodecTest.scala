package com.galsanix.mockingbirds.protocol

import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test

class MockingCodecTest {

  private val codec = MockingCodec.getInstance

  // Scala's == calls 1.toShort equal to 1, so each value's class is compared too.
  private def typed(pairs: Iterable[Product2[Int, Any]]) = pairs.toList.map(p => (p._1, p._2, Option(p._2).map(_.getClass)))

  private def roundTrip(pairs: (Int, Any)*) = codec.decode(codec.encode(pairs).get).get

  @Test
  def roundTripsEveryValueType(): Unit = {
    val pairs = Seq[(Int, Any)](0 -> 7.toByte, 1 -> 300.toShort, 2 -> 70000, 3 -> 5000000000L, 4 -> 1.5f,
      5 -> 2.25, 6 -> "héllo", 7 -> true, 8 -> false, 9 -> null)
    assertEquals(typed(pairs), typed(roundTrip(pairs: _*)))
  }
}
