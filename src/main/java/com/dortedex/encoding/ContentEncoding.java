package com.dortedex.encoding;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.StringTokenizer;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.InflaterInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.apache.axis.encoding.Base64;

/**
 * This class provides methods for encoding and decoding byte array.
 * 
 */
public class ContentEncoding
{
  /**
   * When false, nothing is printed and the timing values are never updated.
   */
  private static boolean debug = false;
  
  /////////////////////////////////////////////////////////////////////
  // CONSTANTS
  /////////////////////////////////////////////////////////////////////
  /** Compress format provided by zip */
  public static final String ENCODE_ZIP = "zip";
  /** Compress format provided by gzip */
  public static final String ENCODE_GZIP = "gzip";
  /** Compress format provided by deflate */
  public static final String ENCODE_DEFLATE = "deflate";
  /** Compress format provided by compress */
  public static final String ENCODE_COMPRESS = "compress";
  /** encoded data format from non-compressed data use base64 */
  public static final String ENCODE_BASE64 = "base64";
  /** non-compressed data */
  public static final String ENCODE_PLAIN = "plain";
  
  /**
   * Encode byte array with list of content encoding
   *   
   * @param b_array byte array to encode
   * @param contentEncodingList
   * @return encoded byte array data
   * @throws IOException
   */
  public static byte [] encode(byte [] b_array, String[] contentEncodingList) throws IOException
  {
    int old_size = b_array.length;
    byte [] encodeByteArray = b_array;
    long t1 = System.currentTimeMillis(), t2 = t1, tm = 0;
    
    // Encode the content according to encode list
    for (int i = 0; i < contentEncodingList.length; i++)
    {
      // Entries are applied in list order to the output of the previous step. A name matching no
      // constant leaves the data unchanged.
      if (contentEncodingList[i].equals(ENCODE_PLAIN))
      {
        if (debug)
        {
          System.out.println("Encode: "+contentEncodingList[i]+", tm: "+tm+", old_size: " + ", old_size: "+old_size + ", new_size: "+encodeByteArray.length);
        }
      }
      else if (contentEncodingList[i].equals(ENCODE_GZIP))
      {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        GZIPOutputStream deflater = new GZIPOutputStream(bo);
        deflater.write(encodeByteArray);
        // close() must come before toByteArray(), because closing finishes the gzip stream and
        // writes its trailer; reading bo earlier gives truncated output that decode cannot read.
        deflater.close();
        
        encodeByteArray = bo.toByteArray();
        
        if (debug)
        {
          t2 = System.currentTimeMillis();
          tm = t2 - t1;
          System.out.println("Encode: "+contentEncodingList[i]+", tm: "+tm+", old_size: "+old_size + ", new_size: "+encodeByteArray.length);
        }
      }
      else if (contentEncodingList[i].equals(ENCODE_DEFLATE))
      {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        DeflaterOutputStream deflater = new DeflaterOutputStream(bo);
        deflater.write(encodeByteArray);
        // Closing finishes the deflate stream; toByteArray() before this would miss the final
        // compressed block.
        deflater.close();
        
        encodeByteArray = bo.toByteArray();
        
        if (debug)
        {
          t2 = System.currentTimeMillis();
          tm = t2 - t1;
          System.out.println("Encode: "+contentEncodingList[i]+", tm: "+tm+", old_size: " + ", old_size: "+old_size + ", new_size: "+encodeByteArray.length);
        }
      }
      else if (contentEncodingList[i].equals(ENCODE_ZIP))
      {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        ZipOutputStream deflater = new ZipOutputStream(bo);
        ZipEntry zipEntry = new ZipEntry("response");
        // The data is stored as a single entry named "response"; decode reads only the first entry
        // and ignores its name.
        deflater.putNextEntry(zipEntry);
        deflater.write(encodeByteArray);
        // Closing writes the end of the entry and the zip central directory, so this must happen
        // before bo is read.
        deflater.close();
        
        encodeByteArray = bo.toByteArray();
        
        if (debug)
        {
          t2 = System.currentTimeMillis();
          tm = t2 - t1;
          System.out.println("Encode: "+contentEncodingList[i]+", tm: "+tm+", old_size: " + ", old_size: "+old_size + ", new_size: "+encodeByteArray.length);
        }
      }
      else if (contentEncodingList[i].equals(ENCODE_BASE64))
      {
        String base64Encoded = Base64.encode(encodeByteArray);
        // Base64 output is ASCII, so the platform default charset used by getBytes() gives the
        // same bytes as the UTF-8 read in decode under any ASCII-compatible default.
        encodeByteArray = base64Encoded.getBytes();
        
        if (debug)
        {
          t2 = System.currentTimeMillis();
          tm = t2 - t1;
          System.out.println("Encode: "+contentEncodingList[i]+", tm: "+tm+", old_size: " + ", old_size: "+old_size+ ", new_size: "+encodeByteArray.length);
        }
      }

      // t2 only advances when debug is on, so each logged time covers one step.
      t1 = t2;
      // old_size becomes the input size of the next step, for the debug output.
      old_size = encodeByteArray.length;
    }

    return encodeByteArray;
  }

  
  /**
   * Decode byte array with list of content encoding
   *   
   * @param b_array byte array to decode
   * @param decodeFormatList list of encoding formats for data
   * @return decoded byte array data
   * @throws IOException
   */
  public static byte [] decode(byte [] b_array, String [] decodeFormatList) throws IOException
  {
    int old_size = b_array.length;
    byte [] decodeByteArray = b_array;
    long t1 = System.currentTimeMillis(), t2 = t1, tm = 0;
    
    // Decode the content according to decodeFormatList
    for(int i = 0; i < decodeFormatList.length; i++)
    {
      if (decodeFormatList[i].equals(ENCODE_PLAIN))
      {
        // Do nothing
        if (debug)
        {
          System.out.println("Decode: "+decodeFormatList[i]+", tm: "+tm+", old_size: " + ", old_size: "+old_size + ", new_size: "+decodeByteArray.length);
        }
      }
      else if (decodeFormatList[i].equals(ENCODE_GZIP))
      {
        ByteArrayInputStream bi = new ByteArrayInputStream(decodeByteArray);
        GZIPInputStream inflater = new GZIPInputStream(bi);
        decodeByteArray = getByteArray(inflater);
        // Closing after the read releases the inflater. The byte array source needs no closing.
        inflater.close();
        if (debug)
        {
          t2 = System.currentTimeMillis();
          tm = t2 - t1;
          System.out.println("Decode: "+decodeFormatList[i]+", tm: "+tm+", old_size: " + ", old_size: "+old_size + ", new_size: "+decodeByteArray.length);
        }
      }
      else if (decodeFormatList[i].equals(ENCODE_DEFLATE))
      {
        ByteArrayInputStream bi = new ByteArrayInputStream(decodeByteArray);
        InflaterInputStream inflater = new InflaterInputStream(bi);
        decodeByteArray = getByteArray(inflater);
        inflater.close();
        if (debug)
        {
          t2 = System.currentTimeMillis();
          tm = t2 - t1;
          System.out.println("Decode: "+decodeFormatList[i]+", tm: "+tm+", old_size: " + ", old_size: "+old_size + ", new_size: "+decodeByteArray.length);
        }
      }
      else if (decodeFormatList[i].equals(ENCODE_ZIP))
      {
        ByteArrayInputStream bi = new ByteArrayInputStream(decodeByteArray);
        ZipInputStream inflater = new ZipInputStream(bi);
        // Positions the stream at the first entry's data; without it read() returns -1 and the
        // result is empty. Any further entries are ignored.
        inflater.getNextEntry();
        decodeByteArray = getByteArray(inflater);
        inflater.close();
        if (debug)
        {
          t2 = System.currentTimeMillis();
          tm = t2 - t1;
          System.out.println("Decode: "+decodeFormatList[i]+", tm: "+tm+", old_size: " + ", old_size: "+old_size + ", new_size: "+decodeByteArray.length);
        }
      }
      else if (decodeFormatList[i].equals(ENCODE_BASE64))
      {
        // The base64 text is read as UTF-8 before decoding.
        decodeByteArray = Base64.decode(new String(decodeByteArray, "UTF-8"));
        if (debug)
        {
          t2 = System.currentTimeMillis();
          tm = t2 - t1;
          System.out.println("Decode: "+decodeFormatList[i]+", tm: "+tm+", old_size: " + ", old_size: "+old_size + ", new_size: "+decodeByteArray.length);
        }
      }
      t1 = t2;
      old_size = decodeByteArray.length;

    }
    return decodeByteArray;
  }
  

