/*
 * Checks that ObjectPool creates new objects up to its capacity of 2, then throws, and hands back
 * a released object on the next get.
 */
package com.galsanix.mockingbirds.util

import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test

class ObjectPoolTest {

  @Test
  def createsUpToMaxCapacityThenReusesReleasedObjects(): Unit = {
    val pool = ObjectPool[Object](() => new Object, 2)
    val first = pool.get
    assertNotSame(first, pool.get)
    assertEquals("reach max pool capacity", assertThrows(classOf[Exception], () => pool.get).getMessage)
    pool.release(first)
    assertSame(first, pool.get)
  }
}
