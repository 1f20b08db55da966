/*
 * Exercises ContentEncoding's chaining of named encodings and its Content-Encoding style header
 * text. Header text is built with getContentEncoding or getContentDecoding and parsed back with
 * getContentEncodingList. Negotiation against an accept list swaps one entry for an accepted
 * compression name. The class also has a stream reader and a main method that prints a sample.
 */
package com.dortedex.encoding;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;

import org.junit.Test;

public class ContentEncodingTest
{
  @Test
  public void encodeThenDecodeWithReversedListGivesOriginal() throws Exception
  {
    // The input is 10000 identical bytes, so a real compression step has to change it.
    byte[] data = new byte[10000];
    Arrays.fill(data, (byte) 'a');
    String[] list = {"zip", "gzip", "compress", "deflate", "base64", "plain"};
    byte[] encoded = ContentEncoding.encode(data, list);
    assertFalse(Arrays.equals(data, encoded));
    // Joining the list in reverse and parsing that text back gives the decode order: plain,
    // base64, deflate, compress, gzip, zip.
    String[] reversed = ContentEncoding.getContentEncodingList(ContentEncoding.getContentDecoding(list));
    assertArrayEquals(data, ContentEncoding.decode(encoded, reversed));

    assertEquals("aGk=", new String(ContentEncoding.encode("hi".getBytes(), new String[] {"base64"})));
    // Encoding with "compress" alone returns the input bytes unchanged.
    assertArrayEquals("hi".getBytes(), ContentEncoding.encode("hi".getBytes(), new String[] {"compress"}));
  }

  @Test
  public void headerTextJoinsInOrderAndReversed()
  {
    String[] list = {"gzip", "base64"};
    assertEquals("gzip, base64", ContentEncoding.getContentEncoding(list));
    assertEquals("base64, gzip", ContentEncoding.getContentDecoding(list));
    assertEquals("", ContentEncoding.getContentEncoding(new String[0]));
  }

  @Test
  public void headerParsingSplitsOnCommasAndTrims()
  {
    assertArrayEquals(new String[] {"gzip", "base64"}, ContentEncoding.getContentEncodingList(" gzip ,base64 "));
    // A null header gives null, not an empty array.
    assertNull(ContentEncoding.getContentEncodingList(null));
  }

  @Test
  public void onlyZipGzipDeflateAreCompressExactly()
  {
    assertTrue(ContentEncoding.isCompress("zip") && ContentEncoding.isCompress("gzip") && ContentEncoding.isCompress("deflate"));
    // Matching is case-sensitive, and "compress" does not count as a compression name.
    assertFalse(ContentEncoding.isCompress("plain") || ContentEncoding.isCompress("compress") || ContentEncoding.isCompress("GZIP"));
  }

  @Test
  public void negotiationKeepsAcceptedOrReplacesFirstPlainOrCompressEntry()
  {
    // "br" is accepted but is not a compression name, so deflate is the first usable accepted
    // entry.
    String[] accept = {"br", "deflate", "gzip"};
    // gzip is already accepted, so the list is kept as it is.
    assertArrayEquals(new String[] {"base64", "gzip"},
        ContentEncoding.getContentEncodingList(new String[] {"base64", "gzip"}, accept));
    // "plain" comes before "zip" in the list, so it is the entry replaced with deflate, and zip
    // stays.
    assertArrayEquals(new String[] {"base64", "deflate", "zip"},
        ContentEncoding.getContentEncodingList(new String[] {"base64", "plain", "zip"}, accept));
  }

  @Test
  public void negotiationLeavesListUnchangedWithoutSomethingToSwap()
  {
    // The accept list names no compression, so there is nothing to swap in.
    assertArrayEquals(new String[] {"zip"},
        ContentEncoding.getContentEncodingList(new String[] {"zip"}, new String[] {"base64", "identity"}));
    // The list has no plain or compression entry that could be replaced.
    assertArrayEquals(new String[] {"base64"},
        ContentEncoding.getContentEncodingList(new String[] {"base64"}, new String[] {"gzip"}));
    assertArrayEquals(new String[] {"plain"},
        ContentEncoding.getContentEncodingList(new String[] {"plain"}, null));
  }

  @Test
  public void getByteArrayReadsPastItsBuffer() throws Exception
  {
    // The cast wraps every 256 values, so the bytes repeat 0 through 255, -128 through -1, and so
    // on. This makes any misplaced or repeated chunk show up.
    byte[] data = new byte[10000];
    for (int i = 0; i < data.length; i++) data[i] = (byte) i;
    assertArrayEquals(data, ContentEncoding.getByteArray(new ByteArrayInputStream(data)));
  }

  @Test
  public void mainPrintsDecodedSample() throws Exception
  {
    PrintStream out = System.out;
    ByteArrayOutputStream captured = new ByteArrayOutputStream();
    System.setOut(new PrintStream(captured));
    try
    {
      ContentEncoding.main(new String[0]);
    }
    finally
    {
      // Restoring in finally puts standard output back even if main throws.
      System.setOut(out);
    }
    assertTrue(captured.toString().contains("java.lang.StackTraceElement"));
  }
}
