package unnamed;

/**
 * Callback handing its implementer a result code, a message and a verify token.
 */
public interface ResultCallback {
    void onResult(int resultCode, String message, String verifyToken);
}
