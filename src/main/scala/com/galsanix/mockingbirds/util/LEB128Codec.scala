package com.galsanix.mockingbirds.util

import java.nio.ByteBuffer

/**
  *
  * <table border="1">
  * <caption>Maximal values supported by an LEB128 integer.</caption>
  * <thead>
  * <tr>
  * <th scope="col">Number of bytes</th> <th scope="col">Signed minimum</th> <th scope="col">Signed maximum</th>
  * <th scope="col">Unsigned maximum</th>
  * </tr>
  * </thead>
  * <tbody>
  * <tr>
  * <th scope="row">1</th> <td align="right">-0x40</td> <td align="right">0x3f</td>
  * <td align="right">0x7f</td>
  * </tr>
  * <tr>
  * <th scope="row">2</th> <td align="right">-0x2000</td> <td align="right">0x1fff</td>
  * <td align="right">0x3fff</td>
  * </tr>
  * <tr>
  * <th scope="row">3</th> <td align="right">-0x0010_0000</td> <td align="right">0x000f_ffff</td>
  * <td align="right">0x001f_ffff</td>
  * </tr>
  * <tr>
  * <th scope="row">4</th> <td align="right">-0x0800_0000</td> <td align="right">0x07ff_ffff</td>
  * <td align="right">0x0fff_ffff</td>
  * </tr>
  * <tr>
  * <th scope="row">5</th> <td align="right">-0x04_0000_0000</td> <td align="right">0x03_ffff_ffff</td>
  * <td align="right">0x07_ffff_ffff</td>
  * </tr>
  * <tr>
  * <th scope="row">6</th> <td align="right">-0x0200_0000_0000</td> <td align="right">0x01ff_ffff_ffff</td>
  * <td align="right">0x03ff_ffff_ffff</td>
  * </tr>
  * <tr>
  * <th scope="row">7</th> <td align="right">-0x0001_0000_0000_0000</td> <td
  * align="right">0x0000_ffff_ffff_ffff</td> <td align="right">0x0001_ffff_ffff_ffff</td>
  * </tr>
  * <tr>
  * <th scope="row">8</th> <td align="right">-0x0080_0000_0000_0000</td>
  * <td align="right">0x007f_ffff_ffff_ffff</td> <td align="right">0x00ff_ffff_ffff_ffff</td>
  * </tr>
  * <tr>
  * <th scope="row">9</th> <td align="right">-0x4000_0000_0000_0000</td>
  * <td align="right">0x3fff_ffff_ffff_ffff</td> <td align="right">0x7fff_ffff_ffff_ffff</td>
  * </tr>
  * <tr>
  * <th scope="row">10</th> <td align="right">-0x8000_0000_0000_0000</td>
  * <td align="right"><em>n/a</em></td> <td align="right">0xffff_ffff_ffff_ffff</td>
  * </tr>
  * </tbody>
  * </table>
  */
object LEB128Codec {
  // 1 byte =  7 bits =                            0x3F
  val ONE_BYTE: Int = 63

  // 2 byte = 14 bits = ONE_BYTE            << 7) | 0x7F
  val TWO_BYTE: Int = 8191

  // 3 byte = 21 bits = TWO_BYTE            << 7) | 0x7F
  val THREE_BYTE: Int = 1048575

  // 4 byte = 28 bits = THREE_BYTE          << 7) | 0x7F
  val FOUR_BYTE: Int = 134217727

  // 5 byte = 35 bits = FOUR_BYTE     .toLong() << 7) | 0x7F
  val FIVE_BYTE: Long = 17179869183L

  // 6 byte = 42 bits = FIVE_BYTE           << 7) | 0x7F
  val SIX_BYTE: Long = 2199023255551L

  // 7 byte = 49 bits = SIX_BYTE            << 7) | 0x7F
  val SEVENT_BYTE: Long = 281474976710655L

  // 8 byte = 56 bits = SEVENT_BYTE         << 7) | 0x7F
  val EIGHT_BYTE: Long = 36028797018963967L

  // 9 byte = 63 bits = EIGHT_BYTE          << 7) | 0x7F
  val NINE_BYTE: Long = 4611686018427387903L

  /**
   * One-byte signed range: -64 to 63.
   */
  val MIN_SHORT: Short = -64
  val MAX_SHORT: Short = 63.toShort

  /**
   * Signed range that fits in three bytes (21 bits).
   */
  val MIN_INT: Int = -1048576
  val MAX_INT: Int = 1048575

  /**
   * Signed range that fits in seven bytes (49 bits).
   */
  val MIN_LONG: Long = -281474976710656L
  val MAX_LONG: Long = 281474976710655L

