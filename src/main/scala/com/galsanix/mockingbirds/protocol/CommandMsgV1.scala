/*
 * Command message record with device fields and integer-keyed values, tagged with MessageV1's
 * command type constant.
 */
package com.galsanix.mockingbirds.protocol

case class CommandMsgV1(msgId: Int, deviceId: Int, deviceType: Int, timestamp: Long, firmVersion: Int, subType: Int,
                        values: Iterable[Product2[Int, Any]]) extends MessageV1 {
  override val tpe = MessageV1.TYPE_COMMAND
}
