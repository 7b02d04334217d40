package com.galsanix.mockingbirds.util

import java.util.concurrent.atomic.AtomicInteger

import scala.collection.mutable.Queue

// maxCapacity 限制创建对象的总数, 池空且达到上限时 get 抛出异常.
case class ObjectPool[T](create: () => T, maxCapacity: Int = 1024) {
  val pool = Queue[T]()
  var objCount: AtomicInteger = new AtomicInteger(0);

  def get: T = {
    this.synchronized {
      if (pool.isEmpty) {
        // The count rises before the comparison and is never lowered, so at most maxCapacity
        // objects are ever created.
        if (objCount.incrementAndGet() > maxCapacity) {
          throw new Exception("reach max pool capacity")
        }
        create()
      } else {
        pool.dequeue()
      }
    }
  }

  def release(obj: T) = {
    this.synchronized {
      pool.enqueue(obj)
    }
  }
}
