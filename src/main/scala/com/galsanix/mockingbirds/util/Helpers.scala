/*
 * Provides shared helpers for buffer sizing, random and serial ids, and reflective object
 * construction. The aligned buffer size comes from an alignment chosen by the JVM's os.arch
 * property. genRandId borrows an MD5 digest from md5Pool and returns it after hashing, so at most
 * 10240 digests are ever created.
 */
package com.galsanix.mockingbirds.util

import java.nio.ByteBuffer
import java.security.MessageDigest
import java.util.{UUID, Random}

object Helpers {
  // 按 os.arch 取 (对齐字节数, 对齐字节数的 log2)
  val dataModel: (Int, Int) = System.getProperty("os.arch") match {
    case "x86_64" | "amd64" => (8, 3)
    case "i386" => (4, 2)
    case "armv7l" => (4, 2)
    case _ => (4, 2)
  }

  /**
   * Rounds size up to a multiple of the alignment; with 8, size 13 gives 13 % 8 = 5, so 16 bytes.
   */
  def getAlignedByteBuff(size: Int): ByteBuffer = size % dataModel._1 match {
    case 0 => ByteBuffer.allocate(size)
    case x => ByteBuffer.allocate(size + dataModel._1 - x)
  }

  def nonEmpty[T](t: T) = t match {
    case s: String => null != s && s.trim.length > 0
    case _ => null != t
  }

  val md5Pool = ObjectPool[MessageDigest](() => MessageDigest.getInstance("MD5"), 1024 * 10)
  def genRandId: String = {
    val digest = Helpers.md5Pool.get
    digest.update(System.nanoTime().toString.getBytes)
    // Hashes the timestamp then a random long; the 16 digest bytes become 32 uppercase hex
    // characters.
    val s = digest.digest(Helpers.randomGen.nextLong().toString.getBytes).map("%02X".format(_)).mkString
    Helpers.md5Pool.release(digest)
    s
  }

  /**
   * Adds the two low bytes; 0x1234 gives 0x34 + 0x12 = 0x46.
   */
  def simpleCRC(v: Int) = (v & 0xff) + ((v & 0xff00) >> 8)

  val randomGen = new Random(System.nanoTime())
  def instantiate[T](className: String)(args: Any*): T = {
    val c = Class.forName(className)

    // Uses the first public constructor, so args must fit its parameters.
    val constructor = c.getConstructors().head
    // 原始类型装箱成对象后再传给构造函数
    val workArg = new Array[AnyRef](args.length)
    var i = 0
    args.foreach { arg =>
      workArg(i) = arg match {
        case x: AnyRef => x
        case x: Int => new java.lang.Integer(x)
        case x: Long => new java.lang.Long(x)
        case x: Float => new java.lang.Float(x)
        case x: Double => new java.lang.Double(x)
        case x: Boolean => new java.lang.Boolean(x)
        case x: Char => new java.lang.Character(x)
        case x: Byte => new java.lang.Byte(x)
        case x: Short => new java.lang.Short(x)
        case x => x.asInstanceOf[AnyRef]
      }
      i += 1
    }
    constructor.newInstance(workArg: _*).asInstanceOf[T]
  }

  var counter = 0
  def genSerialId(): Int = {
    // Locks the object so read and increment act as one step; the first call returns 0.
    this.synchronized {
      val c = counter
      counter += 1
      c
    }
  }

  def genUUID() = {
    UUID.randomUUID().toString
  }
}
