/*
 * Message case class whose timestamp defaults to creation time in milliseconds and whose values
 * default to empty.
 */
package com.galsanix.mockingbirds.protocol

case class ProtocolCommonV1(msgId: Int, deviceId: Int = 0, deviceType: Int = 0, timestamp : Long = System.currentTimeMillis(), firmVersion: Int = 0, tpe: Int, subType: Int, values: Iterable[Product2[Int, Any]] = Nil) extends MessageV1
