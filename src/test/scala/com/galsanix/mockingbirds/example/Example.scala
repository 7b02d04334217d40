package com.galsanix.mockingbirds.example

import java.util

import com.galsanix.mockingbirds.protocol.{MessageBuilder, MessageBuilderV2, MockingCodec}

/**
 * What a caller does: builds a V2 report, encodes its values, decodes them back, and builds a V1
 * message from a Java map. All work stays inside main, since MockingCodec initialises every class
 * under com.galsanix when it loads.
 */
object Example {
  def main(args: Array[String]): Unit = {
    val codec = MockingCodec.getInstance
    val report = new MessageBuilderV2("device-42").report(1, "sensors", List(1 -> 21.5, 2 -> "ok", 3 -> 1200L))
    val bytes = report.getValues(codec).get
    println(s"V2 report ${report.getMessageId()}, ${bytes.remaining} bytes, decoded: ${codec.decode(bytes).get}")

    val values = new util.LinkedHashMap[Integer, Object]()
    values.put(1, Integer.valueOf(7))
    values.put(2, "on")
    val message = new MessageBuilder(42, 3).data(5, values)
    println(s"V1 data ${message.getMessageId()} from device ${message.getDeviceId()}: ${message.valuesMap()}")
  }
}
