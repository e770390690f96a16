// Part of the stub backend (stubs/server): a replacement for the app's own server, which can't be had here.
package com.pelrotix.server;

/**
 * One server action: answers a request from the Store with a JSON value (a Map/List tree that
 * Json writes, or a ready JSON string).
 */
public interface Action {
	Object handle(Request req) throws Exception;
}
