/*
 * A two-way codec whose encode and decode each return a Try, so failures come back as values.
 */
package com.galsanix.mockingbirds.protocol

import scala.util.Try

/**
  * Codec接口
  */
trait BaseCodec[From, To] {

  def encode(from: From): Try[To]

  def decode(from: To): Try[From]

}
