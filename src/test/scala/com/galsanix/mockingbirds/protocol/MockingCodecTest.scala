/*
 * Exercises MockingCodec's keyed value encoding: round trips of every scalar type, nested
 * sequences, products and timestamps, codecs found through the @Codec annotation, codec sets built
 * with CodecBuilder, the choice between compact and fixed-width integer forms, and decoding from
 * many threads. The assertions take each entry to be a two-byte key followed by a one-byte value
 * tag. So buffer.get(2) reads the first value's tag, and a single-entry buffer holds 3 bytes plus
 * the value's length.
 */
package com.galsanix.mockingbirds.protocol

import java.nio.ByteBuffer
import java.util

import com.galsanix.mockingbirds.annotation.Codec
import com.galsanix.mockingbirds.protocol.CodecBuilder.{AbstractCodec, CodecMeta}
import com.galsanix.mockingbirds.protocol.Protocol._
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test

// A caller's own type and codec, found by PackageScanner when MockingCodec loads.
@Codec(classOf[CelsiusCodec])
case class Celsius(tenths: Int)

/**
 * Writes tenths as a four-byte int; its negative typeId is the tag that encoded Celsius values
 * carry.
 */
class CelsiusCodec extends AbstractCodec[Celsius] {
  override def length(msg: Celsius): Int = 4
  override def encode(buff: ByteBuffer, msg: Celsius): Unit = buff.putInt(msg.tenths)
  override def decode(buff: ByteBuffer): Celsius = Celsius(buff.getInt)
  override def typeId: Byte = -5
}

// Its codec's typeId is 0, so registration refuses it and the built-in codecs handle it.
@Codec(classOf[ZeroIdCodec])
case class ZeroId(n: Int)

/**
 * Decoding goes through the built-in product handling, so a ZeroId(3) comes back as Tuple1(3).
 */
class ZeroIdCodec extends AbstractCodec[ZeroId] {
  override def length(msg: ZeroId): Int = 0
  override def encode(buff: ByteBuffer, msg: ZeroId): Unit = ()
  override def decode(buff: ByteBuffer): ZeroId = ZeroId(0)
  override def typeId: Byte = 0
}

/**
 * Writes no bytes and decodes to "tag" plus its id, so the decoded string shows which of two
 * competing codecs ran.
 */
class TagCodec(id: Byte) extends AbstractCodec[String] {
  override def length(msg: String): Int = 0
  override def encode(buff: ByteBuffer, msg: String): Unit = ()
  override def decode(buff: ByteBuffer): String = s"tag$id"
  override def typeId: Byte = id
}

case class Point(x: Int, y: String)

class MockingCodecTest {

  private val codec = MockingCodec.getInstance

  // Scala's == calls 1.toShort equal to 1, so each value's class is compared too.
  private def typed(pairs: Iterable[Product2[Int, Any]]) = pairs.toList.map(p => (p._1, p._2, Option(p._2).map(_.getClass)))

  /**
   * Encodes and decodes in one step and unwraps both results with get, so any failure throws and
   * fails the test.
   */
  private def roundTrip(pairs: (Int, Any)*) = codec.decode(codec.encode(pairs).get).get

  @Test
  def roundTripsEveryValueType(): Unit = {
    val pairs = Seq[(Int, Any)](0 -> 7.toByte, 1 -> 300.toShort, 2 -> 70000, 3 -> 5000000000L, 4 -> 1.5f,
      5 -> 2.25, 6 -> "héllo", 7 -> true, 8 -> false, 9 -> null)
    // The pairs include a null at key 9, and typed also compares classes, so 300.toShort must come
    // back as a Short, not an Int.
    assertEquals(typed(pairs), typed(roundTrip(pairs: _*)))
  }

  @Test
  def nestedValuesComeBackAsListsCollectionsAndTuples(): Unit = {
    // A LinkedList goes in, and an ArrayList with equal elements comes out.
    val javaList = new util.LinkedList[Any](util.Arrays.asList(1, "b"))
    // 23 elements, one more than the largest Scala tuple.
    val long = SeqProduct(1 to 23: _*)
    val back = roundTrip(1 -> List(1, List("a")), 2 -> javaList, 3 -> Point(4, "p"), 4 -> (1, (2L, "x")), 5 -> long, 6 -> Tuple0)
      .map(_._2).toList
    assertEquals(List(List(1, List("a")), new util.ArrayList[Any](javaList), (4, "p"), (1, (2L, "x")), long, Tuple0), back)
    assertEquals(classOf[util.ArrayList[_]], back(1).getClass)
  }

  @Test
  def timestampsGoThroughTsCodecAnywhere(): Unit = {
    val before = System.currentTimeMillis()
    // Timestamps are encoded at the top level, inside a tuple and inside a list; the two clock
    // readings bracket the encode call for the range check below.
    val buffer = codec.encode(Seq(1 -> Timestamp(5L), 2 -> (Timestamp(), 7), 3 -> List(Timestamp()))).get
    val after = System.currentTimeMillis()
    // Byte 2 is the first entry's tag, and the key-1 timestamp carries the timestamp tag rather
    // than an annotated-codec id.
    assertEquals(VALUE_TYPE_TIMESTAMP, buffer.get(2))
    val values = codec.decode(buffer).get.map(_._2).toList
    val stamps = List(values(0), values(1).asInstanceOf[Product].productElement(0), values(2).asInstanceOf[List[_]].head)
    stamps.foreach { case Timestamp(t) => assertTrue(before <= t && t <= after, s"$t") }
    assertEquals(19, new MockingCodec.TupleCodec().length((Timestamp(), Timestamp())))
  }

