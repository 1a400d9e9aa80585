package unnamed;

public final class ResponseCodes
{
	/**
	 * Returns true if the code is one of the known OBEX response codes.
	 */
	private static boolean isValidResponseCode(int code)
	{
		// Every listed code has its high bit set, so each is at least 128.
		return code == 224 ||
			   code == 225 ||
			   code == 162 ||
			   code == 210 ||
			   code == 197 ||
			   code == 192 ||
			   code == 201 ||
			   code == 161 ||
			   code == 205 ||
			   code == 195 ||
			   code == 212 ||
			   code == 202 ||
			   code == 208 ||
			   code == 203 ||
			   code == 177 ||
			   code == 178 ||
			   code == 176 ||
			   code == 164 ||
			   code == 198 ||
			   code == 163 ||
			   code == 196 ||
			   code == 209 ||
			   code == 180 ||
			   code == 160 ||
			   code == 166 ||
			   code == 194 ||
			   code == 204 ||
			   code == 199 ||
			   code == 206 ||
			   code == 165 ||
			   code == 179 ||
			   code == 200 ||
			   code == 193 ||
			   code == 211 ||
			   code == 207 ||
			   code == 181 ||
			   code == 213;
	}

	/**
	 * Returns the code if it is valid, otherwise 208 (internal error).
	 */
	public static int sanitizeResponseCode(int correctOrIncorrect)
	{
		// For example 160 is returned unchanged, while 144 (CONTINUE) is not in the list and
		// becomes 208.
		return isValidResponseCode(correctOrIncorrect) ?
				   correctOrIncorrect :
				   208;
	}
}
