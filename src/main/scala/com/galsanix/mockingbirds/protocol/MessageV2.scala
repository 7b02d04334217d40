/*
 * Declares the fields shared by version-2 messages: string message and device IDs, a millisecond
 * timestamp and an optional topic.
 */
package com.galsanix.mockingbirds.protocol

trait MessageV2 extends Protocol.BaseMessage {
  /** 消息ID */
  val msgId: String
  /** 设备ID */
  val deviceId: String
  /** 时间戳,毫秒 */
  val timestamp: Long
  /** 主题 */
  val topic: Option[String]

  /** 协议版本 */
  override val version: Int = MessageConstV2.MOCKING_VERSION
  override def getMessageId(): String = msgId
  override def getDeviceId(): String = deviceId
}
