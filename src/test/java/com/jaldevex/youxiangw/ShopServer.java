/*
 * Gives the tests a shared shop server and a way to wait on the main looper. start launches a
 * Python script on the port taken from the app's service_url, unless something already listens
 * there. The server then stays up for later tests until stop kills it. answering stops that
 * process and serves one fixed reply on the same port instead. await polls a condition, running
 * the main looper between checks, so that network callbacks posted to the main thread get
 * delivered.
 */
package com.jaldevex.youxiangw;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.util.concurrent.Callable;

/** Starts and stops the stand-in shop server on service_url's port, and waits on the main looper. */
public final class ShopServer {
	/**
	 * This holds the last process that start launched. It is shared by every test in the JVM.
	 */
	private static Process process;

	public static void start() throws Exception {
		// An open port means a server is already up, so the tests reuse it. After stop, the port
		// is free and the next start launches a new process.
		if (listening()) {
			return;
		}
		// Output and errors go together into target/shop_server.log, appended across runs.
		final Process started = new ProcessBuilder("python3", "stubs/shop_server.py", String.valueOf(port()))
				.redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.appendTo(new File("target/shop_server.log")))
				.start();
		process = started;
		// The tests do not stop the server themselves, so the hook kills it when the JVM exits.
		Runtime.getRuntime().addShutdownHook(new Thread(started::destroy));
		// Returning before the port accepts connections would let the first request fail.
		await(ShopServer::listening);
	}

	public static void stop() throws Exception {
		process.destroy();
		// Waiting for the process to exit lets answering bind the same port right after.
		process.waitFor();
	}

	/** Stops the shop server and answers every call on its port with method's result json instead. */
	public static HttpServer answering(String method, String json) throws Exception {
		stop();
		// Every reply is the same envelope. With method "Foo", the JSON is wrapped in
		// <FooResult>…</FooResult> inside Body. The caller owns the returned server and must stop
		// it.
		byte[] reply = ("<Envelope><Body><" + method + "Result>" + json + "</" + method + "Result></Body></Envelope>")
				.getBytes("UTF-8");
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port()), 0);
		server.createContext("/", exchange -> {
			exchange.sendResponseHeaders(200, reply.length);
			exchange.getResponseBody().write(reply);
			exchange.close();
		});
		server.start();
		return server;
	}

	/** Runs the main looper until condition holds; fails after fifteen seconds. */
	public static void await(Callable<Boolean> condition) throws Exception {
		long deadline = System.currentTimeMillis() + 15000;
		// A condition that already holds returns at once, without running the looper.
		while (!condition.call()) {
			if (System.currentTimeMillis() > deadline) {
				fail("timed out");
			}
			Thread.sleep(20);
			// Idling runs the work posted to the main thread, such as listener callbacks and UI
			// updates.
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private static boolean listening() throws Exception {
		try (Socket socket = new Socket("127.0.0.1", port())) {
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	private static int port() throws Exception {
		// The port must be written in the URL, since URL.getPort gives -1 when none is given.
		return new URL(RuntimeEnvironment.getApplication().getString(R.string.service_url)).getPort();
	}
}
