/*
 * Checks that MessageAnnotationRegistry turns an annotated IMessageV2 object into a V2 message and
 * back. @MessageType picks the message class and subtype, @MessageKey fields map to single keys,
 * and @ListMessageKey fields spread list elements over consecutive keys from their start. Envelope
 * holds the id, topic and device id, which travel as message fields rather than among the values.
 */
package com.galsanix.mockingbirds.protocol

import java.util

import com.galsanix.mockingbirds.annotation.{ListMessageKey, MessageKey, MessageType}
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test

class Envelope extends IMessageV2 {
  var id: String = _
  var topic: String = _
  var deviceId: String = _
  override def getId(): String = id
  override def setId(id: String): Unit = this.id = id
  override def getTopic(): String = topic
  override def setTopic(topic: String): Unit = this.topic = topic
  override def getDeviceId(): String = deviceId
  override def setDeviceId(deviceId: String): Unit = this.deviceId = deviceId
}

@MessageType(`type` = MessageConstV2.TYPE_REPORT, subType = 3)
class Reading extends Envelope {
  @MessageKey(1) var name: String = _
  @MessageKey(12) var count: Integer = _
  /**
   * Keys 10 to 12 belong to this list, but key 12 is also the plain count field.
   */
  @ListMessageKey(start = 10, num = 3, elemType = classOf[Integer]) var readings: util.List[Integer] = _
  @ListMessageKey(start = 20) var rest: util.List[Object] = _
}

class Untyped extends Envelope

class TypeProcessorTest {

  private val registry = MessageAnnotationRegistry.getInstance()
  private val id = "0123456789abcdef0123456789abcdef0123"

  @Test
  def mapsAnnotatedObjectsToMessagesAndBack(): Unit = {
    val reading = new Reading
    reading.setId(id)
    reading.setTopic("t")
    reading.setDeviceId("dev")
    reading.name = "probe"
    reading.readings = util.Arrays.asList(1, 2)
    reading.rest = util.Arrays.asList("x", Long.box(5L))
    val message = registry.toData(reading).asInstanceOf[ReportMsgV2]
    assertEquals((id, "dev", Some("t"), 3), (message.msgId, message.deviceId, message.topic, message.subType))
    // The null count is left out, readings fill keys 10 and 11, and rest starts at 20.
    assertEquals(List(1 -> "probe", 10 -> 1, 11 -> 2, 20 -> "x", 21 -> 5L), message.values.toList)

    val codec = MockingCodec.getInstance
    // The values go through the codec first, so fromData sees the decoded forms.
    val sent = message.copy(values = codec.decode(codec.encode(message.values).get).get)
    val back = registry.fromData(sent, classOf[Reading])
    // No key 12 was sent, so count stays null.
    assertEquals((id, "t", "dev", "probe", null), (back.getId(), back.getTopic(), back.getDeviceId(), back.name, back.count))
    assertEquals((reading.readings, reading.rest), (back.readings, back.rest))
  }

  @Test
  def keysFillPlainFieldsFirstThenMatchingListRanges(): Unit = {
    val message = new MessageBuilderV2("dev").report(3,
      Seq(12 -> 8, 10 -> 7, 11 -> "not an Integer", 13 -> 9, 20 -> "a", 25 -> "b"))
    val back = registry.fromData(message, classOf[Reading])
    // Key 12 goes to count first, so readings get only 7: the non-Integer at 11 is dropped and 13
    // lies outside 10 to 12. Rest has no num, so it takes both 20 and 25, and a missing topic
    // comes back as "".
    assertEquals((8, util.Arrays.asList(7), util.Arrays.asList("a", "b"), ""), (back.count, back.readings, back.rest, back.getTopic()))
    val empty = registry.fromData(new MessageBuilderV2("dev").report(3, Nil), classOf[Reading])
    // With no values, list fields become empty lists while plain fields stay null.
    assertEquals((util.Collections.emptyList, null), (empty.readings, empty.name))
  }

  @Test
  def classWithoutMessageTypeFails(): Unit = {
    // Untyped has no @MessageType, so toData throws.
    assertThrows(classOf[ProcessClassException], () => registry.toData(new Untyped))
  }
}
