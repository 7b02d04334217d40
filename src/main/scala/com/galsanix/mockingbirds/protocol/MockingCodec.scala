/*
 * Turns a sequence of integer-keyed values into a ByteBuffer and reads it back. Each pair becomes
 * a two-byte key followed by a value. The value is written by a codec matched on its class, or by
 * ValCodec when no class matches. Each instance builds partial functions for sizing and encoding,
 * and a type-id map for decoding, from its codec list. The companion builds the shared instance
 * from four built-in codecs plus the annotated classes a package scan finds. The container codecs
 * call that shared instance for their elements, so nested values recurse through whichever
 * instance is current.
 */
package com.galsanix.mockingbirds.protocol

import java.nio.ByteBuffer
import java.util

import com.galsanix.mockingbirds.annotation.Codec
import com.galsanix.mockingbirds.protocol.CodecBuilder.{CodecLike, CodecMeta}
import com.galsanix.mockingbirds.protocol.Protocol._
import com.galsanix.mockingbirds.util.{Helpers, PackageScanner}

import scala.annotation.tailrec
import scala.collection.JavaConversions._
import scala.collection.immutable.List
import scala.collection.mutable
import scala.util.Try

/**
  * Mocking Codec
  *
  * Encodes key/value pairs with the registered [[CodecBuilder.CodecLike]]s,
  * falling back to [[ValCodec]] for everything else.
  */
class MockingCodec(val metaList: List[CodecMeta[_]]) extends BaseCodec[Iterable[Product2[Int, Any]], ByteBuffer] {

  /**
   * Classes in metaList are tried first and anything unmatched is sized by ValCodec, so this
   * partial function accepts every value.
   */
  val lengthPf: PartialFunction[Any, Int] = metaList.foldLeft(new CodecBuilder.PFBuilder[Int]())((builder, meta) =>
    builder.`match`(meta.clazz, meta.codecLike.lengthBuilder())).build() orElse PartialFunction((x: Any) => ValCodec.length(x))

  val encodePf: PartialFunction[Any, ByteBuffer => Unit] = metaList.foldLeft(new CodecBuilder.PFBuilder[ByteBuffer => Unit]())((builder, meta) =>
    builder.`match`(meta.clazz, meta.codecLike.encodeBuilder())).build() orElse PartialFunction((x: Any) => defaultEncode(x))

  /**
   * Keyed by each codec's typeId; when two codecs share an id, the later one in metaList wins
   * because Map + replaces the entry.
   */
  val decodeMap: Map[Byte, CodecLike[_]] = metaList.foldLeft(Map.empty[Byte, CodecLike[_]])((map, meta: CodecMeta[_]) =>
    map + ((meta.codecLike.typeId, meta.codecLike)))

  private def defaultEncode(m: Any): ByteBuffer => Unit = buffer => ValCodec.encode(buffer, m)

  def encode(m: Iterable[Product2[Int, Any]]): Try[ByteBuffer] = {
    Try {
      // The buffer size is summed up front: each pair costs PROTOCOL_KEY_PAIR_LEN plus its value
      // length. A length function that undercounts makes a later put overflow, and Try turns that
      // into a Failure.
      val alignedByteBuff = Helpers.getAlignedByteBuff(
        m.foldLeft(0)((i, product) => i + PROTOCOL_KEY_PAIR_LEN + lengthPf(product._2)))

      m.foldLeft[ByteBuffer](alignedByteBuff)((buffer, product) => {
        // The key is cut to 16 bits and decode reads it back unsigned, so 40000 is written as
        // -25536 and returns as 40000; keys outside 0 to 65535 do not round-trip.
        buffer.putShort(product._1.toShort)
        encodePf(product._2)(buffer)
        buffer
      })
      // Flip sets the limit to the bytes actually written, so any extra room left by alignment is
      // never seen by decode.
      alignedByteBuff.flip()
      alignedByteBuff
    }
  }

  def decode(buff: ByteBuffer): Try[Iterable[Product2[Int, Any]]] = {
    Try {
      decodeElements(buff, IndexedSeq.newBuilder[(Int, Any)])
    }
  }

  // reads (unsigned short key, value) pairs until the buffer is exhausted
  @tailrec
  final def decodeElements(buff: ByteBuffer, resBuilder: mutable.Builder[(Int, Any), IndexedSeq[(Int, Any)]]): IndexedSeq[(Int, Any)] = {
    if (buff.hasRemaining) {
      // Tuple parts are evaluated left to right, so the key is read before decodeOne consumes the
      // value. A truncated trailing pair throws, and decode returns a Failure.
      decodeElements(buff, resBuilder += ((buff.getShort & 0xffff, decodeOne(buff))))
    } else {
      resBuilder.result()
    }
  }

  private[MockingCodec] def decodeOne(buff: ByteBuffer): Any = {
    // Every value starts with one type byte, and unknown ids are handed to ValCodec together with
    // that byte.
    val valueType: Byte = buff.get()
    decodeMap.get(valueType) match {
      case Some(codec) => codec.decode(buff)
      case None => ValCodec.decode(buff, valueType)
    }
  }
}

