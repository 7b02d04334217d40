package com.galsanix.mockingbirds.protocol

import java.util

/**
  * 协议V1的消息定义
  */
trait MessageV1 extends Protocol.BaseMessage {

  /** 消息ID */
  val msgId: Int
  /** 设备ID */
  val deviceId: Int
  /** 设备类型 */
  val deviceType: Int

  /** 时间戳,毫秒 */
  val timestamp: Long
  /** 固件版本 */
  val firmVersion: Int

  /** 协议版本 */
  override val version = MessageV1.MOCKING_VERSION

  /**
   * Gives the decimal text of the number, for example 42 becomes "42".
   */
  override def getMessageId(): String = msgId + ""

  override def getDeviceId(): String = deviceId + ""

  def valuesMap(): util.Map[Integer, Any] = {
    val map = new util.HashMap[Integer, Any]()
    // If a key repeats, the later pair overwrites the earlier one.
    values.foreach(p => map.put(p._1, p._2))
    // A new mutable map is returned on every call.
    map
  }
}

object MessageV1 {
  /** 消息类型: 数据 */
  val TYPE_DATA = 0
  /** 消息类型: 状态 */
  val TYPE_REPORT = 10
  /** 消息类型: 命令 */
  val TYPE_COMMAND = 20
  /** 消息类型: ACK */
  val TYPE_ACK = 100
  /** 消息类型: 握手 */
  val TYPE_HANDSHAKE = 110
  /** 消息类型: 心跳 */
  val TYPE_HEARTBEAT = 120

  /** 模拟协议版本 */
  val MOCKING_VERSION = 1
}
