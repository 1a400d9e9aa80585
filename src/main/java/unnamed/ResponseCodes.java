package unnamed;

import static javax.obex.ResponseCodes.*;

public final class ResponseCodes
{
	/**
	 * Returns true if the code is one of the known OBEX response codes.
	 */
	private static boolean isValidResponseCode(int code)
	{
		// Every listed code has its high bit set, so each is at least 128.
		return code == OBEX_DATABASE_FULL ||
			   code == OBEX_DATABASE_LOCKED ||
			   code == OBEX_HTTP_ACCEPTED ||
			   code == OBEX_HTTP_BAD_GATEWAY ||
			   code == OBEX_HTTP_BAD_METHOD ||
			   code == OBEX_HTTP_BAD_REQUEST ||
			   code == OBEX_HTTP_CONFLICT ||
			   code == OBEX_HTTP_CREATED ||
			   code == OBEX_HTTP_ENTITY_TOO_LARGE ||
			   code == OBEX_HTTP_FORBIDDEN ||
			   code == OBEX_HTTP_GATEWAY_TIMEOUT ||
			   code == OBEX_HTTP_GONE ||
			   code == OBEX_HTTP_INTERNAL_ERROR ||
			   code == OBEX_HTTP_LENGTH_REQUIRED ||
			   code == OBEX_HTTP_MOVED_PERM ||
			   code == OBEX_HTTP_MOVED_TEMP ||
			   code == OBEX_HTTP_MULT_CHOICE ||
			   code == OBEX_HTTP_NO_CONTENT ||
			   code == OBEX_HTTP_NOT_ACCEPTABLE ||
			   code == OBEX_HTTP_NOT_AUTHORITATIVE ||
			   code == OBEX_HTTP_NOT_FOUND ||
			   code == OBEX_HTTP_NOT_IMPLEMENTED ||
			   code == OBEX_HTTP_NOT_MODIFIED ||
			   code == OBEX_HTTP_OK ||
			   code == OBEX_HTTP_PARTIAL ||
			   code == OBEX_HTTP_PAYMENT_REQUIRED ||
			   code == OBEX_HTTP_PRECON_FAILED ||
			   code == OBEX_HTTP_PROXY_AUTH ||
			   code == OBEX_HTTP_REQ_TOO_LARGE ||
			   code == OBEX_HTTP_RESET ||
			   code == OBEX_HTTP_SEE_OTHER ||
			   code == OBEX_HTTP_TIMEOUT ||
			   code == OBEX_HTTP_UNAUTHORIZED ||
			   code == OBEX_HTTP_UNAVAILABLE ||
			   code == OBEX_HTTP_UNSUPPORTED_TYPE ||
			   code == OBEX_HTTP_USE_PROXY ||
			   code == OBEX_HTTP_VERSION;
	}

	/**
	 * Returns the code if it is valid, otherwise OBEX_HTTP_INTERNAL_ERROR.
	 */
	public static int sanitizeResponseCode(int correctOrIncorrect)
	{
		// For example OBEX_HTTP_OK is returned unchanged, while 144 (CONTINUE) is not in the list
		// and becomes OBEX_HTTP_INTERNAL_ERROR.
		return isValidResponseCode(correctOrIncorrect) ?
				   correctOrIncorrect :
				   OBEX_HTTP_INTERNAL_ERROR;
	}
}
