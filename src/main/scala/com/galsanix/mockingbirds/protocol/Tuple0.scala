package com.galsanix.mockingbirds.protocol

/**
 * Returned for zero elements, and also when building a real tuple fails.
 */
object Tuple0 extends Product0 {
  override def toString(): String = "()"
}
