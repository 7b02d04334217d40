package com.galsanix.mockingbirds.protocol

// Used by Tuples.toTuple when number of elements is > 22
case class SeqProduct(elems: Any*) extends Product {
  override def productArity: Int = elems.size

  override def productElement(i: Int): Any = elems(i)

  override def toString(): String =
    // Capacity guesses about eight characters per element plus brackets; the builder grows if
    // exceeded.
    elems.addString(new StringBuilder(elems.size * 8 + 10), "(", ",", ")").toString
}
