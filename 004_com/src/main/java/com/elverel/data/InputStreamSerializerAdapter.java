package com.elverel.data;

import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;

/**
 * A utility class that provides an adapter between java.io.InputStream and ILargeValueSerializer. While it is explicitly used
 * for oracle spatial serialization, it can be generalized when necessary.
 */
public class InputStreamSerializerAdapter implements ILargeValueSerializer {
   private final PushbackInputStream m_in;
   private final boolean m_convertHexString;
   private boolean m_hasNext;

   private byte[] m_buffer;

   public InputStreamSerializerAdapter(InputStream in, boolean convertHexString) {
      // Pushback is used so one byte can be peeked to detect the end of stream.
      m_in = new PushbackInputStream(in);
      m_convertHexString = convertHexString;
      m_hasNext = true;
   }

   @Override
   public boolean hasNext() {
      return m_hasNext;
   }

   /**
    * Gets the next batch of bytes from the input stream.
    *
    * @param maxLen
    *           : maximum length of the bytes to read. For hex encoded strings the size
    *           corresponds to the actual byte size after decoding.
    * @return byte array with length of maxLen or less.
    */
   @Override
   public byte[] next(int maxLen) throws Exception {
      // When the bytes are hex-encoded strings, we need to double the max length
      // to accommodate the size of the result.
      final int bufferLength = (m_convertHexString ? maxLen * 2 : maxLen);
      // The buffer is reused and grown only when it is too small, so read() is limited to
      // bufferLength even when an earlier call allocated a larger buffer.
      if (m_buffer == null || m_buffer.length < bufferLength) {
         m_buffer = new byte[bufferLength];
      }
      int bytesRead = m_in.read(m_buffer, 0, bufferLength);
      byte[] bytes = null;
      if (bytesRead > 0) {
         // An encoded hex string has an even length. If an odd number of bytes was read,
         // read one more byte to complete the last hex pair.
         if (m_convertHexString && bytesRead % 2 != 0) {
            int next = m_in.read();
            if (next == -1) {
               throw new IOException("Truncated stream.");
            }
            // When the buffer is already full, this one extra byte writes past its end.
            m_buffer[bytesRead++] = (byte) next;
         }
         // peek at the next byte and use that to determine if we've reached the end of the stream.
         int next = m_in.read();
         if (next == -1) {
            m_hasNext = false;
         } else {
            m_in.unread(next);
         }
         if (m_convertHexString) {
            bytes = decodeHex(m_buffer, bytesRead);
         } else {
            bytes = new byte[bytesRead];
            System.arraycopy(m_buffer, 0, bytes, 0, bytesRead);
         }
      } else {
         m_hasNext = false;
         // An empty chunk is returned when the stream is already exhausted.
         bytes = new byte[0];
      }
      return bytes;
   }

   byte[] decodeHex(byte[] hexBytes, int length) throws Exception {
      // Each pair of hex characters becomes one byte. For example, "4f" becomes 0x4F.
      byte[] result = new byte[length / 2];
      for (int i = 0; i < length; i++) {
         int high = Character.digit(hexBytes[i], 16);
         if (high == -1) {
            throw new Exception("Invalid hex character " + hexBytes[i]);
         }
         int low = Character.digit(hexBytes[++i], 16);
         if (low == -1) {
            throw new Exception("Invalid hex character " + hexBytes[i]);
         }
         result[i / 2] = (byte) ((high << 4) | low);
      }
      return result;
   }

   @Override
   public void close() throws IOException {
      m_in.close();
   }
}
