/*
 * Holds an error count and an array of that many Error slots, which stay null until filled.
 */
package RFIDReader;

public class ErrorList {
	public int numberOfErrors;
	public Error[] errors;

	public ErrorList(int numberOfErrors) {
		this.numberOfErrors = numberOfErrors;
		this.errors = new Error[numberOfErrors];
	}
}
