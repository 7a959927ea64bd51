package org.springframework.boot.spam_detector;

import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Verifica se o texto parece ser um spam de acordo com os parâmetros definidos
 *
 */
public class SpamDetector {

	/**
	 * String-expressão regular contendo as palavras-chaves para classificar o texto como
	 * spam
	 */
	protected String strongTerms;
	/**
	 * String-expressão regular contendo as palavras-chaves para classificar o texto como
	 * spam
	 */
	protected String weakTerms;
	/**
	 * Proporção de termos fortes acima da qual o texto é considerado spam
	 */
	protected double strongThreshold;
	/**
	 * Proporção de termos fracos acima da qual o texto é considerado spam
	 */
	protected double weakThreshold;

	/**
	 * Construtor
	 *
	 * @param strongTerms Lista separada por vírgulas de palavras-chaves
	 * @param weakTerms Lista separada por vírgulas de palavras-chaves
	 * @param strongThreshold Valor de referência
	 * @param weakThreshold Valor de referência
	 */
	public SpamDetector(String strongTerms, String weakTerms,
			double strongThreshold, double weakThreshold) {

		// Turns the comma list into one case-insensitive regex, e.g. "free, win" becomes
		// "(?iu)(free\b+|win\b+)". Terms are used as regex fragments unescaped, and only their end
		// is bound to a word boundary, so "free" also matches inside "carefree".
		this.strongTerms = new StringBuilder("(?iu)(").append(
				strongTerms.replaceAll(",( )*", "\\\\b+|")).append("\\b+)").toString();
		this.weakTerms = new StringBuilder("(?iu)(").append(
				weakTerms.replaceAll(",( )*", "\\\\b+|")).append("\\b+)").toString();
		this.strongThreshold = strongThreshold;
		this.weakThreshold = weakThreshold;
	}

	/**
	 * Verifica se o texto possui palavras "fortes", ou seja, termos que aparecem em
	 * grande quantidade em textos considerados spam
	 */
	public boolean containsStrongTerms(String toCheck) {

		// Collapsing whitespace runs lets a split on single spaces count words. Leading whitespace
		// still adds one empty token, and empty text counts as one word, so the division never
		// divides by zero.
		String cleanText = toCheck.replaceAll("\\s+", " ");
		int textLength = cleanText.split(" ").length;

		Matcher counter = Pattern.compile(this.strongTerms).matcher(cleanText);
		int termCounter = 0;
		while (counter.find()) {
			String matchedTerm = counter.group();
			// A multi-word term counts all its words, so "click here" adds 2.
			termCounter += this.countWords(matchedTerm);
		}

		// E.g. 2 matched words in 10 gives 0.2; the text is flagged only when the ratio is
		// strictly above the threshold.
		double ratio = (double) termCounter / textLength;
		if (ratio > this.strongThreshold) {
			return true;
		}
		return false;
	}

	/**
	 * Verifica se o texto possui palavras "fracas", ou seja, termos que aparecem em
	 * quantidades menores aparecem em textos considerados spam
	 */
	public boolean containsWeakTerms(String toCheck) {

		String cleanText = toCheck.replaceAll("\\s+", " ");
		int textLength = this.countWords(cleanText);

		Matcher counter = Pattern.compile(this.weakTerms).matcher(cleanText);
		int termCounter = 0;
		while (counter.find()) {
			String matchedTerm = counter.group();
			termCounter += this.countWords(matchedTerm);
		}

		double ratio = (double) termCounter / textLength;
		if (ratio > this.weakThreshold) {
			return true;
		}
		return false;
	}

	/**
	 * Verifica se o texto deve ser considerado como spam
	 */
	public boolean isSpam(String text) {
		if (this.containsStrongTerms(text) || this.containsWeakTerms(text)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Conta o número de palavras em uma string
	 */
	private int countWords(String text) {
		return text.split(" ").length;
	}

	@Override
	public int hashCode() {
		return Objects.hash(strongTerms, strongThreshold, weakTerms, weakThreshold);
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
		SpamDetector other = (SpamDetector) obj;
		// Thresholds compare by bit pattern, so NaN equals NaN while 0.0 and -0.0 differ.
		if (Objects.equals(strongTerms, other.strongTerms)
				&& Double.doubleToLongBits(strongThreshold) == Double.doubleToLongBits(other.strongThreshold)
				&& Objects.equals(weakTerms, other.weakTerms)
				&& Double.doubleToLongBits(weakThreshold) == Double.doubleToLongBits(other.weakThreshold)) {
			return true;
		}
		return false;

	}

	// #################################################################
	// Getter and setter
	// #################################################################
	public String getStrongTerms() {
		return strongTerms;
	}

	/**
	 * Stored as a finished regex; the comma-list conversion from the constructor is not applied.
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
