package com.galsanix.mockingbirds.protocol

object Tuples {

  // cache tuple class constructors at class initialization
  private[this] val ctors =
    (1 to 22).map { i =>
      val cls = Class.forName("scala.Tuple" + i)
      // Slot i-1 holds the TupleN constructor, so toTuple looks up n - 1.
      cls.getConstructors()(0)
    }.toArray

  // Helper for converting a sequence into a Product
  def toTuple(elems: Seq[Any]): Product = elems.length match {
    case 0 => Tuple0
    case n if n <= 22 =>
      try {
        ctors(n - 1).newInstance(elems.map(_.asInstanceOf[AnyRef]).toArray
          : _*).asInstanceOf[Product]
      } catch {
        // Any reflection failure returns the empty product instead of throwing.
        case _: Exception => Tuple0
      }
    case _ => SeqProduct(elems: _*)
  }
}
