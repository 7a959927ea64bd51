package com.welleria.creator;

/**
 * Input and output share the type T, e.g. BufferedImage for an ImageBatch.
 */
public interface Processor<T> {
    /**
     * The process method takes an input object, processes it in some way,
     * and returns the result as an output object. The specific type of input
     * and output objects are determined by the actual implementation of this
     * method.
     *
     * @param input the input object to be processed
     *
     * @return the output object resulting from the processing of the input
     */
    T process(T input);
}