  @Test
  def annotatedCodecWinsOverBuiltIns(): Unit = {
    // Celsius is tagged with its codec's -5, while ZeroId falls through to the built-ins.
    val buffer = codec.encode(Seq(1 -> Celsius(215), 2 -> ZeroId(3))).get
    assertEquals(-5, buffer.get(2))
    assertEquals(List(Celsius(215), Tuple1(3)), codec.decode(buffer).get.map(_._2).toList)
  }

  @Test
  def registerRefusesNonNegativeIdsAndRepeats(): Unit = {
    // Both classes went through registration when MockingCodec loaded, so ZeroId fails again on
    // its zero id and Celsius is refused as a repeat.
    assertEquals("typeId must less than 0", MockingCodec.register(classOf[ZeroId]).failed.get.getMessage)
    assertTrue(MockingCodec.register(classOf[Celsius]).failed.get.getMessage.contains("already registered"))
  }

  @Test
  def ownCodecSetUsesTheCodecAddedLast(): Unit = {
    // Two codecs claim String, and decoding gives "tag-11", so the one added later wins; the Int
    // value still round-trips through the built-ins.
    val own = CodecBuilder()
      .addCodec(CodecMeta(classOf[String], new TagCodec(-10)))
      .addCodec(CodecMeta(classOf[String], new TagCodec(-11)))
      .build()
    assertEquals(List(1 -> "tag-11", 2 -> 5), own.decode(own.encode(Seq(1 -> "x", 2 -> 5)).get).get.toList)
  }

  @Test
  def getValuesPrefersTheBufferGivenToSetValues(): Unit = {
    val message = new MessageBuilderV2("dev").data(1, Seq(1 -> "on"))
    assertEquals(List(1 -> "on"), codec.decode(message.getValues(codec).get).get.toList)
    // After setValues, getValues returns that very buffer instead of encoding the message's
    // values.
    val given = ByteBuffer.allocate(1)
    message.setValues(given)
    assertSame(given, message.getValues(codec).get)
  }

  @Test
  def valCodecPicksVarintOrFixedWidthAtEachEdge(): Unit = {
    // Each pair of rows sits on either side of a compact range: shorts from -64 to 63 fit in 1
    // byte, ints from -1048576 to 1048575 in 3, and longs from -2^48 to 2^48-1 in 7; one step
    // beyond switches to the fixed-width tag.
    val cases = Seq[(Any, Byte, Int)](
      (63.toShort, VALUE_TYPE_SHORTV, 1), (-64.toShort, VALUE_TYPE_SHORTV, 1),
      (64.toShort, VALUE_TYPE_SHORT, 2), (-65.toShort, VALUE_TYPE_SHORT, 2),
      (1048575, VALUE_TYPE_INTV, 3), (-1048576, VALUE_TYPE_INTV, 3),
      (1048576, VALUE_TYPE_INT, 4), (-1048577, VALUE_TYPE_INT, 4),
      (281474976710655L, VALUE_TYPE_LONGV, 7), (-281474976710656L, VALUE_TYPE_LONGV, 7),
      (281474976710656L, VALUE_TYPE_LONG, 8), (Long.MinValue, VALUE_TYPE_LONG, 8))
    for ((value, tpe, size) <- cases) {
      val buffer = codec.encode(Seq(1 -> value)).get
      // ValCodec.length counts only the value bytes, so the buffer is 3 bytes larger, for example
      // 4 for the short 63.
      assertEquals((tpe, 3 + size, size), (buffer.get(2), buffer.remaining, ValCodec.length(value)), s"$value")
      assertEquals(typed(Seq(1 -> value)), typed(codec.decode(buffer).get))
    }
  }

  @Test
  def keysUpTo65535AndStringsOver32767Bytes(): Unit = {
    // "é" takes two bytes in UTF-8, so 20000 of them make 40000 bytes, more than a signed short
    // length could hold; key 0 with an empty string checks the other end.
    val text = "é" * 20000
    assertEquals(List(0 -> "", 65535 -> text), roundTrip(0 -> "", 65535 -> text).toList)
  }

  @Test
  def stringsDecodeOnManyThreadsAtOnce(): Unit = {
    // Each task decodes its own duplicate of the buffer, so positions are not shared and any
    // mismatch points to shared decoder state; 8 tasks times 500 decodes must give zero
    // mismatches.
    val text = "héllo wörld " * 200
    val buffer = codec.encode(Seq(1 -> text)).get
    val pool = java.util.concurrent.Executors.newFixedThreadPool(8)
    val tasks = (1 to 8).map(_ => pool.submit(new java.util.concurrent.Callable[Int] {
      def call(): Int = (1 to 500).count(_ => codec.decode(buffer.duplicate()).toOption.map(_.toList) != Some(List(1 -> text)))
    }))
    // Shutting the pool down in finally stops its threads even when the assertion fails.
    try assertEquals(0, tasks.map(_.get).sum) finally pool.shutdown()
  }
}
