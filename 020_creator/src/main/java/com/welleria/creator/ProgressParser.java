package com.welleria.creator;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class ProgressParser {
    /**
     * These stay null until a line matches. A line that does not match keeps the previous values.
     */
    private Double secondsPerIteration;
    private Integer step;
    private Integer totalSteps;
    /**
     * Parses e.g. "12/50 - 1.35s/it" into step 12, total 50 and 1.35 seconds per iteration. find()
     * allows surrounding text. "2s/it" does not match because a decimal point is required. Counts
     * beyond int range throw NumberFormatException.
     */
    public void parse(String input) {
        // Define the regular expression pattern to match the desired components
        String regex = "(\\d+)/(\\d+) - (\\d+\\.\\d+)s/it";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(input);

        // Check if the input string matches the pattern
        if (matcher.find()) {
            // Extract and store the values
            this.step = Integer.parseInt(matcher.group(1));
            this.totalSteps = Integer.parseInt(matcher.group(2));
            this.secondsPerIteration = Double.parseDouble(matcher.group(3));
        } else {
            log.warn("The input string does not match the expected format.");
        }
    }

    // Getter methods
    public Double getSecondsPerIteration() {
        return secondsPerIteration;
    }

    public Integer getStep() {
        return step;
    }

    public Integer getTotalSteps() {
        return totalSteps;
    }

}
