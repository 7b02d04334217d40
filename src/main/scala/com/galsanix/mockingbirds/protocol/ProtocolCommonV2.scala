/*
 * Holds one message extending MessageV2; unless passed explicitly, its timestamp is the clock
 * reading taken when each instance is built.
 */
package com.galsanix.mockingbirds.protocol

import com.galsanix.mockingbirds.PairSeq

case class ProtocolCommonV2(msgId: String, deviceId: String = "", timestamp: Long = System.currentTimeMillis(), tpe: Int, subType: Int, topic: Option[String] = None, values: PairSeq = Nil) extends MessageV2
