/*
 * Checks that the V1 and V2 builders, the JavaMessageV1 factory methods and the V2 typeFunction
 * table each produce messages whose type, subtype, id, device id, topic and values match what they
 * were given. V1 cases pass a Java LinkedHashMap and read it back through valuesMap. V2 cases
 * share one Seq of pairs and a fixed id generator, so a generated id can be told apart from a
 * given one.
 */
package com.galsanix.mockingbirds.protocol

import java.util

import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test

class MessagesTest {

  private val values = Seq(1 -> "on")
  /**
   * 36 characters: typeFunction keeps an id of this length, while the same string one character
   * shorter is replaced by the generator.
   */
  private val longId = "x" * 36

  @Test
  def v1MessagesFromJavaMaps(): Unit = {
    val map = new util.LinkedHashMap[Integer, Object]()
    map.put(1, "on")
    map.put(2, Integer.valueOf(5))
    val builder = new MessageBuilder(42, 3)
    // The first four messages come from the builder and the last four from JavaMessageV1 with the
    // same kinds in the same order, so the expected type and subtype lists repeat after four.
    val made = Seq(builder.data(1, map), builder.command(2, map), builder.report(3, map), builder.common(110, 4, map),
      JavaMessageV1.data(9, 42, 3, 0L, 1, 1, map), JavaMessageV1.command(9, 42, 3, 0L, 1, 2, map),
      JavaMessageV1.report(9, 42, 3, 0L, 1, 3, map), JavaMessageV1.common(9, 42, 3, 0L, 1, 110, 4, map))
    // Data maps to type 0, command to 20 and report to 10, while common keeps the type it was
    // given, 110.
    assertEquals(Seq(0, 20, 10, 110, 0, 20, 10, 110), made.map(_.tpe))
    assertEquals(Seq(1, 2, 3, 4, 1, 2, 3, 4), made.map(_.subType))
    // The numeric device id 42 comes back as the string "42", and every message carries firmware
    // version 1 unless one is given.
    made.foreach(m => assertEquals((1, "42", 3, map), (m.firmVersion, m.getDeviceId(), m.deviceType, m.valuesMap())))
    assertEquals(4, made.take(4).map(_.getMessageId()).distinct.size)
    // A third constructor argument sets the firmware version, and a null map yields Nil values
    // rather than failing.
    val withFirmware = new MessageBuilder(42, 3, 7).data(1, null)
    assertEquals((7, Nil), (withFirmware.firmVersion, withFirmware.values))
    val ack = JavaMessageV1.ack(9)
    assertEquals(("9", MessageV1.TYPE_ACK), (ack.getMessageId(), ack.tpe))
  }

  @Test
  def v2MessagesFromTheBuilder(): Unit = {
    // The second argument supplies ids, so every message built without an explicit id gets
    // "generated".
    val builder = new MessageBuilderV2("dev", () => "generated")
    val made = Seq(builder.data(1, values), builder.common(110, 1, values), builder.common(110, 1, "t", values),
      builder.report(1, values), builder.report(1, "t", values), builder.request(1, values), builder.request(1, "t", values),
      builder.request("given", 1, "t", values), builder.response(1, values), builder.response(1, "t", values),
      builder.response("given", 1, "t", values))
    // Request is 20 and response 21; only the overloads that take "t" set a topic.
    assertEquals(Seq(0, 110, 110, 10, 10, 20, 20, 20, 21, 21, 21), made.map(_.tpe))
    assertEquals(Seq(None, None, Some("t"), None, Some("t"), None, Some("t"), Some("t"), None, Some("t"), Some("t")), made.map(_.topic))
    // distinct keeps first-seen order, so "given" appears only because the three overloads that
    // take it pass it through unchanged.
    assertEquals(Seq("generated", "given"), made.map(_.getMessageId()).distinct)
    made.foreach(m => assertEquals(("dev", values, 2), (m.getDeviceId(), m.values, m.version)))
  }

  @Test
  def typeFunctionBuildsEachTypeAndReplacesMissingIds(): Unit = {
    // Each entry takes an (id, deviceId, subType, topic, values) tuple and builds the message
    // class for that type.
    val functions = new MessageBuilderV2("dev", () => "generated").typeFunction
    def make(tpe: Int, id: String, deviceId: String) = functions.get(tpe)((id, deviceId, 3, "t", values))
    val classes = Seq(MessageConstV2.TYPE_DATA -> classOf[DataMsgV2], MessageConstV2.TYPE_REPORT -> classOf[ReportMsgV2],
      MessageConstV2.TYPE_REQUEST -> classOf[RequestMsgV2], MessageConstV2.TYPE_RESPONSE -> classOf[ResponseMsgV2],
      MessageConstV2.TYPE_HANDSHAKE -> classOf[ProtocolCommonV2], MessageConstV2.TYPE_HEARTBEAT -> classOf[ProtocolCommonV2],
      MessageConstV2.TYPE_ACK -> classOf[AckMsgV2])
    for ((tpe, cls) <- classes) {
      val message = make(tpe, longId, "other")
      assertEquals((cls, tpe, longId), (message.getClass, message.tpe, message.msgId))
      // For acks only the class, type and id are checked.
      if (tpe != MessageConstV2.TYPE_ACK)
        assertEquals(("other", 3, Some("t"), values), (message.deviceId, message.subType, message.topic, message.values))
    }
    // A null id or a 35-character id is replaced by the generator's value, and a null device id
    // falls back to the builder's "dev".
    assertEquals(Seq("generated", "generated", "dev"),
      Seq(make(0, null, "d").msgId, make(0, longId.drop(1), "d").msgId, make(0, longId, null).deviceId))
  }
}
