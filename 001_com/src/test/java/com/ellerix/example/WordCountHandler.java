/*
 * Handler for route count in the default group; it returns how many words it gets.
 */
package com.ellerix.example;

import com.ellerix.component.autoconfigure.dispatch.anno.DispatchHandler;

import java.util.List;

@DispatchHandler(route = "count")
public class WordCountHandler implements Command<List<String>, Integer> {

    @Override
    public Integer handle(List<String> words) {
        return words.size();
    }
}