  /**
   * Produce HTTP header information as a comma seperate string 
   * 
   * @param contentEncodingList list of strings as content encoding format
   * @return comma seperated string represents format information
   */
  public static String getContentEncoding(String[] contentEncodingList)
  {
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < contentEncodingList.length; i++)
    {
      sb.append(contentEncodingList[i]);
      // A separator goes only between entries; an empty list gives "".
      if (i < contentEncodingList.length - 1) sb.append(", ");
    }
    return sb.toString();
  }
  

  /**
   * Produce content decoding information as a comma seperate string 
   * 
   * @param contentEncodingList list of strings representing the encoding process
   * @return comma seperated string represents format information
   */
  public static String getContentDecoding(String[] contentEncodingList)
  {
    StringBuffer sb = new StringBuffer();
    // The decode order is the encode order reversed. For example, ["gzip", "base64"] becomes
    // "base64, gzip", because the last encoding applied must be removed first.
    for (int i = contentEncodingList.length - 1; i >= 0; i--)
    {
      sb.append(contentEncodingList[i]);
      if (i > 0) sb.append(", ");
    }
    return sb.toString();
  }
  
  
  /**
   * Decode content content encoding from list of String to array of String
   * 
   * @param contentEncoding comma seperated list of strings as content encoding format
   * @return array of content encoding list
   */
  public static String [] getContentEncodingList(String contentEncoding)
  {
    // Null input gives null rather than an empty array.
    if (contentEncoding == null) return null;

    // Split the comma separated format list
    StringTokenizer st = new StringTokenizer(contentEncoding.trim(), ",");
    String[] contentEncodingArray = new String[st.countTokens()];
    
    int i = 0;
    while (st.hasMoreTokens()) {
      contentEncodingArray[i] = st.nextToken().trim();
      i++;
    }
    return contentEncodingArray;
  }
  
  
  /**
   * Return true if the provided format is a compress format
   * (zip, gzip or deflate).
   *
   * @param encode encoding string 
   */
  public static boolean isCompress(String encode) {
  
    // The match is exact and case-sensitive, so "GZIP" is not a compress format. A null argument
    // throws NullPointerException.
    if (encode.equals(ENCODE_ZIP) || 
        encode.equals(ENCODE_GZIP) || 
        encode.equals(ENCODE_DEFLATE)) return true;
    else return false;
  }
  
  
  /**
   * Change the content encoding format according to the accepted encodings.
   * 
   * Algorithm will be as follows:
   * <br>
   * 1. find the first entry of contentEncodingList that is plain or a compress format;
   *    if there is none, no change
   * <br>
   * 2. if acceptContentEncodingList contains that format as a compress format, keep it
   * <br>
   * 3. otherwise replace it with the first compress format of acceptContentEncodingList
   * <br>
   * 4. if acceptContentEncodingList contains no compress format, no change
   * <br>
   *   
   * @param contentEncodingList
   * @param acceptContentEncodingList
   * @return correct requested encoding formats
   */
  public static String[] getContentEncodingList(String[] contentEncodingList,
      String []acceptContentEncodingList) {
    
    // A null accepted list means there is nothing to negotiate, so the list is returned unchanged.
    if (acceptContentEncodingList == null) return contentEncodingList;
    
    // Find the first plain or compress format in the list
    int i;
    // Only the first entry that is plain or a compress format may be replaced, and plain counts
    // too. For example, ["plain", "base64"] with accepted ["gzip", "deflate"] becomes ["gzip",
    // "base64"].
    for (i = 0; i < contentEncodingList.length; i++)
    {
      if (contentEncodingList[i].equals(ENCODE_PLAIN) || isCompress(contentEncodingList[i]))
      {
        break;
      }
    }
    if (i >= contentEncodingList.length)
      // no change
      return contentEncodingList;
    
    // Check if the accepted list contains the compress format
    String contentEncoding = searchForEncodeCompressFormat(acceptContentEncodingList,
        contentEncodingList[i]);
    // The caller's array is changed in place and returned as the same object, so any other holder
    // of contentEncodingList sees the new value.
    if (contentEncoding != null) contentEncodingList[i] = contentEncoding;
    
    return contentEncodingList;

  }

  /**
   * Check if the list of format accepted in HTTP header contains the same 
   * format as the request
   * 
   * @param acceptContentEncodingList list of strings indicating formats accepted by client
   * @param contentEncoding request to be check
   * @return string of values indicating what format contained in the accepted list
   */
  public static String searchForEncodeCompressFormat(String[] acceptContentEncodingList,
      String contentEncoding) {
    /**
     * Implementation
     * find out the first compress format on accepted list.
     * check accepted list for a compress format as
     * the requested.
     * if true, return the matched format
     * otherwise, return the first compress format
     */
    
    String encode, defaultCompress = null;
    for (int j = 0; j < acceptContentEncodingList.length; j++)
    {
      encode = acceptContentEncodingList[j];
      if (isCompress(encode))
      {
        if (defaultCompress == null) defaultCompress = encode;
        // An exact match wins wherever it appears; otherwise the first compress format is used.
        // With accepted ["deflate", "gzip"], "gzip" gives "gzip" and "zip" gives "deflate".
        if (contentEncoding.equals(encode))
          return contentEncoding;
      }
    }
    
    // This is null when the accepted list holds no zip, gzip or deflate entry.
    return defaultCompress;
  }
  
  
  /**
   * convert a InputStream to byte array
   * 
   * @param is InputStream
   * @return byte array
   * @throws IOException
   */
  public static byte[] getByteArray(InputStream is) throws IOException {
    ByteArrayOutputStream os = new ByteArrayOutputStream();
    byte[] buf = new byte[4096];
    for (;;) {
        // read() returns -1 only at end of stream, so the loop continues through short reads. The
        // whole decoded content is held in memory.
        int len = is.read(buf);
        if (len < 0)
        {
            break;
        }
        os.write(buf, 0, len);
    }
    return os.toByteArray();
  }
  
  
  /**
   * Main method for manual testing
   * 
   * @param args
   * @throws IOException
   */
  public static void main(String[] args) throws IOException {
    String encoding = "base64";
    String encodedResponse = "rO0ABXVyAB5bTGphdmEubGFuZy5TdGFja1RyYWNlRWxlbWVudDsCRio8PP0iOQIAAHhwAAAAF3NyABtqYXZhLmxhbmcuU3RhY2tUcmFjZUVsZW1lbnRhCcWaJjbdhQIABEkACmxpbmVOdW1iZXJMAA5kZWNsYXJpbmdDbGFzc3QAEkxqYXZhL2xhbmcvU3RyaW5nO0wACGZpbGVOYW1lcQB+AANMAAptZXRob2ROYW1lcQB+AAN4cAAAAIJ0AEJjb20uZGF0YWxleC54c2YubWVzc2FnaW5nLmNvbnZiYXNlLmVqYmltcGwuRUpCQ2xpZW50UHJpbWl0aXZlc0Jhc2V0ABxFSkJDbGllbnRQcmltaXRpdmVzQmFzZS5qYXZhdAAEY2FsbHNxAH4AAgAAAxd0ACFjb20uZGF0YWxleC54c2Yuc29hcC5NM1dlYlNlcnZpY2V0ABFNM1dlYlNlcnZpY2UuamF2YXQABmludm9rZXNxAH4AAgAAAdZxAH4ACXEAfgAKdAAGZG9Qb3N0c3EAfgACAAACxnQAHmphdmF4LnNlcnZsZXQuaHR0cC5IdHRwU2VydmxldHQAEEh0dHBTZXJ2bGV0LmphdmF0AAdzZXJ2aWNlc3EAfgACAAADI3EAfgAPcQB+ABBxAH4AEXNxAH4AAgAAASJ0AC9vcmcuYXBhY2hlLmNhdGFsaW5hLmNvcmUuQXBwbGljYXRpb25GaWx0ZXJDaGFpbnQAG0FwcGxpY2F0aW9uRmlsdGVyQ2hhaW4uamF2YXQAEGludGVybmFsRG9GaWx0ZXJzcQB+AAIAAADOcQB+ABRxAH4AFXQACGRvRmlsdGVyc3EAfgACAAAAYHQALm9yZy5qYm9zcy53ZWIudG9tY2F0LmZpbHRlcnMuUmVwbHlIZWFkZXJGaWx0ZXJ0ABZSZXBseUhlYWRlckZpbHRlci5qYXZhcQB+ABhzcQB+AAIAAADrcQB+ABRxAH4AFXEAfgAWc3EAfgACAAAAznEAfgAUcQB+ABVxAH4AGHNxAH4AAgAAAOZ0AC1vcmcuYXBhY2hlLmNhdGFsaW5hLmNvcmUuU3RhbmRhcmRXcmFwcGVyVmFsdmV0ABlTdGFuZGFyZFdyYXBwZXJWYWx2ZS5qYXZhcQB+AAtzcQB+AAIAAACvdAAtb3JnLmFwYWNoZS5jYXRhbGluYS5jb3JlLlN0YW5kYXJkQ29udGV4dFZhbHZldAAZU3RhbmRhcmRDb250ZXh0VmFsdmUuamF2YXEAfgALc3EAfgACAAAAs3QANm9yZy5qYm9zcy53ZWIudG9tY2F0LnNlY3VyaXR5LlNlY3VyaXR5QXNzb2NpYXRpb25WYWx2ZXQAHVNlY3VyaXR5QXNzb2NpYXRpb25WYWx2ZS5qYXZhcQB+AAtzcQB+AAIAAABUdAAub3JnLmpib3NzLndlYi50b21jYXQuc2VjdXJpdHkuSmFjY0NvbnRleHRWYWx2ZXQAFUphY2NDb250ZXh0VmFsdmUuamF2YXEAfgALc3EAfgACAAAAgHQAKm9yZy5hcGFjaGUuY2F0YWxpbmEuY29yZS5TdGFuZGFyZEhvc3RWYWx2ZXQAFlN0YW5kYXJkSG9zdFZhbHZlLmphdmFxAH4AC3NxAH4AAgAAAGh0ACtvcmcuYXBhY2hlLmNhdGFsaW5hLnZhbHZlcy5FcnJvclJlcG9ydFZhbHZldAAVRXJyb3JSZXBvcnRWYWx2ZS5qYXZhcQB+AAtzcQB+AAIAAACcdAA2b3JnLmpib3NzLndlYi50b21jYXQuc2VydmljZS5qY2EuQ2FjaGVkQ29ubmVjdGlvblZhbHZldAAaQ2FjaGVkQ29ubmVjdGlvblZhbHZlLmphdmFxAH4AC3NxAH4AAgAAAG10ACxvcmcuYXBhY2hlLmNhdGFsaW5hLmNvcmUuU3RhbmRhcmRFbmdpbmVWYWx2ZXQAGFN0YW5kYXJkRW5naW5lVmFsdmUuamF2YXEAfgALc3EAfgACAAAA8XQAK29yZy5hcGFjaGUuY2F0YWxpbmEuY29ubmVjdG9yLkNveW90ZUFkYXB0ZXJ0ABJDb3lvdGVBZGFwdGVyLmphdmFxAH4AEXNxAH4AAgAAA0x0AChvcmcuYXBhY2hlLmNveW90ZS5odHRwMTEuSHR0cDExUHJvY2Vzc29ydAAUSHR0cDExUHJvY2Vzc29yLmphdmF0AAdwcm9jZXNzc3EAfgACAAACRHQAP29yZy5hcGFjaGUuY295b3RlLmh0dHAxMS5IdHRwMTFQcm90b2NvbCRIdHRwMTFDb25uZWN0aW9uSGFuZGxlcnQAE0h0dHAxMVByb3RvY29sLmphdmFxAH4APHNxAH4AAgAAAb90AC1vcmcuYXBhY2hlLnRvbWNhdC51dGlsLm5ldC5KSW9FbmRwb2ludCRXb3JrZXJ0ABBKSW9FbmRwb2ludC5qYXZhdAADcnVuc3EAfgACAAAClnQAEGphdmEubGFuZy5UaHJlYWR0AAtUaHJlYWQuamF2YXEAfgBD";
    // Builds the decode list the way a caller would: parse, reverse, parse again. For a single
    // "base64" the result is ["base64"].
    String []encodingList = getContentEncodingList(encoding);
    String decoding = getContentDecoding(encodingList);
    String []decodingList = getContentEncodingList(decoding);
    byte[] b = decode(
        encodedResponse.getBytes(), decodingList);

    // Uses the platform default charset to turn the decoded bytes into text.
    String result = new String(b);
    System.out.println(result);
    
  }
}
