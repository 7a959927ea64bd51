package com.welleria.creator;

/**
 * Input and output are untyped, so each implementation defines what it accepts and returns.
 */
public interface Processor {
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
    Object process(Object input);
}
