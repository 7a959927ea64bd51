package de.ixnovo.Kai.server.batch;

import org.springframework.batch.item.ItemStream;

public interface ErrorWriter<T> extends ItemStream {
  /**
   * Schreibt ein fehlerhaftes Objekt zusammen mit dem aufgetretenen Fehler.
   * @param row line
   * @param e e
   * @throws Exception e
   */
  void write(T row, Throwable e) throws Exception;
}
