/*
 * Holds the one-byte type codes for encoded values, a message trait and a Timestamp wrapper around
 * a long. A message's encoded values come from a buffer stored by setValues, or else are encoded
 * from its PairSeq through the given MockingCodec.
 */
package com.galsanix.mockingbirds.protocol

import java.nio.ByteBuffer

import com.galsanix.mockingbirds.PairSeq

object Protocol {

  val PROTOCOL_KEY_PAIR_LEN: Int = 3
  //数据类型编码
  val VALUE_TYPE_BYTE           : Byte = 0x01
  val VALUE_TYPE_NULL           : Byte = 0x02
  val VALUE_TYPE_BOOL_TRUE      : Byte = 0x04 //0x01<<2
  val VALUE_TYPE_BOOL_FALSE     : Byte = 0x08 //0x01<<3

  val VALUE_TYPE_SHORT          : Byte = 0x10
  val VALUE_TYPE_INT            : Byte = 0x11
  val VALUE_TYPE_LONG           : Byte = 0x12

  val VALUE_TYPE_FLOAT          : Byte = 0x20
  val VALUE_TYPE_DOUBLE         : Byte = 0x21

  val VALUE_TYPE_STRING_ASCII   : Byte = 0x30
  val VALUE_TYPE_STRING_UNICODE : Byte = 0x31

  val VALUE_TYPE_SHORTV         : Byte = 0x40
  val VALUE_TYPE_INTV           : Byte = 0x41
  val VALUE_TYPE_LONGV          : Byte = 0x42

  val VALUE_TYPE_LIST           : Byte = 0x50
  val VALUE_TYPE_TIMESTAMP      : Byte = 0x51
  val VALUE_TYPE_COLLECTION     : Byte = 0x52
  val VALUE_TYPE_TUPLE          : Byte = 0x53

  /**
    * 消息基本类型
    */
  trait BaseMessage {

    val version: Int

    /**
      * 消息类型
      *
      * @return 消息大类型
      */
    val tpe: Int
    val subType: Int
    val values: PairSeq

    /**
      * 消息实例id
      *
      * @return 消息id
      */
    def getMessageId(): String

    /**
      * 获取消息实例的设备ID
      *
      * @return 设备ID
      */
    def getDeviceId(): String

    /**
     * Stays None until setValues runs; once set, it is returned in place of any encoding of
     * values.
     */
    var buffer: Option[ByteBuffer] = None

    def setValues(b: ByteBuffer): Unit = buffer = Some(b)

    /**
     * An encode failure becomes None via toOption; the encoded buffer is not stored, so each call
     * without setValues encodes again.
     */
    def getValues(mockingCodec: MockingCodec): Option[ByteBuffer] = if (buffer.isDefined) buffer else mockingCodec.encode(values).toOption
  }

  case class Timestamp(i: Long = 0L) {
    /**
     * No-argument constructor; gives a time of 0.
     */
    def this() = this(0L)

    def getTime(): Long = i
  }
}
