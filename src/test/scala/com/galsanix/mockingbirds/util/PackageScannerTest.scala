/*
 * Checks PackageScanner.findClassesWithAnnotation against this module's test classes. It must find
 * the @Codec-annotated Celsius, skip the unannotated Point, and return nothing for a package with
 * no classes.
 */
package com.galsanix.mockingbirds.util

import java.io.FileOutputStream
import java.net.URLClassLoader
import java.nio.file.Files
import java.util.jar.{JarEntry, JarOutputStream}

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

  @Test
  def aJarWithThePackageLeavesTheClassFoldersFound(): Unit = {
    val jar = Files.createTempFile("scanned", ".jar").toFile
    jar.deleteOnExit()
    val out = new JarOutputStream(new FileOutputStream(jar))
    // The jar holds only the package directory entry, with no classes, and goes on the context
    // class loader so the scanner meets both a jar and the class folders.
    out.putNextEntry(new JarEntry("com/galsanix/"))
    out.close()
    val thread = Thread.currentThread()
    val loader = thread.getContextClassLoader
    thread.setContextClassLoader(new URLClassLoader(Array(jar.toURI.toURL), loader))
    // Restoring the original loader in finally keeps later tests from inheriting the jar loader.
    try assertTrue(PackageScanner.findClassesWithAnnotation("com.galsanix", classOf[Codec]).contains(classOf[Celsius]))
    finally thread.setContextClassLoader(loader)
  }
}
