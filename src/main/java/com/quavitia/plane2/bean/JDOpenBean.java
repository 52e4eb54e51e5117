/*
 * Decides at random whether something is open, given a probability in percent stored as a string.
 */
package com.quavitia.plane2.bean;

import java.util.Random;

public class JDOpenBean {
	private String probability;
	private boolean isOpen;

	public String getProbability() {
		return probability;
	}

	public void setProbability(String probability) {
		this.probability = probability;
	}

	public boolean getIsOpen() {
		// Draws 1 to 100 on every call and opens when the draw is at most the probability: "30"
		// opens about 30 of 100 calls, "0" never and "100" always. A null or non-numeric
		// probability throws NumberFormatException. toString shows only the last draw, and false
		// before any call.
		isOpen = new Random().nextInt(100) + 1 <= Integer.parseInt(probability);
		return isOpen;
	}

	@Override
	public String toString() {
		return "JDOpenBean{" +
				"isOpen=" + isOpen +
				", probability='" + probability + '\'' +
				'}';
	}
}
