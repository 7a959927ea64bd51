package com.elverel.connect.util;

import java.util.Optional;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A sequenced blocking queue
 *
 * @param <E> the element type
 */
public class SequencedBlockingQueue<E> {

    private static final Logger LOGGER = LoggerFactory.getLogger(SequencedBlockingQueue.class);

    private BlockingQueue<E> m_impl;
    private Optional<E> m_head;
    private Long m_headSequenceNumber;

    private final Object m_headLock;

    /**
     * Create an instance of the underlying blocking deque
     */
    public SequencedBlockingQueue(int capacity) {
        m_impl = new LinkedBlockingDeque<>(capacity);
        m_head = Optional.empty();
        m_headSequenceNumber = -1L;
        m_headLock = new Object();
    }

    /**
     * Take the next element that matches the sequence number.
     *
     * @param sequenceNumber The sequence number to request
     * @return The fetched element
     */
    public E take(long sequenceNumber) throws Exception {
        synchronized (m_headLock) {
            // If we do not have a head, pop it now
            if (!m_head.isPresent()) {
                // On the first call the head is empty, so the first element becomes sequence 0
                // (starting from -1). This blocks until an element is available.
                m_head = Optional.of(m_impl.take());
                m_headSequenceNumber++;
            }

            // Callers may request the current number again, for example to retry, or the next one,
            // which blocks and advances. Any other number, including an earlier one, throws. For
            // example, with the head at 3, requesting 3 repeats it, 4 takes a new element, and 2
            // or 5 fail.
            if (sequenceNumber == m_headSequenceNumber + 1) {
                m_head = Optional.of(m_impl.take());
                m_headSequenceNumber++;
                return m_head.get();
            } else if (sequenceNumber == m_headSequenceNumber) {
                return m_head.get();
            } else {
                LOGGER.error("Invalid sequence number while fetching data. Current {}, requested {}.",
                        m_headSequenceNumber,
                        sequenceNumber);
                throw new Exception("Invalid sequence number while fetching.");
            }
        }
    }

    public void clear() {
        // Clears only pending elements; the held head and the sequence counter are kept, so
        // numbering continues.
        m_impl.clear();
    }

    public void put(E e) throws InterruptedException {
        m_impl.put(e);
    }

    /**
     * Counts only queued elements, not the held head.
     */
    public int size() {
        return m_impl.size();
    }
}
