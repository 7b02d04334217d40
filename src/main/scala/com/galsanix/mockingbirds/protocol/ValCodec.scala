/*
 * Converts single values to and from a tagged binary form in a ByteBuffer, where each value is a
 * one-byte type code from Protocol followed by a payload whose shape that code fixes. encode picks
 * the code from the value's runtime type. It uses the LEB128 variable-length forms for small
 * integers and fixed-width forms otherwise, and writes strings as UTF-8 with a 2-byte length
 * prefix. decode takes a type code the caller has already read, reads the matching payload and
 * advances the buffer past it. length sizes the payload encode would choose, and the shared
 * charset decoders are locked during use.
 */
package com.galsanix.mockingbirds.protocol

import java.lang.Double
import java.lang.Float
import java.nio.BufferUnderflowException
import java.nio.ByteBuffer
import java.nio.charset.Charset

import scala.annotation.tailrec

import com.galsanix.mockingbirds.util.LEB128Codec
import com.galsanix.mockingbirds.protocol.Protocol._

object ValCodec {

  /**
   * CharsetDecoder instances keep state between calls, and these are shared by every decode call,
   * which is why decode locks and resets them.
   */
  val utf8Decoder = Charset.forName("UTF-8").newDecoder()

  val utf8Encoder = Charset.forName("UTF-8").newEncoder()

  val ascIIEncoder = Charset.forName("ASCII").newEncoder()

  val ascIIDecoder = Charset.forName("ASCII").newDecoder()

  /**
   * Null, the two booleans and any unknown type code consume no bytes. An unknown code returns
   * Unit rather than failing.
   */
  def decode(buff: ByteBuffer, valueType: Byte): Any = valueType match {
    case VALUE_TYPE_BYTE => buff.get()
    case VALUE_TYPE_NULL => null
    case VALUE_TYPE_BOOL_TRUE => true
    case VALUE_TYPE_BOOL_FALSE => false
    case VALUE_TYPE_SHORT => buff.getShort
    case VALUE_TYPE_INT => buff.getInt
    case VALUE_TYPE_LONG => buff.getLong
    case VALUE_TYPE_FLOAT => buff.getFloat
    case VALUE_TYPE_DOUBLE => buff.getDouble
    // The 16-bit value travels as a 32-bit varint and is narrowed back to Short here.
    case VALUE_TYPE_SHORTV => LEB128Codec.readVariant32(buff).toShort
    case VALUE_TYPE_INTV => LEB128Codec.readVariant32(buff)
    case VALUE_TYPE_LONGV => LEB128Codec.readVariant64(buff)
    case VALUE_TYPE_STRING_ASCII =>
      // The prefix is read as unsigned, so bytes 0xFF 0xFE mean 65534 rather than -2. The length
      // is checked before the limit is touched.
      val s = buff.getShort() & 0xFFFF
      if (s > buff.remaining()) throw new BufferUnderflowException
      val limit = buff.limit()
      // The limit is narrowed so the slice covers exactly s bytes, then restored and the position
      // moved past them, leaving buff at the next value.
      buff.limit(buff.position() + s)
      val strBuff = buff.slice()
      buff.limit(limit)
      buff.position(buff.position() + s)
      // The decoders are shared, so each decode holds the decoder's lock and starts from a reset
      // state.
      ascIIDecoder.synchronized {
        ascIIDecoder.reset()
        ascIIDecoder.decode(strBuff).toString
      }
    // Same layout as the ASCII branch, decoded as UTF-8.
    case VALUE_TYPE_STRING_UNICODE =>
      val s = buff.getShort() & 0xFFFF
      if (s > buff.remaining()) throw new BufferUnderflowException
      val limit = buff.limit()
      buff.limit(buff.position() + s)
      val strBuff = buff.slice()
      buff.limit(limit)
      buff.position(buff.position() + s)
      utf8Decoder.synchronized {
        utf8Decoder.reset()
        utf8Decoder.decode(strBuff).toString
      }
    case _ => ()
  }

