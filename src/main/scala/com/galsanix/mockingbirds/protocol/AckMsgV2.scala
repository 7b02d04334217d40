/*
 * V2 acknowledgement that carries only a string msgId; device, values, timestamp and topic stay
 * empty, with tpe set to TYPE_ACK.
 */
package com.galsanix.mockingbirds.protocol

import com.galsanix.mockingbirds.protocol.MessageConstV2.TYPE_ACK

/**
  * V2版本的ACK消息
  */
case class AckMsgV2(msgId: String) extends MessageV2 {

  override val deviceId: String = ""

  override val values: Seq[(Int, Any)] = Nil

  override val subType: Int = 0

  override val timestamp: Long = 0L

  override val tpe: Int = TYPE_ACK

  override val topic: Option[String] = None
}
