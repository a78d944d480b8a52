// Stand-in for the app's backend server: one endpoint of the stand-in.
package standin.server;

/**
 * Answers one service. The returned object is written back: a String, a gson JsonElement,
 * a byte[] (application/octet-stream) or a {@link Response}; null gives an empty 200.
 */
public interface Handler {
	Object handle(Request req) throws Exception;
}
