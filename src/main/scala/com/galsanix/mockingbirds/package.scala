package com.galsanix

/**
 * Keys are Int, but values are untyped, so readers must match on their runtime type.
 */
package object mockingbirds {

  /**
    * (Key, Value) pairs
    */
  type PairSeq = Iterable[Product2[Int, Any]]
}
