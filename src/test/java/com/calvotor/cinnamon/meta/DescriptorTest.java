/*
 * Checks that a descriptor read from settings equals one built in code, with the same hash. It
 * checks that builder copies keep or replace fields as expected. It also checks that a missing
 * path prints an error and gives a disabled descriptor with no key, tags or categories.
 */
package com.calvotor.cinnamon.meta;

import com.typesafe.config.ConfigFactory;
import org.junit.jupiter.api.Test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;

import static org.junit.jupiter.api.Assertions.*;

class DescriptorTest {
  @Test
  void readsFromSettingsAndDerivesCopies() {
    // The hints list x twice, yet the read descriptor is expected to hold x, y in first-seen
    // order. The unit-type text Nanoseconds must map to UnitType.NANOSECONDS.
    Descriptor read = Descriptor.fromConfig(ConfigFactory.parseString(
        "d { key = k, name = n, group-name = g, categories = [c], unit-type = Nanoseconds, unit-suffix = ns,"
            + " unit-plural-suffix = nss, tags { t = 1 }, hints = [x, y, x], enabled = true }"), "d");
    Descriptor built = new Descriptor.Builder().withKey("k").withName("n").withGroupName("g").withCategories("c")
        .withUnitType(Descriptor.UnitType.NANOSECONDS).withUnitSuffix("ns").withUnitPluralSuffix("nss")
        .withTag("t", "1").withHints("x", "y").build();
    // built never sets enabled, yet it must equal read, whose settings say enabled = true; equal
    // descriptors must also hash alike.
    assertEquals(built, read);
    assertEquals(built.hashCode(), read.hashCode());
    assertEquals(Arrays.asList("x", "y"), Arrays.asList(read.getHints().toArray()));

    // withTag adds to the copied tags, giving two, and withUnitSuffix(null) is expected to keep
    // "ns".
    Descriptor copy = read.builder().withTag("u", "2").withUnitSuffix(null).build();
    assertNotEquals(read, copy);
    assertEquals("ns", copy.getUnitSuffix());
    assertEquals(2, copy.getTags().size());
    // replaceAllTags swaps in the whole given tag map, dropping u, so the result equals read
    // again.
    assertEquals(read, copy.builder().replaceAllTags(read.getTags()).build());

    // System.out is redirected to capture the error line and is restored in finally even if
    // fromConfig throws.
    PrintStream out = System.out;
    ByteArrayOutputStream printed = new ByteArrayOutputStream();
    System.setOut(new PrintStream(printed));
    Descriptor missing;
    try {
      missing = Descriptor.fromConfig(ConfigFactory.empty(), "no.such");
    } finally {
      System.setOut(out);
    }
    // The expected line follows the standard-out logger's format: level, then the class's simple
    // name in brackets, then the message.
    assertTrue(printed.toString().contains("ERROR [Descriptor] Could not find any matching path in the configuration file for: no.such"));
    assertFalse(missing.isEnabled());
    assertFalse(missing.hasKey());
    assertTrue(missing.getTags().isEmpty() && missing.getCategories().isEmpty());
  }
}