  val MASK: Int = 127 //0x7F
  val MASK_L: Long = 127L //0x7F

  @inline
  def computeRawVarint64Size(value: Long): Int = (entropy(value): @inline) match {
    case v if (v <= ONE_BYTE) => 1
    case v if (v <= TWO_BYTE) => 2
    case v if (v <= THREE_BYTE) => 3
    case v if (v <= FOUR_BYTE) => 4
    case v if (v <= FIVE_BYTE) => 5
    case v if (v <= SIX_BYTE) => 6
    case v if (v <= SEVENT_BYTE) => 7
    case v if (v <= EIGHT_BYTE) => 8
    case v if (v <= NINE_BYTE) => 9
    case _ => 10
  }

  @inline
  def entropy(v: Long) = if (v < 0) ~v else v

  @inline
  def computeRawVarint32Size(value: Int): Int = entropy(value) match {
    case v if (v <= ONE_BYTE) => 1
    case v if (v <= TWO_BYTE) => 2
    case v if (v <= THREE_BYTE) => 3
    case v if (v <= FOUR_BYTE) => 4
    case _ => 5
  }

  @inline
  def entropy(v: Int) = if (v < 0) ~v else v

  /**
   * The byte is sign-extended, so b >= 0 means its top bit is clear and it ends the value; with no
   * such byte, reading runs until the buffer underflows.
   */
  def readVariant32(byteBuffer: ByteBuffer): Int = {
    var value, offset, b: Int = 0
    var done = false

    while (!done) {
      b = byteBuffer.get
      done = b >= 0 // byte < 128, 最后一个字节

      value &= ~(MASK << offset)
      value |= (b & MASK) << offset

      offset += 7

      // 填充负数位
      if (done && (b & 0x40) != 0 && offset < 32)
        // Bit 0x40 of the last byte is the sign, e.g. a lone 0x7F decodes to -1. The offset guard
        // matters because Java masks shift distances, so -1 << 32 would equal -1.
        value |= (-1 << offset)
    }

    value
  }

  def readVariant64(byteBuffer: ByteBuffer): Long = {
    var value: Long = 0
    var offset, b: Int = 0
    var done = false

    while (!done) {
      b = byteBuffer.get
      done = b >= 0 // byte < 128, 最后一个字节

      value &= ~(MASK_L << offset)
      value |= (b & MASK_L) << offset

      offset += 7

      // 填充负数位
      if (done && (b & 0x40) != 0 && offset < 64)
        value |= (-1L << offset)
    }

    value
  }

  /**
   * The buffer needs room for up to 5 bytes; the same buffer is returned.
   */
  def writeVariant32(bytebuffer: ByteBuffer, value: Int): ByteBuffer = {
    var i = value
    var more, byte: Int = 0

    do {
      // 有符号右移 看看剩多少bit
      byte = i & MASK // 因为发生了右移所以需要备份一下
      // The arithmetic shift keeps the sign, so i settles at 0 or -1. Writing stops there once bit
      // 0x40 agrees with it: 63 gives 3F, 64 gives C0 00, -1 gives 7F.
      i = i >> 7 // i 已经发生了变化

      // i 完全没剩下东西了 最高位不是1
      //  或者全1 最高位是1
      more = if ((i != 0 || (byte & 0x40) != 0) && (i != -1 || (byte & 0x40) <= 0))
        1 else 0
      // 如果是1, 还需要continue ==> set 8 bit to 1
      // 如果是0, stop iterator    ==> set 8 bit to 0
      if (more != 0)
        byte |= 0x80
      // 0 +128  = 128 = 0x80 continue;
      // 63+128  = 191 = 0xBF continue;
      // 63      =      0x3F stop;
      // 0 + 0 = 0x   0 stop;

      bytebuffer.put(byte.toByte)
    } while (more != 0)

    bytebuffer
  }

  def writeVariant64(bytebuffer: ByteBuffer, value: Long): ByteBuffer = {
    var more: Int = 0
    var i: Long = value

    // written low 8 bit
    var byte: Int = 0

    do {
      // Only the low 7 bits are kept, so truncating to Int first loses nothing.
      byte = i.toInt & MASK
      i = i >> 7
      more = if ((i != 0 || (byte & 0x40) != 0) && (i != -1 || (byte & 0x40) <= 0))
        1 else 0

      // 如果是1, 还需要continue ==> set 8 bit to 1
      // 如果是0, stop iterator    ==> set 8 bit to 0
      if (more != 0)
        byte |= 0x80

      bytebuffer.put(byte.toByte)
    } while (more != 0)

    bytebuffer
  }

}