object MockingCodec {

  class TsCodec extends CodecLike[Timestamp] {

    override def length(msg: Timestamp): Int = 8

    // writes the current time, not the given timestamp
    override def encode(buff: ByteBuffer, msg: Timestamp): Unit = buff.putLong(System.currentTimeMillis())

    override def decode(buff: ByteBuffer): Timestamp = Timestamp(buff.getLong)

    override def typeId: Byte = VALUE_TYPE_TIMESTAMP
  }

  class JavaCollectionCodec extends CodecLike[util.Collection[Any]] {

    override def length(s: util.Collection[Any]): Int = {
      // Starts at 1 for the count byte and adds one byte per element on top of that element's own
      // size.
      var i = 1
      val iterator: util.Iterator[Any] = s.iterator()
      while (iterator.hasNext) i += 1 + instance.lengthPf(iterator.next)
      i
    }

    override def encode(buff: ByteBuffer, s: util.Collection[Any]): Unit = {
      // The count is one signed byte and decode reads it back signed, so only sizes 0 to 127
      // round-trip.
      buff.put(s.size.toByte)
      val iterator: util.Iterator[Any] = s.iterator()
      // Elements go through the shared instance, so nested collections recurse and can use codecs
      // registered after this one was built.
      while (iterator.hasNext) instance.encodePf(iterator.next)(buff)
    }

    override def decode(buff: ByteBuffer): util.Collection[Any] = {
      val size: Byte = buff.get
      val list = new util.ArrayList[Any](size)
      (0 until size) map (_ => list.add(instance.decodeOne(buff)))
      list
    }

    override def typeId: Byte = VALUE_TYPE_COLLECTION
  }

  class IterableCodec extends CodecLike[Iterable[Any]] {

    override def length(s: Iterable[Any]): Int = {
      var i = 1
      val iterator: Iterator[Any] = s.iterator
      while (iterator.hasNext) i += 1 + instance.lengthPf(iterator.next)
      i
    }

    override def encode(buff: ByteBuffer, s: Iterable[Any]): Unit = {
      buff.put(s.size.toByte)
      val iterator: Iterator[Any] = s.iterator
      while (iterator.hasNext) instance.encodePf(iterator.next)(buff)
    }

    override def decode(buff: ByteBuffer): Iterable[Any] = {
      val builder = List.newBuilder[Any]
      val size: Byte = buff.get
      (0 until size) map (_ => builder += instance.decodeOne(buff))
      builder.result()
    }

    override def typeId: Byte = VALUE_TYPE_LIST
  }

  class TupleCodec extends CodecLike[Product] {

    override def length(s: Product): Int = {
      var i = 1
      val iterator: Iterator[Any] = s.productIterator
      while (iterator.hasNext) i += 1 + instance.lengthPf(iterator.next)
      i
    }

    override def encode(buff: ByteBuffer, s: Product): Unit = {
      buff.put(s.productArity.toByte)
      val iterator: Iterator[Any] = s.productIterator
      while (iterator.hasNext) instance.encodePf(iterator.next)(buff)
    }

    override def decode(buff: ByteBuffer): Product = {
      val builder = Seq.newBuilder[Any]
      val size: Byte = buff.get
      (0 until size) map (_ => builder += instance.decodeOne(buff))
      Tuples.toTuple(builder.result())
    }

    override def typeId: Byte = VALUE_TYPE_TUPLE
  }

  /**
   * Mutable: register replaces it with an extended copy and then rebuilds instance from it.
   */
  var builder = CodecBuilder()
    .addCodec(CodecMeta(classOf[util.Collection[Any]], new JavaCollectionCodec))
    .addCodec(CodecMeta(classOf[Product], new TupleCodec))
    .addCodec(CodecMeta(classOf[Timestamp], new TsCodec))
    .addCodec(CodecMeta(classOf[Iterable[Any]], new IterableCodec))

  /**
   * The scan runs when the object is first initialised. Each register call rebuilds instance, and
   * the final build here replaces it once more. The Try results of register are discarded by
   * foreach, so failed registrations go unnoticed.
   */
  var instance = {
    PackageScanner.findClassesWithAnnotation("com.galsanix", classOf[Codec]).foreach(register(_))
    builder.build()
  }

  private[mockingbirds] def register[T](clazz: Class[T]): Try[Unit] = {
    Try {
      if (builder.metaList.exists(_.clazz == clazz))
        throw new IllegalArgumentException(s"$clazz already registered")
      if (clazz.isAnnotationPresent(classOf[Codec])) {
        val codecLike = clazz.getAnnotation(classOf[Codec]).value().getConstructors()(0).newInstance().asInstanceOf[CodecLike[T]]
        if (codecLike.typeId >= 0) throw new IllegalArgumentException("typeId must less than 0")
        builder = builder.addCodec(CodecMeta(clazz, codecLike))
        instance = builder.build()
      }
    }
  }

  /**
   * Returns the instance current at call time; a reference a caller keeps does not see later
   * registrations.
   */
  def getInstance = instance
}
