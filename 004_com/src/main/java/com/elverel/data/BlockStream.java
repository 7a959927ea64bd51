package com.elverel.data;

import com.google.protobuf.TextFormat;
import com.elverel.data.generated.DataStream;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BlockStream {
   private final static Logger LOGGER = LoggerFactory.getLogger(BlockStream.class);

   /** A streaming source of blocks.
    */
   public interface IBlockSource {
      /** Retrieves the next block in the stream.
         Returns: next block, or null.
      */
      DataStream.Block next() throws Exception;

      /** Closes and cleans up any resources allocated by this object. */
      void close() throws Exception;
   }

   public static class BinaryBlockSource implements IBlockSource {
      InputStream m_input;

      public BinaryBlockSource(InputStream input) throws IOException {
         m_input = input;
      }

      public BinaryBlockSource(byte[] bytes) throws IOException {
         this(new ByteArrayInputStream(bytes));
      }

      @Override
      public DataStream.Block next() throws Exception {
         // This always throws, so binary sources cannot be iterated.
         throw new UnsupportedOperationException("BinaryBlockSource.next is not implemented.");
      }

      @Override
      public void close() throws Exception {
         m_input.close();
      }
   }

   public static class TextBlockSource implements IBlockSource {
      /**
       * Compared after trim(), so the delimiter matches a line that reads "endblock" exactly.
       */
      public static final String DELIMITER = "endblock\n";

      BufferedReader m_input;
      DataStream.Block.Builder m_builder = DataStream.Block.newBuilder();

      public TextBlockSource(InputStream input) throws UnsupportedEncodingException {
         m_input = new BufferedReader(new InputStreamReader(input, "UTF-8"));
      }

      @Override
      public DataStream.Block next() throws Exception {
         m_builder.clear();
         // A text block is everything up to a line with "endblock" on it.
         String line = m_input.readLine();
         if (line == null) {
            return null;
         }
         StringBuilder sb = new StringBuilder();
         // A stream that ends without a delimiter still yields its final text as a block.
         while (line != null && !line.equals(DELIMITER.trim())) {
            // Lines are joined with newlines so tokens on adjacent lines stay separate.
            sb.append(line).append('\n');
            line = m_input.readLine();
         }
         TextFormat.merge(sb.toString(), m_builder);
         return m_builder.build();
      }

      @Override
      public void close() throws IOException {
         m_input.close();
      }
   }
}