  /**
   * Writes the type code and then the payload. Boxed Java numbers recurse into their primitive
   * case.
   */
  @tailrec
  def encode(buff: ByteBuffer, elem: Any): Unit = elem match {
    case (b: Byte) => buff.put(VALUE_TYPE_BYTE).put(b)
    case (b: java.lang.Byte) => buff.put(VALUE_TYPE_BYTE).put(b)
    case (s: Short) =>
      // Negatives are sized by their one's complement, so -1 sizes like 0 and -200 like 199. That
      // makes the tier depend on magnitude, not on the sign bit.
      val i = if (s < 0) ~s else s.toInt
      val n = if (i <= LEB128Codec.ONE_BYTE) 1
              else if (i <= LEB128Codec.TWO_BYTE) 2
              else if (i <= LEB128Codec.THREE_BYTE) 3
              else if (i <= LEB128Codec.FOUR_BYTE) 4
              else 5
      // Only values in the first tier take the varint form; every other short is written as a
      // fixed 2 bytes.
      if (n < 2) {
        buff.put(VALUE_TYPE_SHORTV)
        LEB128Codec.writeVariant32(buff, s)
      } else buff.put(VALUE_TYPE_SHORT).putShort(s)
    case (s: java.lang.Short) => encode(buff, s.shortValue())
    case (i: Int) =>
      val v = if (i < 0) ~i else i
      val n = if (v <= LEB128Codec.ONE_BYTE) 1
              else if (v <= LEB128Codec.TWO_BYTE) 2
              else if (v <= LEB128Codec.THREE_BYTE) 3
              else if (v <= LEB128Codec.FOUR_BYTE) 4
              else 5
      // Tiers 1 to 3 use the varint, while tiers 4 and 5 are written as a fixed 4-byte int.
      if (n < 4) {
        buff.put(VALUE_TYPE_INTV)
        LEB128Codec.writeVariant32(buff, i)
      } else buff.put(VALUE_TYPE_INT).putInt(i)
    case (i: Integer) => encode(buff, i.intValue())
    case (l: Long) =>
      val v = if (l < 0) ~l else l
      val n = if (v <= LEB128Codec.ONE_BYTE) 1
              else if (v <= LEB128Codec.TWO_BYTE) 2
              else if (v <= LEB128Codec.THREE_BYTE) 3
              else if (v <= LEB128Codec.FOUR_BYTE) 4
              else if (v <= LEB128Codec.FIVE_BYTE) 5
              else if (v <= LEB128Codec.SIX_BYTE) 6
              else if (v <= LEB128Codec.SEVENT_BYTE) 7
              else if (v <= LEB128Codec.EIGHT_BYTE) 8
              else 10
      // Tiers below 8 use the varint; the rest are written as a fixed 8-byte long.
      if (n < 8) {
        buff.put(VALUE_TYPE_LONGV)
        LEB128Codec.writeVariant64(buff, l)
      } else buff.put(VALUE_TYPE_LONG).putLong(l)
    case (l: java.lang.Long) => encode(buff, l.longValue())
    case (f: scala.Float) => buff.put(VALUE_TYPE_FLOAT).putFloat(f)
    case (f: Float) => encode(buff, f.floatValue())
    case (d: scala.Double) => buff.put(VALUE_TYPE_DOUBLE).putDouble(d)
    case (d: Double) => encode(buff, d.doubleValue())
    case (s: String) =>
      buff.put(VALUE_TYPE_STRING_UNICODE)
      // reserve two bytes for the length prefix, write the bytes, then fill in the length
      buff.mark()
      buff.position(buff.position() + 2)
      val strBuff = buff.slice()
      strBuff.put(s.getBytes(Charset.forName("UTF-8")))
      strBuff.flip()
      buff.reset()
      buff.putShort(strBuff.remaining().toShort)
      buff.position(buff.position() + strBuff.remaining())
    // Booleans and null are carried by the type code alone, with no payload.
    case true => buff.put(VALUE_TYPE_BOOL_TRUE)
    case false => buff.put(VALUE_TYPE_BOOL_FALSE)
    case null => buff.put(VALUE_TYPE_NULL)
    // Values of other types write nothing, not even a type code.
    case _ =>
  }

