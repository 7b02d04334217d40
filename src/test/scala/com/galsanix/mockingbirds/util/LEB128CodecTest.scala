/*
 * Checks LEB128Codec's 64-bit and 32-bit varint writers, readers and size functions at the edge of
 * every width, for positive and negative values.
 */
package com.galsanix.mockingbirds.util

import java.nio.ByteBuffer

import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test

class LEB128CodecTest {

  // Largest value of each width (1 to 10 bytes), with -1 for width 0.
  private def bound64(width: Int): Long = if (width == 0) -1L else if (7 * width - 1 >= 63) Long.MaxValue else (1L << (7 * width - 1)) - 1
  private def bound32(width: Int): Int = if (width == 0) -1 else if (7 * width - 1 >= 31) Int.MaxValue else (1 << (7 * width - 1)) - 1

  @Test
  def sizesAgreeWithTheBytesWrittenAtEveryWidthEdge(): Unit = {
    // For each width, this tries the smallest and largest positive values that need it and their
    // complements. Width 1 tries 0, 63, -1 and -64, and width 2 tries 64, 8191, -65 and -8192.
    for (width <- 1 to 10; value <- Seq(bound64(width - 1) + 1, bound64(width), ~(bound64(width - 1) + 1), ~bound64(width))) {
      val buffer = LEB128Codec.writeVariant64(ByteBuffer.allocate(10), value)
      // The position after writing must equal both the width and the computed size.
      assertEquals((width, width), (buffer.position, LEB128Codec.computeRawVarint64Size(value)), s"$value")
      buffer.flip()
      assertEquals(value, LEB128Codec.readVariant64(buffer))
    }
    for (width <- 1 to 5; value <- Seq(bound32(width - 1) + 1, bound32(width), ~(bound32(width - 1) + 1), ~bound32(width))) {
      val buffer = LEB128Codec.writeVariant32(ByteBuffer.allocate(5), value)
      assertEquals((width, width), (buffer.position, LEB128Codec.computeRawVarint32Size(value)), s"$value")
      buffer.flip()
      assertEquals(value, LEB128Codec.readVariant32(buffer))
    }
  }
}
