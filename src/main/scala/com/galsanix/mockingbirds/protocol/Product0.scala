/*
 * Defines a Product with no elements and its one object, Tuple0, whose productElement always
 * throws and whose canEqual returns false.
 */
package com.galsanix.mockingbirds.protocol

/**
  * General type-specific, but value-agnostic `Product0` trait.
  */
sealed trait Product0 extends Any with Product {
  override def productArity: Int = 0
  override def productElement(n: Int) = throw new IllegalStateException("No element")
  override def canEqual(that: Any): Boolean = false
}

object Tuple0 extends Product0 {
  override def toString(): String = "()"
}
