/*
 * Turns a block source into row-by-row lists of values. The constructor loads the first non-empty
 * block. Each getNext converts one row, and after a block's last row it loads the next non-empty
 * block, so m_block is null exactly when input is exhausted. Only bool, long, double and string
 * values are converted; every other value kind becomes a null entry.
 */
package com.elverel.data;

import com.elverel.data.generated.DataStream;

import java.util.ArrayList;
import java.util.List;

/**
   Streams values from protobuf block sources.
   */
public class ProtobufSource implements IDataValueSource {
   BlockStream.IBlockSource m_input;
   int m_rowIndex = 0;
   DataStream.Block m_block;

   public ProtobufSource(BlockStream.IBlockSource input) throws Exception {
      m_input = input;
      nextBlock();
   }

   @Override
   public boolean hasMore() throws Exception {
      if (m_block == null) {
         return false;
      } else {
         return true;
      }
   }

   @Override
   public List<Object> getNext() throws Exception {
      if (!hasMore()) {
         return null;
      }

      // m_rowIndex is below the row count here, because a block is replaced as soon as its last
      // row is read and empty blocks are skipped.
      DataStream.Row row = m_block.getRows(m_rowIndex++);
      List<Object> tuple = new ArrayList<Object>();

      for (DataStream.Value value : row.getValuesList()) {
         if (value.getUnionCase().equals(DataStream.Value.UnionCase.B)) {
            tuple.add(Boolean.valueOf(value.getB()));
         } else if (value.getUnionCase().equals(DataStream.Value.UnionCase.I)) {
            tuple.add(Long.valueOf(value.getI()));
         } else if (value.getUnionCase().equals(DataStream.Value.UnionCase.D)) {
            tuple.add(Double.valueOf(value.getD()));
         } else if (value.getUnionCase().equals(DataStream.Value.UnionCase.STR)) {
            tuple.add(value.getStr());
         } else { // null and other value kinds
            tuple.add(null);
         }
      }

      if (m_rowIndex >= m_block.getRowsCount()) {
         nextBlock();
      }

      return tuple;
   }

   private void nextBlock() throws Exception {
      m_block = m_input.next();
      // Skipping blocks with zero rows keeps hasMore from reporting true when there is no row left
      // to read.
      while (m_block != null && m_block.getRowsCount() <= 0) {
         m_block = m_input.next();
      }
      m_rowIndex = 0;
   }

   @Override
   public void close() throws Exception {
      m_input.close();
   }
}
