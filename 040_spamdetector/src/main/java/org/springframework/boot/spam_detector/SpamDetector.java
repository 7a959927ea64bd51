package org.springframework.boot.spam_detector;

import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SpamDetector {
    
    protected String strongTerms;
    protected String weakTerms;
    
    // Threshold for strong terms
    protected double strongThreshold;
    // Threshold for weak terms
    protected double weakThreshold;
    
    /**
     * Parameterized constructor
     * @param strongTerms = strong terms separated by ","
     * @param weakTerms = weak terms separated by ","
     * @param strongThreshold = threshold for strong terms
     * @param weakThreshold = threshold for weak terms
     */
    public SpamDetector(String strongTerms, String weakTerms, double strongThreshold, double weakThreshold){
        // Each comma plus any spaces after it becomes "\b+|", so "free, win" turns into
        // "(?iu)(free\b+|win\b+)". The terms are inserted as regex syntax, not as literal text.
        this.strongTerms = new StringBuilder("(?iu)(").append(strongTerms.replaceAll(",( )*", "\\\\b+|")).append("\\b+)").toString();  // \b+ means word boundary
        this.weakTerms = new StringBuilder("(?iu)(").append(weakTerms.replaceAll(",( )*", "\\\\b+|")).append("\\b+)").toString(); // i >> case insensitive, u >> Unicode support
        this.strongThreshold = strongThreshold;
        this.weakThreshold = weakThreshold;
    }

    /**
     * Check if a text received as param contains strong terms or not
     * @param toCheck = text to be analyze
     * @return true if the ratio of strong terms is bigger than the threshold
     */
    public boolean containsStrongTerms(String toCheck) {
        
        // Replace all the spaces by one space
        toCheck = toCheck.replaceAll("\\s+", " ");
        // Counts words after whitespace is collapsed, so "buy  now\tfree" counts as 3. Empty input
        // counts as 1. Whitespace-only input counts as 0, which makes the ratio NaN and the result
        // false.
        int textLength = toCheck.split(" ").length;
        
        Matcher counter = Pattern.compile(this.strongTerms).matcher(toCheck);
        int termCounter = 0;
        while (counter.find()) {
            termCounter++;
        }
        
        // A ratio of 2 matches in 10 words is 0.2. It must be strictly greater than the threshold,
        // so a ratio equal to the threshold is not flagged.
        double ratio = (double) termCounter/(double)textLength;
        
        if(ratio > this.strongThreshold){
            return true;
        }
        
        return false;
    }
    
    /**
     * Check if a text received as param contains weak terms or not
     * @param toCheck = text to be analyze
     * @return true if the ratio of weak terms is bigger than the threshold
     */
    public boolean containsWeakTerms(String toCheck) {
        
        // Replace all the spaces by one space
        toCheck = toCheck.replaceAll("\\s+", " ");
        // Same word count as containsStrongTerms, including the empty and whitespace-only cases.
        int textLength = toCheck.split(" ").length;
        
        Matcher counter = Pattern.compile(this.weakTerms).matcher(toCheck);
        int termCounter = 0;
        while (counter.find()) {
            termCounter++;
        }
        
        double ratio = (double)termCounter/(double)textLength;
        
        if(ratio > this.weakThreshold){
            return true;
        }
        
        return false;
    }

    
    /**
     * Check if a text received as param contains strong or weak terms
     * @param text = text to be analyze
     * @return true if the ratio of strong or weak terms is bigger than the threshold
     */
    public boolean isSpam(String text){
        // Short-circuits, so the weak-term check runs only when the strong-term check returns
        // false.
        if(this.containsStrongTerms(text) 
            || this.containsWeakTerms(text))
            return true;
        
        return false;
    }
    @Override
    public int hashCode() {
        return Objects.hash(this.strongTerms, this.strongThreshold, this.weakTerms, this.weakThreshold);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final SpamDetector other = (SpamDetector) obj;
        if (!Objects.equals(this.strongTerms, other.strongTerms)) {
            return false;
        }
        // Comparing bit patterns makes NaN equal to NaN and 0.0 differ from -0.0. This matches how
        // Objects.hash hashes the boxed doubles.
        if (Double.doubleToLongBits(this.strongThreshold) != Double.doubleToLongBits(other.strongThreshold)) {
            return false;
        }
        if (!Objects.equals(this.weakTerms, other.weakTerms)) {
            return false;
        }
        if (Double.doubleToLongBits(this.weakThreshold) != Double.doubleToLongBits(other.weakThreshold)) {
            return false;
        }
        return true;
    }
    
    // Getters and Setters
    
    public String getStrongTerms() {
        return strongTerms;
    }

    /**
     * The value is stored as-is and compiled as a regex, unlike the comma list the constructor
     * takes.
     */
    public void setStrongTerms(String strongTerms) {
        this.strongTerms = strongTerms;
    }

    public String getWeakTerms() {
        return weakTerms;
    }

    public void setWeakTerms(String weakTerms) {
        this.weakTerms = weakTerms;
    }

    public double getStrongThreshold() {
        return strongThreshold;
    }

    public void setStrongThreshold(double strongThreshold) {
        this.strongThreshold = strongThreshold;
    }

    public double getWeakThreshold() {
        return weakThreshold;
    }

    public void setWeakThreshold(double weakThreshold) {
        this.weakThreshold = weakThreshold;
    }
    
    
}
