/*
 * Static checks that scan a string's characters and report whether any is non-whitespace, a digit
 * or a letter, stopping at the first match.
 */
package com.qualaria.playerloginlogger;

public class StringHelper{

	/**
	 * Returns false for an empty or all-whitespace string; a null argument throws on toCharArray.
	 */
	public static boolean hasCharacters(String string) {
		boolean hasChar = false;
		for (char c : string.toCharArray()) {
			if (!Character.isWhitespace(c)) {
				hasChar = true;
				break;
			}
		}
		return hasChar;
	}

	public static boolean hasNumbers(String string) {
		boolean hasNum = false;
		for (char c : string.toCharArray()) {
			if (Character.isDigit(c)) {
				hasNum = true;
				break;
			}
		}
		return hasNum;
	}

	public static boolean hasLetters(String string) {
		boolean hasLetter = false;
		for (char c : string.toCharArray()) {
			if (Character.isLetter(c)) {
				hasLetter = true;
				break;
			}
		}
		return hasLetter;
	}
}
