/*
 * Server acknowledgement for V1 that carries only msgId; every other inherited field is fixed to
 * zero or empty, and tpe marks it as an ack.
 */
package com.galsanix.mockingbirds.protocol

import com.galsanix.mockingbirds.PairSeq

/**
  * V1版本的服务器ACK消息
  */
case class AckMsgV1(msgId: Int) extends MessageV1 {

  override val deviceId: Int = 0

  override val values: PairSeq = Nil

  override val deviceType: Int = 0

  override val subType: Int = 0

  override val timestamp: Long = 0L

  override val tpe: Int = MessageV1.TYPE_ACK

  override val firmVersion: Int = 0
}
