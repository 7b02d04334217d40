package com.galsanix.mockingbirds.util

import com.galsanix.mockingbirds.annotation.Codec
import com.galsanix.mockingbirds.protocol.{Celsius, Point}
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test

class PackageScannerTest {

  @Test
  def findsAnnotatedClassesInClassFolders(): Unit = {
    val found = PackageScanner.findClassesWithAnnotation("com.galsanix", classOf[Codec])
    assertTrue(found.contains(classOf[Celsius]))
    assertFalse(found.contains(classOf[Point]))
    assertTrue(PackageScanner.findClassesWithAnnotation("com.galsanix.nothing", classOf[Codec]).isEmpty)
  }
}