  /**
   * Counts payload bytes only, without the type code: a Byte gives 1 and a Boolean gives 0. It
   * uses encode's integer tiers, with the tier number taken as the varint length.
   */
  def length(m: Any): Int = m match {
    case (i: Int) =>
      val v = if (i < 0) ~i else i
      val n = if (v <= LEB128Codec.ONE_BYTE) 1
      else if (v <= LEB128Codec.TWO_BYTE) 2
      else if (v <= LEB128Codec.THREE_BYTE) 3
      else if (v <= LEB128Codec.FOUR_BYTE) 4
      else 5
      // The cap matches encode's switch to fixed width: tiers 4 and 5 both give the 4 bytes of a
      // plain int.
      Math.min(n, 4)
    case (i: Integer) =>
      val iv: Int = i
      val v = if (iv < 0) ~iv else iv
      val n = if (v <= LEB128Codec.ONE_BYTE) 1
      else if (v <= LEB128Codec.TWO_BYTE) 2
      else if (v <= LEB128Codec.THREE_BYTE) 3
      else if (v <= LEB128Codec.FOUR_BYTE) 4
      else 5
      Math.min(n, 4)
    case Byte => 1
    case (_: Byte) => 1
    case (s: Short) =>
      val i = if (s < 0) ~s else s.toInt
      val n = if (i <= LEB128Codec.ONE_BYTE) 1
      else if (i <= LEB128Codec.TWO_BYTE) 2
      else if (i <= LEB128Codec.THREE_BYTE) 3
      else if (i <= LEB128Codec.FOUR_BYTE) 4
      else 5
      // Tier 1 is the one-byte varint, and anything larger is the fixed 2-byte short.
      Math.min(n, 2)
    case (s: java.lang.Short) =>
      val sv = s.intValue()
      val i = if (sv < 0) ~sv else sv
      val n = if (i <= LEB128Codec.ONE_BYTE) 1
      else if (i <= LEB128Codec.TWO_BYTE) 2
      else if (i <= LEB128Codec.THREE_BYTE) 3
      else if (i <= LEB128Codec.FOUR_BYTE) 4
      else 5
      Math.min(n, 2)
    case (l: Long) =>
      val v = if (l < 0) ~l else l
      val n = if (v <= LEB128Codec.ONE_BYTE) 1
      else if (v <= LEB128Codec.TWO_BYTE) 2
      else if (v <= LEB128Codec.THREE_BYTE) 3
      else if (v <= LEB128Codec.FOUR_BYTE) 4
      else if (v <= LEB128Codec.FIVE_BYTE) 5
      else if (v <= LEB128Codec.SIX_BYTE) 6
      else if (v <= LEB128Codec.SEVENT_BYTE) 7
      else if (v <= LEB128Codec.EIGHT_BYTE) 8
      else 10
      // Tiers 8 and 10 both become the fixed 8 bytes of a long.
      Math.min(n, 8)
    case (l: java.lang.Long) =>
      val lv: Long = l
      val v = if (lv < 0) ~lv else lv
      val n = if (v <= LEB128Codec.ONE_BYTE) 1
      else if (v <= LEB128Codec.TWO_BYTE) 2
      else if (v <= LEB128Codec.THREE_BYTE) 3
      else if (v <= LEB128Codec.FOUR_BYTE) 4
      else if (v <= LEB128Codec.FIVE_BYTE) 5
      else if (v <= LEB128Codec.SIX_BYTE) 6
      else if (v <= LEB128Codec.SEVENT_BYTE) 7
      else if (v <= LEB128Codec.EIGHT_BYTE) 8
      else 10
      Math.min(n, 8)
    case scala.Float => 4
    case (_: Float)  => 4
    case scala.Double => 8
    case (_: Double) => 8
    case Boolean => 0
    case (_: Boolean) => 0
    // The 2-byte length prefix plus the UTF-8 byte count, as encode writes them.
    case (s: String) => 2 + s.getBytes("UTF-8").length
    // Null and unmatched types size to zero.
    case _  => 0
  }
}
